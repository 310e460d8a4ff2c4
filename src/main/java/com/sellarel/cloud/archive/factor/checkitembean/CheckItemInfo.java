/*
 * Holds the catalogue of check and inspection item types, their icons and display names, plus the
 * user's chosen subset of each. Both full lists are built lazily on first request, and each
 * construction records its type's icon in checkInfoMap. getCheckedType and getInspectType build
 * the shown subsets from the type lists saved in AccountPreference. When no choice is saved yet,
 * they write a default of six types first. All state is static, and clear resets every list and
 * the icon map so that the next call rebuilds them.
 */
package com.sellarel.cloud.archive.factor.checkitembean;

import android.text.TextUtils;

import com.sellarel.cloud.archive.factor.bean.CheckFactor;
import com.sellarel.cloud.base.account.AccountPreference;
import com.sellarel.mcloud.data.bean.dbtable.CheckListFactor;
import com.sellarel.mcloud.kidney.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * @ClassName: CheckItemInfo
 * @Description: 设置的检查检验项目信息实体
 * 
 */
public class CheckItemInfo implements CheckFactor {
	
	/**
	 * Set outside this class; it is kept apart from both catalogues, so neither search nor the
	 * defaults include it.
	 */
	public static CheckItemInfo BINGLI;

    private static List<CheckItemInfo> showCheckListType = new ArrayList<CheckItemInfo>();
	private static List<CheckItemInfo> allCheckListType = new ArrayList<CheckItemInfo>();

	private static List<CheckItemInfo> showInspectListType = new ArrayList<CheckItemInfo>();
	private static List<CheckItemInfo> allInspectListType = new ArrayList<CheckItemInfo>();
	
	/**
	 * Maps a type string to its icon resource; only the first icon registered for a type is kept.
	 */
	public static Map<String, Integer> checkInfoMap = new HashMap<String, Integer>();

	/**
	 * The display name comes from CheckListFactor.mapCheckListType, so a type missing from that
	 * map gets a null name.
	 */
	public CheckItemInfo(String checkItemType, int checkItemIconId) {
		this.checkItemType = checkItemType;
		ceckItemCName = CheckListFactor.mapCheckListType.get(checkItemType);
		this.checkItemIconId = checkItemIconId;
		if (!checkInfoMap.containsKey(checkItemType))
			checkInfoMap.put(checkItemType, checkItemIconId);
	}

	/**
	 * Three cases. With no "checked_inspect" preference, it clears the cache and writes the
	 * default six types. With a non-empty cache, it returns the cache as is. Otherwise it rebuilds
	 * the cache in the saved order, keeping only saved types found in the catalogue. The returned
	 * list is always the shared showInspectListType object.
	 */
	public static List<CheckItemInfo> getInspectType(){
		AccountPreference accountPreference = AccountPreference.getInstance();
		if (!accountPreference.contains("checked_inspect")) {
			showInspectListType.clear();
			return getDefaultInspectListType();
		}else if (showInspectListType.size() > 0) {
			return showInspectListType;
		}else {
			
			Iterator<String> iterator = accountPreference.getCheckedInspectType().iterator();
			while (iterator.hasNext()) {
				String inspectType = iterator.next();
				// Each saved type is matched against the full catalogue; the inner break adds at
				// most one item per saved entry, and a saved type not in the catalogue is skipped
				// without error.
				Iterator<CheckItemInfo> all = getAllInspectListType().iterator();
				while (all.hasNext()) {
					CheckItemInfo checkItemInfo = all.next();
					if (TextUtils.equals(inspectType, checkItemInfo.checkItemType)) {
						showInspectListType.add(checkItemInfo);
						break;
					}
				}
			}
			
			return showInspectListType;
		}
	}
	
