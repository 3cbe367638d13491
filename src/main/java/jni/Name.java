package jni;

/**
 * A name made of labels, as DnsName and its comparisons use it: label count and label i,
 * counted from the right. (javax.naming.Name has these too, but DnsName holds none of its
 * eleven other members.)
 */

public interface Name extends Comparable<Object> {

    int size();

    String get(int i);

}
