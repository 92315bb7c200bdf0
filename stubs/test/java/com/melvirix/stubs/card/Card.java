package com.melvirix.stubs.card;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.calterex.btsmart.BtSmartService.BtSmartUuid;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.melvirix.sdk.common.Util;
import com.melvirix.sdk.core.WCoreInterface;
import com.melvirix.sdk.core.data.RawPacket;
import com.melvirix.sdk.wallet.api.WalletTag;

import org.robolectric.shadows.ShadowBluetoothGatt;
import org.robolectric.shadows.ShadowBluetoothLeScanner;
import org.robolectric.util.ReflectionHelpers;
import org.spongycastle.asn1.ASN1Encodable;
import org.spongycastle.asn1.ASN1Integer;
import org.spongycastle.asn1.DERSequence;
import org.spongycastle.asn1.sec.SECNamedCurves;
import org.spongycastle.asn1.x9.X9ECParameters;
import org.web3j.crypto.ECDSASignature;
import org.web3j.crypto.ECKeyPair;
import org.web3j.crypto.Hash;
import org.web3j.utils.Numeric;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.UUID;
import java.util.zip.CRC32;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import static org.robolectric.Shadows.shadowOf;

/**
 * Stands in for the FuzeW card, the Bluetooth LE hardware wallet the app talks to, behind
 * Robolectric's Bluetooth shadows. It offers the card's GATT service 0000ff01 (write 0000ff05,
 * notify 0000ff06 with its 2902 descriptor), acknowledges every write on the main looper, reads the
 * requests framed as WCoreInterface frames them and answers each command from its own state with
 * notifications on the main looper: seed, auth key, name, versions, battery, currencies, accounts.
 * Keys are BIP32 from the seed (a currency's node is m/44'/coin'/0'/0, an account's key its child
 * cc_id_index); signatures are secp256k1 ECDSA in DER with low S, by spongycastle and web3j.
 * An MCU image comes in Mcu_update groups (any bytes); once all of it came the card reports nextMcuVer.
 *
 * <p>The card's BLE chip (CSR uEnergy) answers each GATT connection of the phone on its own, as the OTA update of
 * the chip opens a second one. While its application runs it offers ff01 and the CSR OTA application service,
 * from which the OTA stand-in (com.calterex OtaUpdateManager) reads its CS block (build id 11, its address, crystal
 * trim, identity and encryption roots at the offsets of res/raw/cskey_db.xml) and writes 0 to the current
 * application: the chip then restarts in its boot loader, dropping every connection, and takes connections again
 * after a second, offering only the CSR OTA boot loader service. There it takes an image as OtaUpdateManager sends
 * it (transfer control 2, chunks, transfer control 4) and checks it: "CSRIMAGE", its CRC32 and this chip's own CS
 * keys merged in; it notifies transfer control 4 and restarts in the new application, whose version (image bytes
 * 8-10) it reports from then on as ble_ver, or notifies 5 and stays in the boot loader.
 *
 * <pre>
 *   Card card = Card.attach(application);   // the card's device answers connectGatt
 *   card.setAdvertising(true);              // LE scans now find it
 *   card.failNext("AddCurrency");           // that command's next answer is {"res_code":"6A80"}
 *   card.cancelSignatures(true);            // signatures come back as "" (cancelled on the card)
 *   card.state().authKey = "00..";          // a card paired with another phone
 * </pre>
 */
public class Card {

    public static final String ADDRESS = "C0:FE:00:00:F0:01";
    static final UUID SERVICE = UUID.fromString("0000ff01-0000-1000-8000-00805f9b34fb");
    static final UUID WRITE = UUID.fromString("0000ff05-0000-1000-8000-00805f9b34fb");
    static final UUID NOTIFY = UUID.fromString("0000ff06-0000-1000-8000-00805f9b34fb");
    static final UUID CCCD = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
    private static final X9ECParameters CURVE = SECNamedCurves.getByName("secp256k1");
    private static final int GATT_CONN_TERMINATE_PEER_USER = 0x13;
    /** The CS block's length, and where an image's CS key area starts (OtaUpdateManager's image layout). */
    private static final int CS_BLOCK_LENGTH = 42;
    private static final int IMAGE_CS_KEYS = 16;

