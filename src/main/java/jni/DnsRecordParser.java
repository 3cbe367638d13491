package jni;

/**
 * Reads the parts of a resource record (RFC 1035, 4.1.3) in a dns reply.
 */

public class DnsRecordParser {

    /**
     * The 16-bit value right after the owner name at pos, which is the record's type.
     */
    public static int readShortAfterName(byte[] data, int pos) {
        int p = skipName(data, pos);
        return ((data[p] & 0xFF) << 8) | (data[p + 1] & 0xFF);
    }

    /**
     * Position after the name at pos: labels up to the zero byte, or up to a compression pointer
     * (top two bits set, two bytes), which ends the name.
     */
    static int skipName(byte[] data, int pos) {
        while (true) {
            int len = data[pos] & 0xFF;
            if (len == 0) return pos + 1;
            if ((len & 0xC0) == 0xC0) return pos + 2;
            pos += len + 1;
        }
    }

}
