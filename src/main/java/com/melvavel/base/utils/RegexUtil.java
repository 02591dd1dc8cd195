package com.melvavel.base.utils;

/** Search keywords made safe for the searches. */
public final class RegexUtil {
    private RegexUtil() {
    }

    /** The keyword without the characters searches treat as special (\ % _ * ? ^ $ | + ( ) [ ] { }); may be "". */
    public static String filterKeyword(String keyword) {
        // Trims after removing, so "  %a_ " becomes "a".
        return keyword.replaceAll("[\\\\%_*?^$|+()\\[\\]{}]", "").trim();
    }
}
