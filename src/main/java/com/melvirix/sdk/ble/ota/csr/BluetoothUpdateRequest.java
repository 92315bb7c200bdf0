/*
 * Runs an over-the-air firmware update for one Bluetooth device, reading the image from a
 * caller-supplied stream. The constructor builds an OtaUpdateMessage around an OtaUpdateListener
 * and loads the user key configuration; start then connects through the OtaUpdateManager singleton
 * after a two-second delay. Events on that listener drive the rest: one loads the CS key list on a
 * background task and then asks the manager to read the next CS block, another merges values into
 * the image and starts sending chunks. Progress and the final success or failure go to the
 * UpdateListener.
 */
package com.melvirix.sdk.ble.ota.csr;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;

import com.melvirix.sdk.ble.R;
import com.melvirix.sdk.ble.utils.BLog;
import com.calterex.uenergy.ota.model.CsKeyXmlParser;
import com.calterex.uenergy.ota.model.CskeyItem;
import com.calterex.uenergy.ota.model.OtaUpdateManager;
import com.calterex.uenergy.ota.model.UserKeyConfiguration;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParserException;

public class BluetoothUpdateRequest implements BleRequest{
    public final static String TAG = BluetoothUpdateRequest.class.getSimpleName();


    /**
     * Exclusive upper bound for a CS key build id, so only ids 1 to 99 are loaded.
     */
    private static final int MAX_CS_KEY_NUMBER = 100;
    /**
     * Exclusive lower bound for the build id, and the version used when parsing the bundled key
     * database.
     */
    private static final int DEFAULT_CS_VERSION = 0;

    /**
     * Handed to the manager by start; it also supplies the address, crystal trim and roots used in
     * the merge.
     */
    private OtaUpdateMessage mOtaUpdateMessage;
    /**
     * Read to its end and then closed by MergeCsKeysToImage, so a second merge would read from a
     * closed stream.
     */
    private InputStream mUpdateStream;
    /**
     * Read by setApplicationId to choose the application on the chip.
     */
    private UserKeyConfiguration mUserConfig;
    private Context mContext;
    private BluetoothDevice mBluetoothDevice;

    private UpdateListener mUpdateListener;


    /**
     * All setup happens here through sendFirmwareStart; connecting waits for start.
     */
    public BluetoothUpdateRequest(Context context, BluetoothDevice bluetoothDevice, InputStream inputStream, UpdateListener listener) {
        mContext = context;
        mBluetoothDevice = bluetoothDevice;
        mUpdateStream = inputStream;
        mUpdateListener = listener;

        sendFirmwareStart();
    }

