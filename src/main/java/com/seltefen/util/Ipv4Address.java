/*
 * Holds an IPv4 address as four octet fields and converts it to and from a 32-bit int whose least
 * significant byte is the lowest octet. Addresses compare and print with the highest octet first,
 * so sorting follows dotted notation.
 */
package com.seltefen.util;

public class Ipv4Address implements Comparable {

    private int lowest, second, third, highest;

    @Override
    public int compareTo(Object t1) {
        return compareOctets((Ipv4Address)t1);
    }


    public Ipv4Address(int lowest, int second, int third, int highest) {
        this.lowest = lowest;
        this.second = second;
        this.third = third;
        this.highest = highest;
    }

    /**
     * Unpacks each byte into its octet; e.g. 0x0100007F yields highest 1 and lowest 127, printed
     * as 1.0.0.127.
     */
    public Ipv4Address(int packed) {
        lowest = (packed >> 0) & 255;
        second = (packed >> 8) & 255;
        third = (packed >> 16) & 255;
        highest = (packed >> 24) & 255;
    }

    /**
     * Takes octets in dotted order, highest first, and reorders them for the constructor.
     */
    public static Ipv4Address fromOctets(int highest, int third, int second, int lowest) {
        return new Ipv4Address(lowest, second, third, highest);
    }

    public int toPackedInt() {
        // Masking with 0xff keeps only the low eight bits of each field before it is shifted into
        // its byte.
        return ((byte)lowest & 0xff) << 0 |
                ((byte)second & 0xff) << 8 |
                ((byte)third & 0xff) << 16 |
                ((byte)highest & 0xff) << 24;
    }

    public int compareOctets(Ipv4Address cmp) {
        if (equals(cmp))
            return 0;
        if (highest != cmp.highest)
            return highest - cmp.highest;
        if (third != cmp.third)
            return third - cmp.third;
        if (second != cmp.second)
            return second - cmp.second;

        return lowest - cmp.lowest;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof Ipv4Address)) return false;
        Ipv4Address other = (Ipv4Address)o;

        return !(highest != other.highest  || third != other.third
                || second != other.second  || lowest != other.lowest);
    }


    @Override
    public String toString() {
        return  highest + "." + third + "." + second + "." + lowest;
    }

    public int toReversedPackedInt() {
        return (((lowest & 0xff) << 0) |
                ((second & 0xff) << 8) |
                ((third & 0xff) << 16) |
                ((highest & 0xff) << 24));
    }

}
