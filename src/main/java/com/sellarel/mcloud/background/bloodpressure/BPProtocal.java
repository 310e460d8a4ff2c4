/*
 * Translates between blood-pressure requests and replies and raw Bluetooth bytes. pack maps a
 * request command to one of the fixed command arrays in BluetoothUtils. unpack collects incoming
 * chunks in decodeBufferArray, indexed by lastPos, until a frame is complete or a chunk ends in
 * 0x7e. It then walks the buffer frame by frame through the two decodeDataFrame overloads, and
 * getBytes turns each BPInfo's fields into detail text. The buffer and lastPos persist between
 * unpack calls, so chunks of one frame must reach the same instance in order.
 */
package com.sellarel.mcloud.background.bloodpressure;

import android.util.Log;

import com.sellarel.mcloud.background.abHelper.Decode;
import com.sellarel.mcloud.background.abHelper.IProtocal;
import com.sellarel.mcloud.background.abHelper.Reply;
import com.sellarel.mcloud.background.abHelper.Request;
import com.sellarel.mcloud.background.util.BluetoothUtils;

import java.util.ArrayList;
import java.util.Arrays;

public class BPProtocal implements IProtocal {
    private static final String TAG = "BPProtocal";

    /**
     * Holds the incoming bytes as unsigned values. Chunks longer than its 2560 slots are rejected
     * by unpack. If a chunk would overflow the remaining space, writing restarts at index 0 and
     * the earlier bytes are lost.
     */
    private short[] decodeBufferArray = new short[2560];
    /**
     * Next write index into decodeBufferArray. It is reset to 0 after every decode attempt, and
     * left as is while a frame is incomplete so the next chunk appends to it.
     */
    private int lastPos = 0;
    /**
     * Device identifier from the most recent command-1 frame; it stays set after the reply is
     * built.
     */
    private String deviceTypeAndID;

    /**
     * Reply built from one decoded frame: decodeDataFrame fills the numeric fields, and getBytes
     * then renders them into detail as text.
     */
    private class BPInfo extends Reply {
        int staticBp;
        int highPressure;
        int lowPressure;
        int heartRate;

        public BPInfo() {
            super();
            staticBp = 0;
            highPressure = 0;
            lowPressure = 0;
            heartRate = 0;
        }

        /**
         * Replaces detail with text chosen by command. Command 1 keeps the device id and command 2
         * gives "high;low;rate", such as "120;80;72", when status is 0, or a message otherwise.
         * Command 5 gives the static pressure, and every other command clears detail.
         */
        public void getBytes() {
            String buf = null;

            switch (command) {
                case 0:
                    buf = null;
                    break;
                case 1:
                    buf = new String(detail);
                    break;
                case 2:
                    if (status == 0)
                        buf = Integer.toString(highPressure) + ";" + Integer.toString(lowPressure) + ";" + Integer.toString(heartRate);
                    else {
                        // Statuses 1 and 3 give a device-error message asking for a new
                        // measurement and 2 gives a low-battery message. Any other non-zero
                        // status, such as -1 from an 0xa2 frame, is shown as its number.
                        switch (status) {
                            case 1:
                                buf = "设备异常，请重新测量";
                                break;
                            case 2:
                                buf = "电池电量不足，请更换电池";
                                break;
                            case 3:
                                buf = "设备异常，请重新测量";
                                break;
                            default:
                                buf = Integer.toString(status);
                        }
                    }
                    detail = buf.getBytes();
                    break;
                case 5:
                    buf = Integer.toString(staticBp);
                    break;
                case 3:
                case 4:
                    buf = null;
                    break;
                default:
                    buf = null;
            }
            Log.v(TAG, "ret cmd = " + command + "details =" + buf);
            if (buf == null)
                detail = null;
            else detail = buf.getBytes();

        }

    }

    /**
     * Returns the fixed byte sequence for commands 1, 2, 3, 5 and 11, or null for any other
     * command.
     */
    @Override
    public byte[] pack(Request request) {
        byte[] bytes = null;
        int[] cmdSet = null;
        switch (request.command) {
            case 2:
                cmdSet = BluetoothUtils.MEASURE_CMD_START;
                break;
            case 3:
                cmdSet = BluetoothUtils.MEASURE_CMD_STOP;
                break;
            case 5:
                cmdSet = BluetoothUtils.MEASURE_CMD_RESEND_LAST_DATA;
                break;
            case 1:
                cmdSet = BluetoothUtils.MEASURE_CMD_QUERY_TERMINAL;
                break;
            case 11:
                cmdSet = BluetoothUtils.MEASURE_CMD_TEST_BT;
                break;
        }

        if (cmdSet != null) {
            bytes = BluetoothUtils.intArrayToByte(cmdSet);
        }
        return bytes;
    }

