/*
 * Defines small JSON shapes: a generic wrapper around one list, plus nested value classes for
 * currency enablement and order, account balance updates and device version details. The currency
 * and account classes keep snake_case field names with no annotations, so Gson's default field
 * naming writes them under exactly those names. VersionData instead maps snake_case keys to
 * camelCase fields through Gson annotations.
 */
package com.melvirix.fuzew.screen.data;

import com.melvirix.fuzew.util.CommonUtil;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * Under Gson's default naming this serializes as an object with a single "array" member holding
 * the elements.
 */
public class JsonData<T> {
    ArrayList<T> array;

    public JsonData(ArrayList<T> array) {
        this.array = array;
    }

    public static class CurrencyEnableData {
        int cc_id;
        boolean enable;
        int order_index;

        public CurrencyEnableData(int ccId, boolean enable, int order_index) {
            this.cc_id = ccId;
            this.enable = enable;
            this.order_index = order_index;
        }
    }

    public static class CurrencyOrderData {
        int cc_id;
        int order_index;

        public CurrencyOrderData(int ccId, int order_index) {
            this.cc_id = ccId;
            this.order_index = order_index;
        }
    }

    public static class PutAccountData {
        int account_index;
        String balance;
        String exchange_balance;
        String last_update;

        /**
         * Both balances pass through CommonUtil.formatBalance once, at construction. The stored
         * strings are therefore already formatted, and later serialization sends them unchanged.
         */
        public PutAccountData(int account_index, String balance, String exchange_balance, String last_update) {
            this.account_index = account_index;
            this.balance = CommonUtil.formatBalance(balance);
            this.exchange_balance = CommonUtil.formatBalance(exchange_balance);
            this.last_update = last_update;
        }
    }

    public static class VersionData {
        @Expose
        @SerializedName("hw_ver")
        public String hwVer;
        @Expose
        @SerializedName("mcu_ver")
        public String mcuVer;
        @Expose
        @SerializedName("ble_ver")
        public String bleVer;
        @Expose
        @SerializedName("cplc")
        public String cplc;
        @Expose
        @SerializedName("model_name")
        public String modelName;
        @Expose
        @SerializedName("serial_num")
        public String serialNum;
        @Expose
        @SerializedName("se_applet_ver")
        public String seAppletVer;

        public String getHwVer() {
            return hwVer;
        }

        public void setHwVer(String hwVer) {
            this.hwVer = hwVer;
        }

        public String getMcuVer() {
            return mcuVer;
        }

        public void setMcuVer(String mcuVer) {
            this.mcuVer = mcuVer;
        }

        public String getBleVer() {
            return bleVer;
        }

        public void setBleVer(String bleVer) {
            this.bleVer = bleVer;
        }

        public String getCplc() {
            return cplc;
        }

        public void setCplc(String cplc) {
            this.cplc = cplc;
        }

        public String getSeAppletVer() {
            return seAppletVer;
        }

        public void setSeAppletVer(String seAppletVer) {
            this.seAppletVer = seAppletVer;
        }

        public String getModelName() {
            return modelName;
        }

        public void setModelName(String modelName) {
            this.modelName = modelName;
        }

        public String getSerialNum() {
            return serialNum;
        }

        public void setSerialNum(String serialNum) {
            this.serialNum = serialNum;
        }
    }
}
