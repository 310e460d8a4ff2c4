/*
 * Converts a list of Labeling rows into an array of Tag widgets. Each Tag is built from its row's
 * id and text, and the array keeps the list's order.
 */
package com.sellarel.cloud.base.label;

import com.sellarel.mcloud.data.bean.dbtable.Labeling;
import com.sellarel.widget.Tag;

import java.util.List;

public class CloudLabelsAdapter implements TagConverter<List<Labeling>>
{

	@Override
	public Tag[] obtainTags(List<Labeling> t)
	{
		Tag[] tags = null;
		// A null list gives an empty array instead of null, so callers can loop over the result
		// without checking it.
		if (t == null)
		{
			tags = new Tag[0];
			return tags;
		}
		int size = t.size();
		tags = new Tag[size];
		for (int index = 0; index < size; index++)
		{
			tags[index] = convert(t.get(index));
		}
		return tags;
	}

	private Tag convert(Labeling t)
	{
		return new Tag(t.getId(), t.getText());
	}

}
