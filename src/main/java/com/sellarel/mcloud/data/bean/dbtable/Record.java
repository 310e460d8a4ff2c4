/*
 * Represents a Holter ECG recording, built either from the recorder's record-list frame by
 * readArray or from server JSON by createRecordList. Per-minute heart rates and the event list are
 * kept as raw byte arrays in the table and decoded on each call by getHeartRates and getEvents.
 * The averages, counts and legend icons are derived from those decoded arrays. duration tracks how
 * much has been fetched, compared against recordDuration on the device, and invalidated remembers
 * calls to invalidate.
 */
package com.sellarel.mcloud.data.bean.dbtable;

import android.content.Context;
import android.util.Base64;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.sellarel.cloud.measure.electrocardiogram.utils.EcgTimeStamp;
import com.sellarel.cloud.measure.electrocardiogram.utils.IOUtils;
import com.sellarel.framework.data.bean.Account;
import com.sellarel.mcloud.data.bean.java.Event;
import com.sellarel.mcloud.data.bean.java.HeartRate;
import com.sellarel.mcloud.kidney.R;

import org.json.JSONArray;
import org.json.JSONObject;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

/**
 * 动态心电记录。heartRateThumbnail为逐分钟心率（每分钟2字节，高字节在前），eventList为事件列表（格式见{@link Event}），
 * duration为已取回的时长（秒），recordDuration为记录仪上的时长（秒），deviceRecordId为记录仪上的记录号。
 */
@DatabaseTable(tableName = "record")
public class Record extends BaseMeasureData {

	private static final long serialVersionUID = 1L;

	/** 记录仪的设备ID */
	private static String deviceID;

	@DatabaseField(columnName = "deviceRecordId")
	public short deviceRecordId;
	@DatabaseField(columnName = "avgHeartRate")
	public float avgHeartRate;
	@DatabaseField(columnName = "heartRateThumbnail", dataType = DataType.BYTE_ARRAY)
	public byte[] heartRateThumbnail;
	@DatabaseField(columnName = "eventList", dataType = DataType.BYTE_ARRAY)
	private byte[] eventList;
	@DatabaseField(columnName = "duration")
	private Long duration;
	@DatabaseField(columnName = "recordDuration")
	private long recordDuration;
	@DatabaseField(columnName = "fulldataFlag")
	private Integer fulldataFlag = 0;

	/**
	 * Not a table column; only the override of invalidate sets it.
	 */
	private boolean invalidated;

	public static void setDeviceID(String id) {
		deviceID = id;
	}

	/**
	 * 记录仪的记录列表。设备帧（大端）每项10字节：short recordId，int startTime（设备日期，见IOUtils.intToDate），int duration（秒）。
	 */
	public static Record[] readArray(byte[] data, int start, int length) {
		// The buffer starts at start, and each get advances the position, so entries are read back
		// to back.
		ByteBuffer buffer = ByteBuffer.wrap(data, start, length);
		// Integer division drops a trailing partial entry; for example length 25 gives 2 records
		// and ignores the last 5 bytes.
		Record[] records = new Record[length / 10];
		for (int i = 0; i < records.length; i++) {
			Record record = new Record();
			record.deviceRecordId = buffer.getShort();
			// The device date becomes seconds since the epoch by dividing Date.getTime by 1000.
			record.setMeasureTime(IOUtils.intToDate(buffer.getInt()).getTime() / 1000);
			record.recordDuration = buffer.getInt();
			record.setSource(deviceID);
			records[i] = record;
		}
		return records;
	}

	@Override
	public void invalidate() {
		super.invalidate();
		invalidated = true;
	}

	/** The measure time goes with the uid (its first 14 digits), as the month list reads only the uid. */
	@Override
	public void setMeasureUID(String measureUID) {
		super.setMeasureUID(measureUID);
		// This calls super.invalidate rather than this.invalidate, so isInvalidate stays false
		// after a uid change.
		super.invalidate();
	}

	/** 调用过invalidate()，需要写库 */
	public boolean isInvalidate() {
		return invalidated;
	}

	/** 还有数据没有从记录仪取回 */
	public boolean isDirty() {
		// A null duration counts as 0, so a record with nothing fetched is dirty whenever
		// recordDuration is above 0.
		return getDuration() < recordDuration;
	}

	public short getRecordId() {
		return deviceRecordId;
	}

	public void setRecordUId(short recordUId) {
		deviceRecordId = recordUId;
	}

	public long getDuration() {
		return duration == null ? 0 : duration;
	}

	public void setDuration(Long duration) {
		this.duration = duration;
	}

	/** 按逐分钟心率的个数算出时长 */
	public void setDuration() {
		// Two bytes per minute; for example a 240-byte thumbnail gives 120 minutes, or 7200 s. An
		// odd trailing byte is ignored.
		duration = (heartRateThumbnail == null ? 0 : heartRateThumbnail.length / 2) * 60L;
	}

	public long getRecordDuration() {
		return recordDuration;
	}

	public void setRecordDuration(long recordDuration) {
		this.recordDuration = recordDuration;
	}

	public byte[] getEventList() {
		return eventList;
	}

	public void setEventList(byte[] eventList) {
		this.eventList = eventList;
	}

