package com.melvirix.stubs.card;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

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

    /** Everything the card keeps. Tests may read and change it. */
    public static class State {
        public byte[] seed = Hash.sha256("FuzeW stand-in card".getBytes(StandardCharsets.UTF_8));
        /** 32 hex characters once MAuth has created it, else null. */
        public String authKey;
        public String name = "FuzeW";
        public String hwVer = "0100", mcuVer = "01010105", bleVer = "010002", seAppletVer = "0102";
        /** The MCU version reported once an Mcu_update has received the whole image. */
        public String nextMcuVer = "01010106";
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
    }

    private final State state = new State();
    private final Handler main = new Handler(Looper.getMainLooper());
    private final BluetoothAdapter adapter;
    private final BluetoothDevice device;
    private final Set<String> failNext = new HashSet<>();
    private boolean cancelSignatures;
    private ScanResult advertisement;
    private BluetoothGatt gatt;
    private BluetoothGattCallback phone;
    private BluetoothGattCharacteristic notify;
    private ByteArrayOutputStream request;
    private int requestPackets;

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

    private void onNewGattConnection(BluetoothGatt newGatt) {
        gatt = newGatt;
        ShadowBluetoothGatt shadow = shadowOf(gatt);
        BluetoothGattService service = new BluetoothGattService(SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        BluetoothGattCharacteristic write = new BluetoothGattCharacteristic(WRITE,
                BluetoothGattCharacteristic.PROPERTY_WRITE, BluetoothGattCharacteristic.PERMISSION_WRITE);
        notify = new BluetoothGattCharacteristic(NOTIFY,
                BluetoothGattCharacteristic.PROPERTY_NOTIFY, BluetoothGattCharacteristic.PERMISSION_READ);
        notify.addDescriptor(new BluetoothGattDescriptor(CCCD,
                BluetoothGattDescriptor.PERMISSION_READ | BluetoothGattDescriptor.PERMISSION_WRITE));
        service.addCharacteristic(write);
        service.addCharacteristic(notify);
        shadow.addDiscoverableService(service);
        shadow.allowCharacteristicNotification(notify);
        phone = shadow.getGattCallback();
        request = null;
        // The shadow answers the phone's GATT calls at once, from inside them. The card passes each
        // answer on later, on the main looper, as a device would, and reads what was written to ff05.
        shadow.setGattCallback(new BluetoothGattCallback() {
            @Override
            public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
                main.post(() -> phone.onConnectionStateChange(g, status, newState));
            }

            @Override
            public void onServicesDiscovered(BluetoothGatt g, int status) {
                main.post(() -> phone.onServicesDiscovered(g, status));
            }

            @Override
            public void onServiceChanged(BluetoothGatt g) {
                main.post(() -> phone.onServiceChanged(g));
            }

            @Override
            public void onCharacteristicRead(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
                main.post(() -> phone.onCharacteristicRead(g, c, status));
            }

            @Override
            public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
                byte[] packet = c.getValue().clone();
                main.post(() -> phone.onCharacteristicWrite(g, c, status));
                if (WRITE.equals(c.getUuid())) onPacket(packet);
            }

            @Override
            public void onReliableWriteCompleted(BluetoothGatt g, int status) {
                main.post(() -> phone.onReliableWriteCompleted(g, status));
            }

            @Override
            public void onDescriptorRead(BluetoothGatt g, BluetoothGattDescriptor d, int status) {
                main.post(() -> phone.onDescriptorRead(g, d, status));
            }

            @Override
            public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor d, int status) {
                main.post(() -> phone.onDescriptorWrite(g, d, status));
            }

            @Override
            public void onMtuChanged(BluetoothGatt g, int mtu, int status) {
                main.post(() -> phone.onMtuChanged(g, mtu, status));
            }

            @Override
            public void onConnectionUpdated(BluetoothGatt g, int interval, int latency, int timeout, int status) {
                main.post(() -> phone.onConnectionUpdated(g, interval, latency, timeout, status));
            }

            @Override
            public void onPhyUpdate(BluetoothGatt g, int txPhy, int rxPhy, int status) {
                main.post(() -> phone.onPhyUpdate(g, txPhy, rxPhy, status));
            }

            @Override
            public void onPhyRead(BluetoothGatt g, int txPhy, int rxPhy, int status) {
                main.post(() -> phone.onPhyRead(g, txPhy, rxPhy, status));
            }

            @Override
            public void onReadRemoteRssi(BluetoothGatt g, int rssi, int status) {
                main.post(() -> phone.onReadRemoteRssi(g, rssi, status));
            }
        });
        // The card accepts the connection.
        main.post(gatt::connect);
    }

    /** Collects the packets of one request: the first one tells how many make the message. */
    private void onPacket(byte[] packet) {
        if (request == null) {
            request = new ByteArrayOutputStream();
            requestPackets = WCoreInterface.fuzeCommanderMeasureMaxPacketCount(packet, packet.length);
        }
        request.write(packet, 0, packet.length);
        if (--requestPackets == 0) {
            byte[] message = request.toByteArray();
            request = null;
            onRequest(message[2], Arrays.copyOfRange(message, 5, message.length - 1));
        }
    }

    private void answer(byte tag, String json) {
        for (RawPacket packet : WCoreInterface.frame(tag, json.getBytes(StandardCharsets.UTF_8))) {
            main.post(() -> {
                notify.setValue(packet.getPacket());
                phone.onCharacteristicChanged(gatt, notify);
            });
        }
    }

    // ---- the wallet ----

    private void onRequest(byte tag, byte[] payload) {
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
            answer(tag, "{\"res_code\":\"6A80\"}");
            return;
        }
        JsonObject in = tag == WalletTag.MCU_OTA_UPDATE ? new JsonObject()
                : new JsonParser().parse(new String(payload, StandardCharsets.UTF_8)).getAsJsonObject();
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
        answer(tag, out.toString());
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
