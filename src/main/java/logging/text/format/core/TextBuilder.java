package logging.text.format.core;

import util.helper;

/**
 * Joins text parts in the order given and writes joined lines to helper's log. Digit strings are
 * passed through helper.protect, which returns them unchanged. The writer helpers are logging.TextBuilder's.
 */
public class TextBuilder extends logging.TextBuilder {

    public static StringBuilder start(String s) {
        return new StringBuilder(s);
    }

    public static String finish(String first, StringBuilder rest) {
        return helper.protect(first) + rest;
    }

    public static String join(String first, String second) {
        return helper.protect(first) + helper.protect(second);
    }

    /** The first of the given texts that is not blank. */
    public static String combine(String first, String second, String third) {
        for (String s : new String[]{first, second, third}) {
            if (s != null && !s.trim().equals("")) {
                return helper.protect(s);
            }
        }
        return "";
    }

    public static StringBuilder appendPair(String label, StringBuilder sb, String value) {
        return sb.append(helper.protect(label)).append(value);
    }

    public static StringBuilder appendTail(StringBuilder sb, String value, String suffix) {
        return sb.append(value).append(helper.protect(suffix));
    }

    public static void logPair(String label, StringBuilder sb, String value) {
        helper.appendLog(appendPair(label, sb, value).toString());
    }

    public static void logTail(StringBuilder sb, String value, String suffix) {
        helper.appendLog(appendTail(sb, value, suffix).toString());
    }
}
