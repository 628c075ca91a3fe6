/*
 * A group of tabs in a section, in the order they arrive.
 */
package hudson.plugins.summary_report.report;

import java.util.ArrayList;
import java.util.List;

/** Tabs of a section. */
public class Tabs {

    private final List<Tab> tabs = new ArrayList<>();

    public void addTab(final Tab tab) {
        tabs.add(tab);
    }

    public List<Tab> getTabs() {
        return tabs;
    }
}
