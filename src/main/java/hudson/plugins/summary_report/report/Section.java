/*
 * The root of a parsed report: its name, its font colour and its content (fields, tables, tabs and
 * accordions) in the order SectionBuilder attaches them.
 */
package hudson.plugins.summary_report.report;

import java.util.ArrayList;
import java.util.List;

/** A report section as shown on the build page. */
public class Section {

    private final List<Object> content = new ArrayList<>();
    private String sectionName;
    /** Position of the section in its report, when the parser knows it. */
    private String line;
    private String column;
    private String fontColor;

    public void setSectionName(final String sectionName) {
        this.sectionName = sectionName;
    }

    public void setLine(final String line) {
        this.line = line;
    }

    public void setColumn(final String column) {
        this.column = column;
    }

    public void setFontColor(final String fontColor) {
        this.fontColor = fontColor;
    }

    /** Adds a {@link Field}, {@link Table}, {@link Tabs} or {@link Accordion} after the others. */
    public void addObject(final Object object) {
        content.add(object);
    }

    public String getSectionName() {
        return sectionName;
    }

    public List<Object> getContent() {
        return content;
    }

    /** @return the CSS of the section's name, without a font colour that Sanitizer refuses. */
    public String getStyle() {
        return css("color", Sanitizer.color(fontColor));
    }

    /** @return "property:value;", or "" when the value was refused (null). */
    static String css(final String property, final String value) {
        return value == null ? "" : property + ":" + value + ";";
    }
}
