package com.android.vending.billing;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for Google Play billing (billing is not rebuilt). Its catalogue is empty until a
 * caller, playing the store's console, adds products; every purchase is answered unpaid.
 */
public class PlayStore {
    public static class Product {
        public final String id;
        public final String price;
        public final String currencyCode;
        public final long amountMicros;

        Product(String id, String price, String currencyCode, long amountMicros) {
            this.id = id;
            this.price = price;
            this.currencyCode = currencyCode;
            this.amountMicros = amountMicros;
        }
    }

    private static final Map<String, Product> catalogue = new LinkedHashMap<String, Product>();

    public static void addProduct(String id, String price, String currencyCode, long amountMicros) {
        catalogue.put(id, new Product(id, price, currencyCode, amountMicros));
    }

    /**
     * The products of the catalogue among the ids.
     */
    public static List<Product> queryProducts(List<String> ids) {
        List<Product> found = new ArrayList<Product>();
        for (String id : ids) {
            if (catalogue.containsKey(id)) {
                found.add(catalogue.get(id));
            }
        }
        return found;
    }

    /**
     * The order id of a paid purchase; null, since nothing is paid here.
     */
    public static String purchase(String productId, int count, String developerPayload) {
        return null;
    }
}
