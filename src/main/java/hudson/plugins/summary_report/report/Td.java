/*
 * A table cell: a value and a text, a title, a link and its style (background and font colour,
 * font weight, alignment and width).
 */
package hudson.plugins.summary_report.report;

/** A cell of a table row. */
public class Td {

    private String tdValue;
    private String bgColor;
    private String fontColor;
    private String fontAttribute;
    private String title;
    private String href;
    private String align;
    private String width;
    private String cdata;

    public void setTdValue(final String tdValue) {
        this.tdValue = tdValue;
    }

    public void setBgColor(final String bgColor) {
        this.bgColor = bgColor;
    }

    public void setFontColor(final String fontColor) {
        this.fontColor = fontColor;
    }

    public void setFontAttribute(final String fontAttribute) {
        this.fontAttribute = fontAttribute;
    }

    public void setTitle(final String title) {
        this.title = title;
    }

    public void setHref(final String href) {
        this.href = href;
    }

    public void setAlign(final String align) {
        this.align = align;
    }

    public void setWidth(final String width) {
        this.width = width;
    }

    public void setCdata(final String cdata) {
        this.cdata = cdata;
    }

    public String getTdValue() {
        return tdValue;
    }

    public String getTitle() {
        return title;
    }

    /** @return the link as written in the report; the view resolves it through Sanitizer. */
    public String getHref() {
        return href;
    }

    public String getCdata() {
        return cdata;
    }

    /** @return the cell's CSS, leaving out each value that Sanitizer refuses. */
    public String getStyle() {
        return Section.css("background-color", Sanitizer.color(bgColor))
                + Section.css("color", Sanitizer.color(fontColor))
                + Section.css("font-weight", Sanitizer.fontWeight(fontAttribute))
                + Section.css("text-align", Sanitizer.align(align))
                + Section.css("width", Sanitizer.length(width));
    }
}