    /** Everything the card keeps. Tests may read and change it. */
    public static class State {
        public byte[] seed = Hash.sha256("FuzeW stand-in card".getBytes(StandardCharsets.UTF_8));
        /** 32 hex characters once MAuth has created it, else null. */
        public String authKey;
        public String name = "FuzeW";
        public String hwVer = "0100", mcuVer = "01010105", bleVer = "010002", seAppletVer = "0102";
        /** The MCU version reported once an Mcu_update has received the whole image (1.2.15, as the server offers). */
        public String nextMcuVer = "01020105";
        public String cplc = "9F7F2A4790530F", modelName = "FuzeW";
        /** The serial number printed on the card: its Bluetooth address (EnterSerialActivity). */
        public String serialNum;
        public int battery = 80;
        /** cc_id → BIP44 coin index (hardened) of the currencies added. */
        public final Map<Integer, Integer> currencies = new TreeMap<>();
        /** account_index → {cc_id, cc_id_index}. */
        public final Map<Integer, int[]> accounts = new TreeMap<>();
        /** The names of the commands received, in order. */
        public final List<String> commands = new ArrayList<>();
        /** The JSON body of the last command of each name, e.g. PutAllAccounts' balances. */
        public final Map<String, JsonObject> lastBodies = new TreeMap<>();
    }

    private final State state = new State();
    private final Handler main = new Handler(Looper.getMainLooper());
    private final BluetoothAdapter adapter;
    private final BluetoothDevice device;
    private final Set<String> failNext = new HashSet<>();
    private boolean cancelSignatures;
    private ScanResult advertisement;
    /** The phone's GATT connections, each answered on its own. */
    private final List<Link> links = new ArrayList<>();
    /** Which of its programs the chip runs, and whether it is restarting (taking no connection). */
    private boolean bootLoader;
    private boolean restarting;
    /** The image the boot loader is taking, while transfer control is "in progress". */
    private ByteArrayOutputStream image;

