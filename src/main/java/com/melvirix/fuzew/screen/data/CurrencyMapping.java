/*
 * Maps numeric currency ids to coin types, display names, ticker symbols, icon drawables and
 * 4-byte derivation values. It also maps fiat currency codes to locales, and locales to string
 * resources. Every lookup is a static if-chain or switch that falls back to a fixed default, so no
 * method throws on an unknown id or code. Two id schemes meet here: getCoinType compares against
 * CoinType indexes, while the switch-based methods use the int constants declared in this class.
 * getLocale and getCurrencyName work as a pair, since the latter compares by identity against the
 * Locale constants the former returns.
 */
package com.melvirix.fuzew.screen.data;

import com.melvirix.blockchain.common.enums.CoinType;
import com.melvirix.fuzew.R;
import com.melvirix.fuzew.util.CommonUtil;

import java.util.Locale;

public class CurrencyMapping {
    /**
     * Tests ccId against each CoinType index in order, so if two types ever shared an index the
     * earlier one would win. An id that matches none, for example 99, yields Erc20, the same as a
     * real ERC-20 id.
     */
    public static CoinType getCoinType(int ccId) {
        if (ccId == CoinType.Erc20.getIndex())
            return CoinType.Erc20;
        else if (ccId == CoinType.BitCoin.getIndex())
            return CoinType.BitCoin;
        else if (ccId == CoinType.Ethereum.getIndex())
            return CoinType.Ethereum;
        else if (ccId == CoinType.Ripple.getIndex())
            return CoinType.Ripple;
        else if (ccId == CoinType.Qtum.getIndex())
            return CoinType.Qtum;
        else if (ccId == CoinType.LiteCoin.getIndex())
            return CoinType.LiteCoin;
        else if (ccId == CoinType.DogeCoin.getIndex())
            return CoinType.DogeCoin;
        else if (ccId == CoinType.Dash.getIndex())
            return CoinType.Dash;
        else if (ccId == CoinType.BitCoinCash.getIndex())
            return CoinType.BitCoinCash;
        else
            return CoinType.Erc20;
    }

    public static byte[] getBipType(int ccId) {
        // Starts as the bytes 0x80, 0x00, 0x00, 60, so ids the switch does not list (5, 6 or
        // anything above 9) keep a last byte of 60, the same as FXT and ETH.
        byte[] type = new byte[]{(byte) 0b10000000, 0b00000000, 0b00000000, 60};

        // Only the last byte varies; values above 127 such as 144 need a cast and are stored as
        // negative bytes (144 becomes -112, 145 becomes -111).
        switch (ccId) {
            case FXT:
                type[3] = 60;
                break;
            case BTC:
                type[3] = 0;
                break;
            case ETH:
                type[3] = 60;
                break;
            case LTC:
                type[3] = 2;
                break;
            case XRP:
                type[3] = (byte) 144;
                break;
            case DOGE:
                type[3] = 3;
                break;
            case DASH:
                type[3] = 5;
                break;
            case BCH:
                type[3] = (byte) 145;
                break;
        }

        // The array passed to CommonUtil.reverseBytes is the one returned, so callers get whatever
        // byte order that call leaves in place; reversed, the BTC array 0x80,0,0,0 would come out
        // as 0,0,0,0x80.
        CommonUtil.reverseBytes(type);
        return type;
    }

    /**
     * Compares case-insensitively against ExchangeType names, so "usd" and "USD" both match. A
     * null or unknown code also returns Locale.US, because equalsIgnoreCase(null) is false. EUR
     * maps to Locale.ITALY, which getCurrencyName relies on to pick the euro string.
     */
    public static Locale getLocale(String currency) {
        if (ExChangeData.ExchangeType.USD.toString().equalsIgnoreCase(currency))
            return Locale.US;
        else if (ExChangeData.ExchangeType.KRW.toString().equalsIgnoreCase(currency))
            return Locale.KOREA;
        else if (ExChangeData.ExchangeType.CNY.toString().equalsIgnoreCase(currency))
            return Locale.CHINA;
        else if (ExChangeData.ExchangeType.JPY.toString().equalsIgnoreCase(currency))
            return Locale.JAPAN;
        else if (ExChangeData.ExchangeType.EUR.toString().equalsIgnoreCase(currency))
            return Locale.ITALY;
        else
            return Locale.US; //default = USD
    }

