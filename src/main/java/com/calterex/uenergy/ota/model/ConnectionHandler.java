/*
 * Turns connection and bond messages from the Bluetooth layer into OTA update steps on the shared
 * OtaUpdateManager singleton. handleMessage forwards bond codes straight to the registered
 * listener. On a connect message it uses checkServices to classify the device's service UUIDs from
 * the message bundle as application, bootloader, refresh or unknown, then runs the matching
 * sequence of reads and registrations. On a disconnect it closes the manager's connection and may
 * reconnect while an OTA mode switch or a mesh transfer is in progress. checkServices runs before
 * the mode handlers and sets flags on the manager that those handlers then query.
 */
package com.calterex.uenergy.ota.model;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.ParcelUuid;
import android.util.Log;

import com.calterex.btsmart.BtSmartService;

import java.lang.ref.WeakReference;

/**
 * <code>ConnectionHandler</code> is a sub-class of <code>Handler</code>.
 * It handles the connection and bond state messages of the OTA device.
 */
class ConnectionHandler extends Handler {

    /**
     * Internal return codes of checkServices, compared only in handleMessage; UNKNOWN is the
     * fallback when no refresh was requested and no OTA service UUID matches.
     */
    private static final byte UNKNOWN_SERVICE_MODE = 0x00;
    private static final byte APPLICATION_SERVICE_MODE = 0x01;
    private static final byte BOOTLOADER_SERVICE_MODE = 0x02;
    private static final byte REFRESH_SERVICE_MODE = 0x03;

    private static final String TAG = "ConnectionHandler";
    /**
     * Second ConnectionHandler built by initConnectionHandler through the private Looper
     * constructor.
     */
    private ConnectionHandler mHandler;
    private boolean isFirst = false;

    private ConnectionHandler(Looper looper){
        super(looper);
    }

    protected ConnectionHandler(String name) {
        initConnectionHandler(Looper.myLooper());

    }

    private ConnectionHandler initConnectionHandler(Looper looper){
        mHandler = new ConnectionHandler(looper);
        return mHandler;
    }

    /**
     * Handle connection and bond state messages.
     *
     * @param msg the message has to be handled.
     */
    @Override
    public void handleMessage(Message msg) {
        // The manager and its listener are looked up again for every message, so a listener
        // registered or replaced between messages is picked up; otaListener is null when there is
        // no manager or no listener, and every callback below checks for that.
        final WeakReference<OtaUpdateManager> wrOtaUpdateManager = new WeakReference<>(OtaUpdateManager.getInstance());
        final IOtaMessageListener otaListener = (wrOtaUpdateManager.get() != null)
                ? wrOtaUpdateManager.get().getListener() : null;

        // Codes 16, 17 and 18 each return right after passing the same value to onBondStateUpdate,
        // so no connection logic runs for them; any other unlisted code falls to default and is
        // ignored.
        switch (msg.what) {
            // Bond state updates are passed on to the listener unchanged.
            case 16:
            	if (otaListener != null) {
                    otaListener.onBondStateUpdate(16);
                }
            	return;

            case 17:
            	if (otaListener != null) {
                    otaListener.onBondStateUpdate(17);
                }
            	return;

            case 18:
            	if (otaListener != null) {
                    otaListener.onBondStateUpdate(18);
                }
            	return;

            // Connected
            case 2:
                //Check the various child service UUID.
                byte serviceMode = checkServices(msg);

                // For REFRESH_SERVICE_MODE only a log is written here, because checkServices has
                // already called refreshAttribute; the unknown case marks the connection invalid
                // and reports -1 rather than a connect code.
                if (serviceMode == APPLICATION_SERVICE_MODE) {
                    Log.e(TAG,"in application mode");
                    handleApplicationService();

                } else if (serviceMode == BOOTLOADER_SERVICE_MODE) {
                	Log.e(TAG,"in bootloader mode");

                    handleBootloaderService();

                }else if(serviceMode == REFRESH_SERVICE_MODE){
                	Log.e(TAG,"Refresh Service mode");
                }
                else {
                    State.setState(State.ConnectionState.STATE_INVALID);
                    Log.e(TAG,"in unknown mode");

                    if (otaListener != null) {
                        otaListener.onConnectionStateUpdate(-1);
                    }
                }
                break;

            // Disconnected
            case 3:
                //Are we doing an OTA update?
            	if (wrOtaUpdateManager.get() != null) {
                	// disconnect runs before any reconnect decision; connect() follows when the
                	// OTA state shows a restart from application into bootloader mode, and
                	// connect(true) only after a completed transfer to a mesh device, while any
                	// other OTA state leads to no reconnect.
                	wrOtaUpdateManager.get().disconnect();
                	
                	if (State.getOtaState() == State.OtaState.STATE_OTA_SET_MODE) {
                        //we are transferring from application to bootloader mode (restart case)
            		    //create a new connection to the device
                		wrOtaUpdateManager.get().connect();
                	}
                	else if( State.getOtaState() == State.OtaState.STATE_OTA_SET_TRANSFER_COMPLETE && wrOtaUpdateManager.get().getIsMeshDevice())
                	{
                		//Create new connction in bootloader mode for Mesh OTA update if transfer complete.
                		wrOtaUpdateManager.get().connect(true);
                	}
                }

            	//inform listener that device has disconnected
            	if (otaListener != null) {
                    // The listener gets 3 on every disconnect message, even when a reconnect was
                    // just started above.
                    otaListener.onConnectionStateUpdate(3);
                }
            	break;

            default:
                break;
        }
    }

