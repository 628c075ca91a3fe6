/*
 * A named value with an optional link, title and detail colours and a text.
 */
package hudson.plugins.summary_report.report;

/** A field of a section, a tab or an accordion. */
public class Field {

    private String fieldName;
    private String fieldValue;
    private String href;
    private String titleColor;
    private String detailColor;
    private String cdata;

    public void setFieldName(final String fieldName) {
        this.fieldName = fieldName;
    }

    public void setFieldValue(final String fieldValue) {
        this.fieldValue = fieldValue;
    }

    public void setHref(final String href) {
        this.href = href;
    }

    public void setTitleColor(final String titleColor) {
        this.titleColor = titleColor;
    }

    public void setDetailColor(final String detailColor) {
        this.detailColor = detailColor;
    }

    public void setCdata(final String cdata) {
        this.cdata = cdata;
    }

    public String getFieldName() {
        return fieldName;
    }

    public String getFieldValue() {
        return fieldValue;
    }

    /** @return the link as written in the report; the view resolves it through Sanitizer. */
    public String getHref() {
        return href;
    }

    public String getCdata() {
        return cdata;
    }

    /** @return the CSS of the name, without a colour that Sanitizer refuses. */
    public String getTitleStyle() {
        return Section.css("color", Sanitizer.color(titleColor));
    }

    /** @return the CSS of the value and text, without a colour that Sanitizer refuses. */
    public String getDetailStyle() {
        return Section.css("color", Sanitizer.color(detailColor));
    }
}