    /**
     * Uses == rather than equals, so only the exact Locale constants (as returned by getLocale)
     * match. An equal Locale built elsewhere, such as new Locale("en", "US"), falls through to the
     * US dollar default.
     */
    public static int getCurrencyName(final Locale currentCurrency) {
        int currency = R.string.us_dollar;

        if (currentCurrency == Locale.US)
            currency = R.string.us_dollar;
        else if (currentCurrency == Locale.CHINA)
            currency = R.string.chinese_yuan;
        else if (currentCurrency == Locale.JAPAN)
            currency = R.string.japanes_yen;
        else if (currentCurrency == Locale.ITALY)
            currency = R.string.euro;
        else if (currentCurrency == Locale.KOREA)
            currency = R.string.korean_won;

        return currency;
    }

    /**
     * Codes 1 and 3 both resolve to the receive string. Any other code leaves the result at 0
     * rather than a string resource.
     */
    public static int getTransactionHistoryType(int type) {
        int txHistoryType = 0;

        switch (type) {
            case 0: //confirmed
                txHistoryType = R.string.confirmed;
                break;
            case 1: //received
                txHistoryType = R.string.receive_from;
                break;
            case 2: //sent
                txHistoryType = R.string.history_send_to;
                break;
            case 3:
                txHistoryType = R.string.receive_from;
                break;
        }
        return txHistoryType;
    }

    /**
     * Id constants for the switch-based lookups. Like the rest of the set further down, each value
     * must stay distinct, or the switches would no longer compile.
     */
    public final static int FXT = 0;

    /**
     * An unknown id returns "FuzeX", the same text as FXT; getSymbol and getIcon fall back to
     * their FXT values in the same way, so the result alone cannot tell an unknown id from FXT.
     */
    public static String getName(int ccId) {
        String currency = "FuzeX";

        switch (ccId) {
            case FXT:
                currency = "FuzeX";
                break;
            case BTC:
                currency = "Bitcoin";
                break;
            case ETH:
                currency = "Ethereum";
                break;
            case LTC:
                currency = "Litecoin";
                break;
            case XRP:
                currency = "Ripple";
                break;
            case DOGE:
                currency = "Dogecoin";
                break;
            case DASH:
                currency = "Dash";
                break;
            case BCH:
                currency = "BitcoinCash";
                break;
        }

        return currency;
    }

    public static String getSymbol(int ccId) {
        String currency = "FXT";

        switch (ccId) {
            case FXT:
                currency = "FXT";
                break;
            case BTC:
                currency = "BTC";
                break;
            case ETH:
                currency = "ETH";
                break;
            case LTC:
                currency = "LTC";
                break;
            case XRP:
                currency = "XRP";
                break;
            case DOGE:
                currency = "DOGE";
                break;
            case DASH:
                currency = "DASH";
                break;
            case BCH:
                currency = "BCH";
                break;
        }

        return currency;
    }

    /**
     * Kept separate from getIcon, whose switch has no ERC-20 case and would return the FXT
     * drawable instead.
     */
    public static int getERC20Icon() {
        return R.drawable.erc20;
    }

    public static int getIcon(int ccId) {
        int icon = R.drawable.fxt;

        switch (ccId) {
            case FXT:
                icon = R.drawable.fxt;
                break;
            case BTC:
                icon = R.drawable.btc;
                break;
            case ETH:
                icon = R.drawable.eth;
                break;
            case LTC:
                icon = R.drawable.ltc;
                break;
            case XRP:
                icon = R.drawable.xrp;
                break;
            case DOGE:
                icon = R.drawable.ic_doge;
                break;
            case DASH:
                icon = R.drawable.ic_dash;
                break;
            case BCH:
                icon = R.drawable.bch;
                break;
        }

        return icon;
    }

    /**
     * Ids 5 and 6 have no constant, so getName, getSymbol, getIcon and getBipType all take their
     * default branch for them.
     */
    public final static int BTC = 1;
    public final static int ETH = 2;
    public final static int LTC = 3;
    public final static int XRP = 4;
    public final static int DOGE = 7;
    public final static int DASH = 8;
    public final static int BCH = 9;
}
