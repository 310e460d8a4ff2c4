/*
 * Gathers the protocol values for two kinds of measuring device: device type codes, measurement
 * type names, status and reply codes, communication event codes, the command arrays for each
 * event, and message codes. The command arrays are reached through CMD_MAP, a two-level lookup:
 * the measurement type string picks ETM_MAP or BSM_MAP, and the event code then picks the array,
 * as in CMD_MAP.get(MEASURE_TYPE_BSM).get(COMMUNICATE_TYPE_REPEAT). Everything is static, so the
 * tables are built once, in declaration order, when the class is first loaded.
 */
package com.dalravik.common;

import java.util.HashMap;
import java.util.Map;

public class AudioConstants {

	public static final short DEVICE_TYPE_ETM = 0x04;
	public static final short DEVICE_TYPE_BSM = 0x05;

	/**
	 * These two strings are the only keys of CMD_MAP; a lookup with any other string, including a
	 * different letter case, returns null.
	 */
	public static final String MEASURE_TYPE_BSM = "BloodSugarMachine";
	public static final String MEASURE_TYPE_ETM = "EarTemperatureMachine";

	/**
	 * Status codes step by 0x10, so only the high four bits vary, giving sixteen values from 0x00
	 * to 0xF0; the ETM and BSM sets hold exactly the same numbers.
	 */
	public static final short ETM_STATUS0 = 0x00;
	public static final short ETM_STATUS1 = 0x10;
	public static final short ETM_STATUS2 = 0x20;
	public static final short ETM_STATUS3 = 0x30;
	public static final short ETM_STATUS4 = 0x40;
	public static final short ETM_STATUS5 = 0x50;
	public static final short ETM_STATUS6 = 0x60;
	public static final short ETM_STATUS7 = 0x70;
	/**
	 * From 0x80 upward the literal is cast to short, but the value still fits below
	 * Short.MAX_VALUE, so it stays positive (0x80 is 128).
	 */
	public static final short ETM_STATUS8 = (short) 0x80;
	public static final short ETM_STATUS9 = (short) 0x90;
	public static final short ETM_STATUS10 = (short) 0xA0;
	public static final short ETM_STATUS11 = (short) 0xB0;
	public static final short ETM_STATUS12 = (short) 0xC0;
	public static final short ETM_STATUS13 = (short) 0xD0;
	public static final short ETM_STATUS14 = (short) 0xE0;
	public static final short ETM_STATUS15 = (short) 0xF0;

	public static final short BSM_STATUS0 = 0x00;
	public static final short BSM_STATUS1 = 0x10;
	public static final short BSM_STATUS2 = 0x20;
	public static final short BSM_STATUS3 = 0x30;
	public static final short BSM_STATUS4 = 0x40;
	public static final short BSM_STATUS5 = 0x50;
	public static final short BSM_STATUS6 = 0x60;
	public static final short BSM_STATUS7 = 0x70;
	public static final short BSM_STATUS8 = (short) 0x80;
	public static final short BSM_STATUS9 = (short) 0x90;
	public static final short BSM_STATUS10 = (short) 0xA0;
	public static final short BSM_STATUS11 = (short) 0xB0;
	public static final short BSM_STATUS12 = (short) 0xC0;
	public static final short BSM_STATUS13 = (short) 0xD0;
	public static final short BSM_STATUS14 = (short) 0xE0;
	public static final short BSM_STATUS15 = (short) 0xF0;
	

	/**
	 * ID 0x01, STATUS 0x15, RESULT 0x16 and AFTERSOUND 0xFF all lie within 0x01..0xFF, so ERROR at
	 * -1 cannot equal any of them.
	 */
	public static final int BSM_REPLY_TYPE_ID = 0x01;
	public static final int BSM_REPLY_TYPE_STATUS = 0x15; //21
	public static final int BSM_REPLY_TYPE_RESULT = 0x16;
	public static final int BSM_REPLY_TYPE_AFTERSOUND = 0xff;
	public static final int BSM_REPLY_TYPE_ERROR = -1;

	/**
	 * These event codes are the inner keys of ETM_MAP and BSM_MAP; REPEAT has an entry only in
	 * BSM_MAP, while BLACKBODY and the four ADJUST codes have entries only in ETM_MAP.
	 */
	public static final int COMMUNICATE_TYPE_QUERY = 0x01; //query event
	public static final int COMMUNICATE_TYPE_START = 0x02; //start event
	public static final int COMMUNICATE_TYPE_BLACKBODY = 0x04; //check event
	public static final int COMMUNICATE_TYPE_REPEAT = 0x05; //repeat event
	
