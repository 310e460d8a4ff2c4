/*
 * Fills a single-choice question row. fillFromItem titles the row and builds one radio item per
 * choice from the item's parallel description and value arrays. It preselects the choice matching
 * the stored answer and installs a listener that writes each new selection back into qa and
 * answer.
 */
package com.sellarel.cloud.comp.cloudwebview.viewholder;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.sellarel.cloud.base.other.TemporaryData;
import com.sellarel.mcloud.data.bean.dbtable.QAHealth;
import com.sellarel.mcloud.kidney.R;
import com.sellarel.widget.AdaptiveRadioGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * 选择答题
 * 
 */
public class QAHealthChoiceItemViewholder extends AbsQAHealthViewHolder {

	private TextView tvProfileKey;
	private AdaptiveRadioGroup mAdaptiveRadioGroup;

	public QAHealthChoiceItemViewholder(View rootView) {
		super(rootView);
	}

	@Override
	public void init(View rootView) {
		this.tvProfileKey = (TextView) rootView.findViewById(R.id.tv_profile_key);
		this.mAdaptiveRadioGroup = (AdaptiveRadioGroup) rootView.findViewById(R.id.rg_choice);
	}

	@Override
	public void fillFromItem(Object obj) {
		super.fillFromItem(obj);

		qa = (QAHealth) obj;

		tvProfileKey.setText(TextUtils.isEmpty(qa.getTitle()) ? qa.getProfileidDescription() : qa.getTitle());

		this.answer = qa.getProfileidValue();
		String[] des = qa.getChoiceItemDescription();
		String[] value = qa.getChoiceItem();
		Integer position = null;
		List<AdaptiveRadioGroup.Item> list = new ArrayList<AdaptiveRadioGroup.Item>();
		// des drives the loop, so value must be at least as long as des; position stays null when
		// no value equals the answer, and setContent then gets no preselection.
		for (int i = 0; i < des.length; i++) {
			AdaptiveRadioGroup group = mAdaptiveRadioGroup;
			AdaptiveRadioGroup.Item item1 = group.new Item();
			item1.setDescription(des[i]);
			item1.setValue(value[i]);

			if (answer != null && value[i] != null && answer.equals(value[i])) {
				position = i;
			}

			// A value equal to its description shows the description alone. Otherwise type 4101
			// prefixes A、 for value Y and B、 for any other value, and other types prefix the value
			// itself, so value 1 with description Never shows 1、Never.
			if (item1.getValue().equals(item1.getDescription())) {
				item1.setDisplayContent(item1.getDescription());
			} else {

				// 4101 类型以 A/B 作为选项前缀
				if (qa.getShowType() == 4101) {
					if (TextUtils.equals(item1.getValue(), "Y")) {
						item1.setDisplayContent("A、" + item1.getDescription());
					} else {
						item1.setDisplayContent("B、" + item1.getDescription());
					}
				} else {
					item1.setDisplayContent(item1.getValue() + "、" + item1.getDescription());
				}
			}

			list.add(item1);
		}

		mAdaptiveRadioGroup.setContent(list, position);
		mAdaptiveRadioGroup.setOnCheckedValueChangeListener(new AdaptiveRadioGroup.onCheckedValueChangeListener() {

			@Override
			public void onCheckedValueChange(AdaptiveRadioGroup.Item item) {

				if (item != null) {

					// A selection is written straight into qa and into the answer field.
					QAHealthChoiceItemViewholder.this.answer = item.getValue();
					qa.setProfileidValue(item.getValue());
					if (item.getDescription() != null) {
						// A gender answer is also cached in TemporaryData under gender, but only
						// when the chosen item has a description.
						if (qa.getProfileidKey().equals("gender")) {
							TemporaryData.save("gender", item.getValue());
						}
					}
				}
			}
		});

	}
}
