/*
 * Turns a YAML or JSON report file into a Section in two passes. First, parse() checks the file
 * size and read() copies the Jackson token stream into a tree of Node values, calling the checkKey
 * and checkValue hooks that subclasses override to refuse format features. Then walkRoot validates
 * every key, type and scalar while emitting start/end events into a SectionBuilder. Every failure
 * becomes the returned message string, so parse() must be called before result(), which stays null
 * unless the last parse succeeded.
 */
package hudson.plugins.summary_report;

import com.fasterxml.jackson.core.JsonFactory;
import com.fasterxml.jackson.core.JsonLocation;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.core.JsonToken;
import com.fasterxml.jackson.core.StreamReadConstraints;

import hudson.plugins.summary_report.report.Section;

import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.InvalidPathException;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Shared parsing logic of the YAML and JSON formats.
 *
 * <p>
 * Both formats describe the same hierarchy: the document maps "section" to an object made of a
 * "name", a "fontcolor" and a "content" list of typed nodes ("field", "table", "tabs", "accordion").
 * The document is first read from the Jackson token stream into an in-memory node tree, then walked
 * to feed a {@link SectionBuilder}. The size limit aborts the parse before the file is read, the
 * format subclasses may reject single keys and values while reading, and the parser's stream
 * constraints cap nesting depth, document size, token count, name length and number length.
 * </p>
 */
abstract class ParserTree {

    /**
     * Used only for read failures, at FINE level, so the details stay out of the user message.
     */
    private static final Logger LOGGER = Logger.getLogger(ParserTree.class.getName());

    /** Maximum size in bytes of a report file handed to the parser. */
    static final long MAX_BYTES = 1024 * 1024;
    /** Maximum nesting depth of containers in the document. */
    static final int MAX_DEPTH = 16;
    /** Maximum length in characters of a mapping key. */
    static final int MAX_NAME_LENGTH = 256;
    /** Maximum length in characters of a number token. */
    static final int MAX_NUMBER_LENGTH = 100;

    /** Maximum number of tokens in the document. */
    private static final long MAX_TOKENS = 250000L;

    /**
     * Allowed key lists, checked by checkKeys against every object of the matching role, including
     * the "type" key itself.
     */
    private static final List<String> ROOT_KEYS = List.of("$schema", "section");
    private static final List<String> SECTION_KEYS = List.of("name", "fontcolor", "content");
    private static final List<String> FIELD_KEYS =
            List.of("type", "name", "value", "href", "titlecolor", "detailcolor", "text");
    private static final List<String> TABLE_KEYS = List.of("type", "sorttable", "rows");
    private static final List<String> CELL_KEYS =
            List.of("value", "bgcolor", "fontcolor", "fontattribute", "title", "href", "align", "width", "text");
    private static final List<String> TABS_KEYS = List.of("type", "tabs");
    private static final List<String> TAB_KEYS = List.of("name", "content");
    private static final List<String> ACCORDION_KEYS = List.of("type", "name", "content");
    /**
     * Section content may hold all four types, while accordion and tab content is limited to
     * NESTED_TYPES, so tabs and accordions cannot nest.
     */
    private static final List<String> TYPES = List.of("field", "table", "tabs", "accordion");
    private static final List<String> NESTED_TYPES = List.of("field", "table");

    private final String path;
    private final JsonFactory factory;
    private final String format;
    private final String rootMessage;
    /**
     * Reset at the start of every parse and set only after a full walk, so a failed parse never
     * exposes a partly built or earlier report.
     */
    private Section resultat;

    /**
     * rootKind completes the root error message, for example "object" gives "the report must be a
     * JSON object with a "section" key".
     */
    ParserTree(final String file, final JsonFactory factory, final String format, final String rootKind) {
        this.path = file;
        this.factory = factory;
        this.format = format;
        this.rootMessage = "the report must be a " + format + " " + rootKind + " with a \"section\" key";
    }

    /**
     * Shared by both format factories, so JSON and YAML documents hit the same depth, size, token,
     * name and number caps while tokens are read.
     */
    static StreamReadConstraints constraints() {
        return StreamReadConstraints.builder()
                .maxNestingDepth(MAX_DEPTH)
                .maxDocumentLength(MAX_BYTES)
                .maxTokenCount(MAX_TOKENS)
                .maxNameLength(MAX_NAME_LENGTH)
                .maxNumberLength(MAX_NUMBER_LENGTH)
                .build();
    }

