/*
 * getSource accepts several action flags at once; getSourcePacked takes one flag.
 */
package com.sellarel.mcloud.cache.isynchro;

import java.util.List;

/**
 * 待与服务器同步的本地记录：按动作标记（1001 新增，1201 删除）取出并打包。
 */
public interface ICloudSynchronize<T> {

	List<T> getSource(Integer... actionFlags);

	String getSourcePacked(int actionFlag);
}