	public static final int COMMUNICATE_TYPE_ADJUST_START = 0x06;  //start adjust event
	public static final int COMMUNICATE_TYPE_ADJUST_ENVTEM = 0x07;  //adjust envtem event
	public static final int COMMUNICATE_TYPE_ADJUST_25 = 0x08; //start 25 event
	public static final int COMMUNICATE_TYPE_ADJUST_37 = 0x09;  //start 37 event
	
	
	/**
	 * Each command array holds 35 values, typed short rather than byte so that literals such as
	 * 0xAA and 0xCE compile without casts and stay positive when compared with ints. The ETM
	 * arrays differ from one another only at indexes 31 and 32. They are package-private, so code
	 * outside this package reaches them only through CMD_MAP.
	 */
	static final short[] ETM_MEASURE_CMD_QUERY_ID = {0xAA, 0xAA, 0xAA, 0xAA, 0xAA, 0xAA, 0xAA, 0xAA, 0xAA, 0xAA, 0xAA, 0xAA, 0xAA, 0xAA, 0xAA,
		0xAA, 0xAA, 0xAA, 0xAA, 0xAA, 0xAA, 0x7E, 0xAA, 0xAA, 0xAA, 0xAA, 0xAA, 0xAA, 0xAA, 0xAB, 0x01, 0x31, 0xCE, 0x7E, 0x7E};
	static final short[] ETM_MEASURE_CMD_START =  {0xAA, 0xAA, 0xAA, 0xAA, 0xAA, 0xAA, 0xAA, 0xAA, 0xAA, 0xAA, 0xAA, 0xAA, 0xAA, 0xAA, 0xAA,
		0xAA, 0xAA, 0xAA, 0xAA, 0xAA, 0xAA, 0x7E, 0xAA, 0xAA, 0xAA, 0xAA, 0xAA, 0xAA, 0xAA, 0xAB, 0x01, 0x32, 0xCD, 0x7E, 0x7E};
	static final short[] ETM_MEASURE_CMD_BLACKBODY = {0xAA, 0xAA, 0xAA, 0xAA, 0xAA, 0xAA, 0xAA, 0xAA, 0xAA, 0xAA, 0xAA, 0xAA, 0xAA, 0xAA, 0xAA,
		0xAA, 0xAA, 0xAA, 0xAA, 0xAA, 0xAA, 0x7E, 0xAA, 0xAA, 0xAA, 0xAA, 0xAA, 0xAA, 0xAA, 0xAB, 0x01, 0x34, 0xCB, 0x7E, 0x7E};
	static final short[] ETM_MEASURE_CMD_ADJUST_START = {0xAA, 0xAA, 0xAA, 0xAA, 0xAA, 0xAA, 0xAA, 0xAA, 0xAA, 0xAA, 0xAA, 0xAA, 0xAA, 0xAA, 0xAA,
		0xAA, 0xAA, 0xAA, 0xAA, 0xAA, 0xAA, 0x7E, 0xAA, 0xAA, 0xAA, 0xAA, 0xAA, 0xAA, 0xAA, 0xAB, 0x01, 0x36, 0xC9, 0x7E, 0x7E};
	static final short[] ETM_MEASURE_CMD_ADJUST_ENVTEM ={0xAA, 0xAA, 0xAA, 0xAA, 0xAA, 0xAA, 0xAA, 0xAA, 0xAA, 0xAA, 0xAA, 0xAA, 0xAA, 0xAA, 0xAA,
		0xAA, 0xAA, 0xAA, 0xAA, 0xAA, 0xAA, 0x7E, 0xAA, 0xAA, 0xAA, 0xAA, 0xAA, 0xAA, 0xAA, 0xAB, 0x01, 0x37, 0xC8, 0x7E, 0x7E};
	static final short[] ETM_MEASURE_CMD_ADJUST_25 = {0xAA, 0xAA, 0xAA, 0xAA, 0xAA, 0xAA, 0xAA, 0xAA, 0xAA, 0xAA, 0xAA, 0xAA, 0xAA, 0xAA, 0xAA,
		0xAA, 0xAA, 0xAA, 0xAA, 0xAA, 0xAA, 0x7E, 0xAA, 0xAA, 0xAA, 0xAA, 0xAA, 0xAA, 0xAA, 0xAB, 0x01, 0x38, 0xC7, 0x7E, 0x7E};
	static final short[] ETM_MEASURE_CMD_ADJUST_37 = {0xAA, 0xAA, 0xAA, 0xAA, 0xAA, 0xAA, 0xAA, 0xAA, 0xAA, 0xAA, 0xAA, 0xAA, 0xAA, 0xAA, 0xAA,
		0xAA, 0xAA, 0xAA, 0xAA, 0xAA, 0xAA, 0x7E, 0xAA, 0xAA, 0xAA, 0xAA, 0xAA, 0xAA, 0xAA, 0xAB, 0x01, 0x39, 0xC6, 0x7E, 0x7E};
	
