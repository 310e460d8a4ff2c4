/*
 * Builds report data for one ECG recording from the shared RecordDataCache singleton: heart-rate
 * extremes, the mean, a per-minute heart-rate series for charting, and events grouped by type and
 * by felt symptom for lists. Callers get the single instance through getInstance, then call
 * getHeartRateReporter or getEventReport to fill the public fields before reading them. getEvent
 * relies on getEventReport having run first, because that call sets both the groups and the
 * provider. release empties the buffers and drops the provider, so the report methods must run
 * again afterwards. TypeAndTime is the Parcelable row holding one event's time, type bits, feel
 * level and index back into the cache.
 */
package com.sellarel.cloud.measure.electrocardiogram.controller;

import android.annotation.SuppressLint;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;
import android.util.SparseIntArray;

import com.sellarel.cloud.measure.electrocardiogram.cache.RecordDataCache;
import com.sellarel.cloud.measure.electrocardiogram.utils.EcgTimeStamp;
import com.sellarel.mcloud.data.bean.java.Event;
import com.sellarel.mcloud.data.bean.java.HeartRate;

import java.lang.reflect.Array;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * 此类将保存基本的用户检测数据、并将在列表、波形中被使用,并提供简化的接口给外界使用
 * 
 * 此类中包含了多个临时缓冲区，调用release()后所有的数据将被释放，所以请注意相关的模块启动后需要重新进行数据加载。
 *
 */
@SuppressLint("SimpleDateFormat")
public class EcgReporter {
	private final static String TAG = null;
	private static EcgReporter mInstance;
	/**
	 * Set from RecordDataCache.getInstance() by each report method and set to null by release;
	 * getEvent reads it without setting it.
	 */
	private RecordDataCache mMEcgDataProvider;
	//方便绘制心率曲线点
	public ArrayList<Short> heartRateChar = new ArrayList<Short>();
	
	//对事件进行了分类,最外层ArrayList的[0]元素为全部事件
	//其他元素按照Event.getTypeList()中的事件类型做分类,最后为有感觉的事件
	public ArrayList<ArrayList<TypeAndTime>> eventsAndTimeList = new ArrayList<ArrayList<TypeAndTime>>();	
	
	/**
	 * Maps each key from Event.getTypeList() to the number of events carrying that type bit.
	 * getEventReport takes a key's index here plus one as the index of that key's group in
	 * eventsAndTimeList.
	 */
	public SparseIntArray eventsSort;

	//======心率反馈==============
	public short maxHeartRate, minHeartRate, meanHeartRate;


	private EcgReporter() {
		 
	}

	public static EcgReporter getInstance() {
		if (mInstance == null) {
			mInstance = new EcgReporter();
		}
		return mInstance;
	}

	/**
	 * 释放当前所获取的资源,由于默认地让该类做为静态变量,请小心使用此函数
	 */
	public void release() {
		if (eventsAndTimeList != null) {
			eventsAndTimeList.clear();
		}
		if (heartRateChar != null) {
			heartRateChar.clear();
		}
		if (eventsSort != null) {
			eventsSort.clear();
		}
		mMEcgDataProvider = null;
	}
	
