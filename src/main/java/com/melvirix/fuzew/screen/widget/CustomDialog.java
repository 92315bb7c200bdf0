package com.melvirix.fuzew.screen.widget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.InputFilter;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.melvirix.fuzew.R;
import com.melvirix.fuzew.util.CommonUtil;

/**
 * Every part of this dialog is configured through Builder. onCreate only ever switches a part to
 * VISIBLE. A part whose value stays null or false keeps the visibility it has in the layout.
 */
public class CustomDialog extends Dialog {

    /**
     * Each setter returns this for chaining. The int overloads resolve the string right away
     * through the builder's context, so that context must not be null.
     */
    public static class Builder {
        private Context context;
        private String title;           // dialog의 제목
        private String contentSmall;    // dialog의 content의 주석문
        private String contentBig;      // dialog의 content의 주요 문구

        private boolean isFirstButton;  // 첫번째 확인 버튼이 필요한가
        private String firstButtonText; // 확인 버튼 문구 설정
        private String secondButtonText;    // 두번째 취소 버튼 문구 설정

        private View.OnClickListener firstButtonListener;   // 첫번째 확인 버튼 이벤트
        private boolean isOKFirstButton;    // 첫번째 확인 버튼이 확인하고 닫힐지 설정
        private View.OnClickListener secondButtonListener;  // 두번째 취소 버튼 이벤트
        private boolean isCancelSecondButton;   // 두번째 취소 버튼이 취소하고 닫힐지 설정

        private boolean isEditText;     // edittext가 필요한가
        private String hint;            // edittext 의 hint 설정
        private String currencyValue;   // currency value
        private String address;         // address
        private Bitmap qr;              // qr
        private View customView;        // custom layout를 사용하고자 한다면 해당 view를 넣는다.
        private boolean isCustomViewWithOutMargin;

        /**
         * dialog 생성자를 설정한다.
         * @param context 필요한 dialog의 컨텍스트
         */
        public Builder(Context context) {
            this.context = context;
        }

        /**
         * dialog의 제목 설정,
         * null인 경우에는 보이지 않게 설정된다. 그외에는 보이는 것으로.
         * @param title 제목
         */
        public Builder title(String title) {
            this.title = title;
            return this;
        }

        /**
         * dialog의 제목 설정,
         * @param titleId 제목 string id
         */
        public Builder title(int titleId) {
            this.title = context.getString(titleId);
            return this;
        }

        /**
         * dialog의 content text설정.
         * null인 경우에는 보이지 않게 설정된다. 그외에는 보이는 것으로.
         * @param contentSmall 작은 글씨 text
         */
        public Builder contentSmall(String contentSmall) {
            this.contentSmall = contentSmall;
            return this;
        }

        /**
         * dialog의 content text설정.
         * @param contentSmallId 작은 글씨 text string id
         */
        public Builder contentSmall(int contentSmallId) {
            this.contentSmall = context.getString(contentSmallId);
            return this;
        }

        /**
         * dialog의 content text설정.
         * null인 경우에는 보이지 않게 설정된다. 그외에는 보이는 것으로.
         * @param contentBig 큰 글씨 text
         */
        public Builder contentBig(String contentBig) {
            this.contentBig = contentBig;
            return this;
        }

        /**
         * dialog의 content text설정.
         * @param contentBigId 큰 글씨 text string id
         */
        public Builder contentBig(int contentBigId) {
            this.contentBig = context.getString(contentBigId);
            return this;
        }

        /**
         * dialog의 확인 button을 true:설정시 해준다. 해당 button이 나오면 string 설정을 해준다.
         * @param isFirstButton 확인 button설정
         */
        public Builder isFirstButton(boolean isFirstButton) {
            this.isFirstButton = isFirstButton;
            return this;
        }

        /**
         * dialog의 확인 button문구 설정.
         * @param firstButtonText 확인 button string.
         */
        public Builder firstButtonText(String firstButtonText) {
            this.firstButtonText = firstButtonText;
            return this;
        }

