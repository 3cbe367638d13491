package jni;

import java.util.ArrayList;
import java.util.Iterator;

import javax.naming.InvalidNameException;

import logging.TextBuilder;
import util.helper;

/**
 * Handles DNS names, kept as a list of labels in wire order.
 */

public final class DnsName implements Name {

    private String textName = "";
    private ArrayList labels = new ArrayList();
    private short wireLength = 1; // for the 0 last label length


    public DnsName( String domainName ) throws InvalidNameException {

        char c;
        StringBuffer label = new StringBuffer();

        // unescape the text and split it into labels at each '.'
        for( int i = 0; i < domainName.length(); i++ ) {

            c = domainName.charAt(i);

            if( c == '\\' ) {
                try {
                    // get the next character as escaped text
                    i++;
                    c = domainName.charAt(i);
                    // a digit after the escape character starts a triple digit ordinal
                    if( isDigit(c) ) {
                        int digit2, digit3;
                        digit2 = domainName.charAt( i + 1 );
                        digit3 = domainName.charAt( i + 2 );
                        if( isDigit(c) && isDigit((char)digit2) && isDigit((char)digit3) ) {
                            // An escape such as "\065" becomes the character 65. Ordinals from 256
                            // to 999 pass here but are rejected by addLabel's 8-bit check.
                            c = (char)((c-'0')*100 + (digit2-'0')*10 + (digit3-'0'));
                        }
                        else {
                            throw new InvalidNameException(helper.protect("051175212220199210207202134203217201199214203134217203215219203212201203134207212134") + domainName );
                        }
                    }
                }
                catch( IndexOutOfBoundsException ex ) {
                    throw new InvalidNameException(TextBuilder.append("051175212220199210207202134203217201199214203134217203215219203212201203134207212134",new StringBuilder(),domainName));
                }
                // advance past the three digits following a '\'
                if( isDigit(domainName.charAt(i)) ) i = i + 2;
                label.append(c);
            }
            else if( c == '.' ) {
                // end the current label
                addLabel(0, label.toString());
                // reset, to be appended to
                label.delete(0, i);
            }
            else {
                label.append(c);
            }
        }
        // add the label after the last '.'
        if( !domainName.equals("") && !domainName.equals(".") ) {
            addLabel(0, label.toString());
        }
        // addLabel sets textName to null, so the original text, escapes included, is stored again
        // here.
        textName = domainName;

    }

    @Override
    public int compareTo(Object obj) {
        // The comparison starts at the rightmost label and ignores case for ASCII letters only. At
        // the first differing character, the character difference is returned; otherwise the
        // difference in label length, then in label count. "a.com" against "b.com" gives -1.
        Name dn = (Name)obj;
        int diff = 0;

        // get the number of labels to compare
        int common = size();
        common = Math.min(common, dn.size());

        // compare corresponding labels
        for( int i = 0; i < common; i++ ) {

            String myLabel = get( i );
            String hisLabel = dn.get(i);

            // check for a difference with this label, ignoring case
            int minLength = Math.min(myLabel.length(), hisLabel.length());
            for( int j = 0; j < minLength; j++ ) {
                char c1 = myLabel.charAt(j);
                char c2 = hisLabel.charAt(j);
                if( c1 >= 'A' && c1 <= 'Z' ) c1 += 'a' - 'A';
                if( c2 >= 'A' && c2 <= 'Z' ) c2 += 'a' - 'A';

                if( c1 != c2 ) {
                    diff = c1 - c2;
                    break;
                }
            }
            if( diff == 0 ) diff = myLabel.length() - hisLabel.length();

            // finished, found a difference
            if( diff != 0 ) break;
        }

        // all compared labels the same, order by the number of labels
        if( diff == 0 ) diff = size() - dn.size();

        return diff;
    }

    public boolean isAbsolute() {
        // A name is absolute when its last text label is empty, which means the text ended with
        // '.'.
        return (size() != 0 && ( get(0).equals("") ) );
    }

    @Override
    public int hashCode() {
        // Lower-cases labels the same way compareTo does, so names that are equal hash alike.
        int hash = 0;
        for( int i = 0; i < size(); i++ ) {
            hash *= 31;
            String label = get(i);
            // hash the lower case name for "WWW" and "www" to match
            StringBuffer lc = new StringBuffer(label.length());
            for( int j = 0; j < label.length(); j++ ) {
                char c = label.charAt(j);
                if( c >= 'A' && c <= 'Z' ) c += 'a' - 'A';
                lc.append(c);
            }

            hash += lc.toString().hashCode();
        }
        return hash;
    }

