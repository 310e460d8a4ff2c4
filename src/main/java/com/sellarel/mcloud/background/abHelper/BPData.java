/*
 * Keeps one shared instance, made on the first getInstance call, that stores a setting type and
 * builds int command frames: a clock calibration frame from the current time and a settings frame
 * chosen by that type.
 */
package com.sellarel.mcloud.background.abHelper;

import com.sellarel.mcloud.background.util.BluetoothUtils;

import java.util.Calendar;

/**
 * 得到上层返回的数据，存储。
 */
public class BPData {
    private static BPData instance = null;
    private int type = 0;

    public static BPData getInstance(){
        if(instance == null)
            instance = new BPData();
        return instance;
    }

    /**
     * Reads two bytes at offset as an unsigned big-endian value, adding 256 to negative bytes;
     * 0x01 and 0xF4 give 1*256 + 244 = 500.
     */
    public int byteArrayToShort(byte[] b, int offset) {
        int value = 0;
        for (int i = 0; i < 2; i++) {
            int shift = (2 - 1 - i) * 8;
            int tmp = b[i + offset];
            if(tmp < 0)
                tmp = tmp+256;
            value += (tmp << shift);
        }
        return value;
    }

    public int[] getCalabateTimeCmd(){
        int len = 17;
        Calendar calendar = Calendar.getInstance();
        int[] cmd = new int[len];

        for (int i = 0; i < 7; i++) {
            cmd[i] = 0xaa;
        }
        cmd[7] = 0xab;
        cmd[8] = 0x06;
        cmd[9] = 0x36;

        // The year goes as an offset from 2000, and the zero-based Calendar month gets +1.
        cmd[10] = calendar.get(Calendar.YEAR)-2000;
        cmd[11] = calendar.get(Calendar.MONTH)+1;
        cmd[12] = calendar.get(Calendar.DAY_OF_MONTH);
        cmd[13] = calendar.get(Calendar.HOUR_OF_DAY);
        cmd[14] = calendar.get(Calendar.MINUTE);
        // The check value starts at 0xff and is XORed with entries 9 through 14, the command byte
        // and the five time fields.
        cmd[15] = 0xff;
        for (int i = 9; i < 15; i++) {
            cmd[15] ^= cmd[i];
        }
        cmd[16] = 0x7e;
        return cmd;
    }
    
    public int[] getSettingCmd(){
    	int[] cmd = null;
    	// Types 0 and 1 pick the mmHg or kPa unit, and 2 and 3 turn voice on or off; any other
    	// type leaves the result null.
    	switch(type){
    	case 0:
    		cmd = BluetoothUtils.MEASURE_CMD_UNIT_MMHG;
    		break;
    	case 2:
    		cmd = BluetoothUtils.MEASURE_CMD_VOICE_OPEN;
    		break;		
    	case 3:
    		cmd = BluetoothUtils.MEASURE_CMD_VOICE_CLOSE;
    		break;		
    	case 1:
    		cmd = BluetoothUtils.MEASURE_CMD_UNIT_KPA;
    		break;
    	}
    	return cmd;
    }

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}
}
