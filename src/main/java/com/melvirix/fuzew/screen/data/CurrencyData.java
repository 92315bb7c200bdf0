/*
 * Realm row for one currency entry, keyed by id (exposed as ccId), owning its accounts and
 * exchange records. initOffline takes symbol, name, bipType and icon from CurrencyMapping by
 * platformId, while initOnline takes them from a TokenData and marks the row ERC20. Neither sets
 * id or accounts. getNewAccountIndex queries AccountData through the default Realm for the next
 * index. getBtsWCurrency and getIconResId derive the SDK object and the icon from the stored
 * fields.
 */
package com.melvirix.fuzew.screen.data;

import com.melvirix.blockchain.common.enums.CoinType;
import com.melvirix.sdk.wallet.data.BtsW_Currency;

import io.realm.Realm;
import io.realm.RealmList;
import io.realm.RealmObject;
import io.realm.RealmResults;
import io.realm.Sort;
import io.realm.annotations.PrimaryKey;

public class CurrencyData extends RealmObject {
    @PrimaryKey
    private int id;
    private RealmList<AccountData> accounts;
    private String publicAndChain;
    private byte[] bipType;
    private long exchangeTime; // 환율 동기화한 시간
    private RealmList<ExChangeData> exchanges;
    private boolean enable;
    private int order;
    private String symbol;
    private String name;
    private String iconUrl;
    private int iconResId;
    private int decimal;
    private String contractAddress;
    private String platformName;
    /**
     * Selects CurrencyMapping entries in initOffline and getIconResId, while initOnline stores it
     * without any lookup.
     */
    private int platformId;
    private String createdDate;
    private String modifiedDate;
    private int priority;
    public CurrencyData() {
        super();
    }
    /**
     * exchanges is replaced with a new empty list, while accounts is left as it was, so
     * setAccounts must give it a list before getNewAccountIndex reads accounts.isEmpty().
     */
    public void initOffline(
            int platformId,
            boolean enable,
            int order,
            int decimal
    ) {
        this.enable = enable;
        this.order = order;
        this.platformId = platformId;
        this.decimal = decimal;
        this.symbol = CurrencyMapping.getSymbol(platformId);
        this.name = CurrencyMapping.getName(platformId);
        this.bipType = CurrencyMapping.getBipType(platformId);
        this.iconResId = CurrencyMapping.getIcon(platformId);
        this.exchanges = new RealmList<ExChangeData>();
    }
    public void initOnline(
            int platformId,
            boolean enable,
            int order,
            TokenData token
    ) {
        this.enable = enable;
        this.order = order;
        this.symbol = token.getSymbol();
        this.name = token.getTokenName();
        // Token rows use the bipType mapped for platform 0, not their own platformId, and
        // iconResId is not set, so it stays 0.
        this.bipType = CurrencyMapping.getBipType(0);
        this.exchanges = new RealmList<ExChangeData>();
        this.contractAddress = token.getContractAddress();
        this.decimal = token.getDecimal();
        // platformName is set only here; initOffline leaves it unset.
        this.platformName = "ERC20";
        this.platformId = platformId;
    }
    public boolean isEnable() {
        return enable;
    }
    public void setEnable(boolean enable) {
        this.enable = enable;
    }
    public int getOrder() {
        return order;
    }
    public void setOrder(int order) {
        this.order = order;
    }
    public String getName() {
        return name;
    }
    public void setName(String name) {
        this.name = name;
    }
    public RealmList<AccountData> getAccounts() {
        return accounts;
    }
    /**
     * Returns one more than the highest stored index among AccountData rows whose ccId equals this
     * id, or 0 when accounts is empty. For example, indexes 0, 1 and 3 give 4, so gaps are not
     * refilled.
     */
    public int getNewAccountIndex() {
        if(!accounts.isEmpty()){
            // Opens its own default Realm instance and closes it once the index has been read,
            // because results from a closed Realm can no longer be read.
            Realm realm = Realm.getDefaultInstance();
            RealmResults<AccountData> orderByAccount =  realm.where(AccountData.class)
                    .equalTo("ccId",this.id)
                    .sort("index",Sort.DESCENDING)
                    .findAll();
            // Needs at least one AccountData with this ccId whenever accounts is non-empty, since
            // get(0) reads the first row of the descending sort.
            int newIndex = orderByAccount.get(0).getIndex() + 1;
            realm.close();
            return newIndex;
        }else {
            return 0;
        }
    }
    public void setAccounts(RealmList<AccountData> accounts) {
        this.accounts = accounts;
    }

    public String getSymbol() {
        return symbol;
    }

    public void setSymbol(String symbol) {
        this.symbol = symbol;
    }



    /**
     * ccId names the primary key id, which is the value AccountData.ccId refers to.
     */
    public int getCcId() {
        return id;
    }

    public void setCcId(int ccId) {
        this.id = ccId;
    }

    public byte[] getBipType() {
        return bipType;
    }

    public void setBipType(byte[] bipType) {
        this.bipType = bipType;
    }

    public long getExchangeTime() {
        return exchangeTime;
    }

    public void setExchangeTime(long exchangeTime) {
        this.exchangeTime = exchangeTime;
    }

    public RealmList<ExChangeData> getExchanges() {
        return exchanges;
    }

    public void setExchanges(RealmList<ExChangeData> exchanges) {
        this.exchanges = exchanges;
    }


    public BtsW_Currency getBtsWCurrency(){
        // Carries id, enable, order, bipType, symbol and name; decimal, contractAddress and
        // platformId are not passed to the SDK object.
        return new BtsW_Currency(this.id,this.enable,this.order,this.bipType,this.symbol,this.name);
    }

    public String getPublicAndChain() {
        return publicAndChain;
    }

    public void setPublicAndChain(String publicAndChain) {
        this.publicAndChain = publicAndChain;
    }

    public int getDecimal() {
        return decimal;
    }

    public void setDecimal(int decimal) {
        this.decimal = decimal;
    }

    public String getContractAddress() {
        return contractAddress;
    }

    public void setContractAddress(String contractAddress) {
        this.contractAddress = contractAddress;
    }

    public String getPlatformName() {
        return platformName;
    }

    public void setPlatformName(String platformName) {
        this.platformName = platformName;
    }

    public int getPriority() {
        return priority;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    public String getCreatedDate() {
        return createdDate;
    }

    public void setCreatedDate(String createdDate) {
        this.createdDate = createdDate;
    }

    public String getModifiedDate() {
        return modifiedDate;
    }

    public void setModifiedDate(String modifiedDate) {
        this.modifiedDate = modifiedDate;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    /**
     * A non-zero stored icon leads to a fresh lookup by platformId instead of returning the stored
     * value. When 0 is stored, an ERC20 platform gets the shared ERC20 icon. For example, a row
     * from initOnline keeps 0, so it gets the ERC20 icon only when its platformId equals
     * CoinType.Erc20's index.
     */
    public int getIconResId() {
        if(this.iconResId != 0) {
            return CurrencyMapping.getIcon(this.platformId);
        }else if(this.platformId == CoinType.Erc20.getIndex()){
            return CurrencyMapping.getERC20Icon();
        }else{
            // Reached only when iconResId is 0 and the platform is not ERC20, so this returns 0.
            return this.iconResId;
        }

    }

    public int getPlatformId() {
        return platformId;
    }
    /**
     * getIconResId depends on this value.
     */
    public void setPlatformId(int platformId) {
        this.platformId = platformId;
    }
}
