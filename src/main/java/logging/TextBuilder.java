package logging;

import java.io.PrintWriter;
import java.io.StringWriter;

import util.helper;

/**
 * Joins text parts in the order given and writes joined lines to helper's log. Digit strings are
 * passed through helper.protect, which returns them unchanged.
 */
public class TextBuilder {

    public static String wrap(String s) {
        return s;
    }

    public static String build(String s) {
        return s;
    }

    public static String convert(String s) {
        return s;
    }

    public static String combine(String first, String rest) {
        return helper.protect(first) + rest;
    }

    public static String concat(String first, String rest) {
        return helper.protect(first) + rest;
    }

    public static String merge(String first, String rest) {
        return helper.protect(first) + rest;
    }

    public static String prefix(String prefix, String text) {
        return prefix + text;
    }

    /** The first of the given texts that is not blank. */
    public static String select(String first, String second, String third) {
        for (String s : new String[]{first, second, third}) {
            if (s != null && !s.trim().equals("")) {
                return helper.protect(s);
            }
        }
        return "";
    }

    public static String joinAll(StringBuilder sb, String first, String second) {
        return sb.append(first).append(second).toString();
    }

    public static String append(String label, StringBuilder sb, String value) {
        return appendTo(label, sb, value).toString();
    }

    public static StringBuilder appendTo(String label, StringBuilder sb, String value) {
        return sb.append(helper.protect(label)).append(value);
    }

    public static StringBuilder appendValue(StringBuilder sb, String value, String suffix) {
        return sb.append(value).append(helper.protect(suffix));
    }

    public static StringBuilder appendTail(StringBuilder sb, String value, String suffix) {
        return sb.append(value).append(helper.protect(suffix));
    }

    public static void log(StringBuilder sb, String value) {
        helper.log(sb.append(value).toString());
    }

    public static void logBuilder(StringBuilder sb, String value) {
        helper.log(sb.append(value).toString());
    }

    public static void logWithSuffix(StringBuilder sb, String value, String suffix) {
        helper.log(appendTail(sb, value, suffix).toString());
    }

    public static void logAppended(String label, StringBuilder sb, String value) {
        helper.log(appendTo(label, sb, value).toString());
    }

    /** A writer that already holds the two given parts. */
    public static StringWriter newWriter(String first, String second) {
        StringWriter writer = new StringWriter();
        writer.write(helper.protect(first) + helper.protect(second));
        return writer;
    }

    /** Prints the throwable's stack trace after what the writer holds and returns all of it. */
    public static String stackTrace(StringWriter writer, Throwable t) {
        t.printStackTrace(new PrintWriter(writer));
        return writer.toString();
    }
}
