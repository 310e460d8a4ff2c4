/*
 * Defines string codes for lab tests and imaging checks, and a shared static map from each code to
 * its Chinese display name. The map starts empty and getCheckMapType fills it on demand. Callers
 * then look names up by code, so a code's string value, not its constant's name, is what matters.
 * Constants with equal values collapse into one map key.
 */
package com.sellarel.mcloud.data.bean.dbtable;

import java.util.HashMap;
import java.util.Map;

public class CheckType {
	
	/**
	 * These three codes are grouped apart from the rest but are added to the same map as every
	 * other code.
	 */
	public static final String TYPE_USB = "USB";
	public static final String TYPE_MRU = "MRU";
	public static final String TYPE_CTU = "CTU";
	/**
	 * TYPE_UTB holds the same value as TYPE_USB, so both constants address the single "USB" map
	 * entry and compare equal.
	 */
	public static final String TYPE_UTB = "USB";

	/**
	 * Lab-test codes, each registered below with a display name.
	 */
	public final static String TYPE_RB = "RB";
	public final static String TYPE_RT = "RT";
	public final static String TYPE_BB = "BB";
	public final static String TYPE_BCF = "BCF";
	public final static String TYPE_HBS = "HBS";
	public final static String TYPE_TM = "TM";
	public final static String TYPE_GRAD1 = "GRAD1";
	public final static String TYPE_GRAD2 = "GRAD2";
	public final static String TYPE_BT = "BT";
	public final static String TYPE_FK = "FK";
	public final static String TYPE_BGA = "BGA";
	public final static String TYPE_FR = "FR";
	public final static String TYPE_ACPD = "ACPD";
	public final static String TYPE_CSA = "CSA";
	public final static String TYPE_RAPA = "RAPA";
	public final static String TYPE_CDU = "CDU";
	public final static String TYPE_PTH = "PTH";
	public final static String TYPE_HBV_DNA = "HBV-DNA";
	public final static String TYPE_BKV = "BKV";
	public final static String TYPE_MPA = "MPA";
	/**
	 * The constant's name and its value differ; the map key and any stored code is "RF".
	 */
	public final static String TYPE_RENAL = "RF";
	public final static String TYPE_LF = "LF";
	/**
	 * TYPE_NVB holds "NVU", the same value as TYPE_NVU, so the two constants share one map entry.
	 */
	public final static String TYPE_NVB = "NVU";
	public final static String TYPE_AU = "AU";

	/**
	 * Imaging and ultrasound codes.
	 */
	public final static String TYPE_UCG = "UCG";
    public final static String TYPE_ECG = "ECG";
    public final static String TYPE_CXR = "CXR";
	public final static String TYPE_LCT = "LCT";
	public final static String TYPE_PECT = "PECT";
	public final static String TYPE_LGSPU = "LGSPU";
	public final static String TYPE_RA = "RA";
	public final static String TYPE_TU = "TU";
	public final static String TYPE_HDCT = "HDCT";
	public final static String TYPE_HMRI = "HMRI";
	public final static String TYPE_UNALN = "UNALN";
	public final static String TYPE_ILN = "ILN";
	public final static String TYPE_BINGLI = "BINGLI";
	public final static String TYPE_NVU = "NVU";
	public final static String TYPE_LULAU = "LULAU";
	public final static String TYPE_RULAU = "RULAU";
	public final static String TYPE_RLEAU = "RLEAU";
	public final static String TYPE_LLEAU = "LLEAU";
	
	public final static String TYPE_LUEUV = "LUEUV";
	public final static String TYPE_RUEVU = "RUEVU";
	public final static String TYPE_RLEVU = "RLEVU";
	public final static String TYPE_LLEVU = "LLEVU";
	
	public final static String TYPE_RACT = "RACT";
	public final static String TYPE_RVCT = "RVCT";
	

	public final static String TYPE_BL = "BL";

	/**
	 * Public, static and mutable, so every caller shares one instance. Any code can read or change
	 * it directly without going through getCheckMapType.
	 */
	public static Map<String, String> mapCheckListType = new HashMap<String, String>();

