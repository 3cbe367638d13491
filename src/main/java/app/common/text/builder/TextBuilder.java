package app.common.text.builder;

import util.helper;

/**
 * Starts builders with a given text and writes prefixed lines to helper's log. Digit strings are
 * passed through helper.protect, which returns them unchanged.
 */
public class TextBuilder {

    public static StringBuilder newBuilder(String s) {
        return new StringBuilder(s);
    }

    public static void logWithPrefix(String prefix, StringBuilder sb, String value) {
        helper.appendLog(sb.append(helper.protect(prefix)).append(value).toString());
    }
}
