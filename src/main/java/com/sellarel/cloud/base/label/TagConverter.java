/*
 * Defines how a source value of type T becomes an array of Tag widgets.
 */
package com.sellarel.cloud.base.label;

import com.sellarel.widget.Tag;

public interface TagConverter<T>
{
	Tag[] obtainTags(T t);
}
