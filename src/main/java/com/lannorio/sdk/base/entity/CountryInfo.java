/*
 * One country row: its name, calling code and pinyin.
 */
package com.lannorio.sdk.base.entity;

/**
 * A row of the country list.
 */
public class CountryInfo {
    public String country_name;
    public String country_number;
    public String pinyin;
    /**
     * The constructor does not set this. CountryComparator reads it, so it must be filled in
     * before sorting.
     */
    public String sortLetters;

    public CountryInfo(String country_name, String country_number, String pinyin) {
        this.country_name = country_name;
        this.country_number = country_number;
        this.pinyin = pinyin;
    }
}