	/**
	 * Built only while the list is empty, so calling it again after clear re-creates all 22
	 * entries and registers their icons again.
	 */
	public static List<CheckItemInfo> getAllInspectListType(){
		if (allInspectListType.size() > 0) 
			return allInspectListType;
		
		CheckItemInfo rb = new CheckItemInfo("RB", R.drawable.jcd_ic_rb);
		allInspectListType.add(rb);
		
		CheckItemInfo bb = new CheckItemInfo("BB", R.drawable.jcd_ic_bb);
		allInspectListType.add(bb);
		
		CheckItemInfo fk = new CheckItemInfo("FK", R.drawable.jcd_ic_fk);
		allInspectListType.add(fk);
		
		CheckItemInfo csa = new CheckItemInfo("CSA", R.drawable.jcd_ic_csa);
		allInspectListType.add(csa);
		
		CheckItemInfo rapa = new CheckItemInfo("RAPA", R.drawable.jcd_ic_rapa);
		allInspectListType.add(rapa);
		
		CheckItemInfo rt = new CheckItemInfo("RT", R.drawable.jcd_ic_rt);
		allInspectListType.add(rt);
		
		CheckItemInfo grad1 = new CheckItemInfo("GRAD1", R.drawable.jcd_ic_grad1);
		allInspectListType.add(grad1);
		
		CheckItemInfo grad2 = new CheckItemInfo("GRAD2", R.drawable.jcd_ic_grad2);
		allInspectListType.add(grad2);
		
		CheckItemInfo ACPD = new CheckItemInfo("ACPD", R.drawable.jcd_ic_acpd);
		allInspectListType.add(ACPD);
		
		CheckItemInfo bcf = new CheckItemInfo("BCF", R.drawable.jcd_ic_bcf);
		allInspectListType.add(bcf);
		
		CheckItemInfo bga = new CheckItemInfo("BGA", R.drawable.jcd_ic_bga);
		allInspectListType.add(bga);
		
		CheckItemInfo tm = new CheckItemInfo("TM", R.drawable.jcd_ic_tm);
		allInspectListType.add(tm);
		
		CheckItemInfo hbs = new CheckItemInfo("HBS", R.drawable.jcd_ic_hbs);
		allInspectListType.add(hbs);
		
		CheckItemInfo bt = new CheckItemInfo("BT", R.drawable.jcd_ic_bt);
		allInspectListType.add(bt);
		
		CheckItemInfo fr = new CheckItemInfo("FR", R.drawable.jcd_ic_fr);
		allInspectListType.add(fr);
		
		CheckItemInfo pth = new CheckItemInfo("PTH", R.drawable.jcd_ic_pth);
		allInspectListType.add(pth);
		
		CheckItemInfo bkv = new CheckItemInfo("BKV", R.drawable.jcd_ic_bkv);
		allInspectListType.add(bkv);
		
		CheckItemInfo hbvDNA = new CheckItemInfo("HBV-DNA", R.drawable.jcd_ic_hbv_dna);
		allInspectListType.add(hbvDNA);
		
		CheckItemInfo mpa = new CheckItemInfo("MPA", R.drawable.jcd_ic_mpa);
		allInspectListType.add(mpa);

		CheckItemInfo rf = new CheckItemInfo("RF", R.drawable.jcd_ic_shengongneng);
		allInspectListType.add(rf);

		CheckItemInfo lf = new CheckItemInfo("LF", R.drawable.jcd_ic_gangongneng);
		allInspectListType.add(lf);

		CheckItemInfo bp = new CheckItemInfo("BL", R.drawable.jcd_ic_xuezhi);
		allInspectListType.add(bp);
				
		
		return allInspectListType;
	}
	
	/**
	 * Takes the first six catalogue entries in order (RB, BB, FK, CSA, RAPA, RT), adds them to the
	 * shown list and saves their types as the user's inspection choice.
	 */
	private static List<CheckItemInfo> getDefaultInspectListType(){
		
		if (showInspectListType.size() <= 0) {
			List<String> saveInspectType = new ArrayList<String>();
			for (int i = 0 ; i < 6 ; i++) {
				// The check runs inside the loop, so an empty catalogue returns the still-empty
				// shown list and saves nothing.
				if (getAllInspectListType().isEmpty()) {
					return showInspectListType;
				}
				CheckItemInfo checkItemInfo = getAllInspectListType().get(i);
				showInspectListType.add(checkItemInfo);
				saveInspectType.add(checkItemInfo.checkItemType);
			}
			
			AccountPreference.getInstance().saveCheckedInspectType(saveInspectType);
			return showInspectListType;
		}
		
		return showInspectListType;
	}

