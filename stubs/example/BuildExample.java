/*
 * Stand-in for Jenkins running the step (Jenkins is served by no registry here): creates the step
 * with a report path, runs it on a workspace folder with a stand-in build whose log is the
 * console, prints the build's result, then renders the action's summary.jelly with Apache
 * commons-jelly 1.0 and prints the HTML the build page would get.
 */
package example;

import hudson.FilePath;
import hudson.Launcher;
import hudson.model.Run;
import hudson.plugins.summary_report.SummaryReportAction;
import hudson.plugins.summary_report.SummaryReportRecorder;

import java.io.File;
import java.io.StringWriter;

import org.apache.commons.jelly.JellyContext;
import org.apache.commons.jelly.XMLOutput;

public final class BuildExample {

    private BuildExample() { }

    /** @param args the workspace folder and the report's path in it */
    public static void main(final String[] args) throws Exception {
        Run<?, ?> build = new Run<>("job/example/1/");
        new SummaryReportRecorder(args[1]).perform(build, new FilePath(new File(args[0])), new Launcher() { },
                () -> System.out);
        System.out.println("Result: " + (build.getResult() == null ? "SUCCESS" : build.getResult()));
        SummaryReportAction action = build.getAction(SummaryReportAction.class);
        if (action != null) {
            System.out.println(render(action));
        }
    }

    /** @return the HTML of the action's summary.jelly, with Jenkins' root URL "" and escaped text */
    public static String render(final SummaryReportAction action) throws Exception {
        JellyContext context = new JellyContext();
        context.setVariable("it", action);
        context.setVariable("rootURL", "");
        StringWriter html = new StringWriter();
        XMLOutput output = XMLOutput.createXMLOutput(html, true);
        context.runScript(SummaryReportAction.class.getResource("SummaryReportAction/summary.jelly"), output);
        output.flush();
        return html.toString();
    }
}
