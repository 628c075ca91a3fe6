package hudson.plugins.summary_report;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import example.BuildExample;

import hudson.FilePath;
import hudson.Launcher;
import hudson.model.Result;
import hudson.model.Run;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class SummaryReportRecorderTest {

    @TempDir
    Path dir;

    private final ByteArrayOutputStream log = new ByteArrayOutputStream();

    /**
     * Each call makes a new build at job/example/1/ but appends to the same log buffer; the lambda
     * is the listener that hands the step this logger.
     */
    private Run<?, ?> build(final String path) throws Exception {
        Run<?, ?> run = new Run<>("job/example/1/");
        PrintStream logger = new PrintStream(log, true, StandardCharsets.UTF_8);
        new SummaryReportRecorder(path).perform(run, new FilePath(dir.toFile()), new Launcher() { }, () -> logger);
        return run;
    }

    @Test
    void reportsReachTheBuildByTheirExtension() throws Exception {
        ParserJsonTest.write(dir, "report.json", ParserJsonTest.REPORT);
        ParserJsonTest.write(dir, "report.yml", ParserYamlTest.REPORT);
        for (String path : new String[] {"report.json", "report.yml"}) {
            Run<?, ?> run = build(path);
            // A null result means no step set one, and the step leaves it so on success.
            assertNull(run.getResult());
            ParserJsonTest.assertReportTree(run.getAction(SummaryReportAction.class).getSection());
        }
        assertEquals("", log.toString(StandardCharsets.UTF_8));
    }

    @Test
    void brokenReportFailsTheBuildAndIsLogged() throws Exception {
        ParserJsonTest.write(dir, "report.json", "{\"section\": {\"colour\": \"red\"}}");
        Run<?, ?> run = build("report.json");
        assertEquals(Result.FAILURE, run.getResult());
        assertNull(run.getAction(SummaryReportAction.class));
        // The log line is the path and then the parser's message; column 14 is the misspelt key.
        assertEquals("Summary report report.json: section: unknown key \"colour\". Allowed keys: name, fontcolor,"
                + " content (line 1, column 14)", log.toString(StandardCharsets.UTF_8).trim());

        // The extension is checked before any file is read, so report.txt need not exist.
        assertEquals(Result.FAILURE, build("report.txt").getResult());
    }

    @Test
    void buildPageShowsTheReportWithoutRefusedValues() throws Exception {
        ParserJsonTest.write(dir, "report.json", """
                {"section": {"name": "Results", "content": [
                  {"type": "field", "name": "Tests", "value": "42", "href": "tests.html"},
                  {"type": "table", "rows": [[{"value": "cell", "fontcolor": "red;background:url(x)",
                    "href": "javascript:alert(1)"}]]}]}}
                """);
        // Rendered with root URL "", the relative href becomes "/" + "job/example/1/" +
        // "tests.html".
        String html = BuildExample.render(build("report.json").getAction(SummaryReportAction.class));
        assertTrue(html.contains("<b style=\"\">Tests</b>"), html);
        assertTrue(html.contains("<a href=\"/job/example/1/tests.html\" style=\"\">42</a>"), html);
        // The cell keeps an empty style and no link, because its colour and its link are both
        // refused.
        assertTrue(html.contains("<td style=\"\">cell</td>"), html);
        assertFalse(html.contains("javascript") || html.contains("url(x)"), html);
    }
}