        /**
         * dialog의 두번째 버튼 문구 설정.
         * @param secondButtonText 두번째 버튼 text
         */
        public Builder secondButtonText(String secondButtonText) {
            this.secondButtonText = secondButtonText;
            return this;
        }

        /**
         * Dialog의 첫번째 버튼의 이벤트를 설정한다.
         * @param firstButtonListener 첫번째 버튼의 이벤트 설정.
         * @return this
         */
        public Builder firstButtonListener(View.OnClickListener firstButtonListener) {
            this.firstButtonListener = firstButtonListener;
            return this;
        }

        /**
         * Dialog의 첫번째 버튼이 닫힐 버튼인지에 대해 설정한다.
         * @return this
         */
        public Builder isOKFirstButton(boolean isOKFirstButton) {
            this.isOKFirstButton = isOKFirstButton;
            return this;
        }

        /**
         * Dialog의 두번째 버튼의 이벤트를 설정한다.
         * @param secondButtonListener 두번째 버튼의 이벤트 설정.
         * @return this
         */
        public Builder secondButtonListener(View.OnClickListener secondButtonListener) {
            this.secondButtonListener = secondButtonListener;
            return this;
        }

        /**
         * Dialog의 두번째 버튼이 닫힐 버튼인지에 대해 설정한다.
         * @return this
         */
        public Builder isCancelSecondButton(boolean isCancelSecondButton) {
            this.isCancelSecondButton = isCancelSecondButton;
            return this;
        }

        /**
         * Dialog의 edittext가 필요한지 설정한다.
         * @param isEditText dialog의 edittext가 필요한지
         */
        public Builder isEditText(boolean isEditText) {
            this.isEditText = isEditText;
            return this;
        }

        /**
         * Dialog의 input창의 hint 설정한다.
         * @param hint dialog의 hint text.
         */
        public Builder hint(String hint) {
            this.hint = hint;
            return this;
        }

        /**
         * Dialog의 input창의 hint 설정한다.
         * @param hintId dialog의 hint id.
         */
        public Builder hint(int hintId) {
            this.hint = context.getString(hintId);
            return this;
        }


        /**
         * Dialog의 currency value
         * @param currencyValue dialog의 currency value
         */
        public Builder currencyValue(String currencyValue) {
            this.currencyValue = currencyValue;
            return this;
        }

        /**
         * Dialog의 address value
         * @param address dialog의 address value
         */
        public Builder address(String address) {
            this.address = address;
            return this;
        }

        /**
         * Dialog의 qr 이미지
         * @param qr dialog의 qr value
         */
        public Builder qr(Bitmap qr) {
            this.qr = qr;
            return this;
        }

        /**
         * Dialog의 customView
         * dialog 자체 layout을 사용하고 싶다면 설정해주는 곳
         * @param customView dialog의 custom view
         */
        public Builder customView(View customView) {
            this.customView = customView;
            return this;
        }

        /**
         * Dialog의 customView 영역의 margin 설정
         * @param isCustomViewWithOutMargin customView 영역의 margin을 없앨지에 대한 설정
         */
        public Builder customViewWithOutMargin(boolean isCustomViewWithOutMargin) {
            this.isCustomViewWithOutMargin = isCustomViewWithOutMargin;
            return this;
        }

        /**
         * This only copies the fields. Nothing is inflated until the dialog's onCreate runs on
         * first show. A View can have only one parent, so a builder holding a customView should
         * not produce two dialogs that are alive at the same time.
         */
        public CustomDialog build() {
            return new CustomDialog(this);
        }
    }

    private Context context;
    private String title;           // dialog의 제목
    private String contentSmall;    // dialog의 content의 주석문
    private String contentBig;      // dialog의 content의 주요 문구

    private boolean isFirstButton;
    private String firstButtonText;
    private String secondButtonText;

    private View.OnClickListener firstButtonListener;
    private boolean isOKFirstButton;
    private View.OnClickListener secondButtonListener;
    private boolean isCancelSecondButton;

