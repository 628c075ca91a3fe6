/*
 * Checks style and link strings against fixed whitelists, returning the value when it matches and
 * null otherwise so the caller can leave it out. Every public routine first runs its input through
 * trim, which turns null or blank input into null. For links, resolve calls href to screen the
 * value, then calls isAbsolute to decide whether to put base in front. The class holds only
 * precompiled, immutable patterns, so calls share no changing state and can be made in any order.
 */
package hudson.plugins.summary_report.report;

import edu.umd.cs.findbugs.annotations.CheckForNull;

import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.kohsuke.accmod.Restricted;
import org.kohsuke.accmod.restrictions.NoExternalUse;

/**
 * Whitelist-validates user-controlled strings used for inline styles and links. Each routine
 * returns the value if it matches, else {@code null} (omit it).
 */
@Restricted(NoExternalUse.class)
public final class Sanitizer {

    /**
     * Accepts 3, 4, 6 or 8 hex digits after '#'. Because matches() must cover the whole string,
     * "#12345" (5 digits) is rejected.
     */
    private static final Pattern HEX_COLOR = Pattern.compile("#(?:[0-9a-fA-F]{3,4}|[0-9a-fA-F]{6}|[0-9a-fA-F]{8})");
    /**
     * Any 1 to 30 ASCII letters pass, and the word is not checked against real color names, so
     * "foo" is returned unchanged.
     */
    private static final Pattern NAMED_COLOR = Pattern.compile("[a-zA-Z]{1,30}");
    /**
     * Needs three or four numeric arguments separated by a comma, a slash or a space. For example
     * "rgb(1, 2, 3)" passes, but "rgb(1,2)" fails because it has only two arguments.
     */
    private static final Pattern FUNCTION_COLOR = Pattern.compile(
            "(?:rgb|rgba|hsl|hsla)\\(\\s*[0-9.%]+(?:\\s*[,/ ]\\s*[0-9.%]+){2,3}\\s*\\)");
    /**
     * Allows up to five integer digits, up to three decimals and an optional unit. A bare "12"
     * passes, while "-5px" fails because no sign is allowed.
     */
    private static final Pattern LENGTH = Pattern.compile("[0-9]{1,5}(?:\\.[0-9]{1,3})?(?:px|%|em|rem|ex|ch|vw|vh|pt)?");
    /**
     * "[1-9]00" admits only 100 through 900.
     */
    private static final Pattern FONT_WEIGHT = Pattern.compile("normal|bold|bolder|lighter|[1-9]00");
    private static final Pattern ALIGN = Pattern.compile("left|right|center|justify");
    private static final Pattern SCHEME = Pattern.compile("^([a-zA-Z][a-zA-Z0-9+.-]*):");

    private Sanitizer() { }

    /** A CSS color: hex, a CSS named color, or an {@code rgb()/rgba()/hsl()/hsla()} function. */
    @CheckForNull
    public static String color(@CheckForNull String value) {
        String v = trim(value);
        if (v == null) {
            return null;
        }
        return HEX_COLOR.matcher(v).matches() || NAMED_COLOR.matcher(v).matches()
               || FUNCTION_COLOR.matcher(v).matches() ? v : null;
    }

    /** A CSS length, e.g. {@code 16px} or {@code 50%}. */
    @CheckForNull
    public static String length(@CheckForNull String value) {
        String v = trim(value);
        return v != null && LENGTH.matcher(v).matches() ? v : null;
    }

    /** A CSS font-weight keyword or a multiple of 100. */
    @CheckForNull
    public static String fontWeight(@CheckForNull String value) {
        String v = trim(value);
        return v != null && FONT_WEIGHT.matcher(v).matches() ? v : null;
    }

    /** A CSS text-align alignment ({@code left|right|center|justify}). */
    @CheckForNull
    public static String align(@CheckForNull String value) {
        String v = trim(value);
        return v != null && ALIGN.matcher(v).matches() ? v : null;
    }

