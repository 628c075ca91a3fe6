/*
 * Tests ParserJson on files written to a temporary folder. A full report must parse to the
 * expected Section tree. Each broken report or file problem must give one message with the key
 * path and a 1-based line and column, and must leave no result. write and assertReportTree are
 * shared with the YAML and recorder tests, so the same tree is checked for every format and for
 * the build step.
 */
package hudson.plugins.summary_report;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import hudson.plugins.summary_report.report.Accordion;
import hudson.plugins.summary_report.report.Field;
import hudson.plugins.summary_report.report.Section;
import hudson.plugins.summary_report.report.Tab;
import hudson.plugins.summary_report.report.Table;
import hudson.plugins.summary_report.report.Tabs;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ParserJsonTest {

    /** A field, a table of two rows, tabs with two tabs and an accordion. */
    static final String REPORT = """
            {"section": {"name": "Results", "fontcolor": "red", "content": [
              {"type": "field", "name": "Tests", "value": 42, "href": "tests.html",
               "titlecolor": "blue", "detailcolor": "green", "text": "all passed"},
              {"type": "table", "sorttable": "yes", "rows": [
                [{"value": "a", "bgcolor": "#fff", "fontattribute": "bold", "align": "left", "width": "20%"}],
                [{"value": "b", "text": "more"}]]},
              {"type": "tabs", "tabs": [
                {"name": "One", "content": [{"type": "field", "name": "f1"}]},
                {"name": "Two", "content": [{"type": "table", "rows": []}]}]},
              {"type": "accordion", "name": "Details", "content": [{"type": "field", "name": "f2"}]}
            ]}}
            """;

    /**
     * JUnit gives each test a fresh empty folder, so a file one test writes never reaches another.
     */
    @TempDir
    Path dir;

    /**
     * Writes text as name in dir, replacing any earlier file, and returns its path.
     */
    static Path write(final Path dir, final String name, final String text) throws IOException {
        return Files.writeString(dir.resolve(name), text);
    }

    /** Checks the tree of {@link #REPORT}, whichever format it was written in. */
    static void assertReportTree(final Section section) {
        assertEquals("Results", section.getSectionName());
        // The fontcolor red comes back as the CSS that Section.css builds.
        assertEquals("color:red;", section.getStyle());
        // The four entries keep the report's order: field, table, tabs, accordion, which the casts
        // below rely on.
        assertEquals(4, section.getContent().size());

        Field field = (Field) section.getContent().get(0);
        assertEquals("Tests", field.getFieldName());
        // The JSON number 42 must arrive as the string "42".
        assertEquals("42", field.getFieldValue());
        assertEquals("tests.html", field.getHref());
        assertEquals("color:blue;", field.getTitleStyle());
        assertEquals("color:green;", field.getDetailStyle());
        assertEquals("all passed", field.getCdata());

        Table table = (Table) section.getContent().get(1);
        assertTrue(table.isSortable());
        assertEquals(2, table.getTrs().size());
        // Only the properties set in the report appear, in the order Td.getStyle joins them; this
        // cell has no fontcolor, so no color entry sits between background-color and font-weight.
        assertEquals("background-color:#fff;font-weight:bold;text-align:left;width:20%;",
                table.getTrs().get(0).getTds().get(0).getStyle());
        assertEquals("b", table.getTrs().get(1).getTds().get(0).getTdValue());
        assertEquals("more", table.getTrs().get(1).getTds().get(0).getCdata());

        Tabs tabs = (Tabs) section.getContent().get(2);
        assertEquals(2, tabs.getTabs().size());
        Tab one = tabs.getTabs().get(0);
        assertEquals("One", one.getTabName());
        assertEquals("f1", ((Field) one.getContent().get(0)).getFieldName());
        // Tab Two holds a table with an empty rows list, which must still become a Table.
        assertTrue(tabs.getTabs().get(1).getContent().get(0) instanceof Table);

        Accordion accordion = (Accordion) section.getContent().get(3);
        assertEquals("Details", accordion.getAccordionName());
        assertEquals("f2", ((Field) accordion.getContent().get(0)).getFieldName());
    }

    /**
     * For reports expected to fail: returns the message after checking that no Section was kept.
     */
    private String parse(final String json) throws IOException {
        ParserJson parser = new ParserJson(write(dir, "report.json", json).toString());
        String message = parser.parse();
        assertNull(parser.result());
        return message;
    }

    @Test
    void reportGivesTheSectionTree() throws IOException {
        ParserJson parser = new ParserJson(write(dir, "report.json", REPORT).toString());
        // An empty message means success, and only then does result hold the tree.
        assertEquals("", parser.parse());
        assertReportTree(parser.result());
    }

    @Test
    void brokenReportsGiveTheKeyPathAndPosition() throws IOException {
        // Column 27 is the opening quote of the unknown key "color", and the path names the object
        // that holds it.
        assertEquals("section: unknown key \"color\". Allowed keys: name, fontcolor, content (line 1, column 27)",
                parse("{\"section\": {\"name\": \"s\", \"color\": \"red\"}}"));
        // Path indexes are 0-based; column 69 is the value "tabs", which an accordion refuses
        // because it takes only fields and tables.
        assertEquals("section.content[0].content[0].type: \"tabs\" is not allowed inside an accordion."
                + " Allowed: field, table (line 1, column 69)", parse("{\"section\": {\"content\": [{\"type\":"
                + " \"accordion\", \"content\": [{\"type\": \"tabs\"}]}]}}"));
        // A missing key is reported at the object that lacks it, here its opening brace at column
        // 26.
        assertEquals("section.content[0]: missing \"type\". Expected one of: field, table, tabs, accordion"
                + " (line 1, column 26)", parse("{\"section\": {\"content\": [{\"name\": \"x\"}]}}"));
        assertEquals("section.content[0]: missing \"rows\" (line 1, column 26)",
                parse("{\"section\": {\"content\": [{\"type\": \"table\"}]}}"));
        // Column 22 is the [ that opens the array given as the name.
        assertEquals("section.name: expected a string, number or boolean, found an array (line 1, column 22)",
                parse("{\"section\": {\"name\": []}}"));
        // Only the start is checked, since the column is not pinned here.
        assertTrue(parse("{\"section\": {\"name\": \"a\", \"name\": \"b\"}}")
                .startsWith("Duplicate field 'name' (line 1, column "));
        // The report ends at column 15, and column 17 is the extra object after it.
        assertEquals("unexpected content after the report (line 1, column 17)", parse("{\"section\": {}} {}"));
        assertEquals("the report must be a JSON object with a \"section\" key (line 1, column 1)", parse("[]"));
        // Depth counts the two objects plus 15 arrays, 17 levels, one over the limit of 16.
        String deep = "{\"section\": {\"content\": " + "[".repeat(15) + "]".repeat(15) + "}}";
        assertTrue(parse(deep).startsWith("Document nesting depth (17) exceeds the maximum allowed (16"));
    }

    @Test
    void fileProblemsGiveAMessageAndNoResult() throws IOException {
        // A missing path gives ParserXml's "does not exist" message; a folder gives the general
        // read error.
        ParserJson missing = new ParserJson(dir.resolve("none.json").toString());
        assertEquals("the file does not exist", missing.parse());
        assertNull(missing.result());
        assertEquals("the file could not be read", new ParserJson(dir.toString()).parse());

        Path file = write(dir, "report.json", REPORT);
        ParserJson parser = new ParserJson(file.toString());
        assertEquals("", parser.parse());
        // After a good parse the file grows to MAX_BYTES + 1 = 1048577 bytes, and the same parser
        // must refuse it and keep no tree from its earlier parse.
        Files.writeString(file, " ".repeat((int) ParserTree.MAX_BYTES + 1));
        assertEquals("the file is 1048577 bytes, the limit for a JSON report is 1048576 bytes (1 MiB)",
                parser.parse());
        assertNull(parser.result());
    }
}
