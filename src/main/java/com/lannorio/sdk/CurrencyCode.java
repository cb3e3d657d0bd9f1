/*
 * Currencies a purchase can name; purchase sends the constant's name as text.
 */
package com.lannorio.sdk;

public enum CurrencyCode {
    USD
}
