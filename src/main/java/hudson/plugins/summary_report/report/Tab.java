/*
 * One named tab of a Tabs group, holding fields and tables in order.
 */
package hudson.plugins.summary_report.report;

import java.util.ArrayList;
import java.util.List;

/** A tab and its fields and tables. */
public class Tab {

    private final List<Object> content = new ArrayList<>();
    private String tabName;

    public void setTabName(final String tabName) {
        this.tabName = tabName;
    }

    /** Adds a {@link Field} or a {@link Table} after the others. */
    public void addObject(final Object object) {
        content.add(object);
    }

    public String getTabName() {
        return tabName;
    }

    public List<Object> getContent() {
        return content;
    }
}