	/**
	 * 获取检查类型与名称对应的map，首次调用时填充
	 */
	public static Map<String, String> getCheckMapType() {
		// Emptiness is the only signal that filling has been done. Any entry already present skips
		// the fill, and a cleared map is filled again on the next call.
		if (!mapCheckListType.isEmpty())
			return mapCheckListType;
		
		mapCheckListType.put(TYPE_RB, "血常规");
		mapCheckListType.put(TYPE_RT, "尿常规");
		mapCheckListType.put(TYPE_BB, "血生化全套");
		mapCheckListType.put(TYPE_BCF, "凝血功能");
		mapCheckListType.put(TYPE_HBS, "肝炎系列");
		mapCheckListType.put(TYPE_TM, "肿瘤标志物");
		mapCheckListType.put(TYPE_GRAD1,"群体反应抗体(PRAⅠ)");
		mapCheckListType.put(TYPE_GRAD2,"群体反应抗体(PRAⅡ)");
		mapCheckListType.put(TYPE_BT, "血型");
		mapCheckListType.put(TYPE_FK, "他克莫司浓度");
		mapCheckListType.put(TYPE_BGA, "血气分析");
		mapCheckListType.put(TYPE_FR, "粪便常规");
		mapCheckListType.put(TYPE_ACPD, "超敏C反应蛋白");
		mapCheckListType.put(TYPE_CSA, "环孢素浓度");
		mapCheckListType.put(TYPE_RAPA, "雷帕霉素浓度");
		mapCheckListType.put(TYPE_CDU, "移植彩超");
		mapCheckListType.put(TYPE_PTH, "甲状旁腺激素");
		mapCheckListType.put(TYPE_HBV_DNA, "乙肝病毒");
		mapCheckListType.put(TYPE_BKV, "多瘤病毒");
		mapCheckListType.put(TYPE_MPA, "霉酚酸");
		mapCheckListType.put(TYPE_RENAL, "肾功能");
		// This key is put again further down with the same name, and HashMap keeps one entry, so
		// the repeat changes nothing.
		mapCheckListType.put(TYPE_USB, "泌尿系B超");
		mapCheckListType.put(TYPE_LF, "肝功能");
		mapCheckListType.put(TYPE_NVB, "颈部血管B超");
		mapCheckListType.put(TYPE_BL, "血脂");

		mapCheckListType.put(TYPE_BINGLI, "病理");
		// Same key as TYPE_NVB above with the same name, so this overwrite leaves the entry
		// unchanged.
		mapCheckListType.put(TYPE_NVU, "颈部血管B超");
		mapCheckListType.put(TYPE_ECG, "心电图");
		mapCheckListType.put(TYPE_UCG, "心超");
		mapCheckListType.put(TYPE_CXR, "胸片");
		mapCheckListType.put(TYPE_LCT, "肺部CT");
		mapCheckListType.put(TYPE_PECT, "肺部增强CT");
		mapCheckListType.put(TYPE_LGSPU, "肝胆脾胰超声");
		mapCheckListType.put(TYPE_USB, "泌尿系B超");
		mapCheckListType.put(TYPE_RA, "移植肾超声");
		mapCheckListType.put(TYPE_AU, "腹水超声");
		mapCheckListType.put(TYPE_TU, "胸水超声");
		mapCheckListType.put(TYPE_HDCT, "头部CT");
		mapCheckListType.put(TYPE_HMRI, "头颅MRI");
		mapCheckListType.put(TYPE_UNALN, "颈部及腋下淋巴结超声");
		mapCheckListType.put(TYPE_ILN, "腹股沟淋巴结超声");
		mapCheckListType.put(TYPE_RACT, "肾动脉CT");
		mapCheckListType.put(TYPE_RVCT, "肾静脉CT");
		mapCheckListType.put(TYPE_MRU, "磁共振泌尿系水成像检查");
		mapCheckListType.put(TYPE_CTU, "CT尿路造影");
		mapCheckListType.put(TYPE_LULAU, "左上肢动脉超声");
		mapCheckListType.put(TYPE_RULAU, "右上肢动脉超声");
		mapCheckListType.put(TYPE_RLEAU, "右下肢动脉超声");
		mapCheckListType.put(TYPE_LLEAU, "左下肢动脉超声");
		
		mapCheckListType.put(TYPE_LUEUV, "左上肢静脉超声");
		mapCheckListType.put(TYPE_RUEVU, "右上肢静脉超声");
		mapCheckListType.put(TYPE_RLEVU, "右下肢静脉超声");
		mapCheckListType.put(TYPE_LLEVU, "左下肢静脉超声");
		
		
		
		// The shared map itself is returned, so changes a caller makes to it are seen by every
		// later caller.
		return mapCheckListType;
	}

}
