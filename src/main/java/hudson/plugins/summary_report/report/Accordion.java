/*
 * A named, foldable block of a section, holding fields and tables in order.
 */
package hudson.plugins.summary_report.report;

import java.util.ArrayList;
import java.util.List;

/** An accordion and its fields and tables. */
public class Accordion {

    private final List<Object> content = new ArrayList<>();
    private String accordionName;

    public void setAccordionName(final String accordionName) {
        this.accordionName = accordionName;
    }

    /** Adds a {@link Field} or a {@link Table} after the others. */
    public void addObject(final Object object) {
        content.add(object);
    }

    public String getAccordionName() {
        return accordionName;
    }

    public List<Object> getContent() {
        return content;
    }
}
