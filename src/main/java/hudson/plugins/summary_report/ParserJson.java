/*
 * Parses JSON summary reports by handing the tree walker in ParserTree a JSON factory that carries
 * the shared stream limits. The report is rejected when a key repeats within an object.
 */
package hudson.plugins.summary_report;

import com.fasterxml.jackson.core.JsonFactory;
import com.fasterxml.jackson.core.StreamReadFeature;

/**
 * Parser for {@code *.json} reports.
 *
 * <p>
 * The JSON format represents the same hierarchy as the YAML format: each node carries a "type", a
 * "name" or a "value" attribute and an optional "text" content, container nodes hold a list of
 * children.
 */
public class ParserJson extends ParserTree {

    /**
     * Source text is left out of token locations, so parse errors show only line and column.
     * Duplicate detection makes the parser fail on a repeated key, so no member is silently
     * overwritten.
     */
    private static final JsonFactory FACTORY = JsonFactory.builder()
            .streamReadConstraints(constraints())
            .enable(StreamReadFeature.STRICT_DUPLICATE_DETECTION)
            .disable(StreamReadFeature.INCLUDE_SOURCE_IN_LOCATION)
            .build();

    /**
     * Builds the JSON parser Object.
     * @param jsonFile
     *            json report file to parse (defined by path pipeline, workspace/report.json)
     */
    public ParserJson(final String jsonFile) {
        // "object" completes the root error message, giving "the report must be a JSON object with
        // a "section" key".
        super(jsonFile, FACTORY, "JSON", "object");
    }
}
