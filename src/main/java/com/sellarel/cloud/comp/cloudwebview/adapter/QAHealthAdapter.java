/*
 * Backs a question list: setContent keeps only items whose show type lies in 4097–4101, and each
 * kept item is mapped by show type to one of four row kinds. Each row kind is inflated with its
 * own view holder, which is stored as the row's tag. getView builds the row for the position's
 * type, and fillView then passes the item to that holder's fillFromItem. The holders write answers
 * back into the QAHealth objects held in list, so getUnFilledNum can count still-empty answers.
 * setContent must run before any method that reads list.
 */
package com.sellarel.cloud.comp.cloudwebview.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.sellarel.cloud.comp.cloudwebview.viewholder.AbsQAHealthViewHolder;
import com.sellarel.cloud.comp.cloudwebview.viewholder.QAHealthChoiceItemViewholder;
import com.sellarel.cloud.comp.cloudwebview.viewholder.QAHealthDatePickerViewholder;
import com.sellarel.cloud.comp.cloudwebview.viewholder.QAHealthNumPickerViewholder;
import com.sellarel.cloud.comp.cloudwebview.viewholder.QAHealthNumViewholder;
import com.sellarel.mcloud.data.bean.dbtable.QAHealth;
import com.sellarel.mcloud.kidney.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 答题Adapter
 * 
 */
public class QAHealthAdapter extends BaseAdapter {

	private Context context;
	private List<QAHealth> list;

	/**
	 * 显示数字键盘 
	 */
	public static final int TYPE_NUM = 1;
	/**
	 * 显示数字和温度的选择(滚动数字控件) 
	 */
	public static final int TYPE_NUMBER_PICKER = 2;
	/**
	 * 显示日期选择控件 
	 */
	public static final int TYPE_DATE_PICKER = 3;
	/** 
	 * 纯文本选项
	 */
	public static final int TYPE_CHOICE_ITEM = 4;
	/**
	 * 默认值 
	 */
	public static final int TYPE_INVALID = 0;
	
	/**
	 * Index of the first unanswered item, set only by getUnFilledNum; it stays 0 until that method
	 * runs and is -1 when every item has a value.
	 */
	private int topUnFilledPos;
	
	public int getTopUnFilledPos() {
		return topUnFilledPos;
	}


	/**
	 * Counts items whose profileidValue is null or empty and resets topUnFilledPos as it goes; for
	 * values "5", "" and null it returns 2 and leaves topUnFilledPos at 1.
	 */
	public int getUnFilledNum(){
		
		int result=0;
		topUnFilledPos=-1;
		for (int i=0;i<list.size();i++)
			if(TextUtils.isEmpty(getItem(i).getProfileidValue())){
				result++;
				if(topUnFilledPos==-1){
					topUnFilledPos=i;
				}
			}
		
		
		return result;
		
		
	}
	
	public QAHealthAdapter(Context context) {
		super();
		this.context = context;
	}

	public List<QAHealth> getContent() {
		return list;
	}

	/**
	 * The given list is kept and filtered in place, so the caller's own list loses the unsupported
	 * items too.
	 */
	public void setContent(List<QAHealth> list) {
		this.list = list;

		/**
		 * 去掉所有不支持显示类型的字段
		 */
		// 查找所有不支持的字段
		List<QAHealth> temperatureList = new ArrayList<QAHealth>();
		// Unsupported items are collected first and removed in a second loop, because removing
		// inside this for-each would throw ConcurrentModificationException.
		for (QAHealth health : list) {
			// 显示类型 4097 ~ 4101 为支持的类型
			if (health.getShowType() >= 4097 && health.getShowType() <= 4101) {
				continue;
			}
			temperatureList.add(health);
		}
		// 将上面的字段从原始资源中移除
		for (QAHealth health : temperatureList) {
			Log.e("qa_debug", health.getTitle() + ":" + health.getShowType());
			this.list.remove(health);
		}

		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public QAHealth getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, final View convertView, ViewGroup parent) {
		// convertView is not reused; a new row and holder are built on every call.
		View v = inflateView(getItemViewType(position), position);
		fillView(v, position);
		return v;
	}

	private View inflateView(int itemViewType, @SuppressWarnings("unused") int position2) {

		View convertView = null;

		switch (itemViewType) {

		case TYPE_NUM:
			// The keypad, number picker and date rows share list_item_qa_number; only choice rows
			// use another layout.
			convertView = LayoutInflater.from(context).inflate(R.layout.list_item_qa_number, null);
			QAHealthNumViewholder numViewholder = new QAHealthNumViewholder(convertView);
			convertView.setTag(numViewholder);
			break;

		case TYPE_NUMBER_PICKER:
			convertView = LayoutInflater.from(context).inflate(R.layout.list_item_qa_number, null);
			QAHealthNumPickerViewholder numPickerViewholder = new QAHealthNumPickerViewholder(convertView, context);
			convertView.setTag(numPickerViewholder);
			break;

		case TYPE_DATE_PICKER:
			convertView = LayoutInflater.from(context).inflate(R.layout.list_item_qa_number, null);
			QAHealthDatePickerViewholder datePickerViewholder = new QAHealthDatePickerViewholder(convertView, context);
			convertView.setTag(datePickerViewholder);
			break;

		case TYPE_CHOICE_ITEM:
			convertView = LayoutInflater.from(context).inflate(R.layout.list_item_qa_choiceitem, null);
			QAHealthChoiceItemViewholder choiceItemViewholder = new QAHealthChoiceItemViewholder(convertView);
			convertView.setTag(choiceItemViewholder);
			break;

		case TYPE_INVALID:
		default:
			break;

		}

		return convertView;
	}

	private void fillView(View convertView, int position) {

		// The cast relies on inflateView having set an AbsQAHealthViewHolder subclass as the tag.
		AbsQAHealthViewHolder viewholder = (AbsQAHealthViewHolder) convertView.getTag();
		QAHealth qa = getItem(position);
		viewholder.fillFromItem(qa);

	}

	@Override
	public int getItemViewType(int index) {
		QAHealth qa = getItem(index);
		return getItemType(qa);
	}

	private int getItemType(QAHealth qa) {

		int type = TYPE_INVALID;
		if (qa != null) {
			// 0x1001 to 0x1005 are 4097 to 4101, the same range setContent keeps, so each kept
			// item gets a real row type; 0x1004 and 0x1005 both become choice rows.
			switch (qa.getShowType()) {
			case 0x1001:
				type = TYPE_NUM;
				break;
			case 0x1002:
				type = TYPE_NUMBER_PICKER;
				break;
			case 0x1003:
				type = TYPE_DATE_PICKER;
				break;
			// 选项
			case 0x1004:
			case 0x1005:
				type = TYPE_CHOICE_ITEM;
				break;
			}
		}
		return type;
	}

}
