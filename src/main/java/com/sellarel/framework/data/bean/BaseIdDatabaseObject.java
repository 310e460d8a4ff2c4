package com.sellarel.framework.data.bean;

import com.j256.ormlite.field.DatabaseField;
import com.sellarel.framework.data.ObtainKeyListener;

/**
 * 以自增id为主键的数据库对象（也可写入服务器给定的id），K为其在分组缓存中的业务键。
 */
public abstract class BaseIdDatabaseObject<K> extends BaseDatabaseObject implements ObtainKeyListener<K> {

	private static final long serialVersionUID = 1L;

	/**
	 * allowGeneratedIdInsert keeps a preset id on insert, and a null id is filled in by the
	 * database.
	 */
	@DatabaseField(generatedId = true, allowGeneratedIdInsert = true, columnName = "id")
	private Integer id;

	public Integer getId() {
		return id;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	@Override
	public K obtainKey() {
		return null;
	}
}
