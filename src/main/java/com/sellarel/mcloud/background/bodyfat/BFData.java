/*
 * Holds one shared set of user settings and encodes them into the personal-profile command for the
 * scale. Callers set fields on the instance from getInstance, and BFProtocal reads that instance
 * when packing command 2, so whatever was set last is what gets sent.
 */
package com.sellarel.mcloud.background.bodyfat;

import android.util.Log;

import com.sellarel.mcloud.background.util.BluetoothUtils;

public class BFData {

	private static BFData person = null;
	private int group = 2;//组号
	private int physicalQuality = 0;//body type
	private int sex = 0;
	private int age = 30;
	private int height = 160;
	private int cmd = 2;

	/**
	 * Lazily creates the single instance on first call; every later call returns the same object,
	 * so settings persist between measurements.
	 */
	public static BFData getInstance() {
		if (person == null) {
			person = new BFData();
		}
		return person;
	}

	/**
	 * Copies the query template minus its last element, then overwrites positions 8 to 14; with
	 * the defaults the checksum runs 0xFF^0x32=0xCD, ^0x20=0xED, ^0x1E=0xF3, ^0xA0=0x53.
	 */
	public int[] getPersonalData() {
		int[] cmd = new int[BluetoothUtils.MEASURE_CMD_QUERY_TERMINAL.length + 3];
		System.arraycopy(BluetoothUtils.MEASURE_CMD_QUERY_TERMINAL, 0, cmd, 0, BluetoothUtils.MEASURE_CMD_QUERY_TERMINAL.length - 1);
		cmd[8] = 4;
		cmd[9] = 0x32;
		// Group fills the high nibble and physical quality the low nibble, so quality must stay
		// below 16; group 2, quality 0 gives 32.
		cmd[10] = (this.group << 4) + this.physicalQuality;
		// Sex takes the top bit and age the low seven, so an age of 128 or more changes the sex
		// bit; sex 1, age 30 gives 158.
		cmd[11] = (this.sex << 7) + this.age;
		cmd[12] = this.height;
		cmd[13] = 0xFF;
		for (int i = 9; i < 13; i++) {
			cmd[13] = cmd[13] ^ cmd[i];
		}
		cmd[14] = 0x7E;
		Log.i("bfdata", "bfdata" + (this.group) + "," + (this.physicalQuality) + "," + (this.sex) + "," + (this.age) + "," + (this.height));
		return cmd;
	}

	public void setGroup(int group) {
		this.group = group;//组号
	}

	public int getGroup() {
		return group;//组号
	}

	public void setPhysicalQuality(int physicality) {
		this.physicalQuality = physicality;
	}

	public int getPhysicalQuality() {
		return this.physicalQuality;
	}

	public void setSex(int sex) {
		this.sex = sex;
	}

	public int getSex() {
		return this.sex;
	}

	public void setAge(int age) {
		this.age = age;
	}

	public int getAge() {
		return this.age;
	}

	public void setHeight(int height) {
		this.height = height;
	}

	public int getHeight() {
		return this.height;
	}

	public void setCmd(int cmd) {
		this.cmd = cmd;
	}

	public int getCmd() {
		return this.cmd;
	}
}
