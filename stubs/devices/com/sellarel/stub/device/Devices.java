package com.sellarel.stub.device;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.os.Environment;

import com.sellarel.mcloud.background.ble.BluetoothBLEHelper;
import com.sellarel.mcloud.background.test.Performance;
import com.sellarel.mcloud.background.util.BluetoothUtils;

import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowBluetoothGatt;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.InputStream;
import java.util.HashSet;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

import static org.robolectric.Shadows.shadowOf;

/**
 * Stand-in for the devices around the phone (host side: the start and the tests call install()).
 * One of each kind, each playing its device with the values it is given. A radio thread answers
 * the app's classic discovery and BLE scans with the devices switched on, serves the RFCOMM socket
 * the app connects, and tells the app when the ID-card reader has paired; a BLE device sets up its
 * services when the app connects to it; the audio devices use the headset jack (Jack).
 */
public final class Devices {
	public static BloodPressureMeter BLOOD_PRESSURE;
	public static Oximeter OXIMETER;
	public static IdCardReader ID_CARD;
	public static BodyFatScale SCALE;
	public static HolterRecorder HOLTER;
	public static UrineAnalyser URINE;
	public static BasalThermometer BASAL;
	public static EarThermometer EAR;
	public static GlucoseMeter GLUCOSE;
	public static FetalDoppler FETAL;
	static Device[] ALL;

	static {
		renew();
	}

	private static Application app;
	private static ScheduledExecutorService radio;
	private static BluetoothSocket socket;
	private static Device talker;
	private static final Set<BluetoothAdapter.LeScanCallback> scans = new HashSet<BluetoothAdapter.LeScanCallback>();

	/** Puts the devices, all switched off, on the shadows of this application: Bluetooth on, BLE, the jack, an SD card. */
	public static synchronized void install(Application application) {
		app = application;
		renew();
		shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
		shadowOf(adapter()).setEnabled(true);
		ShadowAudioRecord.setSourceProvider(record -> Jack.LINE);
		Jack.LINE.reset();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		socket = null;
		scans.clear();
		for (Device d : ALL) {
			changed(d);
		}
		if (radio == null) {
			radio = Executors.newSingleThreadScheduledExecutor(new ThreadFactory() {
				@Override
				public Thread newThread(Runnable r) {
					Thread t = new Thread(r, "device radio");
					t.setDaemon(true);
					return t;
				}
			});
			radio.scheduleWithFixedDelay(Devices::listen, 20, 20, TimeUnit.MILLISECONDS);
		}
	}

	/** One new device of each kind, with its first values: what one test set is not the next one's. */
	private static void renew() {
		BLOOD_PRESSURE = new BloodPressureMeter();
		OXIMETER = new Oximeter();
		ID_CARD = new IdCardReader();
		SCALE = new BodyFatScale();
		HOLTER = new HolterRecorder();
		URINE = new UrineAnalyser();
		BASAL = new BasalThermometer();
		EAR = new EarThermometer();
		GLUCOSE = new GlucoseMeter();
		FETAL = new FetalDoppler();
		ALL = new Device[] { BLOOD_PRESSURE, OXIMETER, ID_CARD, SCALE, HOLTER, URINE, BASAL, EAR, GLUCOSE, FETAL };
	}

	static void later(long ms, Runnable r) {
		radio.schedule(r, ms, TimeUnit.MILLISECONDS);
	}

	static BluetoothAdapter adapter() {
		return BluetoothAdapter.getDefaultAdapter();
	}

	static BluetoothDevice device(Device d) {
		return adapter().getRemoteDevice(d.address);
	}

