/*
 * Backs a day-by-day blood sugar table in which each row is one calendar day with eight
 * measurement slots. Loaded months are kept newest-first in LinkedDatelist, and their day records
 * sit in dataMap under an 8-character key of year, month and day count. setContent and
 * selectAssignMonth add a month and grow realCount by its days. getView turns a row position into
 * a 1-based day index, getYearMonthPosition walks the month list to find the month and day for
 * that index, and getItemData picks or builds that day's record. Every row's horizontal scroll
 * view follows the shared header scroll view, so the slot columns stay aligned with the header.
 */
package com.sellarel.cloud.measure.bloodsugar.adapter;

import android.graphics.Color;
import android.graphics.Rect;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.sellarel.cloud.datacenter.MeasureDataActivity;
import com.sellarel.framework.util.TimeUtils;
import com.sellarel.mcloud.kidney.R;
import com.sellarel.widget.CustomHorizalScrollView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;

public class BloodSugarTableHistoryAdapter extends BaseAdapter implements
        Observer {
    /**
     * Holds the holder of every row view inflated so far; fillItem reads the first one's scroll
     * offset to realign newly bound rows with the header.
     */
    private List<BloodSugarTableHistotyViewHolder> list = new ArrayList<BloodSugarTableHistotyViewHolder>();
    /**
     * Month key to that month's day records; each record is a string map keyed by
     * name_statistic_date, change_, the slot names and their abnormal and measureUID variants.
     */
    private Map<String, List<Map<String, String>>> dataMap = new HashMap<String, List<Map<String, String>>>();
    private MeasureDataActivity mdActivity;
    /**
     * Month keys in display order, newest added at the head; row positions are resolved by walking
     * this list from the head, so its contents and realCount must stay in step.
     */
    private LinkedList<String> LinkedDatelist = new LinkedList<String>();
    /**
     * Header view whose scroll view every row's scroll view follows.
     */
    private View mHead;
    private long recentlyLoadTimeMillis = 0;
    /**
     * Sum of the day counts of all months in LinkedDatelist, e.g. 31 + 28 = 59 after loading
     * January and February 2015; getCount derives the row count from it.
     */
    private int realCount;
    /**
     * Captured when the adapter is created; getItemData compares row dates against it to label
     * today's row.
     */
    private Calendar nowCal = Calendar.getInstance();
    /**
     * Reused by getYearMOnth for every key, so each call resets its time first.
     */
    private Calendar initCal = Calendar.getInstance();

    /**
     * When false, showVal converts stored values to mg/dl before display.
     */
    private boolean isMmol;

    public BloodSugarTableHistoryAdapter(MeasureDataActivity mdActivity,
                                         View view) {
        this.mdActivity = mdActivity;
        this.mHead = view;

    }

    public LinkedList<String> getLinkedDatelist() {
        return LinkedDatelist;
    }

    public Map<String, List<Map<String, String>>> getDataMap() {
        return dataMap;
    }

    public Long getRecentlyLoadTime() {
        return recentlyLoadTimeMillis;
    }

    /**
     * Only rows bound after this call use the new unit; nothing here triggers a redraw.
     */
    public void setUnit(boolean isMmol) {
        this.isMmol = isMmol;
    }

    /**
     * 将mmol/l值转换为mg/dl
     */
    private String showVal(String data) {
        String result = data;
        if (!isMmol && !TextUtils.isEmpty(data)) {
            // Multiplies by 18 and rounds to one decimal: 5.6 gives round(1008) / 10 = 100.8. Null
            // or empty input is returned unchanged, and a non-numeric string makes Float.valueOf
            // throw NumberFormatException.
            float temp = Float.valueOf(data);
            result = String.valueOf(Float.valueOf(Math.round(temp * 10 * 18) / 10f));
        }
        return result;
    }

    /**
     * Stores a month's records, replacing any earlier copy, and records its time as the most
     * recently loaded; unlike setContent it also trims the head of the month list and always
     * notifies.
     */
    public void selectAssignMonth(List<Map<String, String>> list,
                                  long timeInMillis) {
        recentlyLoadTimeMillis = timeInMillis;
        int lastDateByTimemillis = TimeUtils.getLastDateByTimemillis(timeInMillis);

        String yearMOnth = getYearMOnth(timeInMillis, lastDateByTimemillis);
        if (dataMap.containsKey(yearMOnth)) {
            dataMap.remove(yearMOnth);
        }
        dataMap.put(yearMOnth, list);
        // Only a month not yet listed adds its days, so reloading a month never counts its days
        // twice.
        if (!LinkedDatelist.contains(yearMOnth)) {
            // 添加到链表数头
            LinkedDatelist.addFirst(yearMOnth);
            // 更新listview的数量
            realCount += lastDateByTimemillis;
        }

        // 越界判断
        int key = Integer.valueOf(yearMOnth);
        // Drops head months whose key is smaller than the selected one and takes their days off
        // realCount, read as the last two digits (20150131 % 100 = 31). Example: head 20150131
        // with 20150228 further down removes January, subtracts 31 and stops at 20150228. The
        // selected key is in the list, so the loop stops at it at the latest.
        int firstKey = Integer.valueOf(LinkedDatelist.getFirst());
        while (key > firstKey) {
            LinkedDatelist.removeFirst();
            int negativeCounts = firstKey % 100;
            firstKey = Integer.valueOf(LinkedDatelist.getFirst());
            realCount -= negativeCounts;
        }
        notifyDataSetChanged();
    }

    /**
     * Adds a month without trimming the list; it notifies only when the month is new, so replacing
     * the records of an already listed month is not redrawn here.
     */
    public void setContent(List<Map<String, String>> list, long timeInMillis) {

        int lastDateByTimemillis = TimeUtils
                .getLastDateByTimemillis(timeInMillis);

        String yearMOnth = getYearMOnth(timeInMillis, lastDateByTimemillis);
        dataMap.put(yearMOnth, list);
        if (!LinkedDatelist.contains(yearMOnth)) {
            // 添加到链表头
            LinkedDatelist.addFirst(yearMOnth);
            realCount += lastDateByTimemillis;
            notifyDataSetChanged();
        }

    }

    @Override
    public int getCount() {
        // 减去未到达的日期
        return Math.max(0, realCount - differValue());
    }

    /**
     * Days left in the current month after today, read from the system clock at each call: a
     * 31-day month on the 10th gives 31 - 10 = 21.
     */
    public int differValue() {
        int counts = 0;
        long currentTimeMillis = System.currentTimeMillis();
        int threshold = TimeUtils.getLastDateByTimemillis(currentTimeMillis);// 系统计算的当月的天数
        Calendar cal = Calendar.getInstance();
        int day = cal.get(Calendar.DAY_OF_MONTH);// 当前日期
        counts = threshold - day;
        return counts;
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /*
     * 注意一定要convertView复用，否则滑动listview会很卡
     *
     * @see android.widget.Adapter#getView(int, android.view.View,
     * android.view.ViewGroup)
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A new row gets its holder from inflateView and is registered in list; a reused row
        // already carries its holder in the tag.
        if (convertView == null) {
            convertView = inflateView();
            list.add((BloodSugarTableHistotyViewHolder) convertView.getTag());
        }

        // position is 0-based while getYearMonthPosition counts days from 1, hence the + 1.
        fillView(convertView, getItemData(position + 1));
        return convertView;
    }

    /**
     * 根据日期参数获得对应的月份Map<date,DateName>
     */
    private Map<String, String> getYearMonthPosition(int dateName) {
        // Walks months from the head, subtracting each month's day count until the remaining index
        // fits: with [20150228, 20150131], dateName 30 skips February (30 - 28 = 2) and lands on
        // day 02 of 20150131. The day is zero-padded to match the two-digit names in the records;
        // if dateName exceeds all listed days the map comes back empty.
        Map<String, String> map = new HashMap<String, String>();
        // 相应的dateName项对应哪个月的数据
        int monthPostion = 0;
        // 如果恰好存在多个月20150102，20150130,20140228
        int days = 0;
        for (String tempKey : LinkedDatelist) {
            days = Integer.valueOf(tempKey.substring(6, 8));// 获得月份的天数
            if (days >= dateName) {
                // 对应的item位置已经找到,添加的内容是该item的dateName 和对应的月份数。
                map.put("item_day",
                        dateName < 10 ? ("0" + dateName) : String
                                .valueOf(dateName));
                map.put("date", LinkedDatelist.get(monthPostion));
                break;
            }
            dateName -= days;
            monthPostion++;
        }
        return map;
    }

    /**
     * Finds the record for the resolved day and relabels it in place, or builds a map carrying
     * only a label when no record matches.
     */
    private Map<String, String> getItemData(int dateNameValue) {
        // 首先应该能获得某个月
        // dateNameValue代表实际显示数值，有实际显示区分不同月对应相同显示数值的位置
        Map<String, String> yearMonthPositionMap = getYearMonthPosition(dateNameValue);
        String currentKey = yearMonthPositionMap.get("date");
        String displayDateName = yearMonthPositionMap.get("item_day");

        // 现在的时间信息
        int nowYear = nowCal.get(Calendar.YEAR);
        int nowMonth = nowCal.get(Calendar.MONTH) + 1;// Calendar.MONTH 取值为0
        int displayDay = nowCal.get(Calendar.DAY_OF_MONTH);// today
        // displayMonth 对应displayYear
        int displayYear = Integer.valueOf(currentKey.substring(0, 4));
        int displayMonth = Integer.valueOf(currentKey.substring(4, 6));

        // The key comes from LinkedDatelist, so the month's records must have been stored through
        // setContent or selectAssignMonth.
        List<Map<String, String>> currentlist = dataMap.get(currentKey);
        for (Map<String, String> map : currentlist) {
            // mapDisplayDateName 可以是 今天|明天| 1月 并且不等于displayDateName
            String mapDisplayDateName = map.get("name_statistic_date");
            // A record matches by its plain day name or, once relabelled as 今天 or as a month name,
            // by the original day kept in change_; without change_ a relabelled record could not
            // be found again on the next bind.
            if (mapDisplayDateName.equals(displayDateName)
                    || (mapDisplayDateName.equals("今天") && displayDateName
                    .equals(map.get("change_")))
                    || ((mapDisplayDateName.contains("月")) && displayDateName
                    .equals(map.get("change_")))) {

                // 该数据必定存在两种可能性：
                // ①单月只有一个 xx月 ，例如7月
                // ②特殊情况：至少存在两个 xx月 ，其中从前堆放的数据中覆盖了新next月的数据
            } else {
                // 只能是没有数据，主日期不是今天|明天| xx月
                continue;
            }

            // 其他情况
            if (nowYear == displayYear && nowMonth == displayMonth
                    && displayDay == Integer.valueOf(displayDateName)) {
                // Writes into the stored record, so the relabel persists in dataMap; change_ keeps
                // the day number for later matches.
                map.put("name_statistic_date", "今天");
                map.put("change_", displayDateName);
            }

            // 即使是月份相同,但是也要通过nowYear排除特殊情况
            if ("01".equals(displayDateName)) {
                // The first day of a month is labelled with its month number, e.g. 3月, which also
                // makes fillItem show the divider; this runs after the today check, so a today
                // that is the 1st ends up with the month label.
                map.put("change_", displayDateName);
                // 只要有取到相关数据就交给viewholder处理
                map.put("name_statistic_date", displayMonth + "月");
            }
            return map;
        }

        // 没有数据
        Map<String, String> map = new HashMap<String, String>();
        String statisticDate = displayDateName;
        // initial if is today
        if (nowYear == displayYear && nowMonth == displayMonth
                && displayDay == Integer.valueOf(displayDateName)) {
            statisticDate = "今天";
        }
        // initial if is new month
        if ("01".equals(displayDateName)) {
            statisticDate = displayMonth + "月";
        }
        // base
        map.put("name_statistic_date", statisticDate);
        return map;
    }

    /**
     * One instance is registered on the header scroll view per row; each header scroll is replayed
     * on that row's scroll view.
     */
    class OnScrollChangedListenerImp implements CustomHorizalScrollView.OnScrollChangedListener {
        CustomHorizalScrollView mScrollViewArg;

        public OnScrollChangedListenerImp(CustomHorizalScrollView scrollView) {
            mScrollViewArg = scrollView;
        }

        @Override
        public void onScrollChanged(final int l, final int t, int oldl, int oldt) {
            // Posting defers the scroll to the view's message queue, so it runs on the UI thread
            // after the current scroll event has been handled.
            mScrollViewArg.post(new Runnable() {
                @Override
                public void run() {
                    mScrollViewArg.smoothScrollTo(l, t);
                }
            });
        }
    }

    private void fillView(View view, Object data) {
        ((BloodSugarTableHistotyViewHolder) view.getTag()).fillItem(data);
    }

    /**
     * The holder is stored as the view tag so getView and fillView can reach it when the view is
     * reused.
     */
    private View inflateView() {
        View view = LayoutInflater.from(mdActivity).inflate(
                R.layout.item_blood_sugar_table_history_content, null);
        view.setTag(new BloodSugarTableHistotyViewHolder(view));
        return view;
    }

    /**
     * Binds one row's cells; constructing it also links its scroll view to the header, so every
     * inflated row adds one listener to the header.
     */
    private class BloodSugarTableHistotyViewHolder {
        CustomHorizalScrollView itemScrollView, headScrollView;

        TextView tvBeforeBreakfast, tvAfterBreakfast, tvBeforeLunch, tvAfterLunch;

        TextView tvBeforeDinner, tvAfterDinner, tvBeforeSleep, tvBeforeDawn;

        TextView tvDate;

        View viewDiv;

        public BloodSugarTableHistotyViewHolder(View view) {
            init(view);
        }

        private void init(View view) {
            itemScrollView = (CustomHorizalScrollView) view
                    .findViewById(R.id.horizontalScrollView1);
            tvBeforeBreakfast = (TextView) view
                    .findViewById(R.id.tv_before_breakfast);
            tvAfterBreakfast = (TextView) view
                    .findViewById(R.id.tv_after_breakfast);
            tvBeforeLunch = (TextView) view.findViewById(R.id.tv_before_lunch);
            tvAfterLunch = (TextView) view.findViewById(R.id.tv_after_lunch);
            tvBeforeDinner = (TextView) view
                    .findViewById(R.id.tv_before_dinner);
            tvAfterDinner = (TextView) view.findViewById(R.id.tv_after_dinner);
            tvBeforeSleep = (TextView) view.findViewById(R.id.tv_before_sleep);
            tvBeforeDawn = (TextView) view.findViewById(R.id.tv_before_dawn);
            tvDate = (TextView) view.findViewById(R.id.tv_date);
            viewDiv = view.findViewById(R.id.view_div);
            // 布局整体滚动
            headScrollView = (CustomHorizalScrollView) mHead
                    .findViewById(R.id.horizontalScrollView1);
            headScrollView
                    .AddOnScrollChangedListener(new OnScrollChangedListenerImp(
                            itemScrollView));
        }

        /**
         * 事件狂魔绑定测试
         */
        class TableItemOnclick implements View.OnClickListener {
            private String measureUID;

            TableItemOnclick(String measureUID) {
                this.measureUID = measureUID;
            }

            @Override
            public void onClick(View v) {
            }
        }

        public void fillItem(Object data) {
            // 主动和控制器交流视图位置
            if (list.size() > 0 && list.get(0) != null) {
                // getDrawingRect reports the first row's scroll offset in left and top; notifying
                // the header observer with it scrolls every registered row, this one included, to
                // that offset, so a recycled row does not keep an old column position.
                Rect viewRect = new Rect();
                BloodSugarTableHistotyViewHolder viewHolder = list.get(0);
                viewHolder.itemScrollView.getDrawingRect(viewRect);
                headScrollView.mScrollViewObserver.NotifyOnScrollChanged(
                        viewRect.left, viewRect.top, 0, 0);
                Log.d("tableRange", ">>>view:" + viewRect.left + "," + viewRect.top);
            }

            // data comes from getItemData through getView and fillView; the early return leaves
            // the view as it was.
            Map<String, String> map = (Map<String, String>) data;
            if (map == null || map.size() <= 0) {
                return;
            }

            final int HightLightColor = Color.parseColor("#525F79");
            final int NormalColor = Color.parseColor("#525F79");
            String name_statistic_date = map.get("name_statistic_date");
            // getItemData labels first-of-month rows with 月, so the divider marks where a month
            // begins.
            if (name_statistic_date.contains("月")) {
                viewDiv.setVisibility(View.VISIBLE);
            } else {
                viewDiv.setVisibility(View.GONE);
            }
            tvDate.setText(name_statistic_date);

            // 异常高亮范围
            int furthermoreThreshold = 4;

            // 凌晨
            tvBeforeDawn.setText(showVal(map.get("name_statistic_before_dawn")));
            // A slot uses HightLightColor when its flag, stored under "abnormal" plus the slot
            // key, equals the string form of furthermoreThreshold; a missing flag compares
            // unequal.
            Boolean isfurtherMoreBeforeDawn = TextUtils.equals(map
                            .get("abnormalname_statistic_before_dawn"),
                    String.valueOf(furthermoreThreshold));
            int beforeDawnColor = isfurtherMoreBeforeDawn ? HightLightColor
                    : NormalColor;
            tvBeforeDawn.setTextColor(beforeDawnColor);
            // The listener carries the UID stored under measureUID followed by the slot key, e.g.
            // measureUIDname_statistic_before_dawn; the other seven slots repeat this pattern with
            // their own keys.
            tvBeforeDawn.setOnClickListener(new TableItemOnclick(
                    map.get("measureUID"
                            + "name_statistic_before_dawn")));

            // 早餐前、后
            tvBeforeBreakfast.setText(showVal(map
                    .get("name_statistic_before_breakfast")));
            Boolean isfurtherMoreBeforeBreakfast = TextUtils.equals(map
                            .get("abnormalname_statistic_before_breakfast"),
                    String.valueOf(furthermoreThreshold));
            int beforeBreakfastColor = isfurtherMoreBeforeBreakfast ? HightLightColor
                    : NormalColor;
            tvBeforeBreakfast.setTextColor(beforeBreakfastColor);
            tvBeforeBreakfast.setOnClickListener(new TableItemOnclick(
                    map.get("measureUID"
                            + "name_statistic_before_breakfast")));

            tvAfterBreakfast.setText(showVal(map.get("name_statistic_after_breakfast")));
            Boolean isfurtherMoreAfterBreakfast = TextUtils.equals(map
                            .get("abnormalname_statistic_after_breakfast"),
                    String.valueOf(furthermoreThreshold));
            int afterBreakfastColor = isfurtherMoreAfterBreakfast ? HightLightColor
                    : NormalColor;
            tvAfterBreakfast.setTextColor(afterBreakfastColor);
            tvAfterBreakfast.setOnClickListener(new TableItemOnclick(
                    map.get("measureUID"
                            + "name_statistic_after_breakfast")));

            // 中餐前、后
            tvBeforeLunch.setText(showVal(map.get("name_statistic_before_lunch")));
            Boolean isfurtherMoreBeforeLunch = TextUtils.equals(map
                            .get("abnormalname_statistic_before_lunch"),
                    String.valueOf(furthermoreThreshold));
            int beforeLunchColor = isfurtherMoreBeforeLunch ? HightLightColor
                    : NormalColor;
            tvBeforeLunch.setTextColor(beforeLunchColor);
            tvBeforeLunch.setOnClickListener(new TableItemOnclick(
                    map.get("measureUID"
                            + "name_statistic_before_lunch")));

            tvAfterLunch.setText(showVal(map.get("name_statistic_after_lunch")));
            Boolean isfurtherMoreAfterLunch = TextUtils.equals(map
                            .get("abnormalname_statistic_after_lunch"),
                    String.valueOf(furthermoreThreshold));
            int afterLunchColor = isfurtherMoreAfterLunch ? HightLightColor
                    : NormalColor;
            tvAfterLunch.setTextColor(afterLunchColor);
            tvAfterLunch.setOnClickListener(new TableItemOnclick(
                    map.get("measureUID"
                            + "name_statistic_after_lunch")));

            // 晚餐前、后
            tvBeforeDinner.setText(showVal(map
                    .get("name_statistic_before_dinner")));
            Boolean isfurtherMoreBeforeDinner = TextUtils.equals(map
                            .get("abnormalname_statistic_before_dinner"),
                    String.valueOf(furthermoreThreshold));
            int beforeDinnerColor = isfurtherMoreBeforeDinner ? HightLightColor
                    : NormalColor;
            tvBeforeDinner.setTextColor(beforeDinnerColor);
            tvBeforeDinner.setOnClickListener(new TableItemOnclick(
                    map.get("measureUID"
                            + "name_statistic_before_dinner")));

            tvAfterDinner.setText(showVal(map
                    .get("name_statistic_after_dinner")));
            Boolean isfurtherMoreAfterDinner = TextUtils.equals(map
                            .get("abnormalname_statistic_after_dinner"),
                    String.valueOf(furthermoreThreshold));
            int afterDinnerColor = isfurtherMoreAfterDinner ? HightLightColor
                    : NormalColor;
            tvAfterDinner.setTextColor(afterDinnerColor);
            tvAfterDinner.setOnClickListener(new TableItemOnclick(
                    map.get("measureUID"
                            + "name_statistic_after_dinner")));

            // 上床
            tvBeforeSleep.setText(showVal(map.get("name_statistic_before_sleep")));
            Boolean isfurtherMoreBeforeSleep = TextUtils.equals(map
                            .get("abnormalname_statistic_before_sleep"),
                    String.valueOf(furthermoreThreshold));
            int beforeSleepColor = isfurtherMoreBeforeSleep ? HightLightColor
                    : NormalColor;
            tvBeforeSleep.setTextColor(beforeSleepColor);
            tvBeforeSleep.setOnClickListener(new TableItemOnclick(
                    map.get("measureUID"
                            + "name_statistic_before_sleep")));
        }

        /**
         * Blanks all eight slot values and detaches their click listeners.
         */
        private void clearView() {
            tvBeforeBreakfast.setText("");
            tvAfterBreakfast.setText("");
            tvBeforeLunch.setText("");
            tvAfterLunch.setText("");
            tvBeforeDinner.setText("");
            tvAfterDinner.setText("");
            tvBeforeSleep.setText("");
            tvBeforeDawn.setText("");
            tvBeforeBreakfast.setOnClickListener(null);
            tvAfterBreakfast.setOnClickListener(null);
            tvBeforeLunch.setOnClickListener(null);
            tvAfterLunch.setOnClickListener(null);
            tvBeforeDinner.setOnClickListener(null);
            tvAfterDinner.setOnClickListener(null);
            tvBeforeSleep.setOnClickListener(null);
            tvBeforeDawn.setOnClickListener(null);
        }
    }

    @Override
    public void update(Observable observable, Object data) {
        // Any observed change redraws from the current dataMap and month list.
        notifyDataSetChanged();
    }

    private Calendar initCalendar() {
        return initCal;
    }

    /**
     * Builds the month key from year, zero-padded month and the passed day count: February 2015
     * with lastDate 28 gives 20150228. getYearMonthPosition reads the day count back with
     * substring(6, 8), so the key relies on lastDate having two digits.
     */
    private String getYearMOnth(long timeMillis, int lastDate) {

        initCalendar().setTimeInMillis(timeMillis);
        String ytemp = "" + initCalendar().get(Calendar.YEAR);
        int mtemp = initCalendar().get(Calendar.MONTH) + 1;
        String monthText = mtemp < 10 ? ("0" + mtemp) : String.valueOf(mtemp);
        ytemp += monthText;
        return ytemp + lastDate;
    }

}
