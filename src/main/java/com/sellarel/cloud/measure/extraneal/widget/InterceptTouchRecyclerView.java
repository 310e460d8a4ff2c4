/*
 * Lets an external listener take touch gestures away from a RecyclerView's children. At each
 * interception check the listener is asked whether to intercept and is notified when it does;
 * otherwise default RecyclerView handling applies.
 */
package com.sellarel.cloud.measure.extraneal.widget;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * @description 可通过监听器拦截触摸事件的RecyclerView。
 */
public class InterceptTouchRecyclerView extends RecyclerView {


    /**
     * Optional; while it is null, the view behaves as a plain RecyclerView.
     */
    InterceptListener interceptListener;

    public InterceptTouchRecyclerView(Context context) {
        super(context);
    }

    public InterceptTouchRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public InterceptTouchRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setInterceptListener(InterceptListener interceptListener) {
        this.interceptListener = interceptListener;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent e) {
        // Returning true hands the rest of the gesture to this view, and its children receive a
        // cancel event.
        if (interceptListener != null && interceptListener.shouldIntercept()) {
            interceptListener.onIntercepted();
            return true;
        } else {
            return super.onInterceptTouchEvent(e);
        }
    }

    public static interface InterceptListener {

        /**
         * 是否要拦截事件传递
         */
        boolean shouldIntercept();

        /**
         * 当事件传递拦截的时候调用
         */
        void onIntercepted();

    }

}
