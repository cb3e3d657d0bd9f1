/*
 * Orders country rows for an indexed list.
 */
package com.lannorio.sdk.base.util;

import com.lannorio.sdk.base.entity.CountryInfo;

import java.util.Comparator;

/**
 * "#" first, then by sort letter, then by pinyin, whatever its case.
 */
public class CountryComparator implements Comparator<CountryInfo> {
    @Override
    public int compare(CountryInfo a, CountryInfo b) {
        // Both fields are read without null checks, so sortLetters and pinyin must be set. "#"
        // against "A" gives -1. With the same letter "C", "Chile" sorts before "china", whatever
        // the case.
        if (!a.sortLetters.equals(b.sortLetters)) {
            if ("#".equals(a.sortLetters)) {
                return -1;
            }
            if ("#".equals(b.sortLetters)) {
                return 1;
            }
            return a.sortLetters.compareTo(b.sortLetters);
        }
        return a.pinyin.compareToIgnoreCase(b.pinyin);
    }
}