	/** A device was switched on or off: its name, the jack's plug (one device at a time), its BLE services. */
	static void changed(final Device d) {
		if (app == null) {
			return;
		}
		if (d.kind == Device.Kind.JACK) {
			d.link = Jack.LINE::answer;
			boolean plug = false;
			for (Device j : ALL) {
				j.on &= j == d || j.kind != Device.Kind.JACK || !d.on;
				plug |= j.on && j.kind == Device.Kind.JACK;
			}
			AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
			if (plug != audio.isWiredHeadsetOn()) {
				audio.setWiredHeadsetOn(plug);
				broadcast(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", plug ? 1 : 0));
			}
		} else {
			shadowOf(device(d)).setName(d.name);
			shadowOf(device(d)).setCreatedBond(d == ID_CARD);
			shadowOf(device(d)).setGattConnectionInterceptor(gatt -> {
				if (d.on && d instanceof Ble) {
					connect(d, gatt);
				}
			});
		}
	}

	/** The BLE device's services, found by the app later; its answers are notified on rx. */
	private static void connect(final Device d, final BluetoothGatt gatt) {
		String[] uuids = ((Ble) d).uuids();
		BluetoothGattService service = new BluetoothGattService(UUID.fromString(uuids[0]), BluetoothGattService.SERVICE_TYPE_PRIMARY);
		final Characteristic tx = new Characteristic(uuids[2], d);
		final Characteristic rx = uuids[1].equals(uuids[2]) ? tx : new Characteristic(uuids[1], null);
		service.addCharacteristic(tx);
		if (rx != tx) {
			service.addCharacteristic(rx);
		}
		final ShadowBluetoothGatt shadow = shadowOf(gatt);
		shadow.addDiscoverableService(service);
		d.link = bytes -> {
			rx.set(bytes);
			shadow.getGattCallback().onCharacteristicChanged(gatt, rx);
		};
		later(50, () -> shadow.getGattCallback().onConnectionStateChange(gatt, BluetoothGatt.GATT_SUCCESS,
				BluetoothProfile.STATE_CONNECTED));
	}

	/** A characteristic of a BLE device: what the app writes to it reaches the device. */
	static final class Characteristic extends BluetoothGattCharacteristic {
		private final Device device;

		Characteristic(String uuid, Device device) {
			super(UUID.fromString(uuid), PROPERTY_WRITE | PROPERTY_NOTIFY, PERMISSION_WRITE | PERMISSION_READ);
			this.device = device;
			addDescriptor(new BluetoothGattDescriptor(UUID.fromString(BluetoothBLEHelper.CLIENT_CHARACTERISTIC_CONFIG),
					BluetoothGattDescriptor.PERMISSION_WRITE));
		}

		@Override
		public boolean setValue(byte[] value) {
			if (device != null) {
				device.hear(value);
			}
			return super.setValue(value);
		}

		void set(byte[] value) {
			super.setValue(value);
		}
	}

	/** A BLE device names its service and its rx (device to app) and tx (app to device) characteristics. */
	interface Ble {
		String[] uuids();
	}

	private static void broadcast(Intent intent) {
		app.sendBroadcast(intent);
	}

	/** One turn of the radio. */
	private static synchronized void listen() {
		try {
			BluetoothAdapter adapter = adapter();
			if (app == null || adapter == null) {
				return;
			}
			if (adapter.isDiscovering()) {
				adapter.cancelDiscovery();
				broadcast(new Intent(BluetoothAdapter.ACTION_DISCOVERY_STARTED));
				for (Device d : ALL) {
					if (d.on && d.kind == Device.Kind.CLASSIC) {
						broadcast(new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, device(d))
								.putExtra(BluetoothDevice.EXTRA_RSSI, (short) -60));
					}
				}
				broadcast(new Intent(BluetoothAdapter.ACTION_DISCOVERY_FINISHED));
			}
			Set<BluetoothAdapter.LeScanCallback> now = shadowOf(adapter).getLeScanCallbacks();
			scans.retainAll(now);
			for (BluetoothAdapter.LeScanCallback scan : now) {
				for (Device d : ALL) {
					if (!scans.contains(scan) && d.on && d.kind == Device.Kind.BLE) {
						scan.onLeScan(device(d), -60, new byte[0]);
					}
				}
				scans.add(scan);
			}
			serveSocket();
			BluetoothDevice reader = device(ID_CARD);
			if (ID_CARD.on && reader.getBondState() == BluetoothDevice.BOND_BONDED && !adapter.getBondedDevices().contains(reader)) {
				Set<BluetoothDevice> bonded = new HashSet<BluetoothDevice>(adapter.getBondedDevices());
				bonded.add(reader);
				shadowOf(adapter).setBondedDevices(bonded);
				broadcast(new Intent(BluetoothDevice.ACTION_BOND_STATE_CHANGED).putExtra(BluetoothDevice.EXTRA_DEVICE, reader)
						.putExtra(BluetoothDevice.EXTRA_BOND_STATE, BluetoothDevice.BOND_BONDED));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Robolectric gives every classic connection the same socket. The device that answers on it is
	 * chosen by the first bytes: the ID-card reader's, else the device the app opened
	 * (Performance.to) or one switched on. Once the socket is closed the next connection gets a new
	 * one.
	 */
	private static void serveSocket() throws Exception {
		BluetoothSocket current = device(BLOOD_PRESSURE).createRfcommSocketToServiceRecord(BluetoothUtils.PRIVATE_UUID);
		if (socket != null && !socket.isConnected()) {
			ShadowBluetoothDevice.reset();
			socket = null;
		} else if (socket == null && current.isConnected()) {
			socket = current;
			talker = null;
		}
		InputStream heard = socket == null ? null : shadowOf(socket).getOutputStreamSink();
		if (heard != null && heard.available() > 0) {
			byte[] bytes = new byte[heard.available()];
			heard.read(bytes);
			boolean reader = bytes.length > 3 && bytes[3] == (byte) 0x96;
			for (Device d : talker == null ? ALL : new Device[0]) {
				if (d.on && d.kind == Device.Kind.CLASSIC && (d == ID_CARD) == reader
						&& (talker == null || d.address.equals(Performance.to))) {
					talker = d;
				}
			}
			if (talker != null) {
				final BluetoothSocket peer = socket;
				talker.link = out -> shadowOf(peer).getInputStreamFeeder().write(out);
				talker.hear(bytes);
			}
		}
	}
}
