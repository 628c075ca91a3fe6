/*
 * Parses YAML reports through the same token-to-tree walk as JSON, using a YAML factory with the
 * shared stream limits and a matching SnakeYAML code-point limit. Its overrides of checkKey and
 * checkValue refuse anchors, aliases, tags, overlong keys and overlong numbers, so every document
 * maps to a plain tree. describe turns SnakeYAML syntax errors into a single line of at most 200
 * characters plus a position.
 */
package hudson.plugins.summary_report;

import com.fasterxml.jackson.core.JsonFactory;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.core.JsonToken;
import com.fasterxml.jackson.core.StreamReadFeature;
import com.fasterxml.jackson.dataformat.yaml.YAMLFactory;
import com.fasterxml.jackson.dataformat.yaml.YAMLFactoryBuilder;
import com.fasterxml.jackson.dataformat.yaml.YAMLParser;

import java.io.IOException;

import org.yaml.snakeyaml.LoaderOptions;
import org.yaml.snakeyaml.error.Mark;
import org.yaml.snakeyaml.error.MarkedYAMLException;

/**
 * Parser for {@code *.yaml} reports.
 *
 * <p>
 * The report uses a hierarchical format: each node carries a "type", a "name" or a "value"
 * attribute, an optional "text" content, and container nodes hold a list of children.
 * </p>
 *
 */
public class ParserYaml extends ParserTree {

    /** Maximum length of a parser message shown to the user. */
    private static final int MAX_MESSAGE_LENGTH = 200;

    /**
     * Replaces Jackson's "Expected a field name" message, which appears when a key is a list, a
     * mapping or an alias.
     */
    private static final String KEY_MESSAGE =
            "a key must be a plain value, not a list, a mapping or an alias";

    /**
     * Because empty scalars become NULL nodes, an empty attribute such as "name:" is refused by
     * attribute rather than read as "".
     */
    private static final JsonFactory FACTORY = YAMLFactory.builder()
            .streamReadConstraints(constraints())
            .loaderOptions(loaderOptions())
            .enable(StreamReadFeature.STRICT_DUPLICATE_DETECTION)
            .disable(StreamReadFeature.INCLUDE_SOURCE_IN_LOCATION)
            // empty scalar values are read as null
            .enable(YAMLParser.Feature.EMPTY_STRING_AS_NULL)
            .build();

    private static LoaderOptions loaderOptions() {
        LoaderOptions options = new LoaderOptions();
        // Makes SnakeYAML's own size limit equal to MAX_BYTES. The value 1048576 fits in an int,
        // so the cast loses nothing.
        options.setCodePointLimit((int) ParserTree.MAX_BYTES);
        return options;
    }

    /**
     * Builds the YAML parser Object.
     * @param yamlFile
     *            yaml report file to parse (defined by path pipeline, workspace/report.yaml)
     */
    public ParserYaml(final String yamlFile) {
        // "mapping" completes the root error message, giving "the report must be a YAML mapping
        // with a "section" key".
        super(yamlFile, FACTORY, "YAML", "mapping");
    }

    /**
     * Turns a parser exception into a one-line user message. A key that is not a plain value
     * ("Expected a field name, but got...") gets a dedicated message.
     */
    @Override
    String describe(final JsonProcessingException jpe) {
        // SnakeYAML syntax errors are rebuilt from their context and problem parts, joined by ": "
        // when both are present, with a generic text when neither is.
        if (jpe.getCause() instanceof MarkedYAMLException marked) {
            StringBuilder message = new StringBuilder();
            if (marked.getContext() != null) {
                message.append(marked.getContext());
            }
            if (marked.getProblem() != null) {
                message.append(message.isEmpty() ? "" : ": ").append(marked.getProblem());
            }
            if (message.isEmpty()) {
                message.append("the file is not valid YAML");
            }
            Mark mark = marked.getProblemMark();
            // the marks are 0 based, the location 1 based
            String position = mark == null ? position(jpe.getLocation()) :
                    " (line " + (mark.getLine() + 1) + ", column " + (mark.getColumn() + 1) + ")";
            return shorten(message.toString()) + position;
        }
        String message = jpe.getOriginalMessage();
        if (message != null && message.startsWith("Expected a field name")) {
            return KEY_MESSAGE + position(jpe.getLocation());
        }
        // String.valueOf turns a null message into "null" instead of throwing.
        return shorten(String.valueOf(message)) + position(jpe.getLocation());
    }

    private static String shorten(final String message) {
        // Line breaks become spaces so the message stays on one line. Anything past 200 characters
        // is cut and ends with "...", for example a 250-character line keeps its first 200.
        String line = message.replace('\r', ' ').replace('\n', ' ');
        return line.length() <= MAX_MESSAGE_LENGTH ? line
                : line.substring(0, MAX_MESSAGE_LENGTH) + "...";
    }

    @Override
    void checkKey(final JsonParser parser, final String objectPath, final String keyPath)
            throws IOException, ReportFormatException {
        // Key length is checked here with the object's path. For example, a 300-character key is
        // refused with "Name length (300) exceeds the maximum allowed (256)".
        int length = parser.currentName().length();
        if (length > MAX_NAME_LENGTH) {
            throw new ReportFormatException(objectPath, "Name length (" + length + ") exceeds the maximum allowed ("
                    + MAX_NAME_LENGTH + ")", parser.currentTokenLocation());
        }
        // A non-null object id means the key carries an anchor.
        if (parser.getObjectId() != null) {
            throw new ReportFormatException(keyPath, "anchors (&name) are not allowed", parser.currentTokenLocation());
        }
        // A non-null type id means the key carries a tag. Jackson reports it for every key but
        // the first one of a mapping.
        if (parser.getTypeId() != null) {
            throw new ReportFormatException(keyPath, "tags (!name) are not allowed", parser.currentTokenLocation());
        }
    }

    @Override
    void checkValue(final JsonParser parser, final JsonToken token, final String valuePath)
            throws IOException, ReportFormatException {
        final String refused;
        // The checks run in order: alias, anchor, tag, then number length. The first one that
        // matches decides the message.
        if (parser instanceof YAMLParser yaml && yaml.isCurrentAlias()) {
            refused = "aliases (*name) are not allowed";
        } else if (parser.getObjectId() != null) {
            refused = "anchors (&name) are not allowed";
        } else if (parser.getTypeId() != null) {
            refused = "tags (!name) are not allowed";
        } else if (!token.isNumeric() || parser.getTextLength() <= MAX_NUMBER_LENGTH) {
            return;
        } else {
            refused = "Number value length (" + parser.getTextLength() + ") exceeds the maximum allowed ("
                    + MAX_NUMBER_LENGTH + ")";
        }
        throw new ReportFormatException(valuePath, refused, parser.currentTokenLocation());
    }
}
