/*
 * Displays a wallet's accounts in a RecyclerView, with one extra row at the end for adding an
 * account. The constructor sets number formatting and exchange prices once. onBindViewHolder then
 * fills each account row with its title, formatted balance, one-based index, address and fiat
 * conversions, while the final position only reveals the add layout. Row and button taps go
 * through RecyclerViewItemClickListener, which must be the hosting fragment, so refresh, title
 * editing and QR display happen outside the adapter. The item list is held by reference and can be
 * replaced with setItems.
 */
package com.melvirix.fuzew.screen.main.adapter;

import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.melvirix.fuzew.R;
import com.melvirix.fuzew.util.CommonUtil;
import com.melvirix.fuzew.screen.data.AccountData;
import com.melvirix.fuzew.screen.data.BasicInfo;
import com.melvirix.fuzew.screen.data.CurrencyData;
import com.melvirix.fuzew.screen.data.CurrencyMapping;

import io.realm.Realm;
import io.realm.RealmList;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.Currency;
import java.util.Locale;

/**
 * Shows the account information that it currently has.
 * And for the refresh, you will need to update the balance.
 * possible to edit the title.
 */


public class AccountListAdapter extends RecyclerView.Adapter<AccountListAdapter.ViewHolder> {

    private static final String TAG = "AccountListAdapter";

    /**
     * Callbacks the host fragment implements. Account actions pass the AccountData id, and refresh
     * and edit also pass the adapter position so the host can update that row.
     */
    public interface RecyclerViewItemClickListener {
        void onItemClick(int accountId);
        void refreshInformation(int accountId, int position);
        void showEditTitleDialog(int accountId, int position);
        void showQRCode(int accountId);
        void clickAddAccount();
    }

    private Fragment mFrag;
    private RecyclerViewItemClickListener mItemClickListener;
    private RealmList<AccountData> mItems;
    private BasicInfo mBasicInfo;
    private Locale  mLocale;
    private String mSymbol;
    private DecimalFormat mDecimalFormat;
    /**
     * Price of one coin in the user's chosen currency; zero is treated as "no exchange rate" and
     * shows the not-found text.
     */
    private double  mSelectedPrice = 0;
    /**
     * Price for the US-dollar line, which appears under the main conversion only when the chosen
     * locale is not Locale.US.
     */
    private double  mPriceDefault;
    private CurrencyData mCurrencyData;

    /**
     * Comes along with ListFragment to set these.
     * @param clickListener represents that this listFragment becomes responsible for handling of clicking.
     */
    public AccountListAdapter(Fragment frag, RealmList<AccountData> items, RecyclerViewItemClickListener clickListener, BasicInfo basicInfo ,
                              double priceSelect, double priceDefault, String symbol) {
        mFrag = frag;
        mItemClickListener = clickListener;
        mItems = items;
        mBasicInfo = basicInfo;
        // Locale derived from the user's country currency; it supplies the currency symbol of the
        // main exchange line.
        mLocale    = CurrencyMapping.getLocale(mBasicInfo.getCountryCurrency());
        mSelectedPrice = priceSelect;
        mPriceDefault  = priceDefault;
        mSymbol = symbol;

        // US formatting gives a dot decimal separator and comma grouping whatever the device
        // locale, e.g. 1234.5 shows as "1,234.5". Without currency data, the default limit of
        // three fraction digits stays.
        mDecimalFormat = (DecimalFormat)DecimalFormat.getInstance(Locale.US);

        // Decimal precision comes from the first account's currency only, read through a
        // short-lived Realm instance that is closed right after the query.
        if (mItems.size() > 0) {
            Realm realm = Realm.getDefaultInstance();
            mCurrencyData = realm.where(CurrencyData.class).equalTo("id", mItems.get(0).getCcId()).findFirst();
            realm.close();

        }
        if (mCurrencyData != null) {
            // E.g. with 8 decimals a balance of 0.123456789 prints as 0.12345679, rounded
            // half-even.
            mDecimalFormat.setMaximumFractionDigits(mCurrencyData.getDecimal());
        }

        // Throws if the fragment does not implement the listener; otherwise the fragment becomes
        // the listener in place of the clickListener argument.
        initListener();
    }