    /**
     * Builds the report hierarchy from the file path. Returns an empty string on success, or a
     * message explaining the problem found in the file. {@link #result()} is null on failure.
     *
     * @return empty string on success, otherwise error message
     */
    public String parse() {
        // Cleared first so that result() returns null after any failure below.
        resultat = null;
        try {
            final Path file = Path.of(path);
            // The size is checked before any byte is read. For example, a 1048577-byte file is
            // refused with a message, while 1048576 bytes passes.
            long size = Files.size(file);
            if (size > MAX_BYTES) {
                return "the file is " + size + " bytes, the limit for a " + format + " report is "
                        + MAX_BYTES + " bytes (1 MiB)";
            }
            // Reading and walking are separate steps: the whole tree exists before any builder
            // event is emitted, so a structural error never leaves half a report.
            Node root = read(file);
            SectionBuilder builder = new SectionBuilder();
            walkRoot(root, builder);
            resultat = builder.build();
            return "";
        } catch (ReportFormatException rfe) {
            return rfe.getMessage();
        } catch (JsonProcessingException jpe) {
            return describe(jpe);
        } catch (IOException ioe) {
            // Plain read failures are logged with the path and mapped to a message from
            // ParserXml.unreadable. Tokens readValue cannot handle also end up here.
            LOGGER.log(Level.FINE, ioe, () -> "Cannot read the report " + path);
            return ParserXml.unreadable(ioe);
        } catch (InvalidPathException ipe) {
            LOGGER.log(Level.FINE, ipe, () -> "Cannot read the report " + path);
            return "the file could not be read";
        } catch (RuntimeException re) {
            // Any other runtime failure is still returned as text, as the class name and message,
            // rather than propagating to the caller.
            return re.toString();
        }
    }

    /** @return the generated report once parsing succeeded, null otherwise. */
    public Section result() {
        return resultat;
    }

    /** @return " (line N, column N)" of a location, or the empty string when it is unknown. */
    static String position(final JsonLocation location) {
        // A missing location yields no suffix, so messages simply end after the problem text.
        if (location == null) {
            return "";
        }
        return " (line " + location.getLineNr() + ", column " + location.getColumnNr() + ")";
    }

    /**
     * Turns a parser exception into the user message: the original message followed by the
     * position rendered as {@code (line N, column N)}.
     */
    String describe(final JsonProcessingException jpe) {
        // getOriginalMessage omits Jackson's own location text, so the position appears only once,
        // in this format.
        return jpe.getOriginalMessage() + position(jpe.getLocation());
    }

    /**
     * Format validation raised on each mapping key while reading the tokens. The default never
     * rejects, the YAML parser rejects anchors and overly long keys here.
     */
    void checkKey(final JsonParser parser, final String objectPath, final String keyPath)
            throws IOException, ReportFormatException {
        // no mapping key restriction in this format
    }

    /**
     * Format validation raised on each value token while reading the tokens. The default never
     * rejects, the YAML parser rejects anchors, aliases, tags and overly long numbers here.
     */
    void checkValue(final JsonParser parser, final JsonToken token, final String valuePath)
            throws IOException, ReportFormatException {
        // no token restriction in this format
    }

    /** Structural kinds of a document node. */
    private enum Kind {
        /**
         * Each label fills the "expected X, found Y" messages, for example "expected an array,
         * found a string".
         */
        OBJECT("an object"),
        ARRAY("an array"),
        STRING("a string"),
        NUMBER("a number"),
        BOOLEAN("a boolean"),
        NULL("null");

        private final String label;

        Kind(final String label) {
            this.label = label;
        }
    }

    /** Uniform node of the document model, one shape for both formats. */
    private static final class Node {
        /**
         * Exactly one of members/keyLocations or items is non-null, depending on kind. Scalars use
         * text, and null nodes carry nothing.
         */
        private final Kind kind;
        /**
         * Position of the token that started this value; error messages about the node point here.
         */
        private final JsonLocation location;
        /** Literal text of a scalar. */
        private final String text;
        /** Of an object, null otherwise. */
        private final Map<String, Node> members;
        /** Of an object, null otherwise. */
        private final Map<String, JsonLocation> keyLocations;
        /** Of an array, null otherwise. */
        private final List<Node> items;

