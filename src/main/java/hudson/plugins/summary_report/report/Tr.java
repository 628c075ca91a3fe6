/*
 * A table row: its cells in order.
 */
package hudson.plugins.summary_report.report;

import java.util.ArrayList;
import java.util.List;

/** A row of a table. */
public class Tr {

    private final List<Td> tds = new ArrayList<>();

    public void addTd(final Td td) {
        tds.add(td);
    }

    public List<Td> getTds() {
        return tds;
    }
}
