package jni;

/**
 * The bytes of a dns packet (RFC 1035 wire format), written field by field; values are stored
 * big-endian.
 */

public class DnsPacket {

    public byte[] data;

    public DnsPacket(int length) {
        data = new byte[length];
    }

    public void putShort(int value, int pos) {
        data[pos] = (byte)(value >> 8);
        data[pos + 1] = (byte)value;
    }

    public void putByte(int value, int pos) {
        data[pos] = (byte)value;
    }

}