        /**
         * The member map keeps insertion order, so checkKeys reports the first unknown key in
         * document order. keyLocations is only looked up, so its order does not matter.
         */
        Node(final Kind kind, final JsonLocation location, final String text) {
            this.kind = kind;
            this.location = location;
            this.text = text;
            this.members = kind == Kind.OBJECT ? new LinkedHashMap<>() : null;
            this.keyLocations = kind == Kind.OBJECT ? new HashMap<>() : null;
            this.items = kind == Kind.ARRAY ? new ArrayList<>() : null;
        }
    }

    /** A report problem, the message is carried to the pipeline results. */
    static final class ReportFormatException extends Exception {

        private static final long serialVersionUID = 1L;

        ReportFormatException(final String path, final String problem, final JsonLocation location) {
            super((path.isEmpty() ? "" : path + ": ") + problem + position(location));
        }
    }

    /**
     * Reads the whole document into an in-memory node tree (the document stays below
     * {@link #MAX_BYTES}). Numbers and booleans keep their literal text, null values are kept as
     * {@code NULL} nodes.
     */
    private Node read(final Path file) throws IOException, ReportFormatException {
        // Both the stream and the parser are closed on every exit, including the exceptions thrown
        // below.
        try (InputStream in = Files.newInputStream(file); JsonParser parser = factory.createParser(in)) {
            // No first token means the file has no content at all, which gets the same message as
            // a non-object root.
            JsonToken first = parser.nextToken();
            if (first == null) {
                // empty document
                throw new ReportFormatException("", rootMessage, null);
            }
            Node root = readValue(parser, first, "");
            // A second top-level value, such as "{} {}", is refused at the position of the extra
            // token rather than ignored.
            if (parser.nextToken() != null) {
                throw new ReportFormatException("", "unexpected content after the report", parser.currentTokenLocation());
            }
            return root;
        }
    }

    /**
     * Builds one node recursively from the current token, consuming tokens up to the end of that
     * value. valuePath names the value for error messages, with "" for the root.
     */
    private Node readValue(final JsonParser parser, final JsonToken token, final String valuePath)
            throws IOException, ReportFormatException {
        // The location is captured before any child tokens are consumed, so a container node
        // points at its opening token.
        JsonLocation location = parser.currentTokenLocation();
        // The hook runs for every value token, containers included, before the value is consumed.
        checkValue(parser, token, valuePath);
        switch (token) {
            case START_OBJECT:
                Node object = new Node(Kind.OBJECT, location, null);
                // The loop ends at the first non-name token, which for a well-formed object is
                // END_OBJECT.
                while (parser.nextToken() == JsonToken.FIELD_NAME) {
                    String name = parser.currentName();
                    // Paths are dotted from the root, for example "section" and then
                    // "section.content".
                    String keyPath = valuePath.isEmpty() ? name : valuePath + "." + name;
                    checkKey(parser, valuePath, keyPath);
                    // Recorded so that checkKeys can point an unknown-key error at the key rather
                    // than at its object.
                    object.keyLocations.put(name, parser.currentTokenLocation());
                    // nextToken moves from the name to its value. With duplicate detection
                    // enabled, the factory fails on a repeated key, so put never replaces an
                    // earlier member.
                    object.members.put(name, readValue(parser, parser.nextToken(), keyPath));
                }
                // END_OBJECT: duplicate keys are rejected by the parser
                return object;
            case START_ARRAY:
                Node array = new Node(Kind.ARRAY, location, null);
                for (JsonToken next = parser.nextToken(); next != JsonToken.END_ARRAY; next = parser.nextToken()) {
                    // Element paths carry the index, for example "section.content[2]", and the
                    // index is taken before the item is added.
                    array.items.add(readValue(parser, next, valuePath + "[" + array.items.size() + "]"));
                }
                return array;
            case VALUE_STRING:
                return new Node(Kind.STRING, location, parser.getText());
            case VALUE_NUMBER_INT:
            case VALUE_NUMBER_FLOAT:
                // Numbers keep their literal text, so 1.50 stays "1.50" and is never reformatted.
                return new Node(Kind.NUMBER, location, parser.getText());
            case VALUE_TRUE:
            case VALUE_FALSE:
                return new Node(Kind.BOOLEAN, location, parser.getText());
            case VALUE_NULL:
                return new Node(Kind.NULL, location, null);
            default:
                // This IOException is not a JsonProcessingException, so parse() handles it as an
                // unreadable file.
                throw new IOException("unexpected " + format + " token " + token + position(location));
        }
    }

