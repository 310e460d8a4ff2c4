/*
 * A ListView adapter where each row is a recommendation category: a title strip plus a nested
 * RecyclerView of that category's articles. The nested rows come from parseMore() and are shown
 * through AdapterRecommendationContent. getView reuses recycled rows through a holder stored in
 * the view tag. Tapping the title opens the category's "more" URL only when the network is
 * available, and shows an error toast otherwise.
 */
package com.sellarel.cloud.home.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sellarel.cloud.base.BaseViewHolder;
import com.sellarel.cloud.dialog.error.ErrorDialogUtil;
import com.sellarel.cloud.home.DeprecatedActivityReadRecomm;
import com.sellarel.framework.util.NetUtil;
import com.sellarel.mcloud.data.bean.dbtable.Recommendation;
import com.sellarel.mcloud.kidney.R;
import com.sellarel.widget.FullyLinearLayoutManager;
import com.sellarel.widget.SimpleItemDecoration;

import java.util.ArrayList;
import java.util.List;

/**
 * 推荐消息列表的Adapter
 * 
 */
public class AdapterRecommendationWithList extends BaseAdapter {

	private List<Recommendation> list = new ArrayList<>();
	private Context context;

	public AdapterRecommendationWithList(Context context) {
		this.context = context;
	}

	public void refresh(List<Recommendation> list) {
		// A null list is ignored. Any other list replaces the current contents with a copy.
		if (list != null) {
			this.list.clear();
			this.list.addAll(list);
			notifyDataSetChanged();
		}
	}

	@Override
	public int getCount() {
		return list == null ? 0 : list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is just the position, so ids are not stable across refresh calls.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		// A holder is created once per inflated row and kept as its tag. A recycled convertView
		// skips inflation and is only refilled.
		if (convertView == null) {
			convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_recommendation_with_list, null);
			convertView.setTag(new RecommendationViewHolder(convertView));
		}
		((RecommendationViewHolder) convertView.getTag()).fillFromItem(getItem(position));
		return convertView;
	}

	public class RecommendationViewHolder extends BaseViewHolder {
		private TextView tvTitle;
		private LinearLayout llTitle;
		private RecyclerView rvReco;

		private View rootView;

		public RecommendationViewHolder(View rootView) {
			super(rootView);
			this.rootView = rootView;
		}

		@Override
		public void init(View itemView) {

			tvTitle = (TextView) itemView.findViewById(com.sellarel.subscribe.R.id.tv_title);
			llTitle = (LinearLayout) itemView.findViewById(R.id.ll_title);
			rvReco = (RecyclerView) itemView.findViewById(R.id.rv_lirwl_reco_list);
			// The decoration is added here rather than in fillFromItem. There it would be added
			// again on every bind and stack spacing.
			rvReco.addItemDecoration(new SimpleItemDecoration(itemView.getContext()));
		}

		/**
		 * Runs on every getView, so the nested list gets a new layout manager and
		 * adapter on each bind.
		 */
		@Override
		public void fillFromItem(Object object) {

			super.fillFromItem(object);

			final Recommendation recommendation = (Recommendation) object;

			// A null item changes nothing, so a recycled row keeps whatever it showed last.
			if (recommendation != null) {

				tvTitle.setText(recommendation.getTypename());
				llTitle.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// The network is checked at tap time, not at bind time, so the result
						// reflects the current connection.
						if (NetUtil.isTaskNetAvailable(v.getContext())) {
							DeprecatedActivityReadRecomm.callMe(v.getContext(), recommendation.getMore_url());
						} else {
							ErrorDialogUtil.showErrorToast(v.getContext(), 17, 10001);
						}

					}
				});

				// setHasFixedSize tells the nested RecyclerView that its size does not depend on
				// adapter contents.
				rvReco.setLayoutManager(new FullyLinearLayoutManager(rootView.getContext()));
				rvReco.setHasFixedSize(true);

				AdapterRecommendationContent adapter = new AdapterRecommendationContent();
				rvReco.setAdapter(adapter);
				// setContent copies the parsed list. If parseMore returns null, the nested list
				// stays empty.
				adapter.setContent(recommendation.parseMore());
			}
		}
	}
}
