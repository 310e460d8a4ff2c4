/*
 * Caches ECG slices in two levels keyed by an integer. An access-ordered map holds up to 600
 * entries, and on overflow its least recently used entry moves into a concurrent map of soft
 * references that the garbage collector may clear. Lookups try the first level and then the
 * second, dropping second-level entries whose slices were collected. Writes derive the key from
 * EcgTimeStamp.getGapByTimeStamp shifted right by two, while lookups use the key as given.
 */
package com.sellarel.cloud.measure.electrocardiogram.cache;

import android.util.Log;

import com.sellarel.cloud.measure.electrocardiogram.utils.EcgTimeStamp;
import com.sellarel.mcloud.data.bean.java.EcgSlice;

import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * ECG波形数据两级缓存.
 */
public class WaveCache {
	/**
	 * 第一级缓存的容量限制
	 */
	private static final int MAX_CAPACITY = 600;
	/**
	 * 第一级缓存（LRU），超出容量时将最久未使用的对象移入第二级缓存
	 */
	private HashMap<Integer, EcgSlice> mFirstLevelCache = new LinkedHashMap<Integer, EcgSlice>(
			MAX_CAPACITY, 0.75f, true) {
		private static final long serialVersionUID = 1L;

		@Override
		protected boolean removeEldestEntry(Map.Entry<Integer, EcgSlice> eldest) {
			// Eviction runs after an insert pushes the size past 600, so the first level holds at
			// most 600 entries.
			if (size() > MAX_CAPACITY) {
				// 当超过MAX_CAPACITY则将最近最少使用的那个对象移到第二级缓存
				mSecondLevelCache.put(eldest.getKey(), new SoftReference<EcgSlice>(eldest.getValue()));
				return true;
			}
			return false;
		}
	};

	/**
	 * 第二级缓存（软引用）
	 */
	ConcurrentHashMap<Integer, SoftReference<EcgSlice>> mSecondLevelCache = new ConcurrentHashMap<Integer, SoftReference<EcgSlice>>(MAX_CAPACITY);

    public void clear() {
        synchronized (mFirstLevelCache) {
            mFirstLevelCache.clear();
        }
        // The second level is a ConcurrentHashMap, so it is cleared outside the lock.
        mSecondLevelCache.clear();
    }
	/**
	 * 将数据缓存到第一级缓存当中
	 */
	public void addData2Cache(Integer ts, EcgSlice data) {
		if(ts != null && data != null){
		    // A gap of 1000 gives key 250; the log divides the key by 250.
		    int key = (int) (EcgTimeStamp.getGapByTimeStamp(ts) >> 2);
            Log.v("WaveCache", "wave add time = ["+key/250+"]");
        	synchronized (mFirstLevelCache){
        		mFirstLevelCache.put(key, data);
        	}
		}
	}
	/**
	 * 从缓存中获取数据，先从第一缓存获取，第一级没有获取到再从第二缓存进行获取
	 * @param ts
	 * @return
	 */
	public EcgSlice getDataFromCache(Integer ts) {
		EcgSlice e = getFromFirstLevelCache(ts);
		if (e == null) {
			e = getFromSecondLevelCache(ts);
		}
		return e;
	}
	/**
	 * 
	 * 从一级缓存中获取
	 */
	private EcgSlice getFromFirstLevelCache(Integer ts) {

		synchronized (mFirstLevelCache) {
			EcgSlice e = mFirstLevelCache.get(ts);
			if (e != null) {
				// 将命中的对象移动到链表末端（最近使用）
				mFirstLevelCache.remove(ts);
				mFirstLevelCache.put(ts, e);
			}
			return e;
		}
	}
	/**
	 * 
	 * 从二级缓存中获取
	 */
	private EcgSlice getFromSecondLevelCache(Integer ts) {
		EcgSlice e = null;
		SoftReference<EcgSlice> sr = mSecondLevelCache.get(ts);
		if (sr != null) {
			e = sr.get();
			// References whose slice was collected are removed, so they are not looked up again.
			if (e == null) {
				// 缓存的软引用所引用的对象已经被回收了，将该引用从缓存中移除
				mSecondLevelCache.remove(ts);
			}
		} 
		return e;
	}
	
}
