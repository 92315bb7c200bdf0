/*
 * Static helpers shared across the app's screens, with no state of their own: QR bitmap and
 * payment-URI building, hex and byte conversion, hashing and a five-digit check code, coin and fee
 * arithmetic, number formatting, toasts and dialogs, Bluetooth, GPS and network checks, a Realm
 * reset, and saving an HTTP body to private storage. Most methods stand alone. The int-resource
 * dialog and message overloads route to their String versions, sha256 and sha512 go through
 * hashText, and sha256HexUpper feeds generateCheckCode. The Bluetooth and GPS checks reuse
 * showNoticeDialog. Realm work opens the default instance and closes it before returning.
 */
package com.melvirix.fuzew.util;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.BluetoothLeScanner;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.melvirix.blockchain.common.data.bitcoindata.unspent.UnSpent;
import com.melvirix.blockchain.common.enums.CoinType;
import com.melvirix.blockchain.common.util.Util;
import com.melvirix.fuzew.R;
import com.melvirix.fuzew.screen.data.AccountData;
import com.melvirix.fuzew.screen.data.BLEInfo;
import com.melvirix.fuzew.screen.data.BasicInfo;
import com.melvirix.fuzew.screen.data.CurrencyData;
import com.melvirix.fuzew.screen.data.ExChangeData;
import com.melvirix.fuzew.screen.data.NewVersionInfo;
import com.melvirix.fuzew.screen.data.TokenData;
import com.melvirix.fuzew.screen.data.TransactionData;
import com.melvirix.fuzew.screen.data.VersionInfo;
import com.melvirix.fuzew.screen.widget.CustomDialog;
import com.google.gson.JsonObject;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import io.realm.Realm;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.nio.ByteBuffer;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.ResponseBody;

public class CommonUtil {
    /**
     * Renders qrText as a black-on-white bitmap with one setPixel per cell of the ZXing matrix.
     * The bitmap takes the matrix's own width and height, and null is returned if encoding throws
     * WriterException.
     */
    public static Bitmap encodeQrCode(String qrText, int width, int height){
        Bitmap bmp = null;

        try {
            BitMatrix bitMatrix = new QRCodeWriter().encode(qrText, BarcodeFormat.QR_CODE, width, height);
            int h = bitMatrix.getHeight();
            int w = bitMatrix.getWidth();
            // RGB_565 has no alpha channel, which is enough for a two-color code and uses half the
            // memory of ARGB_8888.
            bmp = Bitmap.createBitmap(w, h, Bitmap.Config.RGB_565);

            for(int x=0; x < w; x++){
                for(int y=0; y < h; y++){
                    bmp.setPixel(x, y, bitMatrix.get(x, y) ? Color.BLACK : Color.WHITE);
                }
            }
        } catch (WriterException e) {
            e.printStackTrace();
        }

        return bmp;
    }

    /**
     * Builds a URI from the lower-cased coin type and the address, adding a query parameter when
     * amount is non-empty: value= for Ethereum and Erc20, amount= for every other coin. Commas are
     * stripped, so for Ethereum the amount " 1,000.5" ends the URI with ?value=1000.5.
     */
    public static String buildPaymentUri(CurrencyData currencyData, String address, String amount){
        // getPlatformId is used as an enum ordinal, so it must lie within CoinType.values(); an
        // out-of-range id throws ArrayIndexOutOfBoundsException.
        CoinType ct = CoinType.values()[currencyData.getPlatformId()];
        String result = String.format("%s:%s", ct.toString().toLowerCase(), address);
        String paramText = ct == CoinType.Ethereum || ct == CoinType.Erc20 ? "%s?value=%s" : "%s?amount=%s";

        if (!TextUtils.isEmpty(amount)) {
            amount = amount.trim().replace(",", "");
            result = String.format(paramText, result, amount);
        }

        return result;
    }

    /**
     * Resizes the view's layout params in place to span the screen width minus the left and right
     * margins, and scales the height by the same factor to keep the aspect ratio. The params must
     * be LinearLayout.LayoutParams with explicit pixel sizes. Example: 300x150 params on a
     * 1080-pixel screen with 40-pixel margins give width 1000 and height 150 * 1000/300 = 500.
     */
    public static void scaleViewToScreen(Context context, View view){
        int screenWidth = ((WindowManager)context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getWidth();
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)view.getLayoutParams();
        int originalWidth = params.width;
        int originalHeight = params.height;

        params.width = screenWidth - params.leftMargin - params.rightMargin;
        // Float math keeps the ratio exact; in int arithmetic 1000/300 would truncate to 3.
        params.height = (int)((Float.valueOf(originalHeight)) * (Float.valueOf(params.width)/Float.valueOf(originalWidth)));
    }

