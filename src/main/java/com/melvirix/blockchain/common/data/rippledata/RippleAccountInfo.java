/*
 * Wraps a Ripple account-info reply: Gson fills Result from the result object and AccountData from
 * its account_data object. Result.getAccountData never returns null; when no account data came
 * back it installs a placeholder with balance "0" and records that in isNullAccount, so callers
 * must call getAccountData before isNullAccount to get a true answer.
 */
package com.melvirix.blockchain.common.data.rippledata;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class RippleAccountInfo {
    @Expose
    @SerializedName("result")
    private Result result;

    public Result getResult() {
        return result;
    }

    public class Result
    {
        @Expose
        @SerializedName("account_data")
        private AccountData accountData;

        @Expose
        @SerializedName("ledger_hash")
        private String ledgerHash;

        @Expose
        @SerializedName("ledger_index")
        private int ledgerIndex;

        @Expose
        @SerializedName("status")
        private String status;

        /**
         * A primitive boolean, so a reply without the validated key reads as false.
         */
        @Expose
        @SerializedName("validated")
        private boolean validated;

        private boolean isNullAccount;

        public AccountData getAccountData()
        {
            // The placeholder is stored in the field, so every later call returns that same object
            // and the flag stays set.
            if(accountData == null)
            {
                isNullAccount = true;
                accountData = new AccountData("0");
            }
            return accountData;
        }

        public void setAccountData(AccountData accountData) {
            this.accountData = accountData;
        }

        public String getLedgerHash() {
            return ledgerHash;
        }

        public int getLedgerIndex() {
            return ledgerIndex;
        }

        public String getStatus() {
            return status;
        }

        public boolean isValidated() {
            return validated;
        }

        /**
         * Reads false until getAccountData has run on a Result that had no account data.
         */
        public boolean isNullAccount() {
            return isNullAccount;
        }
    }

    public class AccountData
    {
        @Expose
        @SerializedName("Account")
        private String account;

        @Expose
        @SerializedName("Balance")
        private String balance;

        @Expose
        @SerializedName("Flags")
        private int flags;

        @Expose
        @SerializedName("LedgerEntryType")
        private String ledgerEntryType;

        @Expose
        @SerializedName("OwnerCount")
        private int ownerCount;

        @Expose
        @SerializedName("PreviousTxnID")
        private String previousTxnID;

        @Expose
        @SerializedName("PreviousTxnLgrSeq")
        private int previousTxnLgrSeq;

        @Expose
        @SerializedName("Sequence")
        private int sequence;

        @Expose
        @SerializedName("index")
        private String index;

        /**
         * Sets only the balance: every other field keeps its Java default, so strings are null and
         * int fields are 0, as in the "0" placeholder.
         */
        public AccountData(String balance)
        {
            this.balance = balance;
        }

        public String getAccount() {
            return account;
        }

        public String getBalance() {
            return balance;
        }

        public int getFlags() {
            return flags;
        }

        public String getLedgerEntryType() {
            return ledgerEntryType;
        }

        public int getOwnerCount() {
            return ownerCount;
        }

        public String getPreviousTxnID() {
            return previousTxnID;
        }

        public int getPreviousTxnLgrSeq() {
            return previousTxnLgrSeq;
        }

        public int getSequence() {
            return sequence;
        }

        public String getIndex() {
            return index;
        }
    }
}
