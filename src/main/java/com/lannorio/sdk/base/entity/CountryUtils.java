/*
 * Builds a map from country to calling code out of a flat table.
 */
package com.lannorio.sdk.base.entity;

import java.util.HashMap;
import java.util.Map;

public class CountryUtils {
    /**
     * The table holds pairs: each ISO code, then its calling code. Its length must stay even. CA
     * and US share "1".
     */
    private static final String[] CODES = {
            "AU", "61", "BR", "55", "CA", "1", "CN", "86", "DE", "49", "ES", "34", "FR", "33", "GB", "44",
            "ID", "62", "IN", "91", "IT", "39", "JP", "81", "KR", "82", "MX", "52", "RU", "7", "TH", "66",
            "TR", "90", "TW", "886", "US", "1", "VN", "84"};

    /**
     * A new map of ISO country code to calling code; each code has a string
     * oasis_sdk_country_&lt;code&gt;.
     */
    public static Map<String, String> getAll() {
        // A new HashMap is built on every call, so its order is not the table's and the caller may
        // change it freely.
        Map<String, String> all = new HashMap<String, String>();
        for (int i = 0; i < CODES.length; i += 2) {
            all.put(CODES[i], CODES[i + 1]);
        }
        return all;
    }
}
