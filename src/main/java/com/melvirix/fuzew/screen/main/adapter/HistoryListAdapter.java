/*
 * Shows a currency's transaction history and opens a block explorer page when a row is tapped. The
 * constructor uses the currency's platform id to choose a footer message resource and an address
 * page URL, with Ethereum-style values as the default; onCreateViewHolder turns that resource into
 * the footer text. Rows show the date, type, counterparty address and a signed amount scaled down
 * by the currency's decimals. Tapping opens the transaction page built by getTransactionUrl, or
 * the address page for the footer. A footer row is added only when the list holds 20 or more
 * transactions.
 */
package com.melvirix.fuzew.screen.main.adapter;

import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.melvirix.blockchain.common.enums.CoinType;
import com.melvirix.blockchain.common.enums.TRANSACTION_TYPE;
import com.melvirix.fuzew.R;
import com.melvirix.fuzew.util.AppConstants;
import com.melvirix.fuzew.screen.data.CurrencyData;
import com.melvirix.fuzew.screen.data.CurrencyMapping;
import com.melvirix.fuzew.screen.data.TransactionData;

import io.realm.RealmList;

import java.math.BigDecimal;

public class HistoryListAdapter extends RecyclerView.Adapter<HistoryListAdapter.ViewHolder>{

    private static final String TAG = "HistoryListAdapter";
    private RealmList<TransactionData> mItems;
    /**
     * Number of decimal places of the currency; stored values are integers in the smallest unit.
     */
    private int mDecimal;
    private String mSymbol;
    private String mCurrencyName;
    /**
     * Footer text, filled in onCreateViewHolder because a Context is needed to resolve the
     * resource.
     */
    private String mAdditionalMessage;
    private int mAdditionalMessageResId;
    private int mPlatformId;
    private String mAddressUrl;

    public HistoryListAdapter(RealmList<TransactionData> items, CurrencyData data, String address){

        mItems        = items;
        mSymbol       = data.getSymbol();
        mDecimal      = data.getDecimal();
        mCurrencyName = data.getName();
        mPlatformId   = data.getPlatformId();
        // Ethereum-style defaults, kept for any platform not matched below, including Ethereum
        // itself.
        mAdditionalMessageResId = R.string.check_history_for_web_eth;
        mAddressUrl = String.format("https://etherscan.io/address/%s", address);

        /**
         * address url is redirecting to a url depending on the platform it belongs to..
         */

        if (mPlatformId == CoinType.BitCoin.getIndex() ) {
            mAdditionalMessageResId = R.string.check_history_for_web_btc;
            mAddressUrl = String.format("https://live.blockcypher.com/btc/address/%s", address);

        }
        else if(mPlatformId == CoinType.LiteCoin.getIndex()) {
            mAdditionalMessageResId = R.string.check_history_for_web_btc;
            mAddressUrl = String.format("https://live.blockcypher.com/ltc/address/%s", address);

        }
        else if(mPlatformId == CoinType.Dash.getIndex()) {
            mAdditionalMessageResId = R.string.check_history_for_web_btc;
            mAddressUrl = String.format("https://live.blockcypher.com/dash/address/%s", address);

        }
        else if(mPlatformId == CoinType.DogeCoin.getIndex()) {
            mAdditionalMessageResId = R.string.check_history_for_web_btc;
            mAddressUrl = String.format("https://live.blockcypher.com/doge/address/%s", address);

        }
        else if(mPlatformId == CoinType.BitCoinCash.getIndex()) {
            mAdditionalMessageResId = R.string.check_history_for_web_bch;
            mAddressUrl = String.format("https://explorer.bitcoin.com/bch/address/%s", address);

        }
        else if(mPlatformId == CoinType.Ripple.getIndex()) {
            mAdditionalMessageResId = R.string.check_history_for_web_xrp;
            mAddressUrl = String.format("https://xrpscan.com/account/%s", address);

        }
        else if(mPlatformId == CoinType.Erc20.getIndex()) {
            // ERC20 tokens keep the Ethereum message but link to the token contract page, filtered
            // by the holder's address.
            mAddressUrl = String.format("https://etherscan.io/token/%s?a=%s", data.getContractAddress(), address);

        }

    }

    @Override
    public ViewHolder onCreateViewHolder(final ViewGroup parent, int viewType) {
        // Resolved again each time a holder is created; the resource string takes the currency
        // name as its format argument.
        mAdditionalMessage = String.format(parent.getContext().getString(mAdditionalMessageResId), mCurrencyName);

        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_history, parent, false);
        ViewHolder holder = new ViewHolder(itemView);
        return holder;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // Positions past the end of the list are the footer; transaction fields are skipped and
        // the footer text is shown.
        if(position >= mItems.size()){
            holder.additional.setVisibility(View.VISIBLE);
            holder.additional.setText(mAdditionalMessage);
            return;
        }else {
            // Hidden again because holders are recycled between the footer and normal rows.
            holder.additional.setVisibility(View.GONE);
        }

        TransactionData data = getItem(position);

        BigDecimal value;

