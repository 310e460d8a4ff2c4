/*
 * Draws a vertical strip of index labels and turns touches on it into group selections. Mode picks
 * the labels: ALL shows 30 (two escaped symbols, A-Z, '#' and a third escaped symbol) and ONLINE
 * shows 27 (A-Z and '#'). dispatchTouchEvent maps the touch height to an index, stores it in
 * selectIndex and reports the label, the index and its key char. onDraw then paints that label in
 * bold black.
 */
package com.sellarel.cloud.contact.sort;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.widget.Button;

/**
 * <p1>
 * Title:排序A-Z控制器
 * </p1>
 */
public class AssortView extends Button {

    /**
     * 字母分类模式
     * <li>{@value #ALL} 显示全部字符。
     * <li>{@value #ONLINE} 只显示字母和#，去掉顶部、关爱、线下等分割字符。
     */
    public enum Mode {
        ALL, ONLINE;
    }

    /**
     * onTouchAssortListener fires when the touched label changes; onTouchAssortUP fires on
     * release, on cancel, or when the touch leaves the strip.
     */
    public interface OnTouchAssortListener {
        /** 触摸分类索引字母时的回调 */
        void onTouchAssortListener(String letter, int selectionPosition, char assort);

        /** 触摸结束时的回调 */
        void onTouchAssortUP();
    }

    private Paint paint    = new Paint();

    /**
     * Array position is the touch index; checkMapping turns the three escaped entries into
     * HEADER_TAG, CARE_TAG and OFFLINE_TAG, in that order.
     */
    private static final String assortAll[] =
    {
            "\u2191",
            "\u2606",
            "A",
            "B",
            "C",
            "D",
            "E",
            "F",
            "G",
            "H",
            "I",
            "J",
            "K",
            "L",
            "M",
            "N",
            "O",
            "P",
            "Q",
            "R",
            "S",
            "T",
            "U",
            "V",
            "W",
            "X",
            "Y",
            "Z",
            "#",
            "\u3013"
    };

    private static final String assortOnline[] =
    {
            "A",
            "B",
            "C",
            "D",
            "E",
            "F",
            "G",
            "H",
            "I",
            "J",
            "K",
            "L",
            "M",
            "N",
            "O",
            "P",
            "Q",
            "R",
            "S",
            "T",
            "U",
            "V",
            "W",
            "X",
            "Y",
            "Z",
            "#"
    };

    // 选中
    private int                                selectIndex = -1;
    // sidebar显示的类型
    private Mode                               mode        = Mode.ALL;
    // 回调
    private OnTouchAssortListener              onTouch;

    /**
     * 设置模式
     * {@value #ALL} 和 {@value #ONLINE}
     * 
     * @param mode
     */
    public void setMode(Mode mode) {
        this.mode = mode;
    }

    public void setOnTouchAssortListener(OnTouchAssortListener onTouch) {
        this.onTouch = onTouch;
    }

    public String[] getAssort() {
        return mode == Mode.ALL ? assortAll : assortOnline;
    }

    public AssortView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public AssortView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AssortView(Context context) {
        super(context);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Slot height uses integer division: a 600 px view in ALL mode gives 20 px per label, and
        // any remainder stays blank at the bottom.
        int height = getHeight();
        int width = getWidth();
        // 获取每一个字母的高度
        int singleHeight = height / getAssort().length;

        float sp = 14;
        float textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, getContext()
                .getResources().getDisplayMetrics());

        // Each label is centred horizontally, with its baseline at the bottom of its slot: with 20
        // px slots, label 0 sits at 20 and label 29 at 600.
        for (int i = 0; i < getAssort().length; i++) {

            // Style is set again on every pass because paint.reset() at the end of the loop wipes
            // it; this also keeps the selected label's black bold style from carrying over to the
            // next label.
            paint.setAntiAlias(true);
            // 判断是否点中状态来改变颜色
            paint.setTypeface(Typeface.DEFAULT_BOLD);
            paint.setColor(Color.GRAY);
            paint.setTextSize(textSize);

            if (i == selectIndex) {
                paint.setColor(Color.BLACK);
                paint.setFakeBoldText(true);
            }

            // 要画的点x处
            float xPos = width / 2 - paint.measureText(getAssort()[i]) / 2;
            // 要画的点y处
            float yPos = singleHeight * i + singleHeight;
            // 画出字母
            canvas.drawText(getAssort()[i], xPos, yPos, paint);
            // 重置画笔
            paint.reset();
        }

    };

    /**
     * '#' becomes SPEC_TAG and letters pass through unchanged, so the listener gets the same key
     * that getFirstChar gives that group.
     */
    private char checkMapping(int selectIndex) {

        char c;

        switch (getAssort()[selectIndex].charAt(0)) {
            case '\u2191':
                c = AssortPinyinList.HEADER_TAG;
                break;

            case '\u2606':
                c = AssortPinyinList.CARE_TAG;
                break;

            case '\u3013':
                c = AssortPinyinList.OFFLINE_TAG;
                break;
            case '#':
                c = AssortPinyinList.SPEC_TAG;
                break;
            default:
                c = getAssort()[selectIndex].charAt(0);
        }

        return c;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        final int id = getAssort().length;
        // Scales the touch Y to an index: y 310 in a 600 px view with 30 labels gives 15.5,
        // truncated to 15, which is N. A slightly negative y also truncates to 0.
        int i = (int) (event.getY() / getHeight() * id);

        // Dragging off either end clears the selection and reports a release, whatever the action.
        if (i < 0 || i >= id) {
            selectIndex = -1;
            if (onTouch != null) {
                onTouch.onTouchAssortUP();
            }
            invalidate();
            return true;
        }

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                selectIndex = i;
                if (onTouch != null) {
                    onTouch.onTouchAssortListener(getAssort()[selectIndex], selectIndex,
                            checkMapping(selectIndex));
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (onTouch != null) {
                    onTouch.onTouchAssortUP();
                }
                selectIndex = -1;
                break;
            case MotionEvent.ACTION_MOVE:
                // A move reports only when the index changes, so sliding within one label sends a
                // single callback.
                if (selectIndex != i) {
                    selectIndex = i;
                    if (onTouch != null) {
                        onTouch.onTouchAssortListener(getAssort()[selectIndex], selectIndex,
                                checkMapping(selectIndex));
                    }
                }
                break;
        }
        // 刷新界面
        invalidate();
        // Every event is consumed and super is never called, so the Button's own touch handling is
        // not reached from here.
        return true;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return super.onTouchEvent(event);
    }
}