    /**
     *  Application service mode.
     */
    private void handleApplicationService(){
    	final WeakReference<OtaUpdateManager> wrOtaUpdateManager = new WeakReference<>(OtaUpdateManager.getInstance());
        final IOtaMessageListener otaListener = (wrOtaUpdateManager.get() != null)
                	? wrOtaUpdateManager.get().getListener() : null;
    	
    	//Set connection state to connected.
    	State.setState(State.ConnectionState.STATE_CONNECTED);
        //Set OTA state to Idle.
        State.setOtaState(State.OtaState.STATE_OTA_IDLE);
        
        // Connection and OTA state are already set to connected and idle at this point, even when
        // no manager instance exists.
        if(wrOtaUpdateManager.get()!=null)
        {
        	// The refresh-done flag comes from the bundle through checkServices; when set, it is
        	// cleared so the next connect takes the full path, only the version and authenticated
        	// characteristic are read again, OTA state moves to REFRESH_ATTRIBUTES, and the
        	// listener gets no connect callback.
        	if(wrOtaUpdateManager.get().getRefreshAttributesDone())
        	{
        		wrOtaUpdateManager.get().setRefreshAttributesDone(false);
        		wrOtaUpdateManager.get().getSoftwareVersion();
                wrOtaUpdateManager.get().readAuthenticatedCharacteristicInApp();
                State.setOtaState(State.OtaState.STATE_OTA_REFRESH_ATTRIBUTES);        	
        	}
        	else{
        		//If a listener has been registered let them know we connected successfully
        	    if (otaListener != null) {
                	Log.d(TAG, "handleApplicationService listener != null");
                    // Full connect path: report 2, read version and authentication, subscribe to
                    // service-changed indications and to data transfer on the application service,
                    // then fetch CS keys.
                    otaListener.onConnectionStateUpdate(2);
                }

                wrOtaUpdateManager.get().getSoftwareVersion();
                wrOtaUpdateManager.get().readAuthenticatedCharacteristicInApp();

                //We want to detect whether the service has been changed
             	wrOtaUpdateManager.get().registerServiceChangedIndication();
                wrOtaUpdateManager.get().registerDataTransferNotification(BtSmartService.BtSmartUuid.OTAU_APPLICATION_SERVICE.getUuid());

        	    //If the chip doesn't contain a cskeyBlock, follow the older way to
                //read the cskey. Otherwise read the entire cskeyBlock
                if (!wrOtaUpdateManager.get().getCsBlockSupported()) {
                	//read cs keys
                    wrOtaUpdateManager.get().readCSKeys(3, 1);
                    // The older path makes four single-key reads with fixed argument pairs in this
                    // order and only then calls enableOTAMode; the block path calls
                    // readNextCsBlock instead and does not call enableOTAMode here.
                    wrOtaUpdateManager.get().readCSKeys(4, 2);
                    wrOtaUpdateManager.get().readCSKeys(5, 17);
                    wrOtaUpdateManager.get().readCSKeys(6, 18);

                    //enable ota control point
                    wrOtaUpdateManager.get().enableOTAMode();
        	    }
        	    else {
                    wrOtaUpdateManager.get().readNextCsBlock();
                }
        	}
        }
    }

