/*
 * Lists exchange rates with a radio button per row and reports the user's pick through
 * RecyclerViewItemClickListener. The row matching ExChangeData.getDefaultExchange shows a fixed
 * indicator instead of a radio. mLastSelectedPosition tracks the checked row. It starts at the row
 * matching mPreviousCurrency on first bind, and a user check moves it and rebinds every row so
 * only one radio shows checked. The onBind flag keeps the setChecked calls made while binding from
 * firing the listener.
 */
package com.melvirix.fuzew.screen.side.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.TextView;

import com.melvirix.fuzew.R;
import com.melvirix.fuzew.util.LogUtil;
import com.melvirix.fuzew.util.CommonUtil;
import com.melvirix.fuzew.screen.data.CurrencyMapping;
import com.melvirix.fuzew.screen.data.ExChangeData;

import io.realm.Realm;

import java.util.ArrayList;
import java.util.Currency;
import java.util.Locale;

public class ExchangeRateAdapter extends RecyclerView.Adapter<ExchangeRateAdapter.ViewHolder> {
    private static final String TAG = ExchangeRateAdapter.class.getSimpleName();

    private Realm mRealm;
    private final int MAX_FRACTION_DIGITS = 2;
    private RecyclerViewItemClickListener mItemListener;
    /**
     * Currency to preselect. It is cleared once a row matches, so it preselects only once.
     */
    private String mPreviousCurrency;
    private ArrayList<ExChangeData> mItems;

    /**
     * Position of the checked row, or -1 before any match or pick.
     */
    private int mLastSelectedPosition = -1;
    /**
     * Set around each setChecked in onBindViewHolder so the radio listener ignores those calls.
     */
    private boolean onBind = false;

    public class ViewHolder extends RecyclerView.ViewHolder {
        public RadioButton radio;
        public View defaultRadio;
        public TextView symbol;
        public TextView name;
        public TextView price;
        public View parent;

        public ViewHolder(View view) {
            super(view);

            radio = (RadioButton)view.findViewById(R.id.item_exchange_radio);
            defaultRadio = view.findViewById(R.id.item_exchange_default);
            symbol = (TextView)view.findViewById(R.id.item_exchange_symbol);
            name = (TextView)view.findViewById(R.id.item_exchange_name);
            price = (TextView)view.findViewById(R.id.item_exchange_price);
            parent = view;

            radio.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // A user change reports the symbol and price when the radio is checked. It
                    // then records the position and redraws every row, which unchecks the radio
                    // that was checked before.
                    if (!onBind) {
                        if (isChecked) {
                            mItemListener.onCheckedCurrency(
                                getItem(getAdapterPosition()).getCountrySymbol(),
                                getItem(getAdapterPosition()).getPrice());
                        }
                        mLastSelectedPosition = getAdapterPosition();
                        notifyDataSetChanged();
                    }
                }
            });
        }
    }

    public ExchangeRateAdapter(ArrayList<ExChangeData> items, Realm realm, RecyclerViewItemClickListener listener, String previousCurrency) {
        mRealm = realm;
        mItems = items;
        mItemListener = listener;
        mPreviousCurrency = previousCurrency;
    }

    @Override
    public ExchangeRateAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_exchange_rate, parent, false);
        return new ExchangeRateAdapter.ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        final ExChangeData data = getItem(position);

        if (!data.getCountrySymbol().equalsIgnoreCase(ExChangeData.getDefaultExchange())) {
            holder.radio.setVisibility(View.VISIBLE);
            holder.defaultRadio.setVisibility(View.GONE);

            // The row at mLastSelectedPosition is checked, whichever holder shows it. Every other
            // row is checked only if it matches mPreviousCurrency.
            if (mLastSelectedPosition == position) {
                onBind = true;
                holder.radio.setChecked(true);
                onBind = false;
            } else {
                if (data.getCountrySymbol().equalsIgnoreCase(mPreviousCurrency)) {
                    onBind = true;
                    holder.radio.setChecked(true);
                    onBind = false;

                    // The matching row becomes the tracked position and mPreviousCurrency is
                    // emptied. Later binds of this row take the first branch, and no other row
                    // matches afterwards.
                    mLastSelectedPosition = position;
                    mPreviousCurrency = "";
                } else {
                    onBind = true;
                    holder.radio.setChecked(false);
                    onBind = false;
                }
            }
        } else {
            // INVISIBLE keeps the radio's space, so this row lines up with the others.
            holder.radio.setVisibility(View.INVISIBLE);
            holder.defaultRadio.setVisibility(View.VISIBLE);
        }

        // The locale found for the country symbol supplies both the currency symbol and the
        // currency name shown.
        Locale locale = CurrencyMapping.getLocale(data.getCountrySymbol());
        holder.symbol.setText(data.getCountrySymbol());
        LogUtil.error(TAG, "data.getPrice() : " + data.getPrice());
        // Formatted with Locale.US as the currency symbol, a space, then the price through the
        // shared decimal format.
        holder.price.setText(String.format(Locale.US, "%s %s", Currency.getInstance(locale).getSymbol(locale), CommonUtil.createDecimalFormat().format(data.getPrice())));
        holder.name.setText(CurrencyMapping.getCurrencyName(locale));
    }

    public ExChangeData getItem(int position) {
        return mItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        return super.getItemId(position);
    }

    @Override
    public int getItemCount() {
        return mItems.size();
    }

    public ArrayList<ExChangeData> getItems() {
        return mItems;
    }

    /**
     * Replaces only the list reference. Nothing here redraws, so the caller must notify the
     * adapter.
     */
    public void setItems(ArrayList<ExChangeData> items) {
        mItems = items;
    }

    public interface RecyclerViewItemClickListener {
        void onCheckedCurrency(String countrySymbol, double price);
    }
}
