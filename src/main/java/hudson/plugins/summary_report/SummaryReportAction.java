/*
 * Holds a parsed report on its build; its summary.jelly shows the report on the build's page.
 * Links are resolved here, against the build's URL, through Sanitizer.
 */
package hudson.plugins.summary_report;

import hudson.model.Action;
import hudson.plugins.summary_report.report.Sanitizer;
import hudson.plugins.summary_report.report.Section;

/** A build's summary report; it shows on the build page and adds no sidebar link. */
public class SummaryReportAction implements Action {

    private final Section section;
    /** The build's URL below Jenkins' root, e.g. "job/example/1/". */
    private final String buildUrl;

    public SummaryReportAction(final Section section, final String buildUrl) {
        this.section = section;
        this.buildUrl = buildUrl;
    }

    public Section getSection() {
        return section;
    }

    /**
     * @param rootUrl Jenkins' root URL as the page has it, "" or e.g. "/jenkins"
     * @return the link with a relative one placed below the build's URL, or null when Sanitizer
     *         refuses it
     */
    public String link(final String rootUrl, final String href) {
        return Sanitizer.resolve(href, rootUrl + "/" + buildUrl);
    }

    @Override
    public String getIconFileName() {
        return null;
    }

    @Override
    public String getDisplayName() {
        return "Summary Report";
    }

    @Override
    public String getUrlName() {
        return null;
    }
}