    /**
     *  Bootloader service mode.
     */
    private void handleBootloaderService(){
    	Log.d(TAG, "handleBootloaderService");
    	final WeakReference<OtaUpdateManager> wrOtaUpdateManager = new WeakReference<>(OtaUpdateManager.getInstance());
        final IOtaMessageListener otaListener = (wrOtaUpdateManager.get() != null)
                	? wrOtaUpdateManager.get().getListener() : null;
        
        if (otaListener != null) {
        	Log.d(TAG, "handleBootloaderService listener != null");
            // Unlike the application path, the listener is told 2 before the manager is checked
            // for null.
            otaListener.onConnectionStateUpdate(2);
        }
        
        if(wrOtaUpdateManager.get()!=null)
        {
        	// Three outcomes: without the bootloader version feature but with host validation,
        	// only the data transfer characteristic is read; without either, notifications are
        	// registered, the bootloader version is read, keys are read if supported and
        	// onOtauStarted fires; with the feature, authentication is read for unbonded devices
        	// before the transfer control status.
        	if(!wrOtaUpdateManager.get().getBootloaderSoftwareVersionSupported())
        	{
        		if(wrOtaUpdateManager.get().getHostValidation())
        		{
        			wrOtaUpdateManager.get().readDataTransferCharacteristic();
        		}
        		else{
        		    //Register for notification
        		    wrOtaUpdateManager.get().registerBootloaderTransferControlNotifiocation();
        		    
        		    wrOtaUpdateManager.get().readBootloadVersion();
        		    if(wrOtaUpdateManager.get().getReadCskeyFromBootloader())
        			{
        			// Each of the four key reads, with fixed argument pairs, is followed by a
        			// readDataTransferCharacteristic call before the next key is requested.
        			wrOtaUpdateManager.get().readCSKeysFromBootloaderService(21, 1);
                	wrOtaUpdateManager.get().readDataTransferCharacteristic();
                	
        			wrOtaUpdateManager.get().readCSKeysFromBootloaderService(22, 2);
                	wrOtaUpdateManager.get().readDataTransferCharacteristic();
                	
                	wrOtaUpdateManager.get().readCSKeysFromBootloaderService(23, 17);
                	wrOtaUpdateManager.get().readDataTransferCharacteristic();
                	
                	wrOtaUpdateManager.get().readCSKeysFromBootloaderService(24, 18);
                	wrOtaUpdateManager.get().readDataTransferCharacteristic();
        			}
        			
        			if (otaListener != null) {
                        // onOtauStarted fires whether or not the keys were requested above.
                        otaListener.onOtauStarted();
                    }
        		}
        	}
        	else
        	{
        		if(!wrOtaUpdateManager.get().isBonded())
        		{
        		    // Skipped when the manager reports the device as bonded; the transfer control
        		    // status is read in both cases.
        		    wrOtaUpdateManager.get().readAuthenticatedCharacteristic();
                }
        		
        		wrOtaUpdateManager.get().readTransferControlStatus();
        	}
        }
    }

