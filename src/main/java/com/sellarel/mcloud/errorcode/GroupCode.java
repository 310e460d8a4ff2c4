/*
 * Maps group-management and group-joining status codes to Android string resource IDs by filling
 * the inherited errorCodeMap when initCodeCollect runs. The base class's collection runs first.
 * This class then adds two blocks: codes in the 41xxx to 45xxx range, and codes in the 12xxx
 * range. A code not put here gets no entry from this class.
 */
package com.sellarel.mcloud.errorcode;

import android.annotation.SuppressLint;

import com.sellarel.mcloud_framework.R;

/**
 * 分组管理、加入分组的错误码
 * 
 * 
 */
@SuppressLint("UseSparseArrays")
class GroupCode extends AbstractCloudStausCode {

	/**
	 * Adds no state of its own; the entries come from initCodeCollect, not from this constructor.
	 */
	public GroupCode() {
	}

	@Override
	protected void initCodeCollect() {
		// Runs the base class's collection before the puts below, so its entries are in place
		// first. If errorCodeMap replaces on put, as java.util.Map does, a key the base also puts
		// ends up with the value given here.
		super.initCodeCollect();
		errorCodeMap.put(41001, R.string.GROUP_CODE_41001);
		errorCodeMap.put(41100, R.string.GROUP_CODE_41100);
		// 41800, and 45102 further down, are also put by MeasureCode, which pairs each of them
		// with a measurement-named resource; each class supplies its own string for the same
		// number.
		errorCodeMap.put(41800, R.string.GROUP_CODE_41800);
		errorCodeMap.put(41200, R.string.GROUP_CODE_41200);
		errorCodeMap.put(41201, R.string.GROUP_CODE_41201);
		errorCodeMap.put(42200, R.string.GROUP_CODE_42200);
		errorCodeMap.put(42300, R.string.GROUP_CODE_42300);
		errorCodeMap.put(42301, R.string.GROUP_CODE_42301);
		errorCodeMap.put(42302, R.string.GROUP_CODE_42302);
		errorCodeMap.put(42400, R.string.GROUP_CODE_42400);
		errorCodeMap.put(42401, R.string.GROUP_CODE_42401);
		errorCodeMap.put(42501, R.string.GROUP_CODE_42501);
		errorCodeMap.put(42600, R.string.GROUP_CODE_42600);
		errorCodeMap.put(42601, R.string.GROUP_CODE_42601);
		errorCodeMap.put(42700, R.string.GROUP_CODE_42700);
		errorCodeMap.put(42800, R.string.GROUP_CODE_42800);
		errorCodeMap.put(42801, R.string.GROUP_CODE_42801);
		errorCodeMap.put(42802, R.string.GROUP_CODE_42802);
		errorCodeMap.put(42900, R.string.GROUP_CODE_42900);
		errorCodeMap.put(42901, R.string.GROUP_CODE_42901);
		errorCodeMap.put(42902, R.string.GROUP_CODE_42902);
		errorCodeMap.put(43100, R.string.GROUP_CODE_43100);
		errorCodeMap.put(43101, R.string.GROUP_CODE_43101);
		errorCodeMap.put(43200, R.string.GROUP_CODE_43200);
		errorCodeMap.put(43201, R.string.GROUP_CODE_43201);
		errorCodeMap.put(43202, R.string.GROUP_CODE_43202);
		errorCodeMap.put(43203, R.string.GROUP_CODE_43203);
		errorCodeMap.put(43204, R.string.GROUP_CODE_43204);
		errorCodeMap.put(43205, R.string.GROUP_CODE_43205);
		errorCodeMap.put(43300, R.string.GROUP_CODE_43300);
		errorCodeMap.put(43600, R.string.GROUP_CODE_43600);
		errorCodeMap.put(43601, R.string.GROUP_CODE_43601);
		errorCodeMap.put(43700, R.string.GROUP_CODE_43700);
		errorCodeMap.put(43701, R.string.GROUP_CODE_43701);
		errorCodeMap.put(43800, R.string.GROUP_CODE_43800);
		errorCodeMap.put(43801, R.string.GROUP_CODE_43801);
		errorCodeMap.put(43802, R.string.GROUP_CODE_43802);
		errorCodeMap.put(43803, R.string.GROUP_CODE_43803);
		errorCodeMap.put(43804, R.string.GROUP_CODE_43804);
		errorCodeMap.put(43900, R.string.GROUP_CODE_43900);
		errorCodeMap.put(44100, R.string.GROUP_CODE_44100);
		errorCodeMap.put(44101, R.string.GROUP_CODE_44101);
		errorCodeMap.put(45102, R.string.GROUP_CODE_45102);
		errorCodeMap.put(45103, R.string.GROUP_CODE_45103);
		// Second block, the 12xxx codes. They are not in numeric order (12203 comes after 12404).
		// For keyed lookup this order makes no difference, because no key repeats within this
		// method.
		errorCodeMap.put(12101, R.string.GROUP_CODE_12101);
		errorCodeMap.put(12102, R.string.GROUP_CODE_12102);
		errorCodeMap.put(12103, R.string.GROUP_CODE_12103);
		errorCodeMap.put(12150, R.string.GROUP_CODE_GROUP_INTRODUCE_ILLAGE);
		errorCodeMap.put(12201, R.string.GROUP_CODE_12201);
		errorCodeMap.put(12202, R.string.GROUP_CODE_12202);
		errorCodeMap.put(12303, R.string.GROUP_CODE_12303);
		errorCodeMap.put(12401, R.string.GROUP_CODE_12401);
		errorCodeMap.put(12402, R.string.GROUP_CODE_12402);
		errorCodeMap.put(12403, R.string.GROUP_CODE_12403);
		errorCodeMap.put(12404, R.string.GROUP_CODE_12404);
		errorCodeMap.put(12203, R.string.GROUP_CODE_12203);
		errorCodeMap.put(12204, R.string.GROUP_CODE_12204);
		errorCodeMap.put(12301, R.string.GROUP_CODE_12301);
		errorCodeMap.put(12205, R.string.GROUP_CODE_12205);
		errorCodeMap.put(12206, R.string.GROUP_CODE_12206);
		errorCodeMap.put(12302, R.string.GROUP_CODE_12302);
		errorCodeMap.put(12304, R.string.GROUP_CODE_12304);
		errorCodeMap.put(12416, R.string.GROUP_CODE_12416);
		errorCodeMap.put(12501, R.string.GROUP_CODE_12501);

	}

}