    /**
     * Returns null while a frame is still incomplete or when nothing decodes. Otherwise it returns
     * every reply found in the buffer, after which the buffer is cleared.
     */
    @Override
    public Reply[] unpack(int command, byte[] buffer) {

        if (buffer != null) {
            BPInfo[] ret = null;
            // Empty chunks, and chunks larger than the whole buffer, are dropped without touching
            // the accumulated state.
            if (buffer.length == 0 || buffer.length > decodeBufferArray.length) {
                return null;
            }
            if (lastPos + buffer.length > decodeBufferArray.length) {
                lastPos = 0;
            }
            // Decode runs on the raw chunk before it is copied, so the 0x7e check below sees the
            // decoded last byte.
            Decode.decode(buffer, buffer.length, 1);
            for (int i = 0; i < buffer.length; i++) {
                decodeBufferArray[lastPos++] = BluetoothUtils.signedConvertToUnsigned(buffer[i]);
            }
            // A chunk ending in 0x7e counts as the end of a frame: resetting lastPos skips the
            // completeness check and decodes from the start of the buffer.
            if (buffer[buffer.length - 1 ] == (byte)0x7e){
                lastPos = 0;
            }

            if (lastPos != 0) {
                // A non-zero result means a whole frame is present. Zero returns null and keeps
                // lastPos, so the next chunk appends.
                short pos = BluetoothUtils.isFrameComplete(decodeBufferArray, lastPos);
                if (pos != 0) {
                    // The result is moved back to the frame start. For example, 20 gives 20 + 1 -
                    // 8 = 13 and the data shifts left by 13 slots, while any result of 12 or less
                    // gives at most 5 and no shift.
                    pos++;
                    pos -= 8;
                    // only shift the buffer when the frame starts far enough in
                    if (pos <= 5)
                        pos = 0;
                    for (int i = 0; i < lastPos - pos; i++) {
                        decodeBufferArray[i] = decodeBufferArray[i + pos];
                    }
                } else {
                    return null;
                }
                lastPos = 0;
            }
            // Decoding always starts at index 0, which is why the frame was shifted there first.
            ret = decodeDataFrame(decodeBufferArray);
            if (ret != null) {
                for (BPInfo info : ret) {
                    info.getBytes();
                }
            }
            // Cleared after each attempt, whether or not a reply decoded, so old bytes cannot be
            // read as part of a later frame.
            Arrays.fill(decodeBufferArray, (short) 0);
            return ret;
        }
        return null;
    }

    /**
     * Reply timeout in milliseconds: 5000 for command 2 and 3000 for all others.
     */
    @Override
    public int getExpiration(int command) {
        int timeout = 3;
        switch (command) {
            case 2:
                timeout = 5;
                break;
        }
        return timeout * 1000;
    }

    /**
     * A reply matches a request only when their command codes are equal.
     */
    @Override
    public boolean isValid(int command, int request) {
        if (request == command) {
            return true;
        }
        return false;
    }

    @Override
    public boolean isIgnore(int command, int request) {
        return false;
    }

    /**
     * Starts each frame where the previous one said the next begins and stops at the first frame
     * that yields no command. Returns null when no frame produced one.
     */
    private BPInfo[] decodeDataFrame(short[] pkt) {
        ArrayList<BPInfo> mList = new ArrayList<BPInfo>();
        BPInfo info;
        int posts[] = new int[1];
        int start = 0;

        do {
            info = decodeDataFrame(pkt, start, posts);
            Log.v(TAG, "device decodeDataFrame=[" + start + ", " + posts[0] + "]");
            start = posts[0];
            if (info.command > 0)
                mList.add(info);
        } while (info.command > 0);

        if (mList.size() == 0)
            return null;

        BPInfo[] infos = mList.toArray(new BPInfo[0]);
        return infos;
    }