    /*
     *  checkServices is used to check for the application and bootloader services
     *
     *  @param msg of which contain ParcelUuid of services and characteristic.
     *
     *  @return value is to identify for the current mode of Connection.
     */
    private byte checkServices(Message msg) {
    	// Needs a manager instance, since get() is used below with no null check.
    	final WeakReference<OtaUpdateManager> wrOtaUpdateManager = new WeakReference<>(OtaUpdateManager.getInstance());
    	
    	Bundle bundle = msg.getData();	
    	ParcelUuid[] uuids = (ParcelUuid[]) bundle.getParcelableArray("SERVUUID_ARRAY");	
    	
    	Log.d(TAG, "checkServices msg : "+msg);
    	// Bundle.getBoolean returns false for a missing key, so a message without these keys
    	// counts as neither a refresh nor a finished refresh.
    	boolean isRefresh = bundle.getBoolean("REFRESH_ATTRIBUTE");
		boolean isRefreshDone = bundle.getBoolean("REFRESH_ATTRIBUTE_DONE");
		
		Log.d(TAG, "checkServices isRefresh : "+isRefresh);
        Log.d(TAG, "checkServices isRefreshDone : "+isRefreshDone);

        // The four flags are reset on every connect so that values found on an earlier connection,
        // such as application-mode flags before a restart into bootloader mode, don't carry over;
        // only the matching branch below sets them true again.
        wrOtaUpdateManager.get().setCsBlockSupported(false);
        wrOtaUpdateManager.get().setReadCskeyFromBootloader(false);
        wrOtaUpdateManager.get().setReadBootloaderSoftwareVersion(false);
        wrOtaUpdateManager.get().setCsrOtaVersion(false);
        wrOtaUpdateManager.get().setRefreshAttributesDone(isRefreshDone);
        // A refresh request takes priority over the service UUIDs: refreshAttribute is called and
        // the UUID list is never examined.
        if(isRefresh) {
            //refresh attributes
            wrOtaUpdateManager.get().refreshAttribute();

            return REFRESH_SERVICE_MODE;
        }
        
		// The first UUID equal to either OTA service decides the mode, so order matters: for
		// [other, bootloader, application] the loop returns BOOTLOADER_SERVICE_MODE at the second
		// entry; compareTo returning 0 means the UUIDs are equal.
		for	(ParcelUuid uuid: uuids) {
			if(!isFirst)
				isFirst=true;
			Log.d(TAG, "checkServices ParcelUuid uuid  : "+uuid.getUuid());
			Log.d(TAG, "checkServices ParcelUuid uuid OTAU_APPLICATION_SERVICE : "+uuid.getUuid().compareTo(BtSmartService.BtSmartUuid.OTAU_APPLICATION_SERVICE.getUuid()));
	    	Log.d(TAG, "checkServices ParcelUuid uuid OTAU_BOOTLOADER_SERVICE  : "+uuid.getUuid().compareTo(BtSmartService.BtSmartUuid.OTAU_BOOTLOADER_SERVICE.getUuid()));

			if(uuid.getUuid().compareTo(BtSmartService.BtSmartUuid.OTAU_APPLICATION_SERVICE.getUuid()) == 0) {
				ParcelUuid [] characteristicUuids = (ParcelUuid[]) bundle.getParcelableArray("CHARAUUID_ARRAY");	
				// Both service branches read the same characteristic array; if it is null, the
				// mode is still returned with its flags left false.
				if(characteristicUuids!=null) {
					for (ParcelUuid u: characteristicUuids) {
						if(u.getUuid().compareTo(BtSmartService.BtSmartUuid.OTAU_APPLICATION_READCSBLOCK.getUuid()) == 0) {
							wrOtaUpdateManager.get().setCsBlockSupported(true);
			    		}
                        if(u.getUuid().compareTo(BtSmartService.BtSmartUuid.OTAU_CSR_OTA_VERSION.getUuid()) == 0) {
                            wrOtaUpdateManager.get().setCsrOtaVersion(true);
                        }
					}
				}

				return APPLICATION_SERVICE_MODE;
			} else if (uuid.getUuid().compareTo(BtSmartService.BtSmartUuid.OTAU_BOOTLOADER_SERVICE.getUuid()) == 0) {
				ParcelUuid [] characteristicUuids = (ParcelUuid[]) bundle.getParcelableArray("CHARAUUID_ARRAY");	
				if(characteristicUuids!=null) {
					for (ParcelUuid u: characteristicUuids) {
						// In bootloader mode, key reading is enabled by finding the
						// OTAU_APPLICATION_READCSKEY characteristic UUID, and the version feature
						// by OTAU_BOOTLOADER_SOFTWARE_VERSION.
						if(u.getUuid().compareTo(BtSmartService.BtSmartUuid.OTAU_APPLICATION_READCSKEY.getUuid()) == 0) {
			    			Log.d(TAG, "checkServices OTAU_APPLICATION_READCSKEY : ");
			    			wrOtaUpdateManager.get().setReadCskeyFromBootloader(true);
			    		}
						
						if(u.getUuid().compareTo(BtSmartService.BtSmartUuid.OTAU_BOOTLOADER_SOFTWARE_VERSION.getUuid()) == 0) {
			    			Log.d(TAG, "checkServices OTAU_BOOTLOADER_SOFTWARE_VERSION  : ");
			    			wrOtaUpdateManager.get().setReadBootloaderSoftwareVersion(true);
			    		}
					}
				}
				
				return BOOTLOADER_SERVICE_MODE;
			}
		}			
		// Reached for an empty UUID array or when no entry matches either OTA service.
		return UNKNOWN_SERVICE_MODE;
		
	}
}
