/*
 * Shows recommended articles as RecyclerView rows, each with an image, a title and a note.
 * setContent replaces the adapter's own copy of the list and redraws. onBindViewHolder hands each
 * Recommendation to its holder, which fills the views and wires a tap that opens the item's URL in
 * WebViewActivity.
 */
package com.sellarel.cloud.home.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sellarel.CloudImageLoader;
import com.sellarel.cloud.home.WebViewActivity;
import com.sellarel.mcloud.data.bean.dbtable.Recommendation;
import com.sellarel.mcloud.kidney.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 推荐文章列表Item的Adapter
 * 
 */
public class AdapterRecommendationContent extends RecyclerView.Adapter<AdapterRecommendationContent.ViewHolderRecommendationContent> {

	/**
	 * The list is owned by the adapter and is never null, so getItemCount returns 0 until
	 * setContent is called.
	 */
	private List<Recommendation> mChildList = new ArrayList<>();;

	public void setContent(List<Recommendation> list) {
		// A null list is ignored and the current rows stay. An empty list clears every row.
		if (list != null) {

			mChildList.clear();
			mChildList.addAll(list);
			notifyDataSetChanged();
		}
	}

	@Override
	public ViewHolderRecommendationContent onCreateViewHolder(ViewGroup parent, int viewType) {

		// Because the root is null, the layout's own root layout_ attributes are not applied to
		// the inflated row.
		return new ViewHolderRecommendationContent(LayoutInflater.from(parent.getContext()).inflate(R.layout.recycler_item_recommendation_with_list, null, false));
	}

	@Override
	public void onBindViewHolder(ViewHolderRecommendationContent holder, int position) {

		// Holders are recycled, so each bind refills every view from the item at this position.
		holder.fillFromItem(mChildList.get(position));
	}

	@Override
	public int getItemCount() {
		return mChildList.size();
	}

	public class ViewHolderRecommendationContent extends RecyclerView.ViewHolder {

		private TextView tvRecoContentTitle;
		private TextView tvRecoContentContent;
		private ImageView ivRecoContent;
		private RelativeLayout rlContentItem;

		public ViewHolderRecommendationContent(View itemView) {
			super(itemView);
			ivRecoContent = (ImageView) itemView.findViewById(R.id.iv_legend);
			tvRecoContentTitle = (TextView) itemView.findViewById(R.id.tv_subtitle);
			// The content view id comes from the com.sellarel.profile R class, so that id must
			// exist in this item layout.
			tvRecoContentContent = (TextView) itemView.findViewById(com.sellarel.profile.R.id.tv_content);
			rlContentItem = (RelativeLayout) itemView.findViewById(R.id.rl_content);
		}

		public void fillFromItem(final Recommendation recommendation) {

			CloudImageLoader.getInstance().displayImage(recommendation.getImage(), ivRecoContent, CloudImageLoader.normalDisplayImageOptions);
			tvRecoContentTitle.setText(recommendation.getTitle());
			tvRecoContentContent.setText(recommendation.getNote());
			// The listener is replaced on every bind and captures this call's recommendation, so a
			// recycled row opens the URL of the item it currently shows.
			rlContentItem.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					WebViewActivity.callMe(itemView.getContext(), recommendation.getUrl());
				}
			});
		}
	}
}
