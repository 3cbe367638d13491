package logging.extra.text.util;

import util.helper;

/** Writes the given text followed by a value to helper's log. */
public class LogExtra {

    public static void log(StringBuilder sb, String value) {
        helper.log(sb.append(value).toString());
    }
}