        holder.date.setText(data.getTimeStamp());

        // Maps the stored transaction type to a string resource used as the label.
        int rid = CurrencyMapping.getTransactionHistoryType(data.getType());
        holder.type.setText(rid);

        // Converts from the smallest unit, e.g. "1500000000000000000" with 18 decimals gives 1.5.
        // Dividing by a power of ten always ends, so the divide without a scale gives an exact
        // result.
        value =  new BigDecimal(data.getValue()).divide(BigDecimal.TEN.pow(mDecimal));

        // A send shows the recipient with a minus, a receive shows the sender with a plus, and a
        // self transfer shows the sender with a minus. Any other type leaves the address and
        // amount views unchanged.
        if(data.getType() == TRANSACTION_TYPE.TRANSACTION_TYPE_SEND.ordinal()) {
            holder.address.setText(data.getTo());

            // toPlainString avoids exponent notation, e.g. 0.00000001 rather than 1E-8.
            holder.price.setText(String.format("%s%s %s", "-", value.toPlainString(), mSymbol));

        }else if(data.getType() == TRANSACTION_TYPE.TRANSACTION_TYPE_RECEIVE.ordinal()){
            holder.address.setText(data.getFrom());

            holder.price.setText(String.format("%s%s %s", "+", value.toPlainString(), mSymbol));

        }else if(data.getType() == TRANSACTION_TYPE.TRANSACTION_TYPE_SELF.ordinal()){
            holder.address.setText(data.getFrom());

            holder.price.setText(String.format("-%s %s", value.toPlainString(), mSymbol));

        }

    }

    private TransactionData getItem(int position) {
        return mItems.get(position);
    }

    @Override
    public int getItemCount() {
        if (mItems != null) {
            // The footer row exists only at 20 or more transactions, e.g. 20 items give 21 rows
            // while 19 give 19.
            if (mItems.size() >= 20)
                return mItems.size() + 1;
            else
                return mItems.size();
        } else {
            return 0;
        }
    }

    public class ViewHolder extends RecyclerView.ViewHolder{
        private  TextView date;
        private  TextView type;
        private  TextView address;
        private  TextView price;
        private  TextView additional;

        private ViewHolder(View view) {
            super(view);

            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String url;

                    // The footer opens the address page; other rows open the page for their
                    // transaction hash.
                    if (getAdapterPosition()>=mItems.size()) {
                        url = mAddressUrl;
                    } else {
                        TransactionData data;

                        data = getItem(getAdapterPosition());
                        url = getTransactionUrl(data.getHash());
                    }

                    // Opens the URL with whichever app handles ACTION_VIEW.
                    v.getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                }
            });

            date        = (TextView)view.findViewById(R.id.history_date);
            type        = (TextView)view.findViewById(R.id.history_type);
            address     = (TextView)view.findViewById(R.id.history_address);
            price       = (TextView)view.findViewById(R.id.history_price);
            additional  = (TextView)view.findViewById(R.id.history_additional);
        }
    }

    /**
     * Builds the explorer URL for a transaction hash according to the platform. For Ethereum,
     * ERC20, Bitcoin and Litecoin, ENABLED_FLAG chooses between the main and test network
     * explorers; the other platforms have a single form. Unmatched platforms fall back to the
     * address page.
     */
    public String getTransactionUrl(String  hash){
        String  url;

        if (mPlatformId == CoinType.Ethereum.getIndex() ||
                mPlatformId == CoinType.Erc20.getIndex()) {
            if (AppConstants.ENABLED_FLAG) {
                url = String.format("https://etherscan.io/tx/%s", hash);
            } else {
                url = String.format("https://ropsten.etherscan.io/tx/%s", hash);
            }
        }
        else if (mPlatformId == CoinType.BitCoin.getIndex() ){
            if (AppConstants.ENABLED_FLAG) {
                url = String.format("https://live.blockcypher.com/btc/tx/%s", hash);
            }
            else {
                url = String.format("https://live.blockcypher.com/btc-testnet/tx/%s", hash);
            }
        }
        else if(mPlatformId == CoinType.LiteCoin.getIndex()){
            if (AppConstants.ENABLED_FLAG) {
                url = String.format("https://live.blockcypher.com/ltc/tx/%s", hash);

            }
            else {
                url = String.format("https://live.blockcypher.com/ltc-testnet/tx/%s", hash);

            }
        }
        else if(mPlatformId == CoinType.DogeCoin.getIndex()){
            url = String.format("https://live.blockcypher.com/doge/tx/%s", hash);
        }
        else if(mPlatformId == CoinType.Dash.getIndex()){
            url = String.format("https://live.blockcypher.com/dash/tx/%s", hash);
        }
        else if(mPlatformId == CoinType.BitCoinCash.getIndex()){
            url = String.format("https://explorer.bitcoin.com/bch/tx/%s", hash);
        }
        else if(mPlatformId == CoinType.Ripple.getIndex()){
            url = String.format("https://xrpscan.com/tx/%s", hash);
        }
        else {
            url = mAddressUrl;
        }

        return url;
    }
}