	/*=================================心率部分的代码=====================================*/
	/**
	 * 负责统计心率极值并将心率进行缓存方便绘图。
	 */
	public void getHeartRateReporter(){
		// The minimum starts at Short.MAX_VALUE so the first sample lowers it. With no samples,
		// the maximum stays 0, the minimum stays Short.MAX_VALUE and the mean is 0.
		maxHeartRate = 0;
		minHeartRate = Short.MAX_VALUE;
		meanHeartRate = 0;
		ArrayList<Long> heartRate = new ArrayList<Long>();
		ArrayList<Integer> heartTime = new ArrayList<Integer>();
		heartRateChar.clear();
		long heartSum = 0;
		
		mMEcgDataProvider = RecordDataCache.getInstance();
		int count = mMEcgDataProvider.mHeartRates.size();
		Log.v("EcgReporter", "data loader heart rate size = "+ count);
		
		for(int i = 0; i < count; i++){
			HeartRate h = mMEcgDataProvider.mHeartRates.valueAt(i);
			// Each rate is widened to long so that heartSum adds the samples without short
			// overflow.
			heartRate.add((long) h.heartRate);
			heartTime.add((int) EcgTimeStamp.getGapByTimeStamp(h.timeStamp));
		}

		for(long h : heartRate){
			heartSum += h;
			if(h > maxHeartRate){
				maxHeartRate = (short) h;
			}
			if(h < minHeartRate){
				minHeartRate = (short) h;
			}
		}
		// Integer division truncates the mean; for samples 70, 71 and 73 the sum is 214, and 214 /
		// 3 gives 71.
		meanHeartRate = heartRate.size() > 0 ? (short) (heartSum / heartRate.size()) : 0;
		
		//每分钟寻找一次心率
		for(int i=0;i< 60 *24;i++){
			// One slot is added per minute for 1440 minutes. For minute i, the code probes the
			// exact minute offset first, then 1 s before, 1 s after, 2 s before and 2 s after, and
			// takes the first hit. For i = 2 the offsets are 120000, 119000, 121000, 118000 and
			// 122000 ms.
			boolean getValue = false;
			int []valueOffset = new int[]{
					1000*60*i,//当前是第几分钟
					1000*60*i - 1000,//检测前一秒
					1000*60*i + 1000,//检测后一秒
					1000*60*i -1000 *2,//检测前二秒
					1000*60*i + 1000*2,//检测后二秒
			};
			for(int a : valueOffset){
				// Turns the millisecond offset into the timestamp key used by mHeartRates.
				int timeStamp = EcgTimeStamp.getTimeStampByGap(a);
				HeartRate hr = mMEcgDataProvider.mHeartRates.get(timeStamp);
				if(null != hr){
					getValue = true;
					heartRateChar.add(hr.heartRate);
					break;
				}
			}
			if(!getValue){
				// A -1 marks a minute with no sample within 2 s, so the series always holds
				// exactly 1440 points.
				heartRateChar.add((short)-1);
			}
		}
	}
	
	public Short[] getHeartRateBinary(){
		Short [] output = new Short[0];
		
		// Given a zero-length array, toArray allocates a new array the size of the list. Minutes
		// with no sample read as -1.
		return heartRateChar.toArray(output);
	}
	
	/*============================事件部分的代码========================*/
	public int getEventCount(){
		mMEcgDataProvider = RecordDataCache.getInstance();
		return mMEcgDataProvider.mEvents.size();
	}

