/*
 * Checks how SortLetterHelper, PinyinConverter and CountryComparator combine: each name's letter
 * is taken from its pinyin form, and the list is sorted by letter.
 */
package com.lannorio.sdk.base.util;

import static org.junit.Assert.*;

import com.lannorio.sdk.base.entity.CountryInfo;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class CountryRulesTest {

    @Test
    public void sortLettersAreUpperCaseLettersOrHash() {
        SortLetterHelper helper = new SortLetterHelper();
        assertEquals("C", helper.getSortLetter("china"));
        // Å is outside A to Z even when upper-cased, so it files under "#".
        assertEquals("#", helper.getSortLetter("Åland"));
        assertEquals("#", helper.getSortLetter("1st"));
        assertNull(helper.getSortLetter(""));
    }

    @Test
    public void chineseNamesSortByTheirPinyinAndHashComesFirst() {
        PinyinConverter pinyin = new PinyinConverter();
        SortLetterHelper helper = new SortLetterHelper();
        List<CountryInfo> countries = new ArrayList<CountryInfo>();
        for (String name : new String[]{"Zimbabwe", "中国", "Chad", "Åland", "Brazil"}) {
            // Latin names pass through the converter unchanged, while "中国" becomes "zhongguo" and
            // so files under Z.
            CountryInfo country = new CountryInfo(name, "", pinyin.toPinyin(name));
            country.sortLetters = helper.getSortLetter(country.pinyin);
            countries.add(country);
        }
        Collections.sort(countries, new CountryComparator());
        StringBuilder order = new StringBuilder();
        for (CountryInfo country : countries) {
            order.append(country.sortLetters).append(country.pinyin).append(' ');
        }
        // "#" sorts first, and within Z the pinyin "zhongguo" comes before "Zimbabwe".
        assertEquals("#Åland BBrazil CChad Zzhongguo ZZimbabwe ", order.toString());
    }
}
