/*
 * Turns a failure to read a report file into the one-line message shown to the user. There is no
 * XML report format; ParserTree calls unreadable for every plain read failure of a JSON or YAML
 * report.
 */
package hudson.plugins.summary_report;

import java.io.IOException;
import java.nio.file.AccessDeniedException;
import java.nio.file.NoSuchFileException;

/** User messages for report files that cannot be read. */
final class ParserXml {

    private ParserXml() { }

    /**
     * @return "the file does not exist", "the file could not be read: permission denied", or "the
     *         file could not be read" for a folder or any other read error.
     */
    static String unreadable(final IOException ioe) {
        if (ioe instanceof NoSuchFileException) {
            return "the file does not exist";
        }
        if (ioe instanceof AccessDeniedException) {
            return "the file could not be read: permission denied";
        }
        return "the file could not be read";
    }
}
