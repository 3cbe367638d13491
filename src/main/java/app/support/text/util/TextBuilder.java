package app.support.text.util;

import util.helper;

/**
 * Appends text parts in the order given; concatParts also writes the joined line to helper's log.
 * Digit strings are passed through helper.protect, which returns them unchanged.
 */
public class TextBuilder {

    public static StringBuilder appendParts(StringBuilder sb, String value, String suffix) {
        return sb.append(value).append(helper.protect(suffix));
    }

    public static String concatParts(String prefix, StringBuilder sb, String value) {
        String line = sb.append(helper.protect(prefix)).append(value).toString();
        helper.appendLog(line);
        return line;
    }
}
