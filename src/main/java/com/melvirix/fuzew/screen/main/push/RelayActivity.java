/*
 * Turns an incoming payment request into a transaction signed by the card. init reads the coin,
 * sender, recipient and amount from the intent extras, and transaction() runs once the card is
 * linked: it finds the sending account and currency in Realm, builds an InformData, gets the
 * Ethereum gas price when needed and asks DigestFetcher for the digests to sign. generateSignature
 * sends one digest at a time over BLE, and onBleResponse stores each returned S value and calls it
 * again, so the two loop until every digest is signed. The last signature, taken with the
 * transaction information, opens the confirmation screen.
 */
package com.melvirix.fuzew.screen.main.push;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import com.melvirix.blockchain.common.Listener.CommonListener;
import com.melvirix.blockchain.common.data.bitcoindata.AverageFee;
import com.melvirix.blockchain.common.data.bitcoindata.TxJson;
import com.melvirix.blockchain.common.enums.CoinType;
import com.melvirix.blockchain.common.util.Util;
import com.melvirix.blockchain.BlockChainApi;
import com.melvirix.fuzew.util.AppConstants;
import com.melvirix.fuzew.MyApplication;
import com.melvirix.fuzew.R;
import com.melvirix.fuzew.screen.base.BaseActivity;
import com.melvirix.fuzew.screen.data.AccountData;
import com.melvirix.fuzew.screen.data.CurrencyData;
import com.melvirix.fuzew.screen.data.InformData;
import com.melvirix.fuzew.screen.main.TransactionConfirmedActivity;
import com.melvirix.fuzew.screen.widget.CustomDialog;
import com.melvirix.fuzew.util.CommonUtil;
import com.melvirix.fuzew.util.DigestFetcher;
import com.melvirix.fuzew.util.LogUtil;
import com.melvirix.sdk.wallet.data.BtsW_GetSignatureWithInformation;
import com.google.gson.Gson;
import com.google.gson.JsonParser;

import io.realm.Realm;

