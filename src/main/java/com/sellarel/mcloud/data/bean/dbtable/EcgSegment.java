/*
 * Holds one ECG segment's raw waveform bytes, note and start event, and converts the waveform into
 * timestamped EcgSlice chunks. New objects start with stateFlag 0, and objects parsed from the
 * server are marked 2. getEventBytes and createEcgSegment share one event byte layout, one packing
 * it and the other reading it. The invalidated flag only mirrors invalidate() in memory.
 */
package com.sellarel.mcloud.data.bean.dbtable;

import android.util.Base64;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.sellarel.cloud.measure.electrocardiogram.utils.EcgTimeStamp;
import com.sellarel.framework.data.bean.Account;
import com.sellarel.mcloud.data.bean.java.EcgSlice;

import org.json.JSONArray;
import org.json.JSONObject;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

/**
 * 心电片段：一个30秒片段（segmentId）的波形ecgSegments（250Hz采样，每个采样2字节、低字节在前），片段起点的事件类型与感觉，
 * 以及备注note。stateFlag 0表示尚未上传。
 */
@DatabaseTable(tableName = "EcgSegment")
public class EcgSegment extends BaseMeasureData {

	private static final long serialVersionUID = 1L;

	@DatabaseField(columnName = "segmentId")
	private short segmentId;
	@DatabaseField(columnName = "ecgSegments", dataType = DataType.BYTE_ARRAY)
	private byte[] ecgSegments;
	@DatabaseField(columnName = "note", dataType = DataType.BYTE_ARRAY)
	private byte[] note;
	@DatabaseField(columnName = "eventType")
	private int eventType;
	@DatabaseField(columnName = "feelType")
	private int feelType;
	@DatabaseField(columnName = "chanel")
	private int chanel = 1;

	/**
	 * Has no DatabaseField annotation, so it is not persisted and is false on any freshly loaded
	 * row.
	 */
	private boolean invalidated;

	public EcgSegment() {
		// Locally created segments start at 0; createEcgSegment overrides this with 2.
		setStateFlag(0);
	}

	@Override
	public void invalidate() {
		super.invalidate();
		invalidated = true;
	}

	public boolean isInvalidate() {
		return invalidated;
	}

	public short getSegmentId() {
		return segmentId;
	}

	public void setSegmentId(short segmentId) {
		this.segmentId = segmentId;
	}

	public void setEcgSegments(byte[] ecgSegments) {
		this.ecgSegments = ecgSegments;
	}

	public byte[] getEcgBytes() {
		return ecgSegments;
	}

	public byte[] getNote() {
		return note;
	}

	public void setNote(byte[] note) {
		this.note = note;
	}

	public int getEventType() {
		return eventType;
	}

	public void setEventType(int eventType) {
		this.eventType = eventType;
	}

	public void setFeelType(int feelType) {
		this.feelType = feelType;
	}

	public int getChanel() {
		return chanel;
	}

	/** 上传用的事件：int事件类型加byte感觉（大端） */
	public byte[] getEventBytes() {
		// Five bytes: eventType as a big-endian int, then the low byte of feelType. eventType 3
		// with feelType 1 gives 00 00 00 03 01.
		return ByteBuffer.allocate(5).putInt(eventType).put((byte) feelType).array();
	}

	/**
	 * 把波形切成每段count个采样的切片，切片的时间戳与生成片段时读取波形缓存的位置一一对应。
	 */
	public EcgSlice[] toSlice(int chanel, int count) {
		// Two bytes per sample, so an odd trailing byte is ignored and a null waveform yields zero
		// slices.
		int samples = ecgSegments == null ? 0 : ecgSegments.length / 2;
		// Ceiling division, which needs count > 0. With count 250, 7500 samples give 30 slices and
		// 7501 give 31, the last holding one sample.
		EcgSlice[] slices = new EcgSlice[(samples + count - 1) / count];
		for (int i = 0; i < slices.length; i++) {
			EcgSlice slice = new EcgSlice();
			// Segment base is segmentId × 7500 (30 s × 250 Hz), plus i*count/3 in integer math;
			// count 300 at i = 2 adds 200. The sum is multiplied by 4 before the timestamp lookup.
			long key = i * count / 3 + segmentId * 30 * 250;
			slice.timeStamp = EcgTimeStamp.getTimeStampByGap(key * 4);
			slice.chanel = (byte) chanel;
			// Only the last slice can be shorter than count.
			slice.ecgChanel = new short[Math.min(count, samples - i * count)];
			for (int j = 0; j < slice.ecgChanel.length; j++) {
				int p = 2 * (i * count + j);
				// The low byte is masked to stop sign extension, while the high byte keeps its
				// sign. Bytes 0x10, 0xFF give 0xFF10, which is -240.
				slice.ecgChanel[j] = (short) ((ecgSegments[p] & 0xFF) | (ecgSegments[p + 1] << 8));
			}
			slices[i] = slice;
		}
		return slices;
	}

	/**
	 * 解析服务器下发的片段[{segmentid, wave, event, note}]（wave、event、note为Base64，格式同上传）。
	 */
	public static List<EcgSegment> createEcgSegment(JSONArray array, Account account) {
		List<EcgSegment> list = new ArrayList<EcgSegment>();
		for (int i = 0; array != null && i < array.length(); i++) {
			JSONObject jo = array.optJSONObject(i);
			EcgSegment segment = new EcgSegment();
			segment.setBelongAccount(account);
			// optInt yields 0 for a missing segmentid; the cast keeps only the low 16 bits.
			segment.segmentId = (short) jo.optInt("segmentid");
			// isNull covers both an absent key and JSON null, leaving the array null.
			// Base64.decode throws IllegalArgumentException on malformed text, and nothing catches
			// it here.
			segment.ecgSegments = jo.isNull("wave") ? null : Base64.decode(jo.optString("wave"), Base64.DEFAULT);
			segment.note = jo.isNull("note") ? null : Base64.decode(jo.optString("note"), Base64.DEFAULT);
			if (!jo.isNull("event")) {
				ByteBuffer event = ByteBuffer.wrap(Base64.decode(jo.optString("event"), Base64.DEFAULT));
				// Each part is read only if enough bytes remain, so a 4-byte event sets only
				// eventType. feelType is read as a signed byte, so 0x80 becomes -128.
				segment.eventType = event.remaining() >= 4 ? event.getInt() : 0;
				segment.feelType = event.remaining() >= 1 ? event.get() : 0;
			}
			// Server copies are flagged 2, unlike the 0 the constructor sets for local segments.
			segment.setStateFlag(2);
			list.add(segment);
		}
		return list;
	}
}