	public byte[] getHeartRateThumbnail() {
		return heartRateThumbnail;
	}

	/** 同时算出平均心率（不计0） */
	public void setHeartThumbnail(byte[] thumbnail) {
		heartRateThumbnail = thumbnail;
		int sum = 0;
		int count = 0;
		// Zero rates are skipped; for example rates 60, 0 and 80 give a sum of 140 over a count of
		// 2, so the average is 70.0.
		for (HeartRate rate : getHeartRates()) {
			if (rate.heartRate > 0) {
				sum += rate.heartRate;
				count++;
			}
		}
		// A null thumbnail or all-zero rates give an average of 0 instead of dividing by zero.
		avgHeartRate = count == 0 ? 0 : (float) sum / count;
	}

	public int getFulldataFlag() {
		return fulldataFlag == null ? 0 : fulldataFlag;
	}

	public void setFulldataFlag(Integer fulldataFlag) {
		this.fulldataFlag = fulldataFlag;
	}

	public Event[] getEvents() {
		// A null event list gives an empty array; each call decodes the bytes again.
		return eventList == null ? new Event[0] : Event.readArray(eventList, 0, eventList.length);
	}

	/** 逐分钟心率，第i个的时间戳为第i分钟 */
	public HeartRate[] getHeartRates() {
		int count = heartRateThumbnail == null ? 0 : heartRateThumbnail.length / 2;
		HeartRate[] rates = new HeartRate[count];
		for (int i = 0; i < count; i++) {
			rates[i] = new HeartRate();
			// Entry i is stamped i minutes after the base from EcgTimeStamp.getTimeStampByGap.
			rates[i].timeStamp = EcgTimeStamp.getTimeStampByGap(i * 60 * 1000L);
			// Big-endian: the bytes 0x00 and 0x48 give 72. Values with the top bit set become
			// negative shorts, and the average skips them.
			rates[i].heartRate = (short) (((heartRateThumbnail[2 * i] & 0xFF) << 8) | (heartRateThumbnail[2 * i + 1] & 0xFF));
		}
		return rates;
	}

	/** 有事件类型的事件数 */
	public int getEventTimes() {
		int n = 0;
		for (Event event : getEvents()) {
			n += event.type != 0 ? 1 : 0;
		}
		return n;
	}

	/** 有感觉的事件数 */
	public int getFeelTimes() {
		int n = 0;
		for (Event event : getEvents()) {
			n += event.feel != 0 ? 1 : 0;
		}
		return n;
	}

	/** 危险事件数（见{@link Event#isWarning(int)}） */
	public int getWarningTimes() {
		int n = 0;
		for (Event event : getEvents()) {
			n += Event.isWarning(event.type) ? 1 : 0;
		}
		return n;
	}

	public int getBadlyEvents() {
		return getWarningTimes();
	}

	/** 本记录含有的事件种类的图例（危险、事件、感觉），至多max个 */
	public List<Integer> getDescription(Context context, int max) {
		List<Integer> icons = new ArrayList<Integer>();
		// Each count decodes the event list again, so getWarningTimes runs twice in this method.
		if (getWarningTimes() > 0) {
			icons.add(R.drawable.ecg_legend_warning);
		}
		// The event icon appears only when typed events outnumber warnings; for example 3 typed
		// events that are all warnings show only the warning icon.
		if (getEventTimes() > getWarningTimes()) {
			icons.add(R.drawable.ecg_legend_event);
		}
		if (getFeelTimes() > 0) {
			icons.add(R.drawable.ecg_legend_feel);
		}
		// Icons are ordered warning, event, feel, and max cuts from the end; for example max 1
		// keeps only the first icon. The returned subList is a view of the list built here.
		return icons.size() > max ? icons.subList(0, max) : icons;
	}

	/**
	 * 解析服务器下发的心电记录：value1为逐分钟心率、value2为事件列表（均Base64），value_duration为时长，readme为记录号，
	 * value_fulldata为1时服务器上有完整的心电数据。
	 */
	public static List<Record> createRecordList(JSONArray array, Account account) {
		List<Record> list = new ArrayList<Record>();
		for (int i = 0; array != null && i < array.length(); i++) {
			JSONObject jo = array.optJSONObject(i);
			Record record = new Record();
			// parseCommon fills the fields shared with the base measurement class before the
			// ECG-specific fields are read.
			record.parseCommon(jo, account);
			if (!jo.isNull("value1")) {
				// setHeartThumbnail is used instead of a plain assignment so avgHeartRate is
				// recomputed from the decoded bytes.
				record.setHeartThumbnail(Base64.decode(jo.optString("value1"), Base64.DEFAULT));
			}
			if (!jo.isNull("value2")) {
				record.eventList = Base64.decode(jo.optString("value2"), Base64.DEFAULT);
			}
			// Null when value_duration is missing or JSON null, in which case getDuration reports
			// 0.
			record.duration = jo.isNull("value_duration") ? null : jo.optLong("value_duration");
			// The record number is cut to a short to match deviceRecordId.
			record.deviceRecordId = (short) jo.optInt("readme");
			record.fulldataFlag = jo.optInt("value_fulldata");
			list.add(record);
		}
		return list;
	}
}
