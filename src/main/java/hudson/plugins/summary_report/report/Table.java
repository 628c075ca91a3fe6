/*
 * A table of rows in order; the report's "sorttable" asks for a sortable table.
 */
package hudson.plugins.summary_report.report;

import java.util.ArrayList;
import java.util.List;

/** A table of a section, a tab or an accordion. */
public class Table {

    private final List<Tr> trs = new ArrayList<>();
    private String sorttable;

    public void setSorttable(final String sorttable) {
        this.sorttable = sorttable;
    }

    public void addTr(final Tr tr) {
        trs.add(tr);
    }

    public List<Tr> getTrs() {
        return trs;
    }

    /** @return whether "sorttable" is "yes" or "true", in any case. */
    public boolean isSortable() {
        return "yes".equalsIgnoreCase(sorttable) || "true".equalsIgnoreCase(sorttable);
    }
}
