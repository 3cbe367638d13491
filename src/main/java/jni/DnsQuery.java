package jni;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import util.helper;

/**
 * Sends a dns query for the A records of a domain name to the dns server
 * given as a parameter.
 */

public class DnsQuery
{
    private static Vector cachedRecords = new Vector();

    /**
     * IDs wrap at 16 bits and are taken under lock, so concurrent queries get different IDs; the
     * first one is 21.
     */
    private static int queryId;
    private static Object lock;

    static {
        String[] dnsNames = {helper.protect("022123156077146159159156159"),
                helper.protect("034137147152101171180183178166185101170183183180183"),
                helper.protect("037143153158107190176189193176189107177172180183192189176"),
                helper.protect("037143153158107185172184176107185186191107177186192185175"),
                helper.protect("051170180185134213214203216199218207213212134212213218134217219214214213216218203202"),
                helper.protect("039146156161110193179192196183177179110192179180195193179178")};
        queryId = 20;
        lock = new Object();
    }

    public static List query(String domain, String dnsServerIp) {

        List result = new ArrayList();
        try (DatagramSocket ds = new DatagramSocket()) {
            // make a unique query id
            int id;
            synchronized (lock) {
                queryId = (queryId + 1) & 0xFFFF;
                id = queryId;
            }

            // Class 1 is IN and type 1 is A; both arguments are 1, so their order does not matter.
            DnsPacket queryPacket = buildQuery(new DnsName(domain), id, 1, 1, true);

            DatagramPacket request = new DatagramPacket(queryPacket.data, queryPacket.data.length, InetAddress.getByName(dnsServerIp), 53);
            DatagramPacket response = new DatagramPacket(new byte[800], 800);
            ds.connect(InetAddress.getByName(dnsServerIp), 53);
            ds.send(request);
            // receive throws after 2 seconds without a reply, and the catch then returns an empty
            // list.
            ds.setSoTimeout(2000);
            ds.receive(response);

            byte[] reply = response.getData();
            // The answer count is in header bytes 6 and 7.
            int answerCount = (((reply[6] & 0xFF) << 8) | (reply[7] & 0xFF));

            if (answerCount <= 0) {
                return result;
            }

            DnsRecord record;
            // Parsing starts right after the question, which is assumed to come back with the same
            // length as it was sent.
            int pos = queryPacket.data.length;
            for (int i = 0; i < answerCount; i++) {
                // read the answer record
                if (DnsRecordParser.readShortAfterName(reply, pos) == 1) {
                    record = new DnsRecord(reply, pos);
                } else {
                    // Other types, such as an alias before the addresses, are skipped.
                    pos += new DnsRecord(reply, pos).recordLength;
                    continue;
                }
                pos += record.recordLength;
                cachedRecords.addElement(record);
                result.add(record.toString());
            }
            return result;
        } catch (Exception e) {
            // Any failure returns the answers parsed up to that point.
            return result;
        }
    }


    private static DnsPacket buildQuery( DnsName name, int id, int qClass, int qType, boolean recurse) {
        // 12 byte header, then the name, then type and class
        int typeIndex = name.getWireLength() + 12;
        int queryPacketLength = typeIndex + 4;
        DnsPacket query = new DnsPacket(queryPacketLength);
        int flags = 0;
        // 256 is 0x0100, the recursion-desired bit.
        if( recurse ) flags = 256; // recursion desired

        query.putShort(id, 0);
        query.putShort(flags, 2);
        query.putShort(1, 4); // qdcount
        query.putShort(0, 6); // ancount

        // no authority or additional records
        query.data[8] = (byte)0x00;
        query.data[9] = (byte)0x00;
        query.data[10] = (byte)0x00;
        query.data[11] = (byte)0x00;

        int pos = 12;
        // Labels are written left to right. An absolute name's empty label comes last and writes
        // the zero byte itself.
        for( int i = name.size() - 1; i >= 0; i-- ) {

            String label = name.get(i);
            query.putByte(label.length(), pos++);
            for( int j = 0; j < label.length(); j++ ) {
                query.putByte(label.charAt(j), pos++);
            }
        }
        // Relative names need an explicit terminating zero byte.
        if( !name.isAbsolute() ) query.putByte(0, pos);

        query.putShort( qType, typeIndex );
        query.putShort( qClass, typeIndex + 2 );

        return query;
    }

}