    /**
     * A link target. Accepts {@code http}/{@code https}/{@code mailto} and relative references
     * (root-relative {@code /…}, path-relative, or fragment-only {@code #…}); rejects any other
     * scheme, such as {@code javascript:} or {@code data:}.
     *
     * Tab, LF and CR are removed before scheme detection, since browsers drop them from URLs
     * ({@code jav<TAB>ascript:} would otherwise slip past the scheme check). Any other ASCII
     * control character or DEL rejects the value, as does a leading {@code \} or {@code /\}.
     * The original (unscrubbed) input is returned so legitimate URLs render unchanged.
     */
    @CheckForNull
    public static String href(@CheckForNull String value) {
        String v = trim(value);
        if (v == null) {
            return null;
        }
        // The scrubbed copy is used only for the checks below; on success the method returns v.
        StringBuilder normalized = new StringBuilder(v.length());
        for (int i = 0; i < v.length(); i++) {
            char c = v.charAt(i);
            if (c == '\t' || c == '\n' || c == '\r') {
                continue;
            }
            // Other ASCII control characters and DEL are not allowed at all.
            if (c < 0x20 || c == 0x7F) {
                return null;
            }
            normalized.append(c);
        }
        String n = normalized.toString();

        // Browsers may treat '\' as '/', so these prefixes can act as protocol-relative URLs.
        if (n.startsWith("\\") || n.startsWith("/\\")) {
            return null;
        }

        Matcher m = SCHEME.matcher(n);
        if (m.find()) {
            // Lower-casing with Locale.ROOT makes "MailTo:" equal "mailto" whatever the default
            // locale is.
            String scheme = m.group(1).toLowerCase(Locale.ROOT);
            return (scheme.equals("http") || scheme.equals("https") || scheme.equals("mailto")) ? v : null;
        }

        // A ':' before any '/', '?' or '#' sits in scheme position and is rejected; a ':' that
        // appears only later in the path, query or fragment is allowed.
        if (n.indexOf(':') >= 0) {
            // For "a:b" the colon is at 1 and there is no '/', '?' or '#', so end is -1 and the
            // value is rejected. For "x/a:b" end is 1, which is before the colon at 3, so the
            // value is accepted.
            int colon = n.indexOf(':');
            int end = firstIndexOf(n, '/', '?', '#');
            if (end < 0 || colon < end) {
                return null;
            }
        }
        return v;
    }

    /**
     * True if {@code href} has a scheme prefix or starts with {@code /} (which includes
     * {@code //host}). Other relative references come back {@code false}.
     */
    public static boolean isAbsolute(@CheckForNull String href) {
        if (href == null) {
            return false;
        }
        // Only String.trim is applied here. Tab, CR and LF inside the string are not scrubbed the
        // way href scrubs them.
        String v = href.trim();
        return SCHEME.matcher(v).find() || v.startsWith("//") || v.startsWith("/");
    }

    /**
     * Resolve a link target against a {@code base} URL. The value is first checked with
     * {@link #href}; references for which {@link #isAbsolute} is true pass through unchanged,
     * others are prefixed with {@code base} when it is non-empty. Returns {@code null} if the
     * value is unsafe.
     */
    @CheckForNull
    public static String resolve(@CheckForNull String href, @CheckForNull String base) {
        String safe = href(href);
        if (safe == null) {
            return null;
        }
        if (base != null && !base.isEmpty() && !isAbsolute(safe)) {
            return base + safe;
        }
        return safe;
    }

    /** Null/blank-safe trim — empty strings collapse to {@code null}. */
    @CheckForNull
    private static String trim(@CheckForNull String value) {
        if (value == null) {
            return null;
        }
        String v = value.trim();
        return v.isEmpty() ? null : v;
    }

    /** Index of the first of {@code chars} in {@code s}, or {@code -1} if none occur. */
    private static int firstIndexOf(String s, char... chars) {
        // Starts at -1 so the first index found is taken; each later character replaces it only if
        // it occurs earlier. For "a#b/c" the result is 1.
        int result = -1;
        for (char c : chars) {
            int i = s.indexOf(c);
            if (i >= 0 && (result < 0 || i < result)) {
                result = i;
            }
        }
        return result;
    }
}
