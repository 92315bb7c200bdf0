/*
 * Connects the transaction screen's layout to a TransactionActivity. The constructor looks up each
 * view by resource id and stores it into the activity's fields. It also attaches debounced click
 * listeners, plus one item-selected listener, that forward to the activity's handler methods.
 * Every lookup is required, so a layout missing any of these ids fails at construction rather than
 * later. Views that carry a listener are also kept in this object's own fields, so that unbind,
 * which may run only once after binding, can both null the activity's fields and detach those
 * listeners.
 */
package com.melvirix.fuzew.screen.main;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.melvirix.fuzew.R;

public class TransactionActivity_ViewBinding implements Unbinder {
  /**
   * Set in the constructor and cleared first thing in unbind; a null value here means the bindings
   * are gone and a further unbind is rejected.
   */
  private com.melvirix.fuzew.screen.main.TransactionActivity target;

  /**
   * Each of these fields keeps a view that received a listener, so unbind can remove it later; the
   * nine from viewSendSpendableMax on exist only here, because the activity has no field for those
   * views.
   */
  private View viewAccountListPrev;

  private View viewAccountListNext;

  private View viewAccountQr;

  private View viewAccountAddress;

  private View viewAccountCopyAddress;

  private View viewBtnReceive;

  private View viewBtnSend;

  private View viewErc20AboutFee;

  /**
   * Kept as a plain View even though it is a spinner; unbind casts it back to AdapterView to clear
   * its item-selected listener rather than a click listener.
   */
  private View viewFeeErc20GasSpinner;

  private View viewReceiveGenerateQr;

  private View viewSendQr;

  private View viewSendRemoveAddress;

  private View viewSendSubmit;

  private View viewSendSpendableMax;

  private View viewAccountEditTitle;

  private View viewAccountRefresh;

  private View viewSendQuestion;

  private View viewBitcoinQuestion;

  private View viewErc20Question;

  private View viewErc20SendInformation;

  private View viewBtnShowHistory;

  private View viewBtnHideHistory;

