package jni;

/**
 * A resource record of a dns reply (RFC 1035, 4.1.3): owner name, type, class, ttl, rdlength,
 * rdata. The text form is the address of an A record.
 */

public class DnsRecord {

    /** Bytes the record takes in the packet. */
    public int recordLength;
    private byte[] rdata;

    public DnsRecord(byte[] data, int pos) {
        // type, class and ttl take 8 bytes, then the 2-byte rdlength
        int p = DnsRecordParser.skipName(data, pos) + 8;
        int rdLength = ((data[p] & 0xFF) << 8) | (data[p + 1] & 0xFF);
        p += 2;
        rdata = new byte[rdLength];
        System.arraycopy(data, p, rdata, 0, rdLength);
        recordLength = p + rdLength - pos;
    }

    @Override
    public String toString() {
        StringBuilder s = new StringBuilder();
        for (int i = 0; i < rdata.length; i++) {
            if (i > 0) s.append('.');
            s.append(rdata[i] & 0xFF);
        }
        return s.toString();
    }

}
