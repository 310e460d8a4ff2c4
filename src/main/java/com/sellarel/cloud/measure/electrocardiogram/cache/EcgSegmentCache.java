/*
 * Stores ECG segment rows and reads them back by measurement, by measurement and segment id, or by
 * a stateFlag of 0, each query newest measureTime first. On SQLException the read methods return
 * null rather than throwing. convert2JSON turns a list of segments into a JSON array string.
 */
package com.sellarel.cloud.measure.electrocardiogram.cache;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;
import com.sellarel.mcloud.data.bean.dbtable.EcgSegment;
import com.sellarel.mcloud.database.CloudDatabaseHelper;

import java.sql.SQLException;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EcgSegmentCache {

	public List<EcgSegment> read(String measureUID) {
		List<EcgSegment> result = null;
		try {

			Dao<EcgSegment, Long> dao = CloudDatabaseHelper.getInstance().getDao(EcgSegment.class);

			QueryBuilder<EcgSegment, Long> builder = dao.queryBuilder();
			// false means descending order, so the newest segment comes first.
			builder.orderBy("measureTime", false);
			builder.where().eq("measureUID", measureUID);
			PreparedQuery<EcgSegment> prepare = builder.prepare();
			result = dao.query(prepare);
		} catch (SQLException e) {
			result = null;
			e.printStackTrace();
		}
		return result;
	}

	public EcgSegment read(String measureUID, int segmentId) {
		EcgSegment result = null;
		try {

			Dao<EcgSegment, Long> dao = CloudDatabaseHelper.getInstance().getDao(EcgSegment.class);

			QueryBuilder<EcgSegment, Long> builder = dao.queryBuilder();
			builder.orderBy("measureTime", false);
			// Both eq clauses are built on this Where and then joined by and, so a row must match
			// the measurement and also the segment id.
			Where<EcgSegment, Long> where = builder.where();

			where.and(where.eq("measureUID", measureUID), where.eq("segmentId", segmentId));
			PreparedQuery<EcgSegment> prepare = builder.prepare();
			List<EcgSegment> list = dao.query(prepare);
			if (list == null || list.size() == 0)
				return null;
			// Because of the descending order, the newest of several matching rows is the one
			// returned.
			result = list.get(0);
		} catch (SQLException e) {
			result = null;
			e.printStackTrace();
		}
		return result;
	}

	public List<EcgSegment> readUploadData() {
		List<EcgSegment> result = null;
		try {

			Dao<EcgSegment, Long> dao = CloudDatabaseHelper.getInstance().getDao(EcgSegment.class);

			QueryBuilder<EcgSegment, Long> builder = dao.queryBuilder();
			builder.orderBy("measureTime", false);
			builder.where().eq("stateFlag", 0);
			PreparedQuery<EcgSegment> prepare = builder.prepare();
			result = dao.query(prepare);
		} catch (SQLException e) {
			result = null;
			e.printStackTrace();
		}
		return result;
	}

	public void persist(EcgSegment bean) {
		try {
			CloudDatabaseHelper.getInstance().getDao(EcgSegment.class).create(bean);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	public String convert2JSON(List<EcgSegment> list) {
		String content = null;

		// A null or empty list gives null, not "[]".
		if (list == null)
			return content;
		if (list.size() == 0)
			return content;

		JSONArray insertArray = new JSONArray();

		try {
			for (EcgSegment bean : list) {
				JSONObject data = new JSONObject();

				data.put("measureuid", bean.getMeasureUID());
				data.put("source", bean.getSource());
				data.put("readme", bean.getReadme());
				data.put("x", bean.getX());
				data.put("y", bean.getY());
				insertArray.put(data);
			}

			// Assigned only after every segment has been added, so a JSONException leaves the
			// result null rather than a partial array.
			content = insertArray.toString();

		} catch (JSONException e) {
			e.printStackTrace();
		}

		return content;
	}
}
