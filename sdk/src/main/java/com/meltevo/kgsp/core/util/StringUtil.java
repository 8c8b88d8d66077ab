package com.meltevo.kgsp.core.util;

public class StringUtil {

    /**
     * @return true for null or ""
     */
    public static boolean isEmpty(String s) {
        return null == s || s.isEmpty();
    }
}
