/*
 * Shows Recommendation items in a list, each row holding a type name, an optional HTML subtitle,
 * an image and an HTML note. getView inflates a row only when no recycled view is given and keeps
 * a RecommendationViewHolder in its tag, so later fills reuse the same looked-up views. Tapping
 * the content area or the title bar opens a reading screen when the network is available, and
 * shows an error toast otherwise.
 */
package com.sellarel.cloud.home.adapter;

import android.content.Context;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sellarel.CloudImageLoader;
import com.sellarel.cloud.base.BaseViewHolder;
import com.sellarel.cloud.dialog.error.ErrorDialogUtil;
import com.sellarel.cloud.home.DeprecatedActivityReadColumn;
import com.sellarel.cloud.home.DeprecatedActivityReadRecomm;
import com.sellarel.framework.util.NetUtil;
import com.sellarel.mcloud.data.bean.dbtable.Recommendation;
import com.sellarel.mcloud.kidney.R;

import java.util.List;

public class AdapterRecommendation extends BaseAdapter {

    Context context;
    private List<Recommendation> list;

    public AdapterRecommendation(Context context) {
        this.context = context;
    }

    /**
     * Keeps the given list reference rather than a copy, then redraws from it.
     */
    public void refresh(List<Recommendation> pList) {
        this.list = pList;
        notifyDataSetChanged();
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
        // The position serves as the id, so ids follow row order and change when the list is
        // refreshed.
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {

        View rootView = view;

        // The holder is created and tagged only for a fresh row; a recycled row already carries
        // one.
        if (view == null) {
            rootView = LayoutInflater.from(context).inflate(R.layout.list_item_recommendation, null);
            RecommendationViewHolder holder = new RecommendationViewHolder(rootView);
            rootView.setTag(holder);
        }

        ((RecommendationViewHolder) rootView.getTag()).fillFromItem(getItem(position));

        return rootView;
    }

    /**
     * An inner, non-static class, so its click listeners can use the adapter's context.
     */
    public class RecommendationViewHolder extends BaseViewHolder {

        private TextView tvTitle;
        private ImageView ivLegend;
        private TextView tvSubTitle;
        private TextView tvContent;

        private LinearLayout llTitle;
        private RelativeLayout llContent;

        @Override
        public void init(View rootView) {
            tvTitle = (TextView) rootView.findViewById(com.sellarel.subscribe.R.id.tv_title);
            ivLegend = (ImageView) rootView.findViewById(R.id.iv_legend);
            tvSubTitle = (TextView) rootView.findViewById(R.id.tv_subtitle);
            tvContent = (TextView) rootView.findViewById(com.sellarel.profile.R.id.tv_content);

            llTitle = (LinearLayout) rootView.findViewById(R.id.ll_title);
            llContent = (RelativeLayout) rootView.findViewById(R.id.rl_content);
        }

        public RecommendationViewHolder(View rootView) {
            super(rootView);
        }

        @Override
        public void fillFromItem(Object object) {
            super.fillFromItem(object);
            final Recommendation recommendation = (Recommendation) object;
            if (recommendation != null) {

                tvTitle.setText(recommendation.getTypename());

                // maxLines is limited only when a title is present. The empty-title branch lifts
                // the limit, so a recycled row does not keep it.
                if (TextUtils.isEmpty(recommendation.getTitle())) {
                    tvSubTitle.setVisibility(View.GONE);
                    tvContent.setMaxLines(Integer.MAX_VALUE);
                } else {
                    String titile = recommendation.getTitle();
                    tvSubTitle.setVisibility(View.VISIBLE);
                    tvSubTitle.setText(Html.fromHtml(titile));
                    tvContent.setMaxLines(2);
                }

                CloudImageLoader.getInstance().displayImage(recommendation.getImage(), ivLegend, CloudImageLoader.normalDisplayImageOptions);

                String text = recommendation.getNote();
                // HTML rendering treats a newline as plain whitespace, so each one is turned into
                // a <br/> tag to keep the note's line breaks; "a\nb" becomes "a<br/>b".
                if (text.contains("\n")) {
                    text = text.replace("\n", "<br/>");
                }
                tvContent.setText(Html.fromHtml(text.trim()));

                // Listeners are set again on every fill, so a recycled row opens the
                // recommendation it now shows, not the one it first held.
                llContent.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (NetUtil.isTaskNetAvailable(context)) {
                            // The content area passes the article URL, the more URL and the type
                            // name.
                            DeprecatedActivityReadColumn.callMe(context, recommendation.getUrl(), recommendation.getMore_url(), recommendation.getTypename());
                        } else {
                            ErrorDialogUtil.showErrorToast(context, 17, 10001);
                        }
                    }
                });

                llTitle.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (NetUtil.isTaskNetAvailable(context)) {
                            // The title bar passes only the more URL.
                            DeprecatedActivityReadRecomm.callMe(context, recommendation.getMore_url());
                        } else {
                            ErrorDialogUtil.showErrorToast(context, 17, 10001);
                        }
                    }
                });

            }
        }
    }

}