    private boolean isEditText;
    private String hint;
    private String currencyValue;
    private String address;
    private Bitmap qr;
    private View customView;
    private boolean isCustomViewWithOutMargin;

    @BindView(R.id.custom_dialog_title)
    TextView mTitleText;
    @BindView(R.id.custom_dialog_content_small_text)
    TextView mContentSmallText;
    @BindView(R.id.custom_dialog_content_big_text)
    TextView mContentBigText;
    @BindView(R.id.custom_dialog_edit)
    EditText mEditText;

    /** Volatile, as enableFirstButton's waiting thread reads it. */
    @BindView(R.id.custom_dialog_first_btn)
    volatile Button mFirstButton;
    @BindView(R.id.custom_dialog_second_btn)
    Button mSecondButton;
    @BindView(R.id.custom_dialog_gap_btn)
    View mGapView;

    @BindView(R.id.custom_dialog_currency_value)
    TextView mCurrencyValue;
    @BindView(R.id.custom_dialog_address)
    TextView mAddressText;
    @BindView(R.id.custom_dialog_copy_address)
    View mAddressCopy;
    @BindView(R.id.custom_dialog_image)
    ImageView mImageView;

    @BindView(R.id.custom_dialog_custom_view_parent)
    FrameLayout mCustomViewLayout;

    /**
     * 설정한 builder에 따라서 Dialog를 생성한다.
     *
     * @param builder custom dialog builder
     */
    public CustomDialog(Builder builder) {
        // The builder's context becomes the dialog's context, so it must be able to host a window,
        // such as an Activity.
        super(builder.context);

        context = builder.context;
        title = builder.title;
        contentSmall = builder.contentSmall;
        contentBig = builder.contentBig;

        isFirstButton = builder.isFirstButton;
        firstButtonText = builder.firstButtonText;
        secondButtonText = builder.secondButtonText;

        firstButtonListener = builder.firstButtonListener;
        secondButtonListener = builder.secondButtonListener;
        isOKFirstButton = builder.isOKFirstButton;
        isCancelSecondButton = builder.isCancelSecondButton;

        isEditText = builder.isEditText;
        hint = builder.hint;
        currencyValue = builder.currencyValue;
        address = builder.address;
        qr = builder.qr;
        customView = builder.customView;
        isCustomViewWithOutMargin = builder.isCustomViewWithOutMargin;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This must come before setContentView, or Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.custom_dialog);
        // Binding needs the content view already set. Until this runs, every @BindView field is
        // null, and the null checks in enableFirstButton, getEditTextString and
        // addAccountNameLengthFilter depend on that.
        ButterKnife.bind(this);

        // A null title keeps the title hidden. An empty string still shows it.
        if(title != null) {
            mTitleText.setVisibility(View.VISIBLE);
            mTitleText.setText(title);
        }

