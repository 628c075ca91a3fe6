/*
 * Tests ParserYaml on the same report as the JSON test, checked by the same assertReportTree. It
 * then checks the YAML features a report must not use and the shape of syntax errors. Each failing
 * case goes through parse, which also checks that no result is kept; positions are a 1-based line
 * and column.
 */
package hudson.plugins.summary_report;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ParserYamlTest {

    /** The same report as {@link ParserJsonTest#REPORT}. */
    static final String REPORT = """
            section:
              name: Results
              fontcolor: red
              content:
                - type: field
                  name: Tests
                  value: 42
                  href: tests.html
                  titlecolor: blue
                  detailcolor: green
                  text: all passed
                - type: table
                  sorttable: "yes"
                  rows:
                    - - {value: a, bgcolor: "#fff", fontattribute: bold, align: left, width: 20%}
                    - - {value: b, text: more}
                - type: tabs
                  tabs:
                    - name: One
                      content: [{type: field, name: f1}]
                    - name: Two
                      content: [{type: table, rows: []}]
                - type: accordion
                  name: Details
                  content: [{type: field, name: f2}]
            """;

    @TempDir
    Path dir;

    /**
     * Writes the text as report.yaml and returns the message of a parse that must fail.
     */
    private String parse(final String yaml) throws IOException {
        ParserYaml parser = new ParserYaml(ParserJsonTest.write(dir, "report.yaml", yaml).toString());
        String message = parser.parse();
        assertNull(parser.result());
        return message;
    }

    @Test
    void reportGivesTheSectionTree() throws IOException {
        ParserYaml parser = new ParserYaml(ParserJsonTest.write(dir, "report.yaml", REPORT).toString());
        assertEquals("", parser.parse());
        ParserJsonTest.assertReportTree(parser.result());
    }

    @Test
    void yamlOnlyFeaturesAreRefused() throws IOException {
        // Column 36 is the alias *c that the name refers to.
        assertEquals("section.name: aliases (*name) are not allowed (line 1, column 36)",
                parse("section: {fontcolor: &c red, name: *c}"));
        // Column 20 is the anchor &l, reported against the key whose value it marks.
        assertEquals("section.content: anchors (&name) are not allowed (line 1, column 20)",
                parse("section: {content: &l []}"));
        assertEquals("section.name: tags (!name) are not allowed (line 1, column 17)",
                parse("section: {name: !!str x}"));
        // A tag on a key is refused too: column 27 is its first !, and the path already names the
        // key.
        assertEquals("section.name: tags (!name) are not allowed (line 1, column 27)",
                parse("section: {fontcolor: red, !!str name: x}"));
        // A 257-character key is one over the 256 limit; the path stops at section, and column 11
        // is where the key starts.
        assertEquals("section: Name length (257) exceeds the maximum allowed (256) (line 1, column 11)",
                parse("section: {" + "k".repeat(257) + ": x}"));
        // 101 digits are one over the 100 allowed for a number.
        assertEquals("section.name: Number value length (101) exceeds the maximum allowed (100) (line 1, column 17)",
                parse("section: {name: " + "1".repeat(101) + "}"));
        assertTrue(parse("section: {name: a, name: b}").startsWith("Duplicate field 'name'"));
        // An empty value reads as null, which name does not accept.
        assertEquals("section.name: expected a string, number or boolean, found null (line 1, column 16)",
                parse("section: {name: }"));
    }

    @Test
    void syntaxErrorIsOneShortLineWithItsPosition() throws IOException {
        // The problem text is cut to its first 200 characters plus "..." before the position is
        // added.
        String problem = "while parsing a node: found undefined tag handle !" + "h".repeat(300);
        assertEquals(problem.substring(0, 200) + "... (line 1, column 17)",
                parse("section: {name: !" + "h".repeat(300) + "!x y}"));
        assertEquals("while parsing a flow sequence: expected ',' or ']', but got : (line 3, column 4)",
                parse("section:\n  name: [a\n  b: c\n"));
    }
}
