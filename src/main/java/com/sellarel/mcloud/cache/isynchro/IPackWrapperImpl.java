/*
 * R is the packed upload form; each method packs a whole list.
 */
package com.sellarel.mcloud.cache.isynchro;

import java.util.List;

/**
 * 把记录打包成上传格式：新增的记录与要删除的记录 id。
 */
public interface IPackWrapperImpl<T, R> {

	R packAdd(List<T> list);

	R packDelete(List<T> list);
}
