package com.ss.union.gamecommon.util;

public class HashUtil {

    /** Combines seed with the hash code of o (0 for null). */
    public static int hash(int seed, Object o) {
        return seed * 37 + (o == null ? 0 : o.hashCode());
    }
}