	/**
	 * 对事件做分类，在得到整个的报表的时候将对该类调用一次。
	 * 使用完毕后，为减少资源消耗，应该释放该类资源,<br/>
	 * 1.统计全部事件到位置0<br/>
	 * 2.统计具体每个Event包含的事件类型<br/>
	 * 3.统计有感觉的事件<br/>
	 */
	public void getEventReport() {
		// The inner lists are emptied as well, so a caller still holding a group list from an
		// earlier report sees it empty.
		if(eventsAndTimeList.size() > 0){
			for(int i =0; i < eventsAndTimeList.size(); i++){
				eventsAndTimeList.get(i).clear();
			}
		}
		eventsAndTimeList.clear();
		eventsSort = new SparseIntArray();
		// Rebuilds group 0 and one empty group per type key. The get(0) call below depends on this
		// step.
		initEventSort(eventsSort);
		
		mMEcgDataProvider = RecordDataCache.getInstance();
		ArrayList<Integer> type = new ArrayList<Integer>();
		ArrayList<Integer> feel = new ArrayList<Integer>();
		ArrayList<Integer> timeStamp = new ArrayList<Integer>();
		
		/*取得起始时间信息*/
		long tmStart = RecordDataCache.tmMeasureStart;
		
		/*取得事件*/
		int count = mMEcgDataProvider.mEvents.size();
		
		ArrayList<TypeAndTime> activeEventList = eventsAndTimeList.get(0);
		for(int i=0;i < count; i++) {
			Event e = mMEcgDataProvider.mEvents.valueAt(i);
			int gap = (int) EcgTimeStamp.getGapByTimeStamp(e.timeStamp);
			//==>统计到事件组0
			
			type.add(e.type);
			feel.add((int) e.feel);
			timeStamp.add(e.timeStamp);

			TypeAndTime taTime = new TypeAndTime();
			// Places the event 30 s before its gap and adds tmStart to make an absolute time. With
			// a gap of 90000 ms and a start of T, the result is T + 60000.
			taTime.setTimeOccur(-30000 + gap + tmStart);
			taTime.typeOccur = e.type;
			taTime.feel = e.feel;
			Log.v(TAG, "feel = "+ taTime.feel );
			// This is the event's index in mEvents value order; getEvent resolves it back to the
			// cached event.
			taTime.pos = i;//定位原数据列表
			activeEventList.add(taTime);
		}

		//有感觉的事件单独分组，用于报表
		ArrayList<TypeAndTime> typefeelList = new ArrayList<TypeAndTime>();
		for(int i=0; i< type.size();i++) {
			int preMeasure = 30000;
			//== 计算该事件发生的时间(提前30秒)
			long curEventTime = EcgTimeStamp.getGapByTimeStamp(timeStamp.get(i)) - preMeasure;
			
			//== 获取该事件包含的事件类型(不包括feel)
			ArrayList<Integer> typeList = Event.getTypeOccurList(type.get(i));
			if(typeList.size() == 0){
				//Nothing
			}else{
				for(int z=0; z<typeList.size(); z++){
					int re = typeList.get(z);
					//== 检查事件key是否能被保存，如果正确则+1
					Log.v("xxx", "key for occur ="+ re);
					// Type bits with no key in eventsSort are skipped, so they are neither counted
					// nor grouped.
					int keyIndex = eventsSort.indexOfKey(re);
					if(keyIndex >= 0){
						//== 取得该检测点发生的事件类型分组TypeAndTime的组
						ArrayList<TypeAndTime> lstTypeAndTime = eventsAndTimeList.get(keyIndex+1);
						int typeCurCount = eventsSort.valueAt(keyIndex);
						eventsSort.put(re, typeCurCount+1);//更新计数
					
						//== 添加到分类
						TypeAndTime taTime = new TypeAndTime();
						taTime.setTimeOccur(curEventTime + tmStart);
						taTime.typeOccur = re;
						taTime.feel = 0;//感觉单独处理
						// Looks up this event's index in mEvents by its timestamp key.
						taTime.pos = mMEcgDataProvider.mEvents.indexOfKey(timeStamp.get(i));
						lstTypeAndTime.add(taTime);
					}
				}
			}
			
			//==处理心情
			if(feel.get(i) > 0){
				// Events with a positive feel go into a separate group. That group is appended
				// after every type group, and only when it is not empty. typeOccur 0 makes
				// type2String return an empty string for these rows.
				TypeAndTime taTime = new TypeAndTime();
				taTime.setTimeOccur(curEventTime + tmStart);
				taTime.typeOccur = 0;
				taTime.feel = feel.get(i);
				taTime.pos = mMEcgDataProvider.mEvents.indexOfKey(timeStamp.get(i));
				typefeelList.add(taTime);
			}
		}
		if(typefeelList.size() > 0){
			eventsAndTimeList.add(typefeelList);
		}
		
		//空的事件组,移除
		for(int i=eventsAndTimeList.size()-1; i>0; i--){
			// The loop walks backwards so that each removal leaves the indices still to be visited
			// unchanged. It stops at 1, so group 0 stays even when it is empty. After a removal,
			// group indices no longer line up with eventsSort indices plus one.
			if(eventsAndTimeList.get(i).size() == 0){
				eventsAndTimeList.remove(i);
			}
		}
		Log.v(TAG,"eventsAndTimeList size =["+eventsAndTimeList.size() + "]");
	}
	
