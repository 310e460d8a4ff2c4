/*
 * Plain serializable chart record that KartePresenter stores as JSON; a new chart gets the same
 * millisecond value as both id and time.
 */
package com.sellarel.cloud.karte.bean;

import java.io.Serializable;
import java.util.List;

/**
 * 一份病历：类型（1 手术记录，2 出院小结，3 其他记录）、记录时间与各栏目。
 */
public class Karte implements Serializable {

	private static final long serialVersionUID = 7395062113264881410L;

	public long id;
	public int type;
	public long time;
	public List<KarteModule> modules;
}