import java.util.ArrayList;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class RelayActivity extends BaseActivity {
  private final String TAG = RelayActivity.class.getSimpleName();

  /**
   * Set by transaction(); mInform is shared by the fee, digest and BLE callbacks and collects the
   * digests and signatures as the round trips go on.
   */
  private AccountData mAccount;
  private InformData mInform;
  private CoinType mCoinType;

  private String mFrom;
  private String mTo;
  private String mAmount;

  /**
   * Request code for the confirmation screen that opens after the last signature.
   */
  private final int CONFIRM_TRANSACTION_ACTIVITY = 2929;

  private AlertDialog mSendConfirmDialog;
  private TextView mStateText;

  private CustomDialog mCustomDialog;

  private CurrencyData mCurrency;


  @Override
  protected void onBleServiceConnected() {
    LogUtil.error(TAG, "ServiceConnected, bleConnected : " + MyApplication.getEnabled());

    // When the card is not linked yet, bleConnect() starts and transaction() waits for
    // onBleDeviceReady.
    if (!isBLEConnected()) {
      bleConnect();
    } else {
      // With the card already linked (the app open) no ready event follows, and init's call runs before the service binds.
      transaction();
    }
  }

  @Override
  protected void onBleDeviceReady() {
    transaction();
  }

  @Override
  protected void onBleResponse(@NotNull String command, boolean isSuccess, @Nullable String error, @Nullable Object result) {
    String signatureOfStr;

    // The reply to the last digest. An empty signature is treated as a cancelled transaction and
    // only printed, and the confirmation screen is not opened.
    if (command.equalsIgnoreCase("GetSignatureWithInform")) {
      if (mSendConfirmDialog != null && mSendConfirmDialog.isShowing()) {
        mSendConfirmDialog.dismiss();
      }

      // result is cast to String and parsed as a JSON object, whose "signature" member must be
      // present for getAsString to work.
      signatureOfStr = new JsonParser().parse(((String) result)).getAsJsonObject().get("signature").getAsString();

      LogUtil.error(TAG, "receive signature : " + signatureOfStr);

      if (signatureOfStr.length() != 0) {
        //R/S/V을 쪼개서 S값을 추출하여 응답 저장
        String ssInStr = Util.subtractSignatureS(signatureOfStr);
        LogUtil.error(TAG, "convert signature : " + ssInStr);

        mInform.getSignatures().add(ssInStr);

        // mInform now holds one S value per digest and goes to the confirmation screen as the
        // INFORM_DATA extra.
        Intent intent = new Intent(RelayActivity.this, TransactionConfirmedActivity.class);
        intent.putExtra("INFORM_DATA", mInform);
        startActivityForResult(intent, CONFIRM_TRANSACTION_ACTIVITY);
      } else {
        printState("transaction cancel");
      }
    } else if (command.equalsIgnoreCase("GetSignature")) {
      signatureOfStr = new JsonParser().parse(((String) result)).getAsJsonObject().get("signature").getAsString();
      LogUtil.error(TAG, "receive signature : " + signatureOfStr);

      String ssInStr = Util.subtractSignatureS(signatureOfStr);
      LogUtil.error(TAG, "convert signature : " + ssInStr);

      mInform.getSignatures().add(ssInStr);
      generateSignature();
    }
  }

  @Override
  protected void onBleLostConnected() {

  }

  @Override
  protected void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    setContentView(R.layout.activity_relay);

    LogUtil.error(TAG, "onCreate");
    init(getIntent());

  }

  /**
   * Builds mInform for the request and starts the digest step. It returns without doing anything
   * when the coin type is unknown or no account matches the sender address for that coin.
   */
  private void transaction() {
    if (mCoinType == null) {
      return;
    }
    Realm realm = Realm.getDefaultInstance();

    String publicKey;

    // A token account shares its Ethereum address: the coin of the extras picks the account.
    mAccount = realm.where(AccountData.class).equalTo("address", mFrom).equalTo("platformId", mCoinType.getIndex()).findFirst();

    if (mAccount == null) {
      return;
    }

    mCurrency = realm.where(CurrencyData.class).equalTo("id", mAccount.getCcId()).findFirst();
    publicKey = mCurrency.getPublicAndChain();

    // By now mAmount holds init's satoshiToCoin result, and the timestamp becomes the date that
    // generateSignature signs with each digest.
    mInform = new InformData(
        mAccount.getId(),
        mAccount.getCcId(),
        mAccount.getPlatformId(),
        mAccount.getAddress(),
        mTo,
        mAmount,
        mCurrency.getDecimal(),
        System.currentTimeMillis());

    mInform.setIndex(mAccount.getIndex());
    mInform.setPublicKey(publicKey);
    mInform.setFees(String.valueOf(1));

    // Only Ethereum waits for the average-fee call, and a fee failure shows an error and stops
    // there. The other coins request the digest right away.
    if (mCoinType == CoinType.Ethereum) {
      // The gas the send form uses when the user makes no choice: limit 21000, the price of the same average-fee call.
      BlockChainApi api = new BlockChainApi(this, AppConstants.ENABLED_FLAG);
      api.setCoinKeyToken(mCoinType, "YOUR_BLOCKCHAIN_API_KEY");
      api.setListener(new CommonListener<AverageFee>() {
        @Override
        public void success(AverageFee fee) {
          mInform.setGasLimit("21000");
          mInform.setGasPrice(String.valueOf(fee.getMediumFee()));
          requestDigest();
        }

        @Override
        public void fail(Message message) {
          CommonUtil.showErrorDialog(RelayActivity.this, R.string.average_fee_fail);
        }
      });
      api.getCoinAverageFee(mCoinType);
    } else {
      requestDigest();
    }
  }

  private void requestDigest() {
    DigestFetcher.requestDigest(this, mInform, new DigestFetcher.DigestCallback() {
      @Override
      public void complete(ArrayList<String> sigSources, TxJson txJson) {
        LogUtil.error(TAG, "complete digest ");

        String jsonData = null;
        if (txJson != null) {
          Gson gson = new Gson();
          jsonData = gson.toJson(txJson);
        }

        mInform.setSigSources(sigSources);
        mInform.setJsonData(jsonData);

        // Starts the signing loop, and generateSignature picks the digest by the number of
        // signatures already stored.
        generateSignature();
      }

      @Override
      public void fail(String message) {
        CommonUtil.showErrorDialog(RelayActivity.this, message);
        // On failure the card still gets a transaction-information message for this account and
        // formatted amount, with both flags false.
        bleTransactionInformation(mAccount.getId(), false, false, CommonUtil.formatBalance(mAmount));
      }
    });
  }

  /**
   * Signs the digest whose index equals the count of stored signatures. With three digests, counts
   * 0 and 1 go out as plain signature requests, and count 2 is the last (2 + 1 == 3), so it goes
   * with the transaction information. Once the count equals the size, nothing more is sent, and
   * with no digests nothing is sent at all.
   */
  private void generateSignature() {
    if (mInform.getSignatures().size() < mInform.getSigSources()
        .size()) {
      int seq = mInform.getSignatures().size();

      final String hmessage = mInform.getSigSources().get(seq);

      // The seed is the current time in milliseconds as bytes. The same seed and digest bytes go
      // both to the card and to generateCheckCode, so the printed code comes from exactly the
      // bytes the card receives.
      byte[] seed = Util.longToBytes(System.currentTimeMillis());
      byte[] hmsg = Util.convertByteArray(hmessage);

      BtsW_GetSignatureWithInformation signWithInfo = new BtsW_GetSignatureWithInformation(mInform.getAccountId(),
          CommonUtil.formatBalance(mInform.getAmount()), mInform.getDate(), seed, hmsg);

      // The last source is signed together with the transaction information
      if (seq + 1 == mInform.getSigSources().size()) {
        // printState changes a view, so the change is posted to the UI thread.
        runOnUiThread(() -> {
          printState("otp : " + CommonUtil.generateCheckCode(seed, hmsg));
        });
        bleGetSignatureWithInformation(signWithInfo);
      } else {
        bleGetSignature(signWithInfo);
      }
    }
  }


  private void showOTPDialog(byte[] seed, byte[] hmessage) {
    AlertDialog.Builder alertDialog = new AlertDialog.Builder(RelayActivity.this);

    View mView = getLayoutInflater().inflate(R.layout.dialog_sending, null);

    TextView tv = mView.findViewById(R.id.authcode_string_id);
    LogUtil.error(TAG, "seed : " + CommonUtil.bytesToHex(seed));
    LogUtil.error(TAG, "digest : " + CommonUtil.bytesToHex(hmessage));

    final String otp = CommonUtil.generateCheckCode(seed, hmessage);
    tv.setText(otp);
    alertDialog.setView(mView);

    mSendConfirmDialog = alertDialog.create();
    mSendConfirmDialog.setCancelable(false);
    mSendConfirmDialog.setCanceledOnTouchOutside(false);
    mSendConfirmDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    mSendConfirmDialog.show();

    printState("otp : " + otp);
  }

  /**
   * mStateText is looked up in init, so printing works only after init has run.
   */
  private void printState(String msg) {
    mStateText.append(msg);
    mStateText.append("\n");
  }

  private void showCancelTransactionPopup() {
    mCustomDialog = new CustomDialog.Builder(this)
        .title(R.string.notice)
        .contentBig(R.string.transaction_cancelled)
        .isOKFirstButton(true)
        .build();

    mCustomDialog.show();
  }

  /**
   * A new request reaching the running activity runs init again, which replaces the extras and,
   * when the card is linked, starts a new transaction.
   */
  @Override
  protected void onNewIntent(Intent intent) {
    super.onNewIntent(intent);

    LogUtil.error(TAG, "onNewIntent");
    init(intent);

  }

  private void init(Intent intent) {
    mStateText = findViewById(R.id.relay_state);
    String channelIdStr = intent.getStringExtra("android_channel_id");
    String coinTypeStr = intent.getStringExtra("coin_type");

    mAmount = intent.getStringExtra("amount");
    mFrom = intent.getStringExtra("account_from");
    mTo = intent.getStringExtra("account_to");


    // Another coin, or none, leaves no coin type, and transaction() then does nothing.
    if ("bch".equalsIgnoreCase(coinTypeStr)) {
      mCoinType = CoinType.BitCoinCash;
    } else if ("btc".equalsIgnoreCase(coinTypeStr)) {
      mCoinType = CoinType.BitCoin;
    } else if ("eth".equalsIgnoreCase(coinTypeStr)) {
      mCoinType = CoinType.Ethereum;
    } else {
      mCoinType = null;
    }

    // Replaces the raw extra with the text of its satoshiToCoin result, so InformData and
    // formatBalance later see the converted value.
    mAmount = CommonUtil.satoshiToCoin(mAmount).toString();

    printState("coinType : " + mCoinType);
    printState("from : " + mFrom);
    printState("to : " + mTo);
    printState("amount : " + mAmount);

    // If the card is not linked yet, transaction() is left to onBleServiceConnected or
    // onBleDeviceReady.
    try {
      if (this.isBLEConnected()) {
        transaction();
      }
    } catch (Exception e) {
      // TODO: handle exception
    }
  }
}