    /**
     * Walks the root object, validating keys and values while emitting the {@link SectionBuilder}
     * events.
     */
    private void walkRoot(final Node root, final SectionBuilder builder) throws ReportFormatException {
        // Only an object root is accepted. A scalar or list root gets the same message as an empty
        // file.
        if (root.kind != Kind.OBJECT) {
            throw new ReportFormatException("", rootMessage, root.location);
        }
        checkKeys("", root, ROOT_KEYS);
        Node schema = root.members.get("$schema");
        // "$schema" is optional and only type-checked; its value plays no further part.
        if (schema != null && schema.kind != Kind.STRING) {
            throw wrongType("$schema", "a string", schema);
        }
        Node section = root.members.get("section");
        if (section == null) {
            throw new ReportFormatException("", rootMessage, root.location);
        }
        require("section", Kind.OBJECT, section);
        checkKeys("section", section, SECTION_KEYS);
        // The section name and font color may be null when absent, and the builder receives no
        // line or column here.
        builder.startSection(attribute("section", section, "name"), null, null, attribute("section", section, "fontcolor"));
        // The content list is optional; an absent list leaves an empty section.
        walkContent("section.content", section.members.get("content"), null, builder);
        builder.endSection();
    }

    /**
     * The content list of a container. {@code container} is the containing node type, null for a
     * section, naming the unsupported element in the errors.
     */
    private static void walkContent(final String path, final Node content, final String container,
            final SectionBuilder builder) throws ReportFormatException {
        // Absent content is allowed and emits nothing. Any present value must be a list.
        if (content == null) {
            return;
        }
        require(path, Kind.ARRAY, content);
        for (int i = 0; i < content.items.size(); i++) {
            walkEntry(path + "[" + i + "]", content.items.get(i), container, builder);
        }
    }

    private static void walkEntry(final String path, final Node entry, final String container,
            final SectionBuilder builder) throws ReportFormatException {
        require(path, Kind.OBJECT, entry);
        // The allowed types depend on the container: a null container means section level and
        // admits all four types.
        List<String> allowed = container == null ? TYPES : NESTED_TYPES;
        Node type = entry.members.get("type");
        if (type == null) {
            throw new ReportFormatException(path, "missing \"type\". Expected one of: "
                    + String.join(", ", allowed), entry.location);
        }
        String typePath = path + ".type";
        if (type.kind != Kind.STRING) {
            throw wrongType(typePath, "a string", type);
        }
        // A known type used in the wrong place gets a distinct message. For example, "tabs" inside
        // an accordion yields "\"tabs\" is not allowed inside an accordion. Allowed: field,
        // table".
        if (!allowed.contains(type.text)) {
            if (TYPES.contains(type.text)) {
                throw new ReportFormatException(typePath, "\"" + type.text + "\" is not allowed inside "
                        + container + ". Allowed: " + String.join(", ", allowed), type.location);
            }
            throw new ReportFormatException(typePath, "unknown type \"" + type.text
                    + "\". Expected one of: " + String.join(", ", allowed), type.location);
        }
        // Keys are checked only once the type is known, because each type has its own key list.
        switch (type.text) {
            case "field":
                checkKeys(path, entry, FIELD_KEYS);
                builder.startField(attribute(path, entry, "name"), attribute(path, entry, "value"),
                        attribute(path, entry, "href"), attribute(path, entry, "titlecolor"),
                        attribute(path, entry, "detailcolor"));
                // The field is attached when endField runs, and an absent or empty "text" leaves
                // its content unset.
                builder.endField(text(path, entry));
                break;
            case "table":
                checkKeys(path, entry, TABLE_KEYS);
                walkTable(path, entry, builder);
                break;
            case "tabs":
                checkKeys(path, entry, TABS_KEYS);
                walkTabs(path, entry, builder);
                break;
            case "accordion":
            default:
                checkKeys(path, entry, ACCORDION_KEYS);
                builder.startAccordion(attribute(path, entry, "name"));
                // The "an accordion" container limits the nested entries to fields and tables and
                // names the container in errors.
                walkContent(path + ".content", entry.members.get("content"), "an accordion", builder);
                builder.endAccordion();
                break;
        }
    }

