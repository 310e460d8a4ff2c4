/*
 * RecyclerView adapter listing recommended articles. setContent replaces the adapter's own list
 * and redraws. Each holder shows an item's image, title and note. A tap opens MoreArticlesActivity
 * with the item's URL under "key_more_url", the key CommonResultDetailMoreArticleFragment reads.
 */
package com.sellarel.cloud.measure;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sellarel.CloudImageLoader;
import com.sellarel.mcloud.data.bean.dbtable.CommonResultDetailRecoReadingItem;
import com.sellarel.mcloud.kidney.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 有关推荐文章功能:
 * 使用RecyclerView显示推荐文章。
 */

public class CommonResultDetailRecoAdapter extends RecyclerView.Adapter<CommonResultDetailRecoAdapter.CommonRecommendationViewHolder> {

	private List<CommonResultDetailRecoReadingItem> articles;

	public CommonResultDetailRecoAdapter() {
		// The list belongs to the adapter and is never null, so getItemCount is safe before any
		// content is set.
		articles = new ArrayList<CommonResultDetailRecoReadingItem>();
	}

	public void setContent(List<CommonResultDetailRecoReadingItem> items) {
		// A null argument leaves the current items shown; an empty list clears them.
		if (items != null) {
			articles.clear();
			articles.addAll(items);
			notifyDataSetChanged();
		}
	}

	@Override
	public int getItemCount() {
		return articles.size();
	}

	@Override
	public void onBindViewHolder(CommonRecommendationViewHolder holder, int position) {
		CommonResultDetailRecoReadingItem item = articles.get(position);
		holder.fillFromItem(item);

	}

	@Override
	public CommonRecommendationViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		// Inflating with a null parent drops the layout_* attributes of the layout's root view.
		View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.common_result_detail_reco_adapter, null);
		return new CommonRecommendationViewHolder(view);
	}

	protected class CommonRecommendationViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

		/**
		 * Set on each bind; it stays null until the first bind, so a tap before that does nothing.
		 */
		private CommonResultDetailRecoReadingItem item;

		private ImageView ivReading;
		private TextView tvReadingTitle;
		private TextView tvReadingContent;
		private LinearLayout llItem;

		public CommonRecommendationViewHolder(View itemView) {
			super(itemView);
			ivReading = (ImageView) itemView.findViewById(R.id.iv_crdra_img);
			tvReadingTitle = (TextView) itemView.findViewById(R.id.tv_crdra_title);
			tvReadingContent = (TextView) itemView.findViewById(R.id.tv_crdra_content);
			llItem = (LinearLayout) itemView.findViewById(R.id.ll_crdra_item);
		}

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.ll_crdra_item:
				performItem();
				break;
			}
		}

		/**
		 * 处理文章的点击事件。
		 */
		private void performItem() {
			if (item != null) {
				Bundle bundle = new Bundle();
				bundle.putString("key_more_url", item.getUrl());
				MoreArticlesActivity.callMe(itemView.getContext(), bundle);
			}
		}

		public void fillFromItem(CommonResultDetailRecoReadingItem item) {
			this.item = item;
			// 引入图片加载器
			CloudImageLoader.getInstance().displayImage(item.getImgUrl(), ivReading, CloudImageLoader.normalDisplayImageOptions);
			tvReadingTitle.setText(item.getTitle());
			tvReadingContent.setText(item.getNote());
			// The click listener is attached on every bind, and onClick uses the holder's current
			// item, so recycled rows open the right article.
			llItem.setOnClickListener(this);
		}
	}
}
