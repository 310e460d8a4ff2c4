/*
 * Binds a list of pie-chart legend items to rows inflated from list_item_pie_legend, each showing
 * a colored dot, a description and a count. Each inflated row stores a CloudPieLegendViewHolder as
 * its tag, and getView reuses that holder for recycled rows. On each bind the holder recolors its
 * LegendView, which draws a filled circle of radius 10 at its computed center. Calling setLegends
 * replaces the whole list and asks any attached list view to ask for its rows again.
 */
package com.sellarel.cloud.datacenter.statistics;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sellarel.cloud.base.BaseViewHolder;
import com.sellarel.mcloud.kidney.R;

import java.util.List;

public class LegendAdapter extends BaseAdapter {
    private Context context;

    /**
     * A null list and an empty list are handled the same way: the adapter reports zero rows.
     */
    private List<CloudPieLegend> legends;

    /**
     * Keeps the caller's list reference, so later changes to that list show only after another
     * notify.
     */
    public void setLegends(List<CloudPieLegend> legends) {
        this.legends = legends;
        this.notifyDataSetChanged();
    }

    public LegendAdapter(Context context) {
        this.context = context;
    }

    private boolean isValid() {
        return legends != null && legends.size() != 0;
    }

    @Override
    public int getCount() {
        return isValid() ? legends.size() : 0;
    }

    @Override
    public CloudPieLegend getItem(int position) {
        return isValid() ? legends.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        // Row ids are just positions, so they do not follow an item if the list is reordered.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A holder is created only when a row is inflated. Recycled views already carry their
        // holder in the tag, which is why fillView can cast getTag() without checking.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.list_item_pie_legend, parent, false);
            convertView.setTag(new CloudPieLegendViewHolder(convertView));
        }

        fillView(convertView, getItem(position));
        return convertView;
    }

    private void fillView(View convertView, CloudPieLegend item) {
        ((CloudPieLegendViewHolder) convertView.getTag()).fillFromItem(item);
    }

    class CloudPieLegendViewHolder extends BaseViewHolder {

        private RelativeLayout rlLegend;
        private LegendView view;
        private TextView tvDesc;
        private TextView tvValue;
        private Context context;

        public CloudPieLegendViewHolder(View view) {
            super(view);
            context = view.getContext();
        }

        @Override
        public void init(View view) {
            rlLegend = (RelativeLayout) view.findViewById(R.id.rl_legend);
            tvDesc = (TextView) view.findViewById(R.id.tv_description);
            tvValue = (TextView) view.findViewById(R.id.tv_value);
        }

        @Override
        public void fillFromItem(Object item) {
            super.fillFromItem(item);
            CloudPieLegend cloudPieLegend = (CloudPieLegend) item;
            if (cloudPieLegend != null) {
                // The circle is created once per holder and takes the color of each item bound to
                // this row.
                if (view == null) {
                    view = new LegendView(context, cloudPieLegend.getColor());
                    view.invalidate();
                } else {
                    view.color = cloudPieLegend.getColor();
                    view.invalidate();
                }
                // The same LegendView instance is re-added on every bind. Clearing the container
                // first keeps the view from being added while it still has a parent, which Android
                // rejects with an IllegalStateException.
                rlLegend.removeAllViews();
                rlLegend.addView(view);

                tvDesc.setText(cloudPieLegend.getDescription());
                // Pads the count to two digits, so 3 shows as "03" and 12 stays "12".
                tvValue.setText(String.format("%02d", cloudPieLegend.getValue()));
                tvValue.setTextColor(cloudPieLegend.getValueColor());
            }
        }
    }

    /**
     * The holder sets color directly and then invalidates, so the next onDraw uses the new color.
     */
    private class LegendView extends View {
        private PaintFlagsDrawFilter flag;

        public LegendView(Context context, int color) {
            super(context);
            this.color = color;
        }

        private Paint paint;

        private float centerX;
        private float centerY;
        private float radius;

        private int color;
        private static final String tag = "legend_debug";

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            Log.d(tag, "left:" + getLeft() + ",bottom:" + getBottom() + ",right:" + getRight() + ",top:" + getTop());
            // The center is taken from the view's layout bounds each time it draws. The radius
            // below is a fixed 10 pixels, whatever the view's size.
            centerX = (getLeft() + getRight()) / 2;
            centerY = (getBottom() + getTop()) / 2;
            radius = 10.0F;

            // The Paint and the draw filter are each allocated once, on first draw, and reused on
            // later draws.
            if (paint == null) {
                paint = new Paint();
            }
            paint.setColor(color);
            canvas.drawCircle(centerX, centerY, radius, paint);
            /* 设置填充源的锯齿状态 */
            paint.setAntiAlias(true);

            if (flag == null) {
                flag = new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
            }
            canvas.setDrawFilter(flag);
        }
    }
}
