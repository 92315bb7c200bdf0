/*
 * Holds one stored price for a currency id in a fiat currency, as a Realm object. Its public
 * getters and setters delegate to the realmGet$/realmSet$ methods rather than touching the fields.
 * init sets all three values and returns the same instance, so creating and filling an object can
 * be chained.
 */
package com.melvirix.fuzew.screen.data;

import io.realm.RealmObject;

public class ExChangeData extends RealmObject {
    private int ccId;
    private String countrySymbol;
    private double price;

    /**
     * Returns "USD". name() here and the toString() used by CurrencyMapping.getLocale give the
     * same text, because the enum overrides neither.
     */
    public static String getDefaultExchange() {
        return ExchangeType.USD.name();
    }

    public ExChangeData init(int ccId, String symbol, double price) {
        setCcId(ccId);
        setCountrySymbol(symbol);
        setPrice(price);

        return this;
    }

    public int getCcId() {
        return realmGet$ccId();
    }

    public void setCcId(int ccId) {
        realmSet$ccId(ccId);
    }

    public String getCountrySymbol() {
        return realmGet$countrySymbol();
    }

    public void setCountrySymbol(String countrySymbol) {
        realmSet$countrySymbol(countrySymbol);
    }

    public double getPrice() {
        return realmGet$price();
    }

    public void setPrice(double price) {
        realmSet$price(price);
    }

    public int realmGet$ccId() {
        return ccId;
    }

    public void realmSet$ccId(int ccId) {
        this.ccId = ccId;
    }

    public String realmGet$countrySymbol() {
        return countrySymbol;
    }

    public void realmSet$countrySymbol(String countrySymbol) {
        this.countrySymbol = countrySymbol;
    }

    public double realmGet$price() {
        return price;
    }

    public void realmSet$price(double price) {
        this.price = price;
    }

    /**
     * The constant names double as the fiat code strings that CurrencyMapping.getLocale matches
     * case-insensitively.
     */
    public enum ExchangeType {
        KRW,
        CNY,
        JPY,
        EUR,
        USD
    }
}
