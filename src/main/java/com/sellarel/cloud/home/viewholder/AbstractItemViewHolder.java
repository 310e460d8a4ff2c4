package com.sellarel.cloud.home.viewholder;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

/**
 * @ClassName: AbstractItemViewHolder
 * @Description: 主界面item view holder 抽象类
 * 
 * @param <T>
 */
public abstract class AbstractItemViewHolder<T> extends RecyclerView.ViewHolder {

	private Context context;

	/**
	 * The context is cached from itemView. A click anywhere on the row is routed to onItemClick.
	 */
	public AbstractItemViewHolder(View itemView) {
		super(itemView);
		context = itemView.getContext();
		itemView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onItemClick(v);
			}
		});
	}

	/**
	 * @Description: item点击事件
	 * @param v
	 */
	public abstract void onItemClick(View v);

	/**
	 * @Description: 用于填充数据
	 * @param data
	 */
	public abstract void fillView(T data);

	/**
	 * @Description: 获取当前view的context
	 * @return
	 */
	public Context getContext() {
		return context;
	}

	/**
	 * @Description: 从当前的view中查找id为@form resId@的TextView
	 * @param convertView
	 * @param resId
	 * @return TextView
	 */
	protected TextView findText(View convertView, int resId) {
		// Returns null if resId is absent. Throws ClassCastException if the view is not a
		// TextView.
		return (TextView) convertView.findViewById(resId);
	}

	/**
	 * @Description: 封装的简洁方法
	 * @param text
	 * @param data
	 */
	protected void setText(TextView text, String data) {
		// The TextView must be non-null.
		text.setText(data);
	}

}