	/**
	 * Static fields initialize in textual order, so the arrays must stay declared above this map;
	 * moved below it, put would store null. The map holds the arrays themselves, so writing into a
	 * looked-up array changes what every later lookup returns. Codes with no entry, such as
	 * REPEAT, yield null.
	 */
	static final Map<Integer, short[]> ETM_MAP = new HashMap<Integer, short[]>(){
		// The anonymous subclass inherits Serializable from HashMap, hence the explicit
		// serialVersionUID.
		private static final long serialVersionUID = 1L;

	{
		put(COMMUNICATE_TYPE_QUERY, ETM_MEASURE_CMD_QUERY_ID);
		put(COMMUNICATE_TYPE_START, ETM_MEASURE_CMD_START);
		put(COMMUNICATE_TYPE_BLACKBODY, ETM_MEASURE_CMD_BLACKBODY);
		put(COMMUNICATE_TYPE_ADJUST_START, ETM_MEASURE_CMD_ADJUST_START);
		put(COMMUNICATE_TYPE_ADJUST_ENVTEM, ETM_MEASURE_CMD_ADJUST_ENVTEM);
		put(COMMUNICATE_TYPE_ADJUST_25, ETM_MEASURE_CMD_ADJUST_25);
		put(COMMUNICATE_TYPE_ADJUST_37, ETM_MEASURE_CMD_ADJUST_37);
	}
};
	
	
	/**
	 * These BSM QUERY_ID and START arrays hold the same values as their ETM counterparts but are
	 * separate objects, so changing one leaves the other as it was.
	 */
	static final short[] BSM_MEASURE_CMD_QUERY_ID = {0xAA, 0xAA, 0xAA, 0xAA, 0xAA, 0xAA, 0xAA, 0xAA, 0xAA, 0xAA, 0xAA, 0xAA, 0xAA, 0xAA, 0xAA, 
		0xAA, 0xAA, 0xAA, 0xAA, 0xAA, 0xAA, 0x7E, 0xAA, 0xAA, 0xAA, 0xAA, 0xAA, 0xAA, 0xAA, 0xAB, 0x01, 0x31, 0xCE, 0x7E, 0x7E};
	static final short[] BSM_MEASURE_CMD_START =  {0xAA, 0xAA, 0xAA, 0xAA, 0xAA, 0xAA, 0xAA, 0xAA, 0xAA, 0xAA, 0xAA, 0xAA, 0xAA, 0xAA, 0xAA,
		0xAA, 0xAA, 0xAA, 0xAA, 0xAA, 0xAA, 0x7E, 0xAA, 0xAA, 0xAA, 0xAA, 0xAA, 0xAA, 0xAA, 0xAB, 0x01, 0x32, 0xCD, 0x7E, 0x7E};
	static final short[] BSM_MEASURE_CMD_REPEAT =  {0xAA, 0xAA, 0xAA, 0xAA, 0xAA, 0xAA, 0xAA, 0xAA, 0xAA, 0xAA, 0xAA, 0xAA, 0xAA, 0xAA, 0xAA,
		0xAA, 0xAA, 0xAA, 0xAA, 0xAA, 0xAA, 0x7E, 0xAA, 0xAA, 0xAA, 0xAA, 0xAA, 0xAA, 0xAA, 0xAB, 0x01, 0x35, 0xCA, 0x7E, 0x7E};
	
	/**
	 * Holds only QUERY, START and REPEAT; asking it for BLACKBODY or any ADJUST code returns null.
	 */
	static final Map<Integer, short[]> BSM_MAP = new HashMap<Integer, short[]>(){
		private static final long serialVersionUID = 1L;

	{
		put(COMMUNICATE_TYPE_QUERY, BSM_MEASURE_CMD_QUERY_ID);
		put(COMMUNICATE_TYPE_START, BSM_MEASURE_CMD_START);
		put(COMMUNICATE_TYPE_REPEAT, BSM_MEASURE_CMD_REPEAT);
	}
};
	
	/**
	 * Must stay declared after ETM_MAP and BSM_MAP for the same textual-order reason. The inner
	 * maps it returns are mutable, so a put or remove on them affects every caller.
	 */
	public final static Map<String, Map<Integer, short[]>> CMD_MAP = new HashMap<String, Map<Integer, short[]>>(){
		
		private static final long serialVersionUID = 1L;

		{
			put(AudioConstants.MEASURE_TYPE_ETM, ETM_MAP);
			put(AudioConstants.MEASURE_TYPE_BSM, BSM_MAP);
		}
	};
	
	/**
	 * Consecutive codes 0x45 through 0x4A; each must stay unique for a receiver to tell them
	 * apart.
	 */
	public static final int MSG_POPUPWINDOW_SHOW = 0x45;
	public static final int MSG_HEADSET_PLUG_STATE_CHANGE = 0x46;
	public static final int MSG_SEND_CMD_OVER = 0x47;
	public static final int MSG_TOAST = 0x48;
	public static final int MSG_DEBUG = 0x49;
	public static final int MSG_MESSAGE = 0x4a;
	
}