    @Override
    public String toString() {

        if( textName == null ) {

            char c;
            StringBuffer t = new StringBuffer();

            for( Iterator i = labels.iterator(); i.hasNext(); ) {
                String label = (String)i.next();
                // An empty label writes a '.', so [a, ""] becomes "a." and [""] becomes ".". Dots
                // and backslashes inside labels are escaped.
                if( t.length() > 0 || label.length() == 0 ) t.append( '.' );
                for( int j = 0; j < label.length(); j++ ) {
                    c = label.charAt(j);
                    if( c == '.' || c == '\\' ) t.append( '\\' );
                    t.append(c);
                }
            }
            textName = t.toString();
        }
        return textName;
    }

    /**
     * Copy the labels from start to stop of another name
     */
    private DnsName( DnsName n, int start, int stop ) {
        // get sublist of labels, they are stored in the reverse order of get()
        int fromIndex = n.size() - stop;
        int toIndex = n.size() - start;
        labels.addAll(n.labels.subList(fromIndex, toIndex));

        if( size() == n.size() ) {
            // entire name, use same caches
            this.textName = n.textName;
            this.wireLength = n.wireLength;
        }
        else {
            // incomplete name, need to generate
            for( Iterator i = labels.iterator(); i.hasNext(); ) {
                String label = (String)i.next();
                // Empty labels add nothing, because the starting value of 1 already covers the
                // terminating zero byte.
                if( label.length() > 0 ) this.wireLength += label.length() + 1;
            }
        }
    }

    private static boolean isDigit(char c) { return (c >= '0' && c <= '9'); }
    public short getWireLength() {
        return wireLength;
    }

    /**
     * start counts from the right like get(), so 0 appends after the last text label. After an
     * empty last label, no further label may be added.
     */
    public Name addLabel(int start, String label) throws InvalidNameException {
        // make sure the label is within bounds
        if( start < 0 || start > size() ) {
            throw new ArrayIndexOutOfBoundsException();
        }

        // empty labels are only allowed at the end
        int length = label.length();
        if( start > 0 && length == 0 || ( start == 0 && isAbsolute() ) ) {
            throw new InvalidNameException(helper.protect("087243283286290295206282271272275282206283291289290206272275206290278275206282271289290206282271272275282206279284206271206274285283271279284206284271283275"));
        }

        // check the label and add it
        int index = size() - start; // labels are stored by wire order
        // A label may hold at most 63 bytes.
        if( label.length() > 63 ) {
            throw new InvalidNameException(TextBuilder.append("048172193194197204128197216195197197196211128150147128207195212197212211154128",new StringBuilder(),label));
        }
        for( int i = 0; i < label.length(); i++ ) {
            // Only 8-bit characters are accepted, because each character is written as a single
            // byte.
            if( ( label.charAt(i) & 0xff00 ) != 0 ) {
                throw new InvalidNameException(TextBuilder.append("048172193194197204128200193211128212215207141194217212197128195200193210154128",new StringBuilder(),label));
            }
        }
        // keep the wire length below 256; it counts only a label that passed the checks above
        if( length > 0 ) {
            // The total, terminating zero included, must stay at 255 bytes or fewer.
            if( wireLength + length + 1 < 256 ) {
                wireLength += length + 1;
            }
            else {
                throw new InvalidNameException(helper.protect("030138157169161092176171171092168171170163"));
            }
        }

        labels.add(index, label); // store by wire order

        // if caches have been set, they are corrupted
        textName = null;

        return this;
    }

    @Override
    public Object clone() {
        return new DnsName( this, 0, size() );
    }

    @Override
    public boolean equals(Object obj) {
        // Equal to any Name with the same labels, ignoring ASCII case.
        if( obj instanceof Name ) {
            Name n = (Name)obj;
            return size() == n.size() && compareTo(obj) == 0;
        }
        return false;
    }

    @Override
    public String get(int i) {

        if( i < 0 || i >= size() ) {
            throw new ArrayIndexOutOfBoundsException();
        }
        // the labels are stored in the wire order
        int index = size() - i - 1;
        return (String)labels.get( index );

    }

    @Override
    public int size() {
        return labels.size();
    }

}
