/*
 * Reads check records for the attached account from the ORMLite database and packs pending changes
 * for upload. getSourcePacked selects records by action code through getSource. It turns them into
 * a JSON array for code 1001 or a comma list of record IDs for code 1201. read serves one page of
 * a given value type within the paging's date range, and queryForId fetches one record by id.
 * getSource and read return null when no account is attached, and all three return null after a
 * caught SQLException.
 */
package com.sellarel.cloud.archive.cache;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;
import com.sellarel.cloud.measure.BaseMeasureMapCache;
import com.sellarel.framework.data.navigation.LongStepable;
import com.sellarel.framework.data.navigation.Paging;
import com.sellarel.framework.util.TimeUtils;
import com.sellarel.mcloud.data.bean.dbtable.CheckListFactor;
import com.sellarel.mcloud.database.CloudDatabaseHelper;

import java.sql.SQLException;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 检测结果和历史记录的数据源
 */
public class CheckListCache extends
		BaseMeasureMapCache<String, CheckListFactor, LongStepable> {

	@Override
	public String packDelete(List<CheckListFactor> sources) {
		String packed = null;

		if (null == sources || sources.size() == 0) {
			return packed;
		}

		// 判断是否是第一个元素
		boolean firstElement = true;
		for (CheckListFactor item : sources) {
			Integer recordID = item.getRecordID();
			if (recordID == null) {
				continue;
			}

			// 只有第一次加入的不需要带","
			if (firstElement) {
				firstElement = false;
				packed = recordID + "";
			} else {
				packed += "," + recordID;
			}

		}
		return packed;
	}

	@Override
	public String packAdd(List<CheckListFactor> source) {
		String packAdd = null;

		if (null == source || source.size() == 0) {
			return packAdd;
		}

		// Builds one JSON object per record, and the upload file value is written under both
		// upload_file and value_file. If any put throws JSONException, the whole result is null.
		JSONArray jsonArray = new JSONArray();
		JSONObject object = null;

		try {
			for (CheckListFactor bean : source) {
				object = new JSONObject();
				object.put("measureuid", bean.getMeasureUID());
				object.put("source", bean.getSource());
				object.put("readme", bean.getReadme());
				object.put("value_origin", bean.getValueOrigin());
				object.put("value_date", bean.getValueDate());
				object.put("value_type", bean.getValueType());
				object.put("upload_file", bean.getUploadFile());
				object.put("value_file", bean.getUploadFile());
				object.put("values", bean.getValueJson());
				object.put("state", bean.getAbnormal());
				object.put("x", bean.getX());
				object.put("y", bean.getY());
				object.put("z", bean.getZ());
				jsonArray.put(object);
			}
			packAdd = jsonArray.toString();
			return packAdd;

		} catch (JSONException e) {
			e.printStackTrace();
		}
		return packAdd;

	}

	/**
	 * 获取需要同步到服务器的数据
	 */
	@Override
	public List<CheckListFactor> getSource(Integer... condition) {
		List<CheckListFactor> list = null;
		try {
			if (getAccountAttached() != null) {
				Dao<CheckListFactor, Integer> dao = CloudDatabaseHelper
						.getInstance().getDao(CheckListFactor.class);
				QueryBuilder<CheckListFactor, Integer> qb = dao.queryBuilder();
				qb.orderBy("measureTime", false);
				// Keeps records of the attached account with stateFlag 1, an actionFlag among the
				// given codes, and no test data, with the newest measureTime first.
				Where<CheckListFactor, Integer> where = qb.where();
				where.eq("master_account_id", getAccountAttached().getId());
				where.and();
				where.eq("stateFlag", 1);
				where.and();
				where.in("actionFlag", condition);
				where.and();
				where.eq("isTestCreateData", false);
				list = dao.query(qb.prepare());
			}
		} catch (SQLException e) {

			e.printStackTrace();
		}

		return list;
	}

	@Override
	public String getSourcePacked(int action) {
		String packed = null;
		// Any action other than 1001 or 1201 leaves the result null.
		switch (action) {
		case 1001:
			packed = packAdd(getSource(action));
			break;

		case 1201:
			packed = packDelete(getSource(action));
			break;
		}
		return packed;
	}

	/**
	 * 
	 * @param measureItemFlag
	 *            查询相应的测量类型
	 */
	@Override
	public List<CheckListFactor> read(String measureItemFlag,
			Paging<LongStepable> paging) {
		List<CheckListFactor> datasFilter = null;

		// A null paging or a negative page size returns null rather than an empty list.
		if (paging == null || paging.getPageSize() < 0) {
			return datasFilter;
		}

		try {

			if (getAccountAttached() != null) {

				Dao<CheckListFactor, Integer> dao = CloudDatabaseHelper
						.getInstance().getDao(CheckListFactor.class);

				QueryBuilder<CheckListFactor, Integer> qb = dao.queryBuilder();
				qb.orderBy("value_date", false);
				qb.limit((long) paging.getPageSize());

				// The date bounds are the paging's min and max, formatted as yyyyMMddHHmmss
				// strings. Test records and records with actionFlag 1002 or 1201 are left out.
				// Only the given value type is kept, newest value_date first, up to the page size.
				Where<CheckListFactor, Integer> where = qb.where();

				// 参数 - 当前用户
				where.eq("master_account_id", getAccountAttached().getId());

				// 参数 - 测量时间
				where.and();
				where.between(
						"value_date",
						TimeUtils.getFormatTimeString(
								LongStepable.getMinValue(paging),
								"yyyyMMddHHmmss"),
						TimeUtils.getFormatTimeString(
								LongStepable.getMaxValue(paging),
								"yyyyMMddHHmmss"));

				where.and().eq("isTestCreateData", false);
				where.and().ne("actionFlag", 1002);
				where.and().ne("actionFlag", 1201);
				// 测量类型
				where.and().eq("value_type", measureItemFlag);
				datasFilter = dao.query(qb.prepare());
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}

		return datasFilter;
	}

	/**
	 * 根据ID查询数据库的实体
	 */
	public static CheckListFactor queryForId(long valueId) {
		CheckListFactor item = null;
		try {
			Dao<CheckListFactor, Integer> dao = CloudDatabaseHelper
					.getInstance().getDao(CheckListFactor.class);
			QueryBuilder<CheckListFactor, Integer> qb = dao.queryBuilder();
			// Unlike read and getSource, this query does not filter by the attached account. It
			// matches only the id and an actionFlag other than 1201, and returns null when nothing
			// matches.
			Where<CheckListFactor, Integer> where = qb.where();
			where.eq("id", valueId);
			where.and().ne("actionFlag", 1201);
			item = dao.queryForFirst(qb.prepare());
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return item;
	}

	@Override
	public void clear() {
		super.clear();
	}

}
