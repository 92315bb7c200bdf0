/*
 * Events an OTA update session reports; BluetoothUpdateRequest turns them into listener calls,
 * background tasks and chip settings.
 */
package com.melvirix.sdk.ble.ota.csr;

public interface OtaUpdateListener {
	void setProgress(int state, int progress);

	void updateComplete();

	void updateFail();

	void setApplicationId();

	void startDownloading(String btAddress, int crystalTrim);

    void setMergedCskeyValue(int csKeyId, byte[] csKeyData);

    void LoadXmlFileTaskExecute(int mCsKeyConfigId);
}
