/*
 * Displays one token's contract address, name, symbol and decimal count next to an icon, and
 * closes when the OK view is tapped. The Builder collects the CurrencyData and an icon resource
 * id; build copies them into the dialog, and onCreate inflates the layout, binds the views and
 * writes those values into them.
 */
package com.melvirix.fuzew.screen.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.melvirix.fuzew.R;
import com.melvirix.fuzew.screen.data.CurrencyData;

public class TokenInfoDialog extends Dialog {

    public static class Builder {
        private Context context;
        private CurrencyData currencyData;
        /**
         * Stays 0 if setIcon is never called; setBackgroundResource with 0 removes the background,
         * so no icon is drawn.
         */
        private int icon;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setCurrencyData(CurrencyData currencyData) {
            this.currencyData = currencyData;
            return this;
        }
        public Builder setIcon(int icon) {
            this.icon = icon;
            return this;
        }

        public TokenInfoDialog build() {
            return new TokenInfoDialog(this);
        }
    }

    private Context mContext;
    private CurrencyData mCurrencyData;
    private int mIconResource;

    @BindView(R.id.icon)
    ImageView mIcon;
    @BindView(R.id.contract_address)
    TextView mContractAddress;
    @BindView(R.id.name)
    TextView mName;
    @BindView(R.id.symbol)
    TextView mSymbol;
    @BindView(R.id.decimal)
    TextView mDecimal;
    @BindView(R.id.btn_ok)
    TextView mOkBtn;

    public TokenInfoDialog(Builder builder) {
        super(builder.context);

        mContext = builder.context;
        mCurrencyData = builder.currencyData;
        mIconResource = builder.icon;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_token_info);
        // A transparent window background leaves only the layout's own drawing visible around the
        // content.
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);

        // Binding must follow setContentView, because the views are searched for under the
        // window's decor view.
        ButterKnife.bind(this);

        mIcon.setBackgroundResource(mIconResource);
        // mCurrencyData must be non-null here, so setCurrencyData has to be called before build
        // for a dialog that will be shown.
        mContractAddress.setText(mCurrencyData.getContractAddress());
        mName.setText(mCurrencyData.getName());
        mSymbol.setText(mCurrencyData.getSymbol());
        // String.valueOf turns the decimal count into its text form before it is set on the view.
        mDecimal.setText(String.valueOf(mCurrencyData.getDecimal()));

        mOkBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }
}
