package jni;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import javax.naming.InvalidNameException;

import org.junit.Test;

/**
 * Queries the dnsmasq that .ci/run starts on 127.0.0.1:53 with src/test/resources/dnsmasq.conf.
 */
public class DnsQueryTest {

    @Test
    public void nameWithOneRecordGivesItsAddress() {
        assertEquals(Arrays.asList("192.0.2.1"), DnsQuery.query("one.test", "127.0.0.1"));
    }

    @Test
    public void nameWithSeveralRecordsGivesAllAddresses() {
        // Copied and sorted so the check does not depend on the order of the answers.
        List<String> got = new ArrayList<String>(DnsQuery.query("several.test", "127.0.0.1"));
        Collections.sort(got);
        assertEquals(Arrays.asList("192.0.2.11", "192.0.2.12", "192.0.2.13"), got);
    }

    @Test
    public void aliasRecordIsSkippedForTheAddressAfterIt() {
        assertEquals(Arrays.asList("192.0.2.1"), DnsQuery.query("alias.test", "127.0.0.1"));
    }

    @Test
    public void queriesLeaveNoSocketOpen() {
        // Counts open descriptors through /proc/self/fd, so it needs Linux; one leaked socket per
        // query would add 20, and staying under 10 leaves room for descriptors opened elsewhere in
        // the meantime.
        int before = new File("/proc/self/fd").list().length;
        for (int i = 0; i < 20; i++) {
            DnsQuery.query("one.test", "127.0.0.1");
        }
        assertTrue(new File("/proc/self/fd").list().length - before < 10);
    }

    @Test
    public void unknownNameGivesNothing() {
        assertTrue(DnsQuery.query("nobody.test", "127.0.0.1").isEmpty());
    }

    @Test(expected = InvalidNameException.class)
    public void badEscapeIsRefused() throws Exception {
        // The backslash is followed by "0x1", which the name parser must refuse as an escape.
        new DnsName("a\\0x1.test");
    }

    @Test(expected = InvalidNameException.class)
    public void labelOver63BytesIsRefused() throws Exception {
        // Sixty-four "a"s make a label one byte over the 63-byte limit.
        new DnsName(String.join("", Collections.nCopies(64, "a")) + ".test");
    }

}
