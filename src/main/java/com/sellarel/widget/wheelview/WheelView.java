/*
 * Turns an ArrayWheelAdapter into the base wheel's string items and relays the base wheel's
 * selection callback to registered change listeners. Each item becomes its String.valueOf text, so
 * a null item shows as "null".
 */
package com.sellarel.widget.wheelview;

import android.content.Context;
import android.util.AttributeSet;

import com.sellarel.widget.wheelview.adapter.ArrayWheelAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * The wheel of com.sellarel.widget fed from an adapter, telling listeners when its item changes.
 */
public class WheelView extends com.sellarel.widget.WheelView {

	private final List<OnWheelChangedListener> listeners = new ArrayList<OnWheelChangedListener>();

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Items are copied once; changes to the adapter afterwards do not reach the wheel.
	 */
	public void setViewAdapter(ArrayWheelAdapter<?> adapter) {
		List<String> texts = new ArrayList<String>();
		for (int i = 0; i < adapter.getCount(); i++) {
			texts.add(String.valueOf(adapter.getItem(i)));
		}
		setItems(texts);
	}

	public void addChangingListener(OnWheelChangedListener listener) {
		listeners.add(listener);
	}

	public int getCurrentItem() {
		return getSeletedIndex();
	}

	@Override
	protected void onSelected(int oldIndex, int newIndex) {
		// Listeners are called in the order added; one added twice is called twice.
		for (OnWheelChangedListener listener : listeners) {
			listener.onChanged(this, oldIndex, newIndex);
		}
	}
}