  @UiThread
  public TransactionActivity_ViewBinding(com.melvirix.fuzew.screen.main.TransactionActivity target) {
    // Binds against the window's decor view, so it has to run after the activity has set its
    // content view; before that the required lookups find nothing and throw.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public TransactionActivity_ViewBinding(final com.melvirix.fuzew.screen.main.TransactionActivity target, View source) {
    this.target = target;

    // Reused for each lookup that also needs a listener: the plain View from findRequiredView goes
    // both into the activity and into this object before its listener is set.
    View view;
    // The description string only feeds the exception message raised when the id is absent from
    // source, naming the field and method that needed it.
    view = Utils.findRequiredView(source, R.id.transaction_account_list_prev, "field 'mAccountListPrev' and method 'clickPrevAccountList'");
    target.mAccountListPrev = view;
    viewAccountListPrev = view;
    // DebouncingOnClickListener ignores further clicks, on this or any other debounced view, until
    // the main thread has run its re-enable post, so a fast double tap reaches
    // clickPrevAccountList once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clickPrevAccountList();
      }
    });
    view = Utils.findRequiredView(source, R.id.transaction_account_list_next, "field 'mAccountListNext' and method 'clickNextAccountList'");
    target.mAccountListNext = view;
    viewAccountListNext = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clickNextAccountList();
      }
    });
    // Views needing no listener are fetched and cast in one step with findRequiredViewAsType,
    // which throws if the view is missing or is not a RecyclerView.
    target.mAccountList = Utils.findRequiredViewAsType(source, R.id.transaction_account_list, "field 'mAccountList'", RecyclerView.class);
    target.mIndexText = Utils.findRequiredViewAsType(source, R.id.item_account_index, "field 'mIndexText'", TextView.class);
    target.mTitleText = Utils.findRequiredViewAsType(source, R.id.item_account_title, "field 'mTitleText'", TextView.class);
    // When a listener is needed and the activity field has a narrower type, the view is found once
    // and then checked with castView; the uncast reference is what goes into viewAccountQr.
    view = Utils.findRequiredView(source, R.id.item_account_qr, "field 'mQRView' and method 'clickThumbQR'");
    target.mQRView = Utils.castView(view, R.id.item_account_qr, "field 'mQRView'", ImageView.class);
    viewAccountQr = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clickThumbQR();
      }
    });
    target.mBalanceText = Utils.findRequiredViewAsType(source, R.id.item_account_balance, "field 'mBalanceText'", TextView.class);
    target.mExchangeText = Utils.findRequiredViewAsType(source, R.id.item_account_exchange, "field 'mExchangeText'", TextView.class);
    target.mExchangeDefaultText = Utils.findRequiredViewAsType(source, R.id.item_account_exchange_default, "field 'mExchangeDefaultText'", TextView.class);
    // copyToClipboard is wired to both the address text and the separate copy icon below, so
    // either tap performs the same action.
    view = Utils.findRequiredView(source, R.id.item_account_address, "field 'mAddressText' and method 'copyToClipboard'");
    target.mAddressText = Utils.castView(view, R.id.item_account_address, "field 'mAddressText'", TextView.class);
    viewAccountAddress = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.copyToClipboard();
      }
    });
    view = Utils.findRequiredView(source, R.id.item_account_copy_address, "field 'mCopyAddressView' and method 'copyToClipboard'");
    target.mCopyAddressView = view;
    viewAccountCopyAddress = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.copyToClipboard();
      }
    });
    target.mParentLayout = Utils.findRequiredView(source, R.id.transaction_parent_layout, "field 'mParentLayout'");
    target.mParentScrollView = Utils.findRequiredViewAsType(source, R.id.transaction_parent_scroll_layout, "field 'mParentScrollView'", ScrollView.class);
    view = Utils.findRequiredView(source, R.id.transaction_btn_receive, "field 'mReceiveButton' and method 'clickReceive'");
    target.mReceiveButton = view;
    viewBtnReceive = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clickReceive();
      }
    });
    view = Utils.findRequiredView(source, R.id.transaction_btn_send, "field 'mSendButton' and method 'clickSend'");
    target.mSendButton = view;
    viewBtnSend = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clickSend();
      }
    });
    target.mFeeBitcoinLayout = Utils.findRequiredView(source, R.id.transaction_fee_bitcoin_layout, "field 'mFeeBitcoinLayout'");
    // clickQuestion is shared by this fee text and by the transaction_send_question view further
    // down, so both open the same handler.
    view = Utils.findRequiredView(source, R.id.transaction_erc20_about_fee, "field 'mAboutERC20Fee' and method 'clickQuestion'");
    target.mAboutERC20Fee = Utils.castView(view, R.id.transaction_erc20_about_fee, "field 'mAboutERC20Fee'", TextView.class);
    viewErc20AboutFee = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clickQuestion();
      }
    });
    target.mSpendableLayout = Utils.findRequiredView(source, R.id.transaction_send_spendable_layout, "field 'mSpendableLayout'");
    target.mFeeGasLimitEditText = Utils.findRequiredViewAsType(source, R.id.transaction_fee_erc20_gas_limit, "field 'mFeeGasLimitEditText'", EditText.class);
    target.mFeeGasPriceEditText = Utils.findRequiredViewAsType(source, R.id.transaction_fee_erc20_gas_price, "field 'mFeeGasPriceEditText'", EditText.class);
    target.mFeeGasPriceLayout = Utils.findRequiredView(source, R.id.transaction_fee_erc20_gas_price_layout, "field 'mFeeGasPriceLayout'");
    // The spinner gets an item-selected listener instead of a click listener, attached through an
    // AdapterView cast of the stored view.
    view = Utils.findRequiredView(source, R.id.transaction_fee_erc20_gas_spinner, "field 'mFeeGasPriceSpinner' and method 'selectSpinner'");
    target.mFeeGasPriceSpinner = Utils.castView(view, R.id.transaction_fee_erc20_gas_spinner, "field 'mFeeGasPriceSpinner'", Spinner.class);
    viewFeeErc20GasSpinner = view;
    ((AdapterView<?>) view).setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
      @Override
      public void onItemSelected(AdapterView<?> p0, View p1, int p2, long p3) {
        // castParam checks that the adapter view is a Spinner before handing it to selectSpinner
        // with the selected position p2; the row view p1 and row id p3 are not passed on.
        target.selectSpinner(Utils.castParam(p0, "onItemSelected", 0, "selectSpinner", 0, Spinner.class), p2);
      }

      @Override
      public void onNothingSelected(AdapterView<?> p0) {
      }
    });
    target.mFeeERC20Layout = Utils.findRequiredView(source, R.id.transaction_fee_erc20_layout, "field 'mFeeERC20Layout'");
    target.mReceiveLayout = Utils.findRequiredView(source, R.id.transaction_receive_layout, "field 'mReceiveLayout'");
    target.mSendLayout = Utils.findRequiredView(source, R.id.transaction_send_layout, "field 'mSendLayout'");
    view = Utils.findRequiredView(source, R.id.transaction_receive_generate_qr, "field 'mGenerateQRButton' and method 'generateQR'");
    target.mGenerateQRButton = view;
    viewReceiveGenerateQr = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.generateQR();
      }
    });
    // The receive and send amount fields and their USD counterparts get no listener from this
    // binding.
    target.mReceiveAmountEdit = Utils.findRequiredViewAsType(source, R.id.transaction_receive_amount, "field 'mReceiveAmountEdit'", EditText.class);
    target.mReceiveUsdEdit = Utils.findRequiredViewAsType(source, R.id.transaction_receive_usd, "field 'mReceiveUsdEdit'", EditText.class);
    target.mSendAmountEdit = Utils.findRequiredViewAsType(source, R.id.transaction_send_amount, "field 'mSendAmountEdit'", EditText.class);
    target.mSendUsdEdit = Utils.findRequiredViewAsType(source, R.id.transaction_send_usd, "field 'mSendUsdEdit'", EditText.class);
    view = Utils.findRequiredView(source, R.id.transaction_send_qr, "field 'mSendCaptureView' and method 'captureQR'");
    target.mSendCaptureView = Utils.castView(view, R.id.transaction_send_qr, "field 'mSendCaptureView'", ImageView.class);
    viewSendQr = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.captureQR();
      }
    });
    view = Utils.findRequiredView(source, R.id.transaction_send_remove_address, "field 'mSendRemoveAddress' and method 'removeAddress'");
    target.mSendRemoveAddress = view;
    viewSendRemoveAddress = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.removeAddress();
      }
    });
    target.mSendAddressEdit = Utils.findRequiredViewAsType(source, R.id.transaction_send_address, "field 'mSendAddressEdit'", EditText.class);
    view = Utils.findRequiredView(source, R.id.transaction_send_submit, "field 'mSendSubmitButton' and method 'clickSendSubmit'");
    target.mSendSubmitButton = view;
    viewSendSubmit = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clickSendSubmit();
      }
    });
    target.mSendSpendableAmountText = Utils.findRequiredViewAsType(source, R.id.transaction_send_spendable_amount, "field 'mSendSpendableAmountText'", TextView.class);
    target.mSendSpendableSymbolText = Utils.findRequiredViewAsType(source, R.id.transaction_send_spendable_symbol, "field 'mSendSpendableSymbolText'", TextView.class);
    // Both fee radio buttons are bound as fields only, with no listener attached here.
    target.mFeeBitcoinFast = Utils.findRequiredViewAsType(source, R.id.transaction_fee_bitcoin_fast, "field 'mFeeBitcoinFast'", RadioButton.class);
    target.mFeeBitcoinAverage = Utils.findRequiredViewAsType(source, R.id.transaction_fee_bitcoin_average, "field 'mFeeBitcoinAverage'", RadioButton.class);
    target.mGasGuideText = Utils.findRequiredViewAsType(source, R.id.transaction_erc20_question_text, "field 'mGasGuideText'", TextView.class);
    target.mDestinationTag = Utils.findRequiredViewAsType(source, R.id.transaction_send_destination_tag, "field 'mDestinationTag'", EditText.class);
    target.mDestinationTagLayout = Utils.findRequiredView(source, R.id.transaction_send_destination_tag_layout, "field 'mDestinationTagLayout'");
    target.mHistoryListView = Utils.findRequiredViewAsType(source, R.id.transaction_history_recyclerview, "field 'mHistoryListView'", RecyclerView.class);
    // Cast to ViewGroup, so this id must name a container layout or the lookup throws.
    target.mHistoryLayout = Utils.findRequiredViewAsType(source, R.id.transaction_history_full_layout, "field 'mHistoryLayout'", ViewGroup.class);
    // From here on the views are bound only for their click handlers; the activity gets no field
    // for them, so these references exist solely for unbind.
    view = Utils.findRequiredView(source, R.id.transaction_send_spendable_max, "method 'clickMaxSpendable'");
    viewSendSpendableMax = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clickMaxSpendable();
      }
    });
    view = Utils.findRequiredView(source, R.id.item_account_edit_title, "method 'clickEditTitle'");
    viewAccountEditTitle = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clickEditTitle();
      }
    });
    view = Utils.findRequiredView(source, R.id.item_account_refresh, "method 'clickRefresh'");
    viewAccountRefresh = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clickRefresh();
      }
    });
    view = Utils.findRequiredView(source, R.id.transaction_send_question, "method 'clickQuestion'");
    viewSendQuestion = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clickQuestion();
      }
    });
    view = Utils.findRequiredView(source, R.id.transaction_bitcoin_question, "method 'clickBitcoinQuestion'");
    viewBitcoinQuestion = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clickBitcoinQuestion();
      }
    });
    view = Utils.findRequiredView(source, R.id.transaction_erc20_question, "method 'clickERC20Question'");
    viewErc20Question = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clickERC20Question();
      }
    });
    view = Utils.findRequiredView(source, R.id.transaction_erc20_send_information, "method 'clickERC20SendInformation'");
    viewErc20SendInformation = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clickERC20SendInformation();
      }
    });
    // The show-history button is wired to getHistory, and the hide-history button below to
    // showHistory.
    view = Utils.findRequiredView(source, R.id.transaction_btn_show_history, "method 'getHistory'");
    viewBtnShowHistory = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.getHistory();
      }
    });
    view = Utils.findRequiredView(source, R.id.transaction_btn_hide_history, "method 'showHistory'");
    viewBtnHideHistory = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.showHistory();
      }
    });
  }

  /**
   * May run at most once: the first call clears target and every stored listener view, and a
   * second call finds target null and throws IllegalStateException; CallSuper requires overriding
   * subclasses to call this version.
   */
  @Override
  @CallSuper
  public void unbind() {
    // The local copy keeps the activity reachable for nulling its fields after this.target has
    // already been cleared.
    com.melvirix.fuzew.screen.main.TransactionActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared before any other work, so a repeat call is rejected even if a later step in this
    // method throws.
    this.target = null;

    // Nulling the activity's view fields drops its hold on the view hierarchy; any later access to
    // these fields from the activity sees null.
    target.mAccountListPrev = null;
    target.mAccountListNext = null;
    target.mAccountList = null;
    target.mIndexText = null;
    target.mTitleText = null;
    target.mQRView = null;
    target.mBalanceText = null;
    target.mExchangeText = null;
    target.mExchangeDefaultText = null;
    target.mAddressText = null;
    target.mCopyAddressView = null;
    target.mParentLayout = null;
    target.mParentScrollView = null;
    target.mReceiveButton = null;
    target.mSendButton = null;
    target.mFeeBitcoinLayout = null;
    target.mAboutERC20Fee = null;
    target.mSpendableLayout = null;
    target.mFeeGasLimitEditText = null;
    target.mFeeGasPriceEditText = null;
    target.mFeeGasPriceLayout = null;
    target.mFeeGasPriceSpinner = null;
    target.mFeeERC20Layout = null;
    target.mReceiveLayout = null;
    target.mSendLayout = null;
    target.mGenerateQRButton = null;
    target.mReceiveAmountEdit = null;
    target.mReceiveUsdEdit = null;
    target.mSendAmountEdit = null;
    target.mSendUsdEdit = null;
    target.mSendCaptureView = null;
    target.mSendRemoveAddress = null;
    target.mSendAddressEdit = null;
    target.mSendSubmitButton = null;
    target.mSendSpendableAmountText = null;
    target.mSendSpendableSymbolText = null;
    target.mFeeBitcoinFast = null;
    target.mFeeBitcoinAverage = null;
    target.mGasGuideText = null;
    target.mDestinationTag = null;
    target.mDestinationTagLayout = null;
    target.mHistoryListView = null;
    target.mHistoryLayout = null;

    // Each listener is detached before the reference is dropped, breaking the
    // view-to-listener-to-activity chain that the anonymous classes created.
    viewAccountListPrev.setOnClickListener(null);
    viewAccountListPrev = null;
    viewAccountListNext.setOnClickListener(null);
    viewAccountListNext = null;
    viewAccountQr.setOnClickListener(null);
    viewAccountQr = null;
    viewAccountAddress.setOnClickListener(null);
    viewAccountAddress = null;
    viewAccountCopyAddress.setOnClickListener(null);
    viewAccountCopyAddress = null;
    viewBtnReceive.setOnClickListener(null);
    viewBtnReceive = null;
    viewBtnSend.setOnClickListener(null);
    viewBtnSend = null;
    viewErc20AboutFee.setOnClickListener(null);
    viewErc20AboutFee = null;
    ((AdapterView<?>) viewFeeErc20GasSpinner).setOnItemSelectedListener(null);
    viewFeeErc20GasSpinner = null;
    viewReceiveGenerateQr.setOnClickListener(null);
    viewReceiveGenerateQr = null;
    viewSendQr.setOnClickListener(null);
    viewSendQr = null;
    viewSendRemoveAddress.setOnClickListener(null);
    viewSendRemoveAddress = null;
    viewSendSubmit.setOnClickListener(null);
    viewSendSubmit = null;
    viewSendSpendableMax.setOnClickListener(null);
    viewSendSpendableMax = null;
    viewAccountEditTitle.setOnClickListener(null);
    viewAccountEditTitle = null;
    viewAccountRefresh.setOnClickListener(null);
    viewAccountRefresh = null;
    viewSendQuestion.setOnClickListener(null);
    viewSendQuestion = null;
    viewBitcoinQuestion.setOnClickListener(null);
    viewBitcoinQuestion = null;
    viewErc20Question.setOnClickListener(null);
    viewErc20Question = null;
    viewErc20SendInformation.setOnClickListener(null);
    viewErc20SendInformation = null;
    viewBtnShowHistory.setOnClickListener(null);
    viewBtnShowHistory = null;
    viewBtnHideHistory.setOnClickListener(null);
    viewBtnHideHistory = null;
  }
}