	/**
	 * Follows the same three cases as getInspectType, using the "checked_checktypes" preference
	 * and the check catalogue.
	 */
	public static List<CheckItemInfo> getCheckedType() {
		AccountPreference accountPreference = AccountPreference.getInstance();
		if (!accountPreference.contains("checked_checktypes")) {
			showCheckListType.clear();
			return getDefaultCheckListType();
		}else if (showCheckListType.size() > 0) {
			return showCheckListType;
		}else {
			Iterator<String> iterator = accountPreference.getCheckedCheckType().iterator();
			while (iterator.hasNext()) {
				String checkType = iterator.next();
				// Matching follows the saved order, so the shown list keeps the order in which the
				// types were saved, not the catalogue order.
				Iterator<CheckItemInfo> all = getAllCheckListType().iterator();
				while (all.hasNext()) {
					CheckItemInfo checkItemInfo = all.next();
					if (TextUtils.equals(checkType, checkItemInfo.checkItemType)) {
						showCheckListType.add(checkItemInfo);
						break;
					}
				}
			}
			return showCheckListType;
		}
		
	}

	/**
	 * Built only while empty; the 27 entries are added in display order, and each construction
	 * fills checkInfoMap with that type's icon.
	 */
	public static List<CheckItemInfo> getAllCheckListType(){
		
		if (allCheckListType.size() > 0) 
			return allCheckListType;
		
		// 心电图
		CheckItemInfo itemInfo = new CheckItemInfo("ECG", R.drawable.jdc_icon_ecg);
		allCheckListType.add(itemInfo);

		CheckItemInfo ucg = new CheckItemInfo("UCG", R.drawable.icon_xinchao);
		allCheckListType.add(ucg);

		CheckItemInfo nvu = new CheckItemInfo("NVU", R.drawable.jcd_ic_jingbuxueguanbchao);
		allCheckListType.add(nvu);

		CheckItemInfo lulau = new CheckItemInfo("LULAU", R.drawable.icon_zuoshangzhidongmai);
		allCheckListType.add(lulau);

		CheckItemInfo luevu = new CheckItemInfo("LUEUV", R.drawable.icon_zuoshangzhijingmai);
		allCheckListType.add(luevu);

		CheckItemInfo rulau = new CheckItemInfo("RULAU", R.drawable.icon_youshangzhidongmai);
		allCheckListType.add(rulau);

		CheckItemInfo ruevu = new CheckItemInfo("RUEVU", R.drawable.icon_youshangzhijingmai);
		allCheckListType.add(ruevu);

		CheckItemInfo lleau = new CheckItemInfo("LLEAU", R.drawable.icon_zuoxiazhidongmai);
		allCheckListType.add(lleau);

		CheckItemInfo llevu = new CheckItemInfo("LLEVU", R.drawable.icon_zuoxiazhijingmai);
		allCheckListType.add(llevu);

		CheckItemInfo rleau = new CheckItemInfo("RLEAU", R.drawable.icon_youxiazhidongmai);
		allCheckListType.add(rleau);

		CheckItemInfo rlevu = new CheckItemInfo("RLEVU", R.drawable.icon_youxiazhijingmai);
		allCheckListType.add(rlevu);

		CheckItemInfo cxr = new CheckItemInfo("CXR", R.drawable.icon_xiongpian);
		allCheckListType.add(cxr);

		CheckItemInfo lct = new CheckItemInfo("LCT", R.drawable.icon_feipian);
		allCheckListType.add(lct);

		CheckItemInfo pectCheckItemInfo = new CheckItemInfo("PECT", R.drawable.icon_feipianzengqiang);
		allCheckListType.add(pectCheckItemInfo);

		CheckItemInfo checkItemInfo = new CheckItemInfo("LGSPU", R.drawable.icon_gandanpiyi);
		allCheckListType.add(checkItemInfo);

		CheckItemInfo usbCheckItemInfo = new CheckItemInfo("USB", R.drawable.jcd_ic_miniaoxibchao);
		allCheckListType.add(usbCheckItemInfo);

		CheckItemInfo raItemInfo = new CheckItemInfo("RA", R.drawable.jcd_ic_ultrasound);
		allCheckListType.add(raItemInfo);

		CheckItemInfo auItemInfo = new CheckItemInfo("AU", R.drawable.icon_fubuchaosheng);
		allCheckListType.add(auItemInfo);

		CheckItemInfo tuItemInfo = new CheckItemInfo("TU", R.drawable.icon_xiongshuichaosheng);
		allCheckListType.add(tuItemInfo);

		CheckItemInfo hdItemInfo = new CheckItemInfo("HDCT", R.drawable.icon_toulu);
		allCheckListType.add(hdItemInfo);

		CheckItemInfo hmItemInfo = new CheckItemInfo("HMRI", R.drawable.icon_toulumir);
		allCheckListType.add(hmItemInfo);

		CheckItemInfo jbalnItemInfo = new CheckItemInfo("UNALN", R.drawable.icon_jinbujiyexialinbajie);
		allCheckListType.add(jbalnItemInfo);

		CheckItemInfo flbjItemInfo = new CheckItemInfo("ILN", R.drawable.icon_fugugoulinbajie);
		allCheckListType.add(flbjItemInfo);

		CheckItemInfo sdnItemInfo = new CheckItemInfo("RACT", R.drawable.icon_shendongmai);
		allCheckListType.add(sdnItemInfo);

		CheckItemInfo sjmItemInfo = new CheckItemInfo("RVCT", R.drawable.icon_shenjingmai);
		allCheckListType.add(sjmItemInfo);

		CheckItemInfo cgzmItemInfo = new CheckItemInfo("MRU", R.drawable.icon_cigongzhenminiao);
		allCheckListType.add(cgzmItemInfo);

		CheckItemInfo ctItemInfo = new CheckItemInfo("CTU", R.drawable.icon_ctniaoluzaoying);
		allCheckListType.add(ctItemInfo);
		
		
		return allCheckListType;
	}
	