        // The custom view is added to its own frame and appears together with the other parts, not
        // instead of them.
        if(customView != null) {
            mCustomViewLayout.addView(customView);

            if(isCustomViewWithOutMargin) {
                // This cast assumes the frame's parent is a LinearLayout; any other parent throws
                // ClassCastException. Both the absolute and the start/end margins are zeroed so no
                // layout margin remains in either text direction. The params are changed in place
                // before the first layout pass.
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) mCustomViewLayout.getLayoutParams();
                params.setMargins(0, 0, 0, 0);
                params.setMarginStart(0);
                params.setMarginEnd(0);
            }
        }

        if(contentSmall != null) {
            mContentSmallText.setVisibility(View.VISIBLE);
            mContentSmallText.setText(contentSmall);
        }

        if(contentBig != null) {
            mContentBigText.setVisibility(View.VISIBLE);
            mContentBigText.setText(contentBig);
        }

        // A hint set without isEditText(true) is ignored.
        if(isEditText) {
            mEditText.setVisibility(View.VISIBLE);
            if(hint != null) {
                mEditText.setHint(hint);
            }
        }

        // Setting any one of text, listener or close flag is enough to show the first button.
        // isFirstButton alone shows it with the layout's text and no click action. When both a
        // listener and isOKFirstButton are given, the listener wins, and the dialog closes only if
        // that listener dismisses it.
        if(isFirstButton ||
                firstButtonText != null ||
                firstButtonListener != null ||
                isOKFirstButton) {
            mFirstButton.setVisibility(View.VISIBLE);

            if(firstButtonText != null) {
                mFirstButton.setText(firstButtonText);
            }

            if(firstButtonListener != null) {
                mFirstButton.setOnClickListener(firstButtonListener);
            } else if(isOKFirstButton) {
                mFirstButton.setOnClickListener(new SimpleCloseDialogListener());
            }
        }

        // The second button has no show flag of its own. The gap view is shown with it even when
        // the first button stays hidden.
        if(secondButtonText != null ||
                secondButtonListener != null ||
                isCancelSecondButton) {
            mSecondButton.setVisibility(View.VISIBLE);
            mGapView.setVisibility(View.VISIBLE);

            if (secondButtonText != null) {
                mSecondButton.setText(secondButtonText);
            }

            // The same precedence as the first button applies: an explicit listener replaces the
            // close-on-click behaviour.
            if (secondButtonListener != null) {
                mSecondButton.setOnClickListener(secondButtonListener);
            } else if(isCancelSecondButton) {
                mSecondButton.setOnClickListener(new SimpleCloseDialogListener());
            }
        }

        if(currencyValue != null) {
            mCurrencyValue.setVisibility(View.VISIBLE);
            mCurrencyValue.setText(currencyValue);
        }

        // The address text and the copy view are shown together. Both are bound to
        // copyToClipboard.
        if(address != null) {
            mAddressText.setVisibility(View.VISIBLE);
            mAddressText.setText(address);
            mAddressCopy.setVisibility(View.VISIBLE);
        }

        if(qr != null) {
            mImageView.setVisibility(View.VISIBLE);
            mImageView.setImageBitmap(qr);
        }
    }

    @OnClick({R.id.custom_dialog_address, R.id.custom_dialog_copy_address})
    public void copyToClipboard() {
        CommonUtil.copyToClipboard(getContext(), address);
    }

    /**
     * This may be called before the dialog is shown, while the button is not yet bound.
     */
    public void enableFirstButton(boolean isEnable) {
        if(mFirstButton != null) {
            mFirstButton.setEnabled(isEnable);
        } else {
            // 버튼이 아직 바인딩되지 않았으면 바인딩될 때까지 기다린 뒤 적용한다.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    while (mFirstButton == null);
                    // The view is changed on the UI thread.
                    mFirstButton.post(new Runnable() {
                        @Override
                        public void run() {
                            mFirstButton.setEnabled(isEnable);
                        }
                    });
                }
            }).start();
        }
    }

    /**
     * Returns the trimmed text. Blank input gives "". Before onCreate it returns null.
     */
    public String getEditTextString() {
        return mEditText != null
                ? mEditText.getText().toString().trim()
                : null;
    }

    /**
     * Appends a 12-character LengthFilter after the existing filters instead of replacing them;
     * for example, one filter becomes two. Before onCreate it does nothing.
     */
    public void addAccountNameLengthFilter() {
        if(mEditText != null) {
            InputFilter[] filters = mEditText.getFilters();
            InputFilter[] newFilters = new InputFilter[filters.length + 1];
            System.arraycopy(filters, 0, newFilters, 0, filters.length);
            newFilters[filters.length] = new InputFilter.LengthFilter(12);
            mEditText.setFilters(newFilters);
        }
    }

    /**
     * 간단하게 해당 Dialog의 버튼이 클릭되었을 경우 닫히도록 보여주기 위한 이벤트 클래스
     */
    class SimpleCloseDialogListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            dismiss();
        }
    }
}