    private static void walkTable(final String path, final Node table, final SectionBuilder builder)
            throws ReportFormatException {
        // A missing "rows" key is reported at the table's own position.
        Node rows = required(path, table, "rows");
        String rowsPath = path + ".rows";
        require(rowsPath, Kind.ARRAY, rows);
        // The table is opened before its rows, because endRow only attaches a row while a table is
        // open.
        builder.startTable(attribute(path, table, "sorttable"));
        for (int r = 0; r < rows.items.size(); r++) {
            Node row = rows.items.get(r);
            String rowPath = rowsPath + "[" + r + "]";
            // Each row must itself be a list, with each element an object describing one cell.
            require(rowPath, Kind.ARRAY, row);
            builder.startRow();
            for (int c = 0; c < row.items.size(); c++) {
                Node cell = row.items.get(c);
                String cellPath = rowPath + "[" + c + "]";
                require(cellPath, Kind.OBJECT, cell);
                checkKeys(cellPath, cell, CELL_KEYS);
                // Every cell attribute must be a string, number or boolean, or absent, which
                // passes null.
                builder.startCell(attribute(cellPath, cell, "value"), attribute(cellPath, cell, "bgcolor"),
                        attribute(cellPath, cell, "fontcolor"), attribute(cellPath, cell, "fontattribute"),
                        attribute(cellPath, cell, "title"), attribute(cellPath, cell, "href"),
                        attribute(cellPath, cell, "align"), attribute(cellPath, cell, "width"));
                builder.endCell(text(cellPath, cell));
            }
            builder.endRow();
        }
        builder.endTable();
    }

    private static void walkTabs(final String path, final Node entry, final SectionBuilder builder)
            throws ReportFormatException {
        // Tabs follow the same shape as a table: a required list, then one start/end pair per
        // element.
        Node tabs = required(path, entry, "tabs");
        String tabsPath = path + ".tabs";
        require(tabsPath, Kind.ARRAY, tabs);
        builder.startTabs();
        for (int i = 0; i < tabs.items.size(); i++) {
            Node tab = tabs.items.get(i);
            String tabPath = tabsPath + "[" + i + "]";
            require(tabPath, Kind.OBJECT, tab);
            checkKeys(tabPath, tab, TAB_KEYS);
            builder.startTab(attribute(tabPath, tab, "name"));
            // The "a tab" container restricts tab content to fields and tables.
            walkContent(tabPath + ".content", tab.members.get("content"), "a tab", builder);
            builder.endTab();
        }
        builder.endTabs();
    }

    private static void checkKeys(final String path, final Node object, final List<String> allowed)
            throws ReportFormatException {
        // Stops at the first key outside the allowed list, and the error points at that key's own
        // location.
        for (Map.Entry<String, Node> member : object.members.entrySet()) {
            if (!allowed.contains(member.getKey())) {
                throw new ReportFormatException(path, "unknown key \"" + member.getKey()
                        + "\". Allowed keys: " + String.join(", ", allowed),
                        object.keyLocations.get(member.getKey()));
            }
        }
    }

    private static void require(final String path, final Kind kind, final Node node) throws ReportFormatException {
        if (node.kind != kind) {
            throw wrongType(path, kind.label, node);
        }
    }

    /**
     * Unlike attribute, an absent key is an error, and it is reported at the containing object's
     * location.
     */
    private static Node required(final String path, final Node object, final String key)
            throws ReportFormatException {
        Node value = object.members.get(key);
        if (value == null) {
            throw new ReportFormatException(path, "missing \"" + key + "\"", object.location);
        }
        return value;
    }

    /**
     * Returns the exception without throwing it, so callers write "throw wrongType(...)".
     */
    private static ReportFormatException wrongType(final String path, final String expected, final Node found) {
        return new ReportFormatException(path, "expected " + expected + ", found " + found.kind.label, found.location);
    }

    /** Attribute value of a scalar type. Absent maps to null, objects, arrays and null are rejected. */
    private static String attribute(final String path, final Node object, final String key)
            throws ReportFormatException {
        // Absence maps to null, so an omitted attribute reaches the builder as null. For example,
        // "value": 42 gives "42", while "value": null is refused with "expected a string, number
        // or boolean, found null".
        Node value = object.members.get(key);
        if (value == null) {
            return null;
        }
        if (value.kind != Kind.STRING && value.kind != Kind.NUMBER && value.kind != Kind.BOOLEAN) {
            throw wrongType(path + "." + key, "a string, number or boolean", value);
        }
        return value.text;
    }

    /** "text" content, null when absent or empty. */
    private static String text(final String path, final Node object) throws ReportFormatException {
        String text = attribute(path, object, "text");
        // An empty "text" is treated like a missing one, so the builder never stores empty
        // content.
        return text == null || text.isEmpty() ? null : text;
    }
}
