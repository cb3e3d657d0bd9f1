/*
 * Picks the index letter under which a name is listed, from its first character.
 */
package com.lannorio.sdk.base.util;

import java.util.Locale;

public class SortLetterHelper {
    /**
     * The upper-case first letter A to Z, "#" for any other first character, null for no text.
     */
    public String getSortLetter(String text) {
        if (text == null || text.isEmpty()) {
            return null;
        }
        // Locale.ROOT keeps the case mapping fixed, so "china" gives "C" under any default locale,
        // while "Å" stays outside A to Z and becomes "#".
        String letter = text.substring(0, 1).toUpperCase(Locale.ROOT);
        return letter.matches("[A-Z]") ? letter : "#";
    }
}