    /**
     * Returns without setting anything up when the device or stream is null, leaving
     * mOtaUpdateMessage and mUserConfig null. Otherwise it registers the listener, initializes the
     * manager and loads the user key configuration, preferring the file at USER_KEYS_CONFIGURATION
     * over the bundled raw resource.
     */
    private void sendFirmwareStart() {
        if (null == mBluetoothDevice) {
            return;
        }

        if (null == mUpdateStream) {
            return;
        }

        mOtaUpdateMessage = new OtaUpdateMessage(mContext, new OtaUpdateListener() {
            @Override
            public void setProgress(int percent, int size) {
                // Only the first argument reaches the UpdateListener; the second is dropped.
                mUpdateListener.progress(percent);
            }

            @Override
            public void updateComplete() {
                mUpdateListener.complete(true);
            }

            @Override
            public void updateFail() {
                mUpdateListener.complete(false);
            }

            // Any behaviour other than 1 or 4 leaves the chip's application setting untouched.
            @Override
            public void setApplicationId() {

                // Upgrade behaviours 1 and 4 both select application 1 on the chip
                if (mUserConfig.getUpgradeBehaviour() == 1) {
                    OtaUpdateManager.getInstance().setApplicationOnChip(1);

                } else if (mUserConfig.getUpgradeBehaviour() == 4) {
                    OtaUpdateManager.getInstance().setApplicationOnChip(1);
                }
            }

            @Override
            public void startDownloading(String mBtAddress, int mCrystalTrim) {
                // A crystal trim of -1 is treated as absent, like a null address; either one stops
                // here with only a log line, and the UpdateListener is not called.
                if ( mBtAddress != null && mCrystalTrim != -1 ){

                    //Merge CS Key to hex data
                    new MergeCsKeysToImage().execute();

                } else {
                    BLog.i(TAG, "The remote device\\'s address or crystal trim value is null,please try to connect to it again.");
                }
            }

            @Override
            public void setMergedCskeyValue(int mCsKeyId, byte[] mCsKeyData) {
                // Copies the data into a fresh CskeyItem for the first key in the manager's list
                // whose id matches, and adds that item to the merged list. With no list or no
                // match, nothing is added.
                ArrayList<CskeyItem> list = OtaUpdateManager.getInstance().getCskeyList();
                if (list == null) {
                    return;
                }

                try {
                    for (CskeyItem item : list) {
                        if (item.id != mCsKeyId) {
                            continue;
                        }
                        CskeyItem newItem = new CskeyItem(item.name, item.id, item.offset, item.length);

                        // System.arraycopy throws if the data is null or longer than
                        // newItem.value; the catch below then logs, and the key is not added.
                        System.arraycopy(mCsKeyData, 0, newItem.value, 0, mCsKeyData.length);

                        OtaUpdateManager.getInstance().addMergedCskeyItem(newItem);
                        break;
                    }

                } catch (Exception e) {
                    BLog.i(TAG, "Reading CS Block throw exception!");
                }
            }


            @Override
            public void LoadXmlFileTaskExecute(int mCsKeyConfigId) {
                // Loads the key database off the main thread; the outcome is handled in its
                // onPostExecute.
                new LoadCskeysFromXmlFileTask().execute(mCsKeyConfigId);
            }
        });


        OtaUpdateManager.initialize(mContext.getApplicationContext());

        mUserConfig = new UserKeyConfiguration();

        File file = new File(OtaUpdateManager.USER_KEYS_CONFIGURATION);
        if (file.exists()) {
            mUserConfig.load(OtaUpdateManager.USER_KEYS_CONFIGURATION);
        } else {
            mUserConfig.load(mContext.getResources().openRawResource(R.raw.userkey));
        }

    }