    /**
     * Writes the next frame's start into posts[0]. The command stays 0 when nothing is recognised,
     * which ends the caller's loop.
     */
    private BPInfo decodeDataFrame(short[] pkt, int start, int[] posts) {
        int pos = 0;
        BPInfo info = new BPInfo();

        // At least 12 slots must remain from start for the header search.
        if (start < 0 || start + 12 > pkt.length) {
            return info;
        }
        pos = BluetoothUtils.decodeIdentFrameHead(pkt, start, start + 12);
        if (pos > 0 && pos + 10 < pkt.length) {
            pos += 1;
            // The byte after the header is a length. The next frame starts at that byte's index
            // plus its value plus 1; for example, length 10 at index 4 gives 15.
            posts[0] = pos + pkt[pos];
            posts[0]++;
            switch (pkt[pos + 2] & 0x0f) {
                case 3:
                    Log.v(TAG, "device id=" + "Blood Pressure Device");
                    break;
                default:
                    break;
            }
            // Only frames with the high bit of this byte clear carry data; the others yield
            // command 0.
            if ((pkt[pos + 2] & 0x80) == 0) {
                pos += 1;
                // pos now sits one past the length byte, so pkt[pos - 1] below is the length, and
                // the low nibble of pkt[pos] selects the reply type.
                switch (pkt[pos] & 0x0f) {
                    case 1:
                        short[] buf = new short[6];
                        System.arraycopy(pkt, pos + 3, buf, 0, 6);
                        deviceTypeAndID = BluetoothUtils.translateDeviceId(buf);
                        Log.v(TAG, "device id=" + deviceTypeAndID);
                        info.detail = deviceTypeAndID.getBytes();
                        info.command = 1;
                        info.status = 0;
                        break;
                    case 2:
                        // Comparisons with 0xa2, 0x92 and the like rely on unpack having stored
                        // bytes through signedConvertToUnsigned, since a signed Java byte never
                        // equals a value above 127.
                        if (pkt[pos] == 0xa2) {
                            info.command = 2;
                            info.status = -1;
                            break;
                        }
                        if (pkt[pos] == 0x92) {
                            // Three big-endian 16-bit values follow at offsets 3 to 8: high
                            // pressure, low pressure and heart rate.
                            int high_pressure = pkt[pos + 3] * 256 + pkt[pos + 4];
                            int low_pressure = pkt[pos + 5] * 256 + pkt[pos + 6];
                            int heart_pressure = pkt[pos + 7] * 256 + pkt[pos + 8];
                            int status = 0;
                            // Matching sentinel triples mark error statuses 1, 2 and 3, which
                            // getBytes turns into messages.
                            if (high_pressure == 0x1100 && low_pressure == 0x1100 && heart_pressure == 0x1100) {
                                status = 1;
                            } else if (high_pressure == 0x5500 && low_pressure == 0x5500 && heart_pressure == 0x5500) {
                                status = 2;
                            } else if (high_pressure == 0xff00 && low_pressure == 0xff00 && heart_pressure == 0xff00) {
                                status = 3;
                            } else if (heart_pressure > 255) {
                                heart_pressure -= 0xff00;
                            }
                            if (status == 0) {
                                info.command = 2;
                                info.status = 0;
                                info.highPressure = high_pressure;
                                info.lowPressure = low_pressure;
                                info.heartRate = heart_pressure;
                                Log.v(TAG, "device static highPressure=" + high_pressure);
                            } else {
                                info.command = 2;
                                info.status = status;
                            }
                        } else if (pkt[pos - 1] < 8) {
                            if (pkt[pos] == 0xa4) {

                            } else if (pkt[pos] == 0x82) {
                                int static_bp = pkt[pos + 3] * 256 + pkt[pos + 4];
                                info.command = 5;
                                info.status = 0;
                                info.staticBp = static_bp;
                                Log.v(TAG, "device static bp=" + static_bp);
                            }
                        } else if (pkt[pos - 1] >= 9) {
                            int high_pressure = pkt[pos + 3] * 256 + pkt[pos + 4];
                            int low_pressure = pkt[pos + 5] * 256 + pkt[pos + 6];
                            int heart_pressure = pkt[pos + 7] * 256 + pkt[pos + 8];
                            if (high_pressure == 0x5500 && low_pressure == 0x5500 && heart_pressure == 0x5500) {
                                info.command = 2;
                                info.status = 2;
                            }
                        }

                        break;
                    // Codes 3 and 4 produce replies with only the command set, and getBytes then
                    // clears their detail.
                    case 3:
                        info.command = 3;
                        break;
                    case 4:
                        info.command = 4;
                        break;

                }

            }

        }

        return info;
    }
}