	/**
	 * 初始化事件组
	 * @param skey
	 */
	private void initEventSort(SparseIntArray skey){
		//位置0
		ArrayList<TypeAndTime> listActive = new ArrayList<TypeAndTime>();
		// Group 0 is inserted first, so the type groups start at index 1.
		eventsAndTimeList.add(0,listActive);
		
		//每种事件类型一个分组
		ArrayList<Integer> lstEvents = Event.getTypeList();
		for(int key : lstEvents){
			skey.put(key, 0);
			ArrayList<TypeAndTime> lstTypeAndTime = new ArrayList<TypeAndTime>();
			eventsAndTimeList.add(lstTypeAndTime);
		}
	}
	
	/**
	 * 返回指定坐标的事件
	 * @param groupId	组id
	 * @param curId		该组的当前位置
	 */
	public Event getEvent(int groupId, int curId){
		// groupId and curId index the groups as they stand after empty groups were removed; pos
		// then maps the row back to the cache.
		int curId_t = eventsAndTimeList.get(groupId).get(curId).pos;
		return mMEcgDataProvider.getEvent(curId_t);
	}
	
	
	public static class TypeAndTime  implements Parcelable{
		public boolean isWarning = false;//该事件是否危险
		private long timeOccur;  		 //该事件发生的时间戳
		int typeOccur; 					 //事件类型
		int feel;						 //心情等级
		int pos;						 //在缓存事件列表中的位置
		String eventStr;
		
		/**
		 * Reads the fields in the same order writeToParcel writes them. isWarning is not
		 * parcelled; isWarning() recomputes it.
		 */
		TypeAndTime(Parcel in){
			timeOccur = in.readLong();
			typeOccur = in.readInt();
			feel = in.readInt();
			pos = in.readInt();
			eventStr = in.readString();
		}
		
		public TypeAndTime(){
		}
		
		/**
		 * 设置事件字符串
		 * @param value
		 */
		public void setEventStr(String value){
			eventStr = value;
		}
		
		/**
		 * 获取该事件字符串
		 * @return	
		 */
		public String getEventStr(){
			return eventStr;
		}
		
		/**
		 * 实现toString,在列表中显示时使用
		 */
		@Override
		public String toString() {
			StringBuffer sb = new StringBuffer();
			String timeStr = timeToString(getTimeOccur());
			String typeStr = type2String(typeOccur);
			String feelStr = feel2String(feel);
			
			sb.append(timeStr);
			sb.append(typeStr);
			sb.append(feelStr);
			return sb.toString();
		}
		
		public boolean isWarning(){
			// Recomputes the flag from the type bits on every call and stores it in the public
			// field.
			isWarning  = Event.isWarning(typeOccur);
			return isWarning;
		}
		
		public String getEventString(){
			return type2String(typeOccur);
		}
		public String getEventTime(){
			return timeToString(getTimeOccur());
		}
		public String getFeelString(){
			return feel2String(feel);
		}
		
		public String getEventTimeNoDay(){
			return time2String(getTimeOccur());
		}
		
		/**
		 * 只取得时间所表示的时分秒（无日期年月日）如:20:20:20
		 * @param tm
		 * @return
		 */
		public static String time2String(long tm){
			// The four trailing tabs become part of the returned string.
			SimpleDateFormat smFt = new SimpleDateFormat("HH:mm:ss\t\t\t\t");
			return smFt.format(new Date(tm));
		}
		
		/**
		 * 通过时间戳创建当期时间字符串
		 * @param tm
		 * @return
		 */
		public static String timeToString(long tm){
			SimpleDateFormat smFt = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss\t\t\t\t");
			return smFt.format(new Date(tm));
		}
		
