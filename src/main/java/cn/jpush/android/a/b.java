/*
 * Reads cell-tower data from TelephonyManager and returns it as numbers and JSON. The constructor
 * creates the listener and manager only when cn.jpush.android.util.a.c returns true; otherwise n
 * stays null and reads find no location. Getters call j to re-read GSM or CDMA state into the
 * fields until o is set, which h and b do on a CDMA phone; after that, a, i, e and f return cached
 * values, and access$5800 clears o again. d builds cell id and signal pairs, and c turns them into
 * JSON objects, or into one CDMA entry when one was found.
 */
package cn.jpush.android.a;

import android.content.Context;
import android.telephony.CellLocation;
import android.telephony.NeighboringCellInfo;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.telephony.cdma.CdmaCellLocation;
import android.telephony.gsm.GsmCellLocation;

import cn.jpush.android.util.x;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class b {
	/** Decoded string table. */
	private static final String[] z;

	/** Signal strength of the serving cell. */
	int a_3;

	/** CDMA base station id. */
	private int b;

	/** GSM cell id. */
	private int c;

	/** Whether a CDMA location was found. */
	private boolean d;

	/** Whether the serving cell is a GSM cell. */
	private boolean e;

	/** GSM location area code. */
	private int f;

	/** Base station latitude. */
	private double g;

	/** Base station longitude. */
	private double i;

	/** Mobile country code. */
	private int j;

	/** Mobile network code. */
	private int k;

	/** CDMA network id. */
	private int l;

	/** CDMA system id. */
	private int m;

	/** Set once a CDMA phone is detected; stops further refreshing. */
	boolean o;

	/** Text of the last CDMA cell entry. */
	private String p;

	/**
	 * Each CDMA reading in h, b and the CdmaCellLocation branch of j appends one entry here.
	 */
	private ArrayList<a> q = new ArrayList<a>();

	private PhoneStateListener h;

	/**
	 * Null when the constructor's check fails; b tests for it and j treats it as no location.
	 */
	private TelephonyManager n;

	// XOR-decodes the string table.
	static {
		// Fills 14 slots. Each character is XORed with a key picked by its position mod 5 from the
		// cycle 7, 48, 69, 6, 2, and the result is interned.
		String[] strings = new String[14];
		for(int slot = 0; slot < strings.length; slot++) {
			char[] chars = "".toCharArray();
			int index = 0;
			do {
				int key;
				switch(index % 5) {
				case 0:
					key = 7;
					break;
				case 1:
					key = 48;
					break;
				case 2:
					key = 69;
					break;
				case 3:
					key = 6;
					break;
				default:
					key = 2;
					break;
				}
				chars[index] = (char)(key ^ chars[index]);
				index++;
			} while(index < chars.length);
			strings[slot] = new String(chars).intern();
		}
		z = strings;
	}

	public b(Context context) {
		if(cn.jpush.android.util.a.c(context, z[1])) {
			this.h = new c(this);
			// The listen call below uses mask 18, which combines the cell-location (16) and
			// signal-strength (2) flags.
			this.n = (TelephonyManager)context.getSystemService(z[0]);
			// Cell location and signal strength updates.
			this.n.listen(this.h, 18);
		}
	}

	/**
	 * Clears o so the next getter call re-reads through j; the boolean argument is ignored and
	 * false is always returned.
	 */
	static boolean access$5800(b collector, boolean value) {
		collector.o = false;
		return false;
	}

	/**
	 * Reads a CDMA serving cell into the fields and q and returns the entry's text. Any other
	 * phone type, any other location class, or any exception returns null. Setting o here stops
	 * later getters from refreshing.
	 */
	private String h() {
		CellLocation cellLocation = this.n.getCellLocation();
		try {
			String networkOperator = this.n.getNetworkOperator();
			int length = networkOperator.length();
			// Operator text is the MCC (first three digits) followed by a two- or three-digit MNC:
			// "46001" gives j = 460 and k = 1.
			if(length == 5 || length == 6) {
				this.j = Integer.parseInt(networkOperator.substring(0, 3));
				this.k = Integer.parseInt(networkOperator.substring(3, length));
			}

			// Type 2 is TelephonyManager.PHONE_TYPE_CDMA.
			if(this.n.getPhoneType() == 2) {
				this.o = true;
				if(cellLocation instanceof CdmaCellLocation && cellLocation != null) {
					CdmaCellLocation cdmaLocation = (CdmaCellLocation)cellLocation;
					// Base station coordinates are given in quarter arc-seconds.
					this.g = cdmaLocation.getBaseStationLatitude() / 14400.0D;
					this.i = cdmaLocation.getBaseStationLongitude() / 14400.0D;
					this.m = cdmaLocation.getSystemId();
					this.b = cdmaLocation.getBaseStationId();
					this.l = cdmaLocation.getNetworkId();
					new StringBuilder().append(this.m);
					x.d();
					new StringBuilder().append(this.b);
					x.d();
					new StringBuilder().append(this.l);
					x.d();
					a cellEntry = new a();
					cellEntry.a(this.b);
					cellEntry.d(this.l);
					cellEntry.c(this.m);
					// No length check here, unlike j: an operator string shorter than three
					// characters throws, and the method returns null.
					cellEntry.b(Integer.parseInt(networkOperator.substring(0, 3)));
					cellEntry.a(z[2]);
					this.q.add(cellEntry);
					new StringBuilder().append(cellEntry.a());
					x.c();
					this.p = cellEntry.toString();
					return this.p;
				}
			}
		} catch (Exception ex) {
		}

		return null;
	}

	/**
	 * Returns the GSM cell id, refreshing first unless o is set; the result is 0 when no valid GSM
	 * cell was read.
	 */
	private int i() {
		if(!this.o) {
			this.j();
		}

		return this.c;
	}

	/**
	 * Resets e, d, c, f, j and k before refilling them. The CDMA fields b, g, i, l and m are not
	 * reset, so they keep their last values when no CDMA location is read.
	 */
	private void j() {
		this.e = false;
		this.d = false;
		this.c = 0;
		this.f = 0;
		this.j = 0;
		this.k = 0;
		CellLocation cellLocation = this.n == null ? null : this.n.getCellLocation();
		if(cellLocation != null) {
			// Type 1 is TelephonyManager.PHONE_TYPE_GSM.
			if(this.n.getPhoneType() == 1 && cellLocation instanceof GsmCellLocation) {
				this.e = true;
				GsmCellLocation gsmLocation = (GsmCellLocation)cellLocation;
				int cid = gsmLocation.getCid();
				// Ids of 0 or less, and 65535, are rejected, which leaves c and f at 0 while e
				// stays true.
				if(cid > 0 && cid != 65535) {
					this.c = cid;
					this.f = gsmLocation.getLac();
				}
			}

			try {
				String networkOperator = this.n.getNetworkOperator();
				int length = networkOperator.length();
				if(length == 5 || length == 6) {
					this.j = Integer.parseInt(networkOperator.substring(0, 3));
					this.k = Integer.parseInt(networkOperator.substring(3, length));
				}

				if(this.n.getPhoneType() == 2) {
					if(cellLocation instanceof CdmaCellLocation) {
						if(cellLocation != null) {
							CdmaCellLocation cdmaLocation = (CdmaCellLocation)cellLocation;
							this.g = cdmaLocation.getBaseStationLatitude() / 14400.0D;
							this.i = cdmaLocation.getBaseStationLongitude() / 14400.0D;
							this.m = cdmaLocation.getSystemId();
							this.b = cdmaLocation.getBaseStationId();
							this.l = cdmaLocation.getNetworkId();
							new StringBuilder().append(this.m);
							x.d();
							new StringBuilder().append(this.b);
							x.d();
							new StringBuilder().append(this.l);
							x.d();
							a cellEntry = new a();
							cellEntry.a(this.b);
							cellEntry.d(this.l);
							cellEntry.c(this.m);
							// Guards the MCC substring, so a short operator string leaves it out
							// of the entry instead of aborting the read.
							if(networkOperator != null && networkOperator.length() >= 3) {
								cellEntry.b(Integer.parseInt(networkOperator.substring(0, 3)));
							}

							cellEntry.a(z[2]);
							this.q.add(cellEntry);
							new StringBuilder().append(cellEntry.a());
							x.c();
							this.p = cellEntry.toString();
							this.d = true;
						}
					} else {
						// Read the values through reflection when the location is not a CdmaCellLocation.
						Class<?> locationClass = cellLocation.getClass();
						Class<?>[] noParams = new Class[0];
						// Looks up no-argument methods by the names in z[13], z[11] and z[12] and
						// unboxes each result as an Integer. A missing method or a non-Integer
						// result throws to the catch below, which leaves d false and keeps any
						// fields already set.
						Method stationIdMethod = locationClass.getMethod(z[13], noParams);
						Method systemIdMethod = locationClass.getMethod(z[11], noParams);
						Method networkIdMethod = locationClass.getMethod(z[12], noParams);
						Object[] noArgs = new Object[0];
						this.b = (Integer)stationIdMethod.invoke(cellLocation, noArgs);
						this.m = (Integer)systemIdMethod.invoke(cellLocation, noArgs);
						this.l = (Integer)networkIdMethod.invoke(cellLocation, noArgs);
						Method latitudeMethod = locationClass.getMethod(z[10], noParams);
						Method longitudeMethod = locationClass.getMethod(z[9], noParams);
						// These coordinates are stored as raw integers, without the division by
						// 14400 used in the CdmaCellLocation branch.
						this.g = ((Integer)latitudeMethod.invoke(cellLocation, noArgs)).intValue();
						this.i = ((Integer)longitudeMethod.invoke(cellLocation, noArgs)).intValue();
						// Unlike the CdmaCellLocation branch, this branch adds nothing to q and
						// leaves p unchanged.
						this.d = true;
					}
				}
			} catch (Exception ex) {
				x.j();
			}
		}
	}

	/**
	 * Returns the CDMA base station id after a refresh, or the cached value once o is set.
	 */
	public final int a() {
		if(!this.o) {
			this.j();
		}

		return this.b;
	}

	/**
	 * Follows the same steps as h, but returns the entry's b() result and leaves p unchanged. It
	 * returns null when n is null, when the phone is not CDMA with a CdmaCellLocation, or when
	 * anything throws.
	 */
	public final JSONArray b() {
		if(this.n == null) {
			return null;
		}

		CellLocation cellLocation = this.n.getCellLocation();
		try {
			String networkOperator = this.n.getNetworkOperator();
			int length = networkOperator.length();
			if(length == 5 || length == 6) {
				this.j = Integer.parseInt(networkOperator.substring(0, 3));
				this.k = Integer.parseInt(networkOperator.substring(3, length));
			}

			if(this.n.getPhoneType() == 2) {
				this.o = true;
				if(cellLocation instanceof CdmaCellLocation && cellLocation != null) {
					CdmaCellLocation cdmaLocation = (CdmaCellLocation)cellLocation;
					this.g = cdmaLocation.getBaseStationLatitude() / 14400.0D;
					this.i = cdmaLocation.getBaseStationLongitude() / 14400.0D;
					this.m = cdmaLocation.getSystemId();
					this.b = cdmaLocation.getBaseStationId();
					this.l = cdmaLocation.getNetworkId();
					new StringBuilder().append(this.m);
					x.d();
					new StringBuilder().append(this.b);
					x.d();
					new StringBuilder().append(this.l);
					x.d();
					a cellEntry = new a();
					cellEntry.a(this.b);
					cellEntry.d(this.l);
					cellEntry.c(this.m);
					cellEntry.b(Integer.parseInt(networkOperator.substring(0, 3)));
					cellEntry.a(z[2]);
					this.q.add(cellEntry);
					return cellEntry.b();
				}
			}
		} catch (Exception ex) {
		}

		return null;
	}

	public final JSONArray c() {
		JSONArray array = new JSONArray();
		// d runs first with its own refreshes; each of the three reads below may re-read through j
		// again while o is false.
		int[] cells = this.d();
		if(!this.o) {
			this.j();
		}

		double lac = this.f;
		if(!this.o) {
			this.j();
		}

		int mcc = this.j;
		if(!this.o) {
			this.j();
		}

		int mnc = this.k;
		// With no neighbours, d returns a single id, and with no GSM cell it returns an empty
		// array; both become one pair of c and -60.
		if(cells == null || cells.length < 2) {
			cells = new int[]{this.c, -60};
		}

		// Steps through id and level pairs, taking at most three (indexes 0, 2 and 4).
		for(int index = 0; index < cells.length && index <= 4; index += 2) {
			int level = cells[index + 1];
			// Levels 0 to 31 are converted as level*2 - 113, so level 10 gives -93. Any other
			// value, including the -60 default, gives 0.
			int signal = level >= 0 && level <= 31 ? level * 2 - 113 : 0;
			try {
				JSONObject object = new JSONObject();
				object.put(z[3], cells[index]);
				object.put(z[5], lac);
				object.put(z[7], mcc);
				object.put(z[6], mnc);
				object.put(z[8], signal);
				object.put(z[4], 0);
				array.put(object);
			} catch (Exception ex) {
				ex.getMessage();
				x.f();
			}
		}

		// When a CDMA location was found, the GSM objects built above are dropped, and the array
		// holds only the object parsed from h's text. If h returns null or invalid JSON, the GSM
		// array is kept.
		if(this.e()) {
			try {
				String cdmaCell = this.h();
				if(cdmaCell != null) {
					JSONObject object = new JSONObject(cdmaCell);
					array = new JSONArray().put(object);
				}
			} catch (JSONException ex) {
			}
		}

		return array;
	}

	/**
	 * Returns id and signal pairs: the serving cell first with a_3 as its level, then neighbours
	 * with valid ids and their RSSI. Example: serving id 100, a_3 = 20, and neighbours 200 (rssi
	 * 15) and 0 give {100, 20, 200, 15}.
	 */
	public final int[] d() {
		int[] cells;
		if(this.i() == 0) {
			cells = new int[0];
		} else {
			List<NeighboringCellInfo> neighbors = this.n.getNeighboringCellInfo();
			if(neighbors != null && neighbors.size() != 0) {
				// Sized for every neighbour; invalid ids are skipped, so the result is trimmed to
				// count.
				int[] buffer = new int[neighbors.size() * 2 + 2];
				buffer[0] = this.i();
				buffer[1] = this.a_3;
				int count = 2;
				for(NeighboringCellInfo info : neighbors) {
					int cid = info.getCid();
					if(cid > 0 && cid != 65535) {
						buffer[count++] = cid;
						buffer[count++] = info.getRssi();
					}
				}

				cells = new int[count];
				System.arraycopy(buffer, 0, cells, 0, count);
			} else {
				// Holds only the id, with no level, so c handles it like an empty result.
				cells = new int[]{this.i()};
			}
		}

		return cells;
	}

	/**
	 * True when j read a CDMA location through either branch.
	 */
	public final boolean e() {
		if(!this.o) {
			this.j();
		}

		return this.d;
	}

	/**
	 * True when the phone is GSM with a GsmCellLocation, even if its id was rejected.
	 */
	public final boolean f() {
		if(!this.o) {
			this.j();
		}

		return this.e;
	}

	/**
	 * Calls d only when no CDMA location was found and the cell is GSM; d's result is dropped, and
	 * the same constant is returned in every case.
	 */
	public final float g() {
		if(!this.e() && this.f()) {
			this.d();
		}

		return 1.0653532E09F;
	}
}