    /**
     * Uppercase digit lookup, indexed by a nibble value from 0 to 15.
     */
    private static final char[] HEX_CHARS = "0123456789ABCDEF".toCharArray();
    /**
     * Encodes each byte as two uppercase hex digits, high nibble first. {0x0A, (byte) 0xFF} gives
     * "0AFF", and an empty array gives an empty string.
     */
    public static String bytesToHex(byte[] bytes){
        char[] hexChars = new char[bytes.length * 2];

        for(int i = 0; i < bytes.length; i++) {
            // Masking with 0xFF maps negative bytes to 128 through 255, so both lookups index
            // within 0 to 15.
            int v = bytes[i] & 0xFF;
            hexChars[i * 2] = HEX_CHARS[v >>> 4];
            hexChars[i * 2 + 1] = HEX_CHARS[v & 0x0F];
        }

        return new String(hexChars);
    }

    /**
     * Inverse of bytesToHex and accepts either letter case. An even length is required: with an
     * odd length, charAt(i+1) throws on the last pair.
     */
    public static byte[] hexToBytes(String hex){
        int len = hex.length();
        byte[] data = new byte[len/2];

        for (int i = 0; i < len; i += 2) {
            data[i/2] = (byte) ((Character.digit(hex.charAt(i), 16) << 4)
                    + Character.digit(hex.charAt(i+1), 16));
        }

        return data;
    }

    /**
     * Puts the text on the system clipboard under the label "address", replacing the current clip,
     * then confirms with a short toast.
     */
    public static void copyToClipboard(Context context, String text){
        android.content.ClipboardManager clipboard = (android.content.ClipboardManager)context.getSystemService(Context.CLIPBOARD_SERVICE);
        android.content.ClipData clip = android.content.ClipData.newPlainText("address", text);
        clipboard.setPrimaryClip(clip);
        Toast.makeText(context, R.string.copied_to_clipboard, Toast.LENGTH_SHORT).show();
    }

    public static byte[] bitmapToPngBytes(Bitmap bmp){
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        // PNG is lossless, so the encoder ignores the quality value 100.
        bmp.compress(Bitmap.CompressFormat.PNG, 100, byteArrayOutputStream);
        return byteArrayOutputStream.toByteArray();
    }

    public static Bitmap bytesToBitmap(byte[] bytes){
        // BitmapFactory returns null when the bytes do not decode as an image.
        return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
    }

    /**
     * True when either the mobile or the Wi-Fi network is both available and connected or
     * connecting. A null NetworkInfo, as on a device without that radio, leaves that network's
     * flags false. No other network types are checked.
     */
    public static boolean isNetworkAvailable(Context context){
        boolean is3g = false;
        boolean isWifi = false;
        boolean is3gOn = false;
        boolean isWifiOn = false;
        ConnectivityManager connectivityManager = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);

        if(netInfo != null){
            is3g = netInfo.isAvailable();
            is3gOn = netInfo.isConnectedOrConnecting();
        }

        netInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);

        if(netInfo != null){
            isWifi = netInfo.isAvailable();
            isWifiOn = netInfo.isConnectedOrConnecting();

        }

        return (isWifi && isWifiOn) || (is3g && is3gOn);
    }

    public static void showNetworkErrorDialog(Context context){
        new CustomDialog.Builder(context)
                .title(R.string.fail_network).isOKFirstButton(true).build().show();
    }

    public static CustomDialog showErrorDialog(Context c, int resStringId){
        return showErrorDialog(c, c.getString(resStringId));
    }

    /**
     * Error and notice dialogs differ only in their title. Both are shown at once and returned, so
     * callers can attach a dismiss listener, as isBluetoothOn and isGpsOn do.
     */
    public static CustomDialog showErrorDialog(Context c, String message){
        CustomDialog dialog = new CustomDialog.Builder(c)
                .title(R.string.error).contentSmall(message).isOKFirstButton(true).build();
        dialog.show();
        return dialog;
    }

    public static CustomDialog showNoticeDialog(Context c, int resStringId){
        return showNoticeDialog(c, c.getString(resStringId));
    }

    public static CustomDialog showNoticeDialog(Context c, String message){
        CustomDialog dialog = new CustomDialog.Builder(c)
                .title(R.string.notice).contentSmall(message).isOKFirstButton(true).build();
        dialog.show();
        return dialog;
    }

    public static void showMessage(Context c, int resStringId){
        showMessage(c, c.getString(resStringId));
    }

    /**
     * Uses the long duration, while showShortMessage uses the short one and takes only a resource
     * id.
     */
    public static void showMessage(Context c, String message){
        Toast.makeText(c, message, Toast.LENGTH_LONG).show();
    }

    public static void showShortMessage(Context c, int resStringId){
        Toast.makeText(c, resStringId, Toast.LENGTH_SHORT).show();
    }

    public static void showFailDialog(Context c){
        new CustomDialog.Builder(c)
                .title(R.string.fail).isOKFirstButton(true).build().show();
    }

    /**
     * Big-endian split of an int: 258 becomes {0, 0, 1, 2}, and -1 becomes four 0xFF bytes.
     */
    public static byte[] intToBytes(int value){
        return new byte[]{(byte)(value >> 24), (byte)(value >> 16), (byte)(value >> 8), (byte)value};
    }

    /**
     * Reverses the order of two-character pairs, so "A1B2C3" gives "C3B2A1". Pairs are taken from
     * the end, so with an odd length the first character is dropped: "ABC" gives "BC".
     */
    public static String reverseHexPairs(String hex){
        StringBuilder sb = new StringBuilder();

        for(int offset = 2, hexLen = hex.length(); offset <= hexLen; offset += 2){
            sb.append(hex.substring(hexLen-offset, hexLen-offset+2));
        }

        return sb.toString();
    }

    /**
     * Reverses the array in place by swapping from both ends toward the middle. Null, empty and
     * one-element arrays are left unchanged.
     */
    public static void reverseBytes(byte[] bytes){
        if(bytes == null) return;

        int left = 0;
        int right = bytes.length - 1;

        byte temp;

        while(right > left){
            temp = bytes[right];
            bytes[right] = bytes[left];
            bytes[left++] = temp;
            --right;
        }
    }

    /**
     * ByteBuffer defaults to big-endian, so 1L yields seven zero bytes followed by 1.
     */
    public static byte[] longToBytes(long x) {
        ByteBuffer buffer = ByteBuffer.allocate(Long.BYTES);
        buffer.putLong(x);
        return buffer.array();
    }

    /**
     * Divides by 10^8. The exact quotient always terminates, so divide without a rounding mode
     * cannot throw here; "150000000" gives 1.5. A non-numeric string throws NumberFormatException.
     */
    public static BigDecimal satoshiToCoin(String satoshi){
        BigDecimal satoshiDecimal = new BigDecimal(satoshi);
        BigDecimal BTC_DECIMAL_MULTIPLIER = BigDecimal.TEN.pow(8);
        return satoshiDecimal.divide(BTC_DECIMAL_MULTIPLIER);
    }

    /**
     * Requires a lowercase 0x prefix followed by exactly 40 hex digits of either case. Letter case
     * is not checked as a checksum.
     */
    public static boolean isValidEthAddress(String ethAddress){
        String pattern = "^0x[a-fA-F0-9]{40}$";
        Matcher matcher = Pattern.compile(pattern).matcher(ethAddress);
        return matcher.matches();
    }

    /**
     * Returns the balance minus gasLimit * gasPrice, all in wei, converted back to ether through
     * Util. The gas price is truncated to whole gwei before the multiply by 10^9, so "2.5" counts
     * as 2 gwei. With gasLimit 21000 and 20 gwei, the fee is 420000 gwei, or 0.00042 ether. No
     * lower bound is applied, so a fee above the balance gives a negative result.
     */
    public static String calculateMaxSendAmount(String balanceEther, String gasPriceInGwei, String gasLimit){
        BigInteger balanceWei = Util.ethToWei(balanceEther);
        BigInteger gasPriceInWei = new BigDecimal(gasPriceInGwei).toBigInteger().multiply(BigInteger.TEN.pow(9));
        BigInteger result = balanceWei.subtract( (new BigInteger(gasLimit)).multiply( gasPriceInWei ) );
        return Util.weiToEth(result.toString()).toString();
    }

    /**
     * Returns null when the unspent set has no txrefs list. Otherwise the size is 44 bytes plus
     * 148 per input, and the fee is size times feeRate, rounded up. Example: 2 inputs give 340
     * bytes, and a feeRate of 10 gives "3400".
     */
    public static String estimateFee(UnSpent unSpent, double feeRate){
        if( unSpent.getTxrefs() == null ){
            return null;
        }else{
            // sizeInBytes = 34 + (inCount * 148) + (outCount * 34) + 10
            int sizeInBytes = 34 + (unSpent.getTxrefs().size() * 148) + 10;
            return String.valueOf( (int)Math.ceil( sizeInBytes * feeRate ) );
        }
    }

    /**
     * Hashes the string's bytes, taken in the platform default charset, with the named
     * MessageDigest algorithm. Returns lowercase hex, or null when the algorithm is unavailable.
     */
    public static String hashText(String type, String plainText){
        String result;
        try {
            MessageDigest md = MessageDigest.getInstance(type);
            md.update(plainText.getBytes());

            byte byteData[] = md.digest();

            StringBuffer sb = new StringBuffer();

            for (int i = 0; i < byteData.length; i++) {
                // Adding 0x100 forces three hex digits, and substring(1) drops the leading 1 while
                // keeping the zero pad: 0x0A becomes "10a", then "0a".
                sb.append(Integer.toString((byteData[i] & 0xff) + 0x100, 16).substring(1));
            }

            result = sb.toString();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            result = null;
        }

        return result;
    }

    public static String sha256(String plainText){
        return hashText("SHA-256", plainText);
    }

    public static String sha512(String plainText){
        return hashText("SHA-512", plainText);
    }

    /**
     * Uses the same hex encoding as hashText, but hashes raw bytes with SHA-256 and uppercases the
     * result. generateCheckCode passes this uppercase form to Util.convertByteArray.
     */
    public static String sha256HexUpper(byte[] bytes){
        String result;

        try {
            MessageDigest md = MessageDigest.getInstance("SHA-256");

            md.update(bytes);

            byte byteData[] = md.digest();

            StringBuffer sb = new StringBuffer();
            for (int i = 0; i < byteData.length; i++) {
                sb.append(Integer.toString((byteData[i] & 0xff) + 0x100, 16).substring(1));
            }

            result = sb.toString();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            result = null;
        }

        return result.toUpperCase();
    }

    /**
     * Returns SHA-1 as lowercase hex. Any failure is rethrown as a RuntimeException instead of
     * returning null.
     */
    public static String sha1Hex(byte[] bytes) {
        try {
            MessageDigest md = MessageDigest.getInstance("SHA-1");

            byte[] sha1hash = md.digest(bytes);

            StringBuffer buf = new StringBuffer();
            for (int i = 0; i < sha1hash.length; i++) {
                // The do-while runs twice per byte: first the high nibble, then the low nibble
                // after halfbyte is reassigned. Masking with 0x0F removes the sign bits that the
                // shift carries in.
                int halfbyte = (sha1hash[i] >>> 4) & 0x0F;
                int two_halfs = 0;

                do {
                    if ((0 <= halfbyte) && (halfbyte <= 9))
                        buf.append((char) ('0' + halfbyte));
                    else
                        buf.append((char) ('a' + (halfbyte - 10)));

                    halfbyte = sha1hash[i] & 0x0F;
                } while(two_halfs++ < 1);
            }

            return buf.toString();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Builds a five-digit code from SHA-256 over masterPublicKey followed by chainCode. The
     * digest, as uppercase hex, goes through Util.convertByteArray. One decimal digit is then
     * taken from each of the 1-based positions 30, 9, 22, 8 and 15, in that order. Each digit is
     * the chosen byte's unsigned value modulo 10, so 0x3F gives 63 and then 3. The converted array
     * must hold at least 30 entries.
     */
    public static String generateCheckCode(byte[] masterPublicKey, byte[] chainCode){
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        int[] checkCodeIndex = new int[]{30,9,22,8,15};
        StringBuilder checkCode = new StringBuilder();

        try {
            outputStream.write(masterPublicKey);
            outputStream.write(chainCode);

        } catch (IOException e) {
            e.printStackTrace();
        }

        byte[] buf2 = Util.convertByteArray(sha256HexUpper(outputStream.toByteArray()));

        for (int i : checkCodeIndex){

            // %02X prints a negative byte in its unsigned two-digit form, so (byte) 0xFF is read
            // back as 255 and yields 5.
            checkCode.append(Integer.toString(Integer.valueOf(String.format("%02X",buf2[i-1]), 16) % 10));
        }

        return checkCode.toString();
    }

    /**
     * Wipes the tables and leaves one BasicInfo row with no mutual-auth data.
     */
    public static void initDatabase(){
        initDatabaseWithMutualAuth(null);
    }

    /**
     * Deletes every listed Realm table and creates one fresh BasicInfo in a single transaction, so
     * the wipe and the new row commit together. A non-null mutualAuth is stored on that row and
     * flagged as created.
     */
    public static void initDatabaseWithMutualAuth(final byte[] mutualAuth){
        Realm realm = Realm.getDefaultInstance();

        // delete all first
        realm.executeTransaction(new Realm.Transaction() {
            @Override public void execute(Realm realm) {
                realm.delete(CurrencyData.class);
                realm.delete(AccountData.class);
                realm.delete(BLEInfo.class);
                realm.delete(BasicInfo.class);
                realm.delete(ExChangeData.class);
                realm.delete(TransactionData.class);
                realm.delete(TokenData.class);
                realm.delete(VersionInfo.class);
                realm.delete(NewVersionInfo.class);

                BasicInfo fuzewInfo = realm.createObject(BasicInfo.class);

                if( mutualAuth != null ){
                    fuzewInfo.setCreatedMutualAuth(true);
                    fuzewInfo.setMutualAuth(mutualAuth);
                }
            }
        });

        // Realm reference-counts the default instance per thread, so each getDefaultInstance needs
        // a matching close.
        realm.close();
    }

    /**
     * Streams the response body into an app-private file named by apiPath minus its first
     * character. Returns a File for the files directory plus apiPath, or null when copying or
     * closing fails. apiPath must start with a separator and contain no others, because
     * openFileOutput rejects names with one; "/fw.bin" is written as fw.bin in the files
     * directory.
     */
    public static File saveResponseToFile(Context context, String apiPath, ResponseBody response){
        File result = null;

        try {
            String fileName = context.getFilesDir().getAbsolutePath() + apiPath;
            InputStream is = null;
            FileOutputStream fos = null;

            try {
                fos = context.openFileOutput(apiPath.substring(1), context.MODE_PRIVATE);
                is = response.byteStream();
                // Copies in 4 KiB chunks; read returns -1 at end of stream, which ends the loop.
                byte[] buff = new byte[1024 * 4];
                while (true) {
                    int readed = is.read(buff);
                    if (readed == -1) {
                        break;
                    }
                    fos.write(buff, 0, readed);
                }
                fos.flush();
                result = new File(fileName);
            }
            catch(Exception e){
                e.printStackTrace();
            }
            finally {
                // The finally block releases the body and the file even when the copy throws. A
                // failure while closing reaches the outer catch, and the method returns null.
                if(response.byteStream() != null) {
                    response.byteStream().close();
                }

                if(is != null) {
                    is.close();
                }

                if(fos != null){
                    fos.close();
                }
            }
        }catch(Exception e){
            e.printStackTrace();
            return null;
        }
        return result;
    }

    /**
     * Gson's get returns null for an absent member, so a missing name throws NullPointerException
     * here.
     */
    public static String getJsonValue(String memberName, JsonObject json){
        return (json.get(memberName)).getAsString();
    }

    /**
     * Decodes hex pairs into chars with values 0 to 255 and stops at the first "00" pair:
     * "48690041" gives "Hi". With an odd length, the final substring throws.
     */
    public static String hexToAscii(String hexStr) {
        StringBuilder output = new StringBuilder("");

        for (int i = 0; i < hexStr.length(); i += 2) {
            String str = hexStr.substring(i, i + 2);

            if(str.equalsIgnoreCase("00")) break;

            output.append((char) Integer.parseInt(str, 16));
        }

        return output.toString();
    }

    /**
     * The " N/A" placeholder, leading space included, passes through unchanged. Any other value
     * must parse as a number; it is formatted and cut to 15 characters.
     */
    public static String formatBalance(String balance){
        if(" N/A".equalsIgnoreCase(balance)) return balance;

        return truncateFormattedNumber(balance, 15);
    }

    /**
     * Formats the integer part with the default locale's grouping and appends a positive fraction.
     * Keeps at most maxLength characters from the left. In a US locale, "1234567.891" gives
     * "1,234,567.891". A negative fraction fails the compareTo test, so "-1.5" gives "-1".
     */
    public static String truncateFormattedNumber(String value, int maxLength){
        BigDecimal bd = new BigDecimal(value);

        NumberFormat numberFormat = NumberFormat.getNumberInstance();

        BigDecimal left = new BigDecimal(bd.toBigInteger());
        BigDecimal right = bd.subtract(left);

        // substring(1) strips the leading 0 of a fraction such as "0.891", so the fraction keeps a
        // '.' separator whatever the locale's decimal mark.
        String result = numberFormat.format(left) + (right.compareTo(BigDecimal.ZERO) == 1 ? right.toPlainString().substring(1) : "");

        if(result.length() > maxLength){
            return result.substring(0, maxLength);
        }else{
            return result;
        }
    }

    public static boolean isBluetoothOn(Context context) {
        return isBluetoothOn(context, false, false);
    }

    public static boolean isBluetoothOn(final Context context, boolean showDialog) {
        return isBluetoothOn(context, showDialog, false);
    }

    /**
     * Treats Bluetooth as off when there is no adapter, no LE scanner (the platform returns null
     * while Bluetooth is off), or the state is off or turning off; turning on counts as on. With
     * showDialog a notice appears. With finishActivityAfterClose as well, dismissing the notice
     * finishes the context if it is an Activity.
     */
    public static boolean isBluetoothOn(final Context context, boolean showDialog, boolean finishActivityAfterClose) {
        BluetoothAdapter mBluetoothAdapter = ((BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
        BluetoothLeScanner mLEScanner = mBluetoothAdapter != null ? mBluetoothAdapter.getBluetoothLeScanner() : null;

        if (mBluetoothAdapter == null || mLEScanner == null ||
                mBluetoothAdapter.getState() == BluetoothAdapter.STATE_OFF ||
                mBluetoothAdapter.getState() == BluetoothAdapter.STATE_TURNING_OFF) {

            if (showDialog) {
                CustomDialog noticeDialog = showNoticeDialog(context, R.string.turn_on_your_bluetooth);

                if (finishActivityAfterClose) {
                    noticeDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            if (context instanceof Activity) ((Activity) context).finish();
                        }
                    });
                }
            }

            return false;
        } else {
            return true;
        }
    }

    public static boolean isGpsOn(Context context) {
        return isGpsOn(context, false, false);
    }

    public static boolean isGpsOn(final Context context, boolean showDialog) {
        return isGpsOn(context, showDialog, false);
    }

    /**
     * Checks only the GPS provider; enabled network-based location does not count. The dialog and
     * finish behavior match isBluetoothOn.
     */
    public static boolean isGpsOn(final Context context, boolean showDialog, boolean finishActivityAfterClose) {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (!manager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            if (showDialog) {
                //Location needs to be turn on.
                CustomDialog dialog = showNoticeDialog(context, R.string.gps_off_msg);
                if (finishActivityAfterClose) {
                    dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            if (context instanceof Activity) ((Activity) context).finish();
                        }
                    });
                }
            }
            return false;
        } else
            return true;
    }

    /**
     * Locale.US fixes '.' as the decimal mark and ',' for grouping on every device. Allows at most
     * four fraction digits with the default HALF_EVEN rounding, so 1.23456 formats as "1.2346".
     */
    public static DecimalFormat createDecimalFormat(){
        DecimalFormat decimalFormat = (DecimalFormat) DecimalFormat.getInstance(Locale.US);
        decimalFormat.setMaximumFractionDigits(4);

        return decimalFormat;
    }

    /**
     * Same as above, but the caller chooses the fraction-digit limit.
     */
    public static DecimalFormat createDecimalFormat(int maximumFractionDigits){
        DecimalFormat decimalFormat = (DecimalFormat) DecimalFormat.getInstance(Locale.US);
        decimalFormat.setMaximumFractionDigits(maximumFractionDigits);

        return decimalFormat;
    }
}
