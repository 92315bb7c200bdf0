/*
 * Shows a dialog with a token's title, contract address, name, symbol and decimal count, and
 * offers Save and Cancel buttons. The Builder collects these values, and the constructor copies
 * them into the dialog. onCreate inflates the layout, binds the views, fills them and wires the
 * buttons; each button calls its own listener, or dismisses the dialog when that listener is not
 * set. enableSaveBtn only works after onCreate has bound the views.
 */
package com.melvirix.fuzew.screen.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.melvirix.fuzew.R;

/**
 * The fields below are filled by ButterKnife.bind in onCreate and are null before it.
 */
public class AddTokenDialog extends Dialog {
    @BindView(R.id.dialog_title)
    TextView mTitle;
    @BindView(R.id.contract_address)
    TextView mContractAddress;
    @BindView(R.id.name)
    TextView mName;
    @BindView(R.id.symbol)
    TextView mSymbol;
    @BindView(R.id.decimal)
    TextView mDecimal;
    @BindView(R.id.btn_save)
    TextView mSaveBtn;
    @BindView(R.id.btn_cancel)
    TextView mCancelBtn;

    private Context context;
    private String title;
    private String contractAddr;
    private String name;
    private String symbol;
    /**
     * Stays 0 when the builder's setDecimal is never called, and is then shown as "0".
     */
    private int decimal;
    /**
     * When set, this replaces dismissal, so the listener must dismiss the dialog itself if it
     * should close.
     */
    private View.OnClickListener confirmListener;
    private View.OnClickListener cancelListener;

    /**
     * Copies every builder value, so changing the builder afterwards does not affect this dialog.
     */
    public AddTokenDialog(Builder builder) {
        super(builder.context);
        this.context = builder.context;
        title = builder.title;
        contractAddr = builder.contractAddr;
        name = builder.name;
        symbol = builder.symbol;
        decimal = builder.decimal;
        confirmListener = builder.confirmListener;
        cancelListener = builder.cancelListener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView adds content, or Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_add_token);
        // A transparent window background leaves only the layout's own drawing visible.
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        // Binding needs the inflated views, so it has to follow setContentView.
        ButterKnife.bind(this);

        mTitle.setText(title);
        mContractAddress.setText(contractAddr);
        mName.setText(name);
        mSymbol.setText(symbol);
        // Converted to a string because TextView.setText(int) would treat the number as a resource
        // id.
        mDecimal.setText(String.valueOf(decimal));

        mSaveBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // With no listener, Save just dismisses; with one, the dialog stays open unless
                // the listener closes it.
                if (confirmListener == null) {
                    dismiss();
                } else {
                    confirmListener.onClick(view);
                }
            }
        });

        mCancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Cancel follows the same rule as Save, using its own listener.
                if (cancelListener == null) {
                    dismiss();
                } else {
                    cancelListener.onClick(view);
                }
            }
        });
    }

    /**
     * mSaveBtn is null until onCreate runs, so call this only after the dialog has been shown.
     */
    public void enableSaveBtn(boolean enabled) {
        mSaveBtn.setEnabled(enabled);
    }

    /**
     * Fluent setters return the builder for chaining; any value left unset keeps its Java default
     * of null or 0.
     */
    public static class Builder {
        private Context context;
        private String title;
        private String contractAddr;
        private String name;
        private String symbol;
        private int decimal;
        private View.OnClickListener confirmListener;
        private View.OnClickListener cancelListener;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setContractAddr(String contractAddr) {
            this.contractAddr = contractAddr;
            return this;
        }

        public Builder setName(String name) {
            this.name = name;
            return this;
        }

        public Builder setSymbol(String symbol) {
            this.symbol = symbol;
            return this;
        }

        public Builder setDecimal(int decimal) {
            this.decimal = decimal;
            return this;
        }

        public Builder setConfirmListener(View.OnClickListener listener) {
            this.confirmListener = listener;
            return this;
        }

        public Builder setCancelListener(View.OnClickListener listener) {
            this.cancelListener = listener;
            return this;
        }

        /**
         * Each call creates a new dialog from the values set so far.
         */
        public AddTokenDialog build() {
            return new AddTokenDialog(this);
        }
    }
}