    private Card(Context context, String address) {
        adapter = ((BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
        device = adapter.getRemoteDevice(address);
        state.serialNum = address;
        shadowOf(device).setName(state.name);
        shadowOf(device).setGattConnectionInterceptor(this::onNewGattConnection);
    }

    /** The card at ADDRESS answers the phone's connections from now on. */
    public static Card attach(Context context) {
        return new Card(context, ADDRESS);
    }

    public static Card attach(Context context, String address) {
        return new Card(context, address);
    }

    public State state() {
        return state;
    }

    public BluetoothDevice device() {
        return device;
    }

    /** The next answer to this command (e.g. "AddCurrency") is the failure {"res_code":"6A80"}. */
    public void failNext(String command) {
        failNext.add(command);
    }

    /** While on, GetSignature and GetSignatureWithInform answer as a user who cancels on the card. */
    public void cancelSignatures(boolean cancel) {
        cancelSignatures = cancel;
    }

    /**
     * On: the phone's LE scanner reports the card, to scans running now and to later ones, as a
     * device named after the card advertising service 0x180A. Off: later scans no longer find it.
     */
    public void setAdvertising(boolean on) {
        ShadowBluetoothLeScanner shadow = shadowOf(adapter.getBluetoothLeScanner());
        if (advertisement != null) ((Set<?>) ReflectionHelpers.getField(shadow, "scanResults")).remove(advertisement);
        advertisement = null;
        if (!on) return;
        // flags, the 16-bit service 0x180A (BtsBleManager.UUID_FILTER_CARD), the name
        byte[] name = state.name.getBytes(StandardCharsets.UTF_8);
        byte[] record = ByteBuffer.allocate(7 + 2 + name.length).put(new byte[]{2, 0x01, 0x06, 3, 0x03, 0x0A, 0x18})
                .put((byte) (name.length + 1)).put((byte) 0x09).put(name).array();
        advertisement = new ScanResult(device, ScanRecord.parseFromBytes(record), -50, SystemClock.elapsedRealtimeNanos());
        shadow.addScanResult(advertisement);
        for (ShadowBluetoothLeScanner.ScanParams scan : shadow.getActiveScans()) {
            if (scan.scanCallback() != null && (scan.scanFilters() == null || scan.scanFilters().isEmpty()
                    || scan.scanFilters().stream().anyMatch(filter -> filter.matches(advertisement)))) {
                scan.scanCallback().onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, advertisement);
            }
        }
    }

    // ---- GATT side ----

    /** One GATT connection of the phone: its BluetoothGatt, the phone's callback and what the card offers it. */
    private class Link {
        final BluetoothGatt gatt;
        final ShadowBluetoothGatt shadow;
        final BluetoothGattCallback phone;
        /** Connected as the phone sees it. */
        boolean connected;
        /** Asked to connect while the chip restarts: taken once it runs again. */
        boolean waiting;
        final List<BluetoothGattService> services = new ArrayList<>();
        /** ff06 of this connection, null in the boot loader. */
        BluetoothGattCharacteristic notify;
        /** The OTA data transfer and transfer control characteristics of this connection. */
        BluetoothGattCharacteristic dataTransfer;
        BluetoothGattCharacteristic transferControl;
        ByteArrayOutputStream request;
        int requestPackets;

        Link(BluetoothGatt gatt) {
            this.gatt = gatt;
            this.shadow = shadowOf(gatt);
            this.phone = shadow.getGattCallback();
        }

        /** What the chip offers now: the card service and the OTA application service, or the boot loader's. */
        void offerServices() {
            for (BluetoothGattService service : services) shadow.removeDiscoverableService(service);
            services.clear();
            notify = null;
            if (!bootLoader) {
                BluetoothGattService service = new BluetoothGattService(SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
                service.addCharacteristic(new BluetoothGattCharacteristic(WRITE,
                        BluetoothGattCharacteristic.PROPERTY_WRITE, BluetoothGattCharacteristic.PERMISSION_WRITE));
                notify = notifying(NOTIFY, BluetoothGattCharacteristic.PROPERTY_NOTIFY);
                service.addCharacteristic(notify);
                services.add(service);
            }
            BluetoothGattService ota = new BluetoothGattService((bootLoader ? BtSmartUuid.OTAU_BOOTLOADER_SERVICE
                    : BtSmartUuid.OTAU_APPLICATION_SERVICE).getUuid(), BluetoothGattService.SERVICE_TYPE_PRIMARY);
            ota.addCharacteristic(readable(BtSmartUuid.OTAU_VERSION, text(bootLoader ? "4" : "6"), 0));
            ota.addCharacteristic(readable(BtSmartUuid.OTAU_CURRENT_APP, new byte[]{(byte) (bootLoader ? 0 : 1)},
                    BluetoothGattCharacteristic.PROPERTY_WRITE));
            dataTransfer = notifying(BtSmartUuid.OTAU_DATA_TRANSFER.getUuid(), BluetoothGattCharacteristic.PROPERTY_NOTIFY
                    | BluetoothGattCharacteristic.PROPERTY_READ | (bootLoader ? BluetoothGattCharacteristic.PROPERTY_WRITE : 0));
            dataTransfer.setValue(new byte[0]);
            ota.addCharacteristic(dataTransfer);
            transferControl = null;
            if (bootLoader) {
                transferControl = notifying(BtSmartUuid.OTAU_TRANSFER_CONTROL.getUuid(), BluetoothGattCharacteristic.PROPERTY_NOTIFY
                        | BluetoothGattCharacteristic.PROPERTY_READ | BluetoothGattCharacteristic.PROPERTY_WRITE);
                transferControl.setValue(new byte[]{(byte) (image == null ? 1 : 2), 0});
                ota.addCharacteristic(transferControl);
                ota.addCharacteristic(readable(BtSmartUuid.OTAU_BOOTLOADER_SOFTWARE_VERSION, text("1.2"), 0));
            } else {
                ota.addCharacteristic(new BluetoothGattCharacteristic(BtSmartUuid.OTAU_APPLICATION_READCSBLOCK.getUuid(),
                        BluetoothGattCharacteristic.PROPERTY_WRITE, BluetoothGattCharacteristic.PERMISSION_WRITE));
            }
            services.add(ota);
            for (BluetoothGattService service : services) shadow.addDiscoverableService(service);
        }

        BluetoothGattCharacteristic notifying(UUID uuid, int properties) {
            BluetoothGattCharacteristic characteristic = new BluetoothGattCharacteristic(uuid, properties,
                    BluetoothGattCharacteristic.PERMISSION_READ | BluetoothGattCharacteristic.PERMISSION_WRITE);
            characteristic.addDescriptor(new BluetoothGattDescriptor(CCCD,
                    BluetoothGattDescriptor.PERMISSION_READ | BluetoothGattDescriptor.PERMISSION_WRITE));
            shadow.allowCharacteristicNotification(characteristic);
            return characteristic;
        }

        BluetoothGattCharacteristic readable(BtSmartUuid uuid, byte[] value, int moreProperties) {
            BluetoothGattCharacteristic characteristic = new BluetoothGattCharacteristic(uuid.getUuid(),
                    BluetoothGattCharacteristic.PROPERTY_READ | moreProperties,
                    BluetoothGattCharacteristic.PERMISSION_READ | BluetoothGattCharacteristic.PERMISSION_WRITE);
            characteristic.setValue(value);
            return characteristic;
        }

        /** The chip takes the connection: the phone hears it connected. */
        void accept() {
            waiting = false;
            connected = true;
            offerServices();
            main.post(() -> phone.onConnectionStateChange(gatt, BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_CONNECTED));
        }

        /** The chip drops the connection (it restarts). */
        void drop() {
            connected = false;
            ReflectionHelpers.setField(shadow, "isConnected", false);
            main.post(() -> phone.onConnectionStateChange(gatt, GATT_CONN_TERMINATE_PEER_USER, BluetoothProfile.STATE_DISCONNECTED));
        }

        /** A value the chip notifies on this connection. */
        void notifyValue(BluetoothGattCharacteristic characteristic, byte[] value) {
            main.post(() -> {
                if (!connected) return;
                characteristic.setValue(value);
                phone.onCharacteristicChanged(gatt, characteristic);
            });
        }
    }

    private void onNewGattConnection(BluetoothGatt newGatt) {
        Link link = new Link(newGatt);
        links.add(link);
        // The shadow answers the phone's GATT calls at once, from inside them. The card passes each
        // answer on later, on the main looper, as a device would, and reads what was written.
        link.shadow.setGattCallback(new BluetoothGattCallback() {
            @Override
            public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
                if (newState == BluetoothProfile.STATE_CONNECTED) {
                    // A connection asked for while the chip restarts is taken once it runs again.
                    if (restarting) link.waiting = true;
                    else link.accept();
                    return;
                }
                link.connected = false;
                link.waiting = false;
                main.post(() -> link.phone.onConnectionStateChange(g, status, newState));
            }

            @Override
            public void onServicesDiscovered(BluetoothGatt g, int status) {
                main.post(() -> link.phone.onServicesDiscovered(g, status));
            }

            @Override
            public void onServiceChanged(BluetoothGatt g) {
                main.post(() -> link.phone.onServiceChanged(g));
            }

            @Override
            public void onCharacteristicRead(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
                main.post(() -> link.phone.onCharacteristicRead(g, c, status));
            }

            @Override
            public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
                byte[] value = c.getValue().clone();
                main.post(() -> link.phone.onCharacteristicWrite(g, c, status));
                if (WRITE.equals(c.getUuid())) onPacket(link, value);
                else onOtaWrite(link, c.getUuid(), value);
            }

            @Override
            public void onReliableWriteCompleted(BluetoothGatt g, int status) {
                main.post(() -> link.phone.onReliableWriteCompleted(g, status));
            }

            @Override
            public void onDescriptorRead(BluetoothGatt g, BluetoothGattDescriptor d, int status) {
                main.post(() -> link.phone.onDescriptorRead(g, d, status));
            }

            @Override
            public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor d, int status) {
                main.post(() -> link.phone.onDescriptorWrite(g, d, status));
            }

            @Override
            public void onMtuChanged(BluetoothGatt g, int mtu, int status) {
                main.post(() -> link.phone.onMtuChanged(g, mtu, status));
            }

            @Override
            public void onConnectionUpdated(BluetoothGatt g, int interval, int latency, int timeout, int status) {
                main.post(() -> link.phone.onConnectionUpdated(g, interval, latency, timeout, status));
            }

            @Override
            public void onPhyUpdate(BluetoothGatt g, int txPhy, int rxPhy, int status) {
                main.post(() -> link.phone.onPhyUpdate(g, txPhy, rxPhy, status));
            }

            @Override
            public void onPhyRead(BluetoothGatt g, int txPhy, int rxPhy, int status) {
                main.post(() -> link.phone.onPhyRead(g, txPhy, rxPhy, status));
            }

            @Override
            public void onReadRemoteRssi(BluetoothGatt g, int rssi, int status) {
                main.post(() -> link.phone.onReadRemoteRssi(g, rssi, status));
            }
        });
        // The card accepts the connection.
        main.post(newGatt::connect);
    }

    /** Collects the packets of one request: the first one tells how many make the message. */
    private void onPacket(Link link, byte[] packet) {
        if (link.request == null) {
            link.request = new ByteArrayOutputStream();
            link.requestPackets = WCoreInterface.fuzeCommanderMeasureMaxPacketCount(packet, packet.length);
        }
        link.request.write(packet, 0, packet.length);
        if (--link.requestPackets == 0) {
            byte[] message = link.request.toByteArray();
            link.request = null;
            onRequest(link, message[2], Arrays.copyOfRange(message, 5, message.length - 1));
        }
    }

    private void answer(Link link, byte tag, String json) {
        if (link.notify == null) return;
        for (RawPacket packet : WCoreInterface.frame(tag, json.getBytes(StandardCharsets.UTF_8))) {
            link.notifyValue(link.notify, packet.getPacket());
        }
    }

    // ---- the chip's OTA update ----

    /** Restarts the chip in its boot loader or its application: every connection drops, and after a second it takes them again. */
    private void restart(boolean inBootLoader) {
        restarting = true;
        for (Link link : links) {
            if (link.connected) link.drop();
        }
        main.postDelayed(() -> {
            restarting = false;
            bootLoader = inBootLoader;
            for (Link link : links) {
                if (link.waiting && !link.shadow.isClosed()) link.accept();
            }
        }, 1000);
    }

    private void onOtaWrite(Link link, UUID characteristic, byte[] value) {
        if (BtSmartUuid.OTAU_APPLICATION_READCSBLOCK.getUuid().equals(characteristic) && value.length >= 3) {
            int offset = (value[0] & 0xFF) | (value[1] & 0xFF) << 8, length = value[2] & 0xFF;
            byte[] block = csBlock();
            link.notifyValue(link.dataTransfer, Arrays.copyOfRange(block, Math.min(offset, block.length), Math.min(offset + length, block.length)));
        } else if (BtSmartUuid.OTAU_CURRENT_APP.getUuid().equals(characteristic)) {
            // 0 from the application: restart in the boot loader. In the boot loader: the application to run next (only one).
            if (!bootLoader && value.length > 0 && value[0] == 0) restart(true);
        } else if (BtSmartUuid.OTAU_DATA_TRANSFER.getUuid().equals(characteristic)) {
            if (bootLoader && image != null) image.write(value, 0, value.length);
        } else if (BtSmartUuid.OTAU_TRANSFER_CONTROL.getUuid().equals(characteristic) && bootLoader && value.length > 0) {
            if (value[0] == 2) {
                image = new ByteArrayOutputStream();
                link.transferControl.setValue(new byte[]{2, 0});
            } else if (value[0] == 4 && image != null) {
                byte[] taken = image.toByteArray();
                image = null;
                String version = imageVersion(taken);
                link.notifyValue(link.transferControl, new byte[]{(byte) (version != null ? 4 : 5), 0});
                if (version != null) {
                    main.post(() -> {
                        state.bleVer = version;
                        restart(false);
                    });
                }
            }
        }
    }

    /** This chip's CS block: build id 11, address, crystal trim 0x20, identity and encryption roots (cskey_db.xml offsets). */
    private byte[] csBlock() {
        byte[] address = Numeric.hexStringToByteArray(device.getAddress().replace(":", ""));
        byte[] block = new byte[CS_BLOCK_LENGTH];
        block[0] = 11;
        for (int i = 0; i < 6; i++) block[2 + i] = address[5 - i];
        block[8] = 0x20;
        byte[] roots = Hash.sha256(("roots of " + device.getAddress()).getBytes(StandardCharsets.US_ASCII));
        System.arraycopy(roots, 0, block, 10, 32);
        return block;
    }

    /** The application version of an image this chip can run ("0A0B0C" hex), or null: magic, CRC32 and this chip's CS keys are checked. */
    private String imageVersion(byte[] taken) {
        if (taken.length < IMAGE_CS_KEYS + CS_BLOCK_LENGTH
                || !Arrays.equals(Arrays.copyOf(taken, 8), "CSRIMAGE".getBytes(StandardCharsets.US_ASCII))) return null;
        CRC32 crc = new CRC32();
        crc.update(taken, IMAGE_CS_KEYS, taken.length - IMAGE_CS_KEYS);
        if ((int) crc.getValue() != ByteBuffer.wrap(taken, 12, 4).order(ByteOrder.LITTLE_ENDIAN).getInt()) return null;
        // The keys start after the build id (bytes 0-1 of the CS block).
        if (!Arrays.equals(Arrays.copyOfRange(taken, IMAGE_CS_KEYS + 2, IMAGE_CS_KEYS + CS_BLOCK_LENGTH),
                Arrays.copyOfRange(csBlock(), 2, CS_BLOCK_LENGTH))) return null;
        return Util.encodeHexString(Arrays.copyOfRange(taken, 8, 11));
    }

    private static byte[] text(String value) {
        return value.getBytes(StandardCharsets.US_ASCII);
    }

    // ---- the wallet ----

    private void onRequest(Link link, byte tag, byte[] payload) {
        String command = WalletTag.getApiString(tag);
        state.commands.add(command);
        if (tag == WalletTag.FACTORY_RESET_REQUEST) {
            // Sent with no answer expected.
            state.authKey = null;
            state.name = new State().name;
            state.currencies.clear();
            state.accounts.clear();
            state.seed = Hash.sha256(state.seed); // a new seed, the same one on every run
            shadowOf(device).setName(state.name);
            return;
        }
        if (failNext.remove(command)) {
            answer(link, tag, "{\"res_code\":\"6A80\"}");
            return;
        }
        JsonObject in = tag == WalletTag.MCU_OTA_UPDATE ? new JsonObject()
                : new JsonParser().parse(new String(payload, StandardCharsets.UTF_8)).getAsJsonObject();
        state.lastBodies.put(command, in);
        JsonObject out = new JsonObject();
        switch (command) {
            case "GetVersion":
                out.addProperty("hw_ver", state.hwVer);
                out.addProperty("mcu_ver", state.mcuVer);
                out.addProperty("ble_ver", state.bleVer);
                out.addProperty("se_applet_ver", state.seAppletVer);
                out.addProperty("cplc", state.cplc);
                out.addProperty("model_name", Util.encodeHexString(state.modelName.getBytes(StandardCharsets.UTF_8)));
                out.addProperty("serial_num", state.serialNum);
                break;
            case "MAuth":
                String auth = in.get("auth").getAsString();
                out.addProperty("matched", state.authKey == null ? "created"
                        : state.authKey.equalsIgnoreCase(auth) ? "matched" : "not_matched");
                if (state.authKey == null) state.authKey = auth;
                break;
            case "GetBatteryStat":
                out.addProperty("residual_capacity", state.battery);
                break;
            case "ConfigStat":
                out.addProperty("configured", !state.currencies.isEmpty());
                break;
            case "PutDeviceName":
                state.name = in.get("name").getAsString();
                shadowOf(device).setName(state.name);
                break;
            case "AddCurrency": {
                int ccId = in.get("cc_id").getAsInt();
                int coin = (int) Long.parseLong(in.get("coin_type").getAsString().substring(2), 16);
                // The app sends the 4 bytes of the hardened coin index reversed (BTC 00000080);
                // either order is read.
                if ((coin & 0xFF) == 0x80 && (coin >>> 24) != 0x80) coin = Integer.reverseBytes(coin);
                state.currencies.put(ccId, coin);
                byte[][] node = currencyNode(ccId);
                out.addProperty("cc_id", ccId);
                out.addProperty("pubkey", Util.encodeHexString(publicKey(node[0])));
                out.addProperty("chain_code", Util.encodeHexString(node[1]));
                break;
            }
            case "AddAccount":
                state.accounts.put(in.get("account_index").getAsInt(),
                        new int[]{in.get("cc_id").getAsInt(), in.get("cc_id_index").getAsInt()});
                break;
            case "GetSignature":
            case "GetSignatureWithInform": {
                int[] account = state.accounts.get(in.get("account_index").getAsInt());
                if (account == null || !state.currencies.containsKey(account[0])) {
                    out.addProperty("res_code", "6A80");
                    break;
                }
                out.addProperty("signature", cancelSignatures ? ""
                        : Util.encodeHexString(sign(accountKey(account[0], account[1]), Numeric.hexStringToByteArray(in.get("tx_message").getAsString()))));
                break;
            }
            case "Mcu_update": {
                ByteBuffer group = ByteBuffer.wrap(payload);
                int offset = group.getInt(), total = group.getInt();
                if (offset + group.remaining() >= total) state.mcuVer = state.nextMcuVer;
                break;
            }
            default:
                // PutAllAccounts, PutCurrencyEnable, ShowTransactionInform: acknowledged.
                break;
        }
        answer(link, tag, out.toString());
    }

    /** The private key and chain code of m/44'/coin'/0'/0 for the currency cc_id. */
    byte[][] currencyNode(int ccId) {
        try {
            Mac mac = Mac.getInstance("HmacSHA512");
            mac.init(new SecretKeySpec("Bitcoin seed".getBytes(StandardCharsets.US_ASCII), "HmacSHA512"));
            byte[] master = mac.doFinal(state.seed);
            byte[][] node = {Arrays.copyOf(master, 32), Arrays.copyOfRange(master, 32, 64)};
            for (int index : new int[]{0x8000002C, state.currencies.get(ccId), 0x80000000, 0}) {
                node = childKey(node, index);
            }
            return node;
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The private key of the account cc_id_index of the currency cc_id. */
    byte[] accountKey(int ccId, int ccIdIndex) {
        try {
            return childKey(currencyNode(ccId), ccIdIndex)[0];
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    /** BIP32 CKDpriv: {key, chain code} → child {key, chain code}; index with the top bit set is hardened. */
    static byte[][] childKey(byte[][] parent, int index) throws GeneralSecurityException {
        Mac mac = Mac.getInstance("HmacSHA512");
        mac.init(new SecretKeySpec(parent[1], "HmacSHA512"));
        if (index < 0) {
            mac.update((byte) 0);
            mac.update(parent[0]);
        } else {
            mac.update(publicKey(parent[0]));
        }
        byte[] i = mac.doFinal(ByteBuffer.allocate(4).putInt(index).array());
        BigInteger key = new BigInteger(1, Arrays.copyOf(i, 32)).add(new BigInteger(1, parent[0])).mod(CURVE.getN());
        return new byte[][]{Numeric.toBytesPadded(key, 32), Arrays.copyOfRange(i, 32, 64)};
    }

    /** The 33-byte compressed secp256k1 public key. */
    static byte[] publicKey(byte[] privateKey) {
        return CURVE.getG().multiply(new BigInteger(1, privateKey)).getEncoded(true);
    }

    /** ECDSA over the digest as given (no hashing), DER-encoded, low S. */
    static byte[] sign(byte[] privateKey, byte[] digest) {
        ECDSASignature signature = ECKeyPair.create(privateKey).sign(digest);
        try {
            return new DERSequence(new ASN1Encodable[]{new ASN1Integer(signature.r), new ASN1Integer(signature.s)}).getEncoded();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }
}
