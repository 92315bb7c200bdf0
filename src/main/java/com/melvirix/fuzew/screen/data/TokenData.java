/*
 * Holds one token entry that Gson parses from snake_case keys such as token_name and
 * contract_address, and that is kept as a Realm object. Public getters and setters go through
 * realmGet$ and realmSet$. Here these read and write the package-private fields, and a managed
 * proxy can override them. The class declares no primary key, so nothing here stops two stored
 * entries from having the same id.
 */
package com.melvirix.fuzew.screen.data;

import com.google.gson.annotations.SerializedName;

import io.realm.RealmObject;
import io.realm.com_melvirix_fuzew_screen_data_TokenDataRealmProxyInterface;
import io.realm.internal.RealmObjectProxy;

public class TokenData extends RealmObject implements com_melvirix_fuzew_screen_data_TokenDataRealmProxyInterface {

    /**
     * Read from the JSON key id. As an int field, a missing key leaves it 0.
     */
    @SerializedName("id")
    int id;

    @SerializedName("priority")
    int priority;

    @SerializedName("token_name")
    String tokenName;

    @SerializedName("contract_address")
    String contractAddress;

    @SerializedName("symbol")
    String symbol;

    /**
     * Stored as sent under the key decimal, and an absent key leaves it 0.
     */
    @SerializedName("decimal")
    int decimal;

    @SerializedName("image")
    String image;

    /**
     * Both dates stay as the text that was sent, and nothing here parses them.
     */
    @SerializedName("created_date")
    String createdDate;

    @SerializedName("modified_date")
    String modifiedDate;

    /**
     * A primitive, so a token without an enabled key reads as false.
     */
    @SerializedName("enabled")
    boolean enabled;

    boolean checked;

    public int getId() { return realmGet$id(); }
    public void setId(int id) { realmSet$id(id); }

    public int getPriority() { return realmGet$priority(); }
    public void setPriority(int priority) { realmSet$priority(priority); }

    public String getTokenName() { return realmGet$tokenName(); }
    public void setTokenName(String tokenName) { realmSet$tokenName(tokenName); }

    public String getContractAddress() { return realmGet$contractAddress(); }
    public void setContractAddress(String contractAddress) { realmSet$contractAddress(contractAddress); }

    public String getSymbol() { return realmGet$symbol(); }
    public void setSymbol(String symbol) { realmSet$symbol(symbol); }

    public int getDecimal() { return realmGet$decimal(); }
    public void setDecimal(int decimal) { realmSet$decimal(decimal); }

    public String getImage() { return realmGet$image(); }
    public void setImage(String image) { realmSet$image(image); }

    public String getCreatedDate() { return realmGet$createdDate(); }
    public void setCreatedDate(String createdDate) { realmSet$createdDate(createdDate); }

    public String getModifiedDate() { return realmGet$modifiedDate(); }
    public void setModifiedDate(String modifiedDate) { realmSet$modifiedDate(modifiedDate); }

    /**
     * checked goes through realmSet$ like the other fields, so changing it on a managed instance
     * changes the stored row.
     */
    public boolean isChecked() { return realmGet$checked(); }
    public void setChecked(boolean checked) { realmSet$checked(checked); }

    public boolean isEnabled() { return realmGet$enabled(); }
    public void setEnabled(boolean enabled) { realmSet$enabled(enabled); }

    /**
     * These base accessors read and write the plain fields for an unmanaged instance.
     */
    @Override
    public boolean realmGet$checked() {
        return this.checked;
    }

    @Override
    public String realmGet$contractAddress() {
        return this.contractAddress;
    }

    @Override
    public String realmGet$createdDate() {
        return this.createdDate;
    }

    @Override
    public int realmGet$decimal() {
        return this.decimal;
    }

    @Override
    public boolean realmGet$enabled() {
        return this.enabled;
    }

    @Override
    public int realmGet$id() {
        return this.id;
    }

    @Override
    public String realmGet$image() {
        return this.image;
    }

    @Override
    public String realmGet$modifiedDate() {
        return this.modifiedDate;
    }

    @Override
    public int realmGet$priority() {
        return this.priority;
    }

    @Override
    public String realmGet$symbol() {
        return this.symbol;
    }

    @Override
    public String realmGet$tokenName() {
        return this.tokenName;
    }

    @Override
    public void realmSet$checked(boolean checked) {
        this.checked = checked;
    }

    @Override
    public void realmSet$contractAddress(String contractAddress) {
        this.contractAddress = contractAddress;
    }

    @Override
    public void realmSet$createdDate(String createdDate) {
        this.createdDate = createdDate;
    }

    @Override
    public void realmSet$decimal(int decimal) {
        this.decimal = decimal;
    }

    @Override
    public void realmSet$enabled(boolean enabled) {
        this.enabled = enabled;
    }

    @Override
    public void realmSet$id(int id) {
        this.id = id;
    }

    @Override
    public void realmSet$image(String image) {
        this.image = image;
    }

    @Override
    public void realmSet$modifiedDate(String modifiedDate) {
        this.modifiedDate = modifiedDate;
    }

    @Override
    public void realmSet$priority(int priority) {
        this.priority = priority;
    }

    @Override
    public void realmSet$symbol(String symbol) {
        this.symbol = symbol;
    }

    @Override
    public void realmSet$tokenName(String tokenName) {
        this.tokenName = tokenName;
    }

    /**
     * Injects the Realm context when the instance is a proxy, and leaves a plain instance
     * unchanged.
     */
    public TokenData() {
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
    }
}