		/**
		 * 通过事件类型获取字符串,多个类型以逗号分隔
		 * @param eventType
		 * @return 字符串描述
		 */
		public static String type2String(int eventType){
			// Each set bit appends its label and a comma, so several bits combine. For 0x2000002
			// the buffer is "停搏,心动过缓," and the trailing comma is then cut off. The 0x80000000 mask
			// is the sign bit, so that test matches any negative type.
			StringBuffer sbType = new StringBuffer();
			//停搏\t室颤\t室速\t室性节律
			if((eventType & 2) != 0) sbType.append("停搏,");
			if((eventType & 1) != 0) sbType.append("室颤,");
			if((eventType & 0x80000) != 0) sbType.append("室速,");
			if((eventType & 0x800000) != 0) sbType.append("室性节律,");
			
			//室性二\多连发\t室早二\三联律\tR-on-T\t不规则节律
			if((eventType & 0x40000000) != 0) sbType.append("室性二连发,");
			if((eventType & 0x80000000) != 0) sbType.append("室性多连发,");
			if((eventType & 0x400000) != 0) sbType.append("室早二联律,");
			if((eventType & 0x200000) != 0) sbType.append("室早三联律,");
			if((eventType & 0x20000000) != 0) sbType.append("R-on-T,");
			if((eventType & 0x10000000) != 0) sbType.append("不规则节律,");
			
			//高低 心动过速\t心动过缓
			if((eventType & 0x4000000) != 0)
				sbType.append("心动过速,");	
			if((eventType & 0x2000000) != 0) 
				sbType.append("心动过缓,");
			
			//漏搏
			if((eventType & 0x20) != 0) sbType.append("漏搏,");
			
			int length = sbType.length();
			// When no bit matched, the buffer is empty and an empty string is returned.
			if(length > 1){
				return sbType.substring(0, sbType.length()-1);//去掉末尾的逗号
			}
			return sbType.toString();
		}
		
		//通过事件的心情获取心情字符串
		public static String feel2String(int feel) {
			// Feels 1 to 6 index FEEL_DISCRIPTION at feel - 1. From 7 up, the value counts only
			// when its low three bits are all set, and the text is a tab plus feel shifted right
			// by 3. For example, 23 gives "\t2", while 8 falls through to "".
			if (feel <= 0)
				return "";

			if (feel < 7) {
				return Event.FEEL_DISCRIPTION[feel - 1];
			} else {
				// 这个位置处理症状
				int ft = feel & 7;
				if (ft == 7) {
					// 这个位置是用户自定义情绪
					return "\t" + (feel >> 3);
				}
			}
			return "";
		}
		
		/*======================	Parcelable ======================*/
		public static final Creator<TypeAndTime> CREATOR = new Creator<TypeAndTime>() {
			@Override
			public TypeAndTime[] newArray(int size) {
				return new TypeAndTime[size];
			}

			@Override
			public TypeAndTime createFromParcel(Parcel source) {
				return new TypeAndTime(source);
			}
		};

		/*======================= Getter & Setter =======================*/
		public long getTimeOccur() {
			return timeOccur;
		}

		public void setTimeOccur(long tmOccur) {
			this.timeOccur = tmOccur;
		}

		/*============================= Overrides ========================*/
		@Override
		public int describeContents() {
			return 0;
		}

		@Override
		public void writeToParcel(Parcel dest, int flags) {
			dest.writeLong(timeOccur);
			dest.writeInt(typeOccur);
			dest.writeInt(feel);
			dest.writeInt(pos);
			// A null eventStr is written as an empty string, so reading it back yields "" rather
			// than null.
			dest.writeString((eventStr == null ? "" : eventStr));
		}
	}
	
	
	/**
	 *
	 * @param <T> 数组元素类型
	 */
	public class ArrayMaker<T> {  
	    /**
	     * ArrayMaker creates typed arrays by reflection, because new T[size] is not allowed for a
	     * type parameter. As an inner class, it needs an EcgReporter instance to be constructed.
	     */
	    private Class<T> type;  
	 
	    public ArrayMaker(Class<T> type) {  
	        this.type = type;  
	    }
	    
	    @SuppressWarnings("unchecked")  
		T[] createArray(int size) {  
	        return (T[]) Array.newInstance(type, size);  
	    }  
	}

}