    @Override
    public void start(){
        // The runnable runs on the main thread two seconds after start returns, and marks the
        // target as a non-mesh device before connecting.
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                OtaUpdateManager.getInstance().setIsMeshDevice(false);
                OtaUpdateManager.getInstance().connect(mBluetoothDevice,mOtaUpdateMessage );
            }
        }, 2000);

    }

    @Override
    public void setBluetooth(BluetoothGatt bGatt){
        // Only starts service discovery on the given GATT, which must not be null; the result
        // arrives through that GATT's callback.
        bGatt.discoverServices();
    }

    @Override
    public void cancel() {

    }

    /**
     * Closes a possibly null stream; an IOException is only logged, so the caller's flow goes on,
     * while other exceptions still propagate.
     */
    private void closeQuietly(Closeable cl) {
        if (cl != null) {
            try {
                cl.close();
            } catch (IOException ex) {
                BLog.e("CardSyncUtil", "Failed close : " + ex);
            }
        }
    }

    /**
     * Reads the whole firmware image, then hands it to the manager with the address, crystal trim,
     * and identity and encryption roots.
     */
    private class MergeCsKeysToImage extends AsyncTask<Void, Integer, Boolean> {

        @Override
        protected Boolean doInBackground(Void... params) {
            // Stays false on any exception, including a failed read, so onPostExecute reports
            // failure.
            boolean isMerged = false;

            try{

                InputStream is = mUpdateStream;
                byte[] data;

                try {

                    // available() and one read() may cover only part of the stream: read to its end.
                    ByteArrayOutputStream out = new ByteArrayOutputStream();
                    byte[] buffer = new byte[4096];
                    int read;
                    while ((read = is.read(buffer)) != -1) {
                        out.write(buffer, 0, read);
                    }
                    data = out.toByteArray();

                } catch (Exception e) {
                    BLog.d(TAG, "Failed load firmware data : " + e);
                    return false;
                } finally {

                    // The stream is closed whether or not the read succeeds, so mUpdateStream is
                    // spent after this task.
                    closeQuietly(is);
                }

                BLog.i(TAG, "mFilePath :data  : " + data);
                BLog.i(TAG, "mFilePath :mBtAddress  : " + mOtaUpdateMessage.getAddress());
                BLog.i(TAG, "mFilePath :mCrystalTrim  : " + mOtaUpdateMessage.getCrystalTrim());

                isMerged = OtaUpdateManager.getInstance().setImageData(data, mOtaUpdateMessage.getAddress(),
                        mOtaUpdateMessage.getCrystalTrim(), mOtaUpdateMessage.getIdentityRoot(), mOtaUpdateMessage
                                .getEncryptionRoot());

            }catch (Exception e){
                e.printStackTrace();
            }

            return isMerged;
        }

        @Override
        protected void onPostExecute(Boolean result) {

            // Runs on the main thread: success starts sending image chunks, and failure ends the
            // update with complete(false).
            if (result) {
                OtaUpdateManager.getInstance().sendNextImageChunk();

            } else {
                mUpdateListener.complete(false);
                BLog.i(TAG, mContext.getResources()
                        .getString(com.calterex.uenergy.ota.R.string.merging_image_cs_key_exception));
            }
        }
    }


    /**
     * Loads the CS key list for one build id from the XML key database and stores it in the
     * manager.
     */
    private class LoadCskeysFromXmlFileTask extends AsyncTask<Integer, Integer, Boolean> {
        private String mXmlFilepath;

        @Override
        protected Boolean doInBackground(Integer... params) {
            boolean result = false;
            InputStream is = null;

            BLog.i(TAG, "Cskey build id is:" + params[0]);
            // Example: id 5 passes, while 0 or 100 fail, and the task returns false without
            // touching the manager.
            if (params[0] > DEFAULT_CS_VERSION && params[0] < MAX_CS_KEY_NUMBER) {
                BLog.i(TAG, "CsKeyXmlParser.CSKEY_XML_FILE : "+ CsKeyXmlParser.CSKEY_XML_FILE);
                File file = new File(CsKeyXmlParser.CSKEY_XML_FILE);
                try {
                    ArrayList<CskeyItem> list;
                    CsKeyXmlParser mCsKeyParser = new CsKeyXmlParser();
                    mXmlFilepath = mContext.getResources()
                            .getString(R.string.default_cskey_db_xml);

                    // An external database file is parsed for the requested id and its path is
                    // logged; otherwise the bundled R.raw.cskey_db is parsed for
                    // DEFAULT_CS_VERSION rather than the requested id, and the default resource
                    // name is logged.
                    if (file.exists()) {
                        is = new FileInputStream(file);
                        list = (ArrayList<CskeyItem>) mCsKeyParser.parse(is, params[0]);
                        mXmlFilepath = file.getPath();
                    } else {
                        is = mContext.getResources().openRawResource(R.raw.cskey_db);
                        list = (ArrayList<CskeyItem>) mCsKeyParser.parse(is, DEFAULT_CS_VERSION);
                    }

                    is.close();
                    // A null or empty list counts as failure, so the manager keeps whatever list
                    // it had.
                    if (list != null && list.size() > 0) {
                        OtaUpdateManager.getInstance().setCskeyList(list);
                        result = true;
                    } else {
                        result = false;
                    }
                } catch (FileNotFoundException e) {
                    if (is != null) {
                        try {
                            is.close();
                        } catch (IOException ioException) {
                            ioException.printStackTrace();
                            return false;
                        }
                    }
                    e.printStackTrace();
                    result = false;
                } catch (XmlPullParserException e) {
                    if (is != null) {
                        try {
                            is.close();
                        } catch (IOException ioException) {
                            ioException.printStackTrace();
                        }
                    }
                    e.printStackTrace();
                    result = false;
                } catch (IOException e) {
                    if (is != null) {
                        try {
                            is.close();
                        } catch (IOException ioException) {
                            ioException.printStackTrace();
                        }
                    }
                    e.printStackTrace();
                    result = false;
                }
            }else{
                BLog.i(TAG, "Cskey build id is not right,"+params[0]);
            }
            return result;
        }

        @Override
        protected void onPostExecute(Boolean b) {
            // The state must be advanced before readNextCsBlock. On failure the update does not
            // continue, and the listener is told it failed.
            if (b) {
                BLog.i(TAG, mContext.getResources().getString(com.calterex.uenergy.ota.R.string.loading_cskey_db_xml)
                        + ":" + mXmlFilepath);
                OtaUpdateManager.getInstance().setNextReadCsBlockState();
                OtaUpdateManager.getInstance().readNextCsBlock();
            }else {
                mUpdateListener.complete(false);
                BLog.i(TAG, mContext.getResources().getString(com.calterex.uenergy.ota.R.string.cskey_db_xml_io_error));
            }
        }
    }



}