    @Override
    public AccountListAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_account, parent, false);
        ViewHolder holder = new ViewHolder(itemView);
        return holder;
    }

    @Override
    public void onBindViewHolder(AccountListAdapter.ViewHolder holder, int position) {
        AccountData data;

        // getItemCount adds one slot, so position == size is the add-account footer; it returns
        // before any account data is read.
        if (mItems.size() == position) {
            holder.addLayout.setVisibility(View.VISIBLE);
            return;
        }

        data = getItem(position);

        holder.title.setText(data.getTitle());

        BigDecimal bal;

        // BigDecimal keeps the balance exact for formatting instead of passing it through a
        // double.
        bal = new BigDecimal(data.getBalance());

        String printBalance = mDecimalFormat.format(bal);

        // Balance in large bold text followed by the currency symbol in small text, separated by
        // two non-breaking spaces.
        holder.balance.setText(Html.fromHtml(String.format("<font color=\"#4a4a4a\"><big><b>%s</b></big></font>&#160;&#160;<font color=\"#4a4a4a\"><small><b>%s</b></small></font>",
                printBalance, mSymbol)));

        // The stored index is zero-based; it is shown one-based and zero-padded, e.g. 0 becomes
        // "01" and 11 becomes "12".
        holder.index.setText(String.format(Locale.getDefault(), "%02d", (data.getIndex() + 1)));

        boolean notFound = mSelectedPrice == 0;

        notFoundExchange(holder, data, notFound);

        holder.address.setText(data.getAddress());

        holder.qr.setImageResource(R.drawable.qr_thumb);

        // A recycled holder may have shown the footer before, so the add layout is hidden again
        // for account rows.
        holder.addLayout.setVisibility(View.GONE);


    }

    /**
     * Fills the exchange lines. With no price it shows the not-found text and hides the dollar
     * line. Otherwise it shows balance times price, e.g. balance 2.5 at price 100 gives 250, with
     * the locale's currency symbol.
     */
    private void notFoundExchange(AccountListAdapter.ViewHolder holder, AccountData data, boolean notFound) {
        double  exchange;

        if(notFound) {
            holder.exchange.setText(R.string.not_found_exchange);

            holder.exchangeDefault.setVisibility(View.GONE);
        }

        else {
            exchange =  Double.valueOf(data.getBalance()) * mSelectedPrice;

            BigDecimal priceBigDecimal;

            priceBigDecimal = new BigDecimal(exchange);

            holder.exchange.setText(mFrag.getString(R.string.print_currency, Currency.getInstance(mLocale).getSymbol(mLocale),
                  CommonUtil.createDecimalFormat().format(priceBigDecimal)));

            // Reference comparison against the Locale.US constant; only then would the separate
            // dollar line repeat the main one, so it is hidden.
            if(mLocale == Locale.US) {
                holder.exchangeDefault.setVisibility(View.GONE);
            } else {
                holder.exchangeDefault.setVisibility(View.VISIBLE);

                // Second conversion using the default price, shown with the US dollar symbol.
                exchange =  Double.valueOf(data.getBalance()) * mPriceDefault;

                priceBigDecimal = new BigDecimal(exchange);

                holder.exchangeDefault.setText(String.format(mFrag.getString(R.string.currency_equal), Currency.getInstance(Locale.US).getSymbol(Locale.US),
                        CommonUtil.createDecimalFormat().format(priceBigDecimal)));
            }
        }
    }

    /**
     * Replaces the list reference without notifying the RecyclerView, so a refresh must be
     * triggered separately for the change to appear.
     */
    public void setItems(RealmList<AccountData> items) {
        mItems = items;
    }

    private AccountData getItem(int position) {
        return mItems.get(position);
    }

    @Override
    public int getItemCount() {
        // One extra row for the add-account footer; a null list yields no rows at all, not even
        // the footer.
        if (mItems != null) {
            return mItems.size() + 1;
        } else {
            return 0;
        }
    }
    // returns size without add account row.
    public int getItemSizeWithoutAddItem() {
        // Number of real accounts, leaving out the footer row.
        return mItems.size();
    }

    /**
     * comes along with activity, we'll make sure that it doesn't give exception
     * throw exception right way as if not implementing.
     */
    private void initListener() {
        if (!(mFrag instanceof RecyclerViewItemClickListener)) {
            throw new RuntimeException(mFrag.toString() + " must implement RecyclerViewItemClickListener");
        }

        mItemClickListener = (RecyclerViewItemClickListener) mFrag;
    }

    /**
     * Holds one row's views. The same layout serves account rows and the footer, and the footer is
     * toggled through addLayout.
     */
    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private  TextView index;
        private  TextView title;
        private  View     refresh;
        private  View     edit;
        private  ImageView     qr;
        private  TextView      balance;
        private  TextView      exchange;
        private  TextView      exchangeDefault;
        private  TextView      address;
        private  View          copyAddress;
        private  View          addLayout;

        private ViewHolder(View view) {
            super(view);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Keeps taps on the footer row from indexing past the end of the list.
                    if (getAdapterPosition() < mItems.size())
                        mItemClickListener.onItemClick(mItems.get(getAdapterPosition()).getId());
                }
            });

            index     = view.findViewById(R.id.item_account_index);
            title     = view.findViewById(R.id.item_account_title);
            refresh   = view.findViewById(R.id.item_account_refresh);
            edit      = view.findViewById(R.id.item_account_edit_title);
            qr        = view.findViewById(R.id.item_account_qr);
            balance   = view.findViewById(R.id.item_account_balance);
            exchange  = view.findViewById(R.id.item_account_exchange);
            exchangeDefault  = view.findViewById(R.id.item_account_exchange_default);
            address      = view.findViewById(R.id.item_account_address);
            copyAddress  = view.findViewById(R.id.item_account_copy_address);
            addLayout    = view.findViewById(R.id.item_account_add_layout);

            refresh.setOnClickListener(this);
            edit.setOnClickListener(this);
            qr.setOnClickListener(this);
            address.setOnClickListener(this);
            copyAddress.setOnClickListener(this);
            addLayout.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // Dispatches by which child view was tapped; account actions look up the id at the
            // holder's current adapter position.
            if (v == refresh) {
                mItemClickListener.refreshInformation(mItems.get(getAdapterPosition()).getId(), getAdapterPosition());
            }
            else if(v == edit) {
                mItemClickListener.showEditTitleDialog(mItems.get(getAdapterPosition()).getId(), getAdapterPosition());
            }
            else if(v == qr) {
                mItemClickListener.showQRCode(mItems.get(getAdapterPosition()).getId());
            }
            else if(v == copyAddress || v==address) {
                CommonUtil.copyToClipboard(address.getContext(), address.getText().toString());
            }
            else if (v == addLayout) {
                mItemClickListener.clickAddAccount();
            }
        }
    }
}