	/**
	 * The default subset is fixed by type name rather than by position: ECG, UCG, NVU, RA, USB and
	 * CTU.
	 */
	private static List<CheckItemInfo> getDefaultCheckListType(){
		
		if (showCheckListType.size() > 0) {
			return showCheckListType;
		}else {
			
			// Builds the catalogue before the save, so the types can be resolved when
			// getCheckedType reads them back.
			getAllCheckListType();
			List<String> checkItemInfos = new ArrayList<String>();
			checkItemInfos.add("ECG");
			checkItemInfos.add("UCG");
			checkItemInfos.add("NVU");
			checkItemInfos.add("RA");
			checkItemInfos.add("USB");
			checkItemInfos.add("CTU");
			
			AccountPreference.getInstance().saveCheckedCheckType(checkItemInfos);
			// Re-enters getCheckedType, which relies on the save making "checked_checktypes"
			// present. It then builds the shown list from the saved names in the order listed
			// above.
			return getCheckedType();
		}
	}

    public String ceckItemCName;
    public int checkItemIconId;
    public String checkItemType;
    public boolean isSelected = false;

    @Override
    public String getName() {
        return ceckItemCName;
    }

    @Override
    public String getType() {
        return checkItemType;
    }
    
    /**
     * Because BINGLI is not rebuilt, its icon entry in checkInfoMap is gone after this. Callers
     * such as getCheckTypeRid must handle that type separately.
     */
    public static void clear(){
    	showCheckListType.clear();
		allCheckListType.clear();
		showInspectListType.clear();
		allInspectListType.clear();
		checkInfoMap.clear();
    }

}
