/*
 * A single PropertyChangeSupport whose event source is the center itself.
 */
package com.sellarel.cloud.base.other;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;

/**
 * 全局属性变化的分发中心，在调用者的线程上通知监听者。新旧值都为null时同样通知。
 */
public class PropertyCenter {

	private static final PropertyCenter instance = new PropertyCenter();

	private final PropertyChangeSupport support = new PropertyChangeSupport(this);

	public static PropertyCenter getInstance() {
		return instance;
	}

	/**
	 * 同一个监听者只登记一次。
	 */
	public synchronized void addPropertyChangeListener(PropertyChangeListener listener) {
		// Removing first keeps the listener from being registered twice and then notified twice
		// per change.
		support.removePropertyChangeListener(listener);
		support.addPropertyChangeListener(listener);
	}

	public synchronized void removePropertyChangeListener(PropertyChangeListener listener) {
		support.removePropertyChangeListener(listener);
	}

	public void firePropertyChange(String propertyName, Object oldValue, Object newValue) {
		// Equal non-null old and new values fire nothing.
		support.firePropertyChange(propertyName, oldValue, newValue);
	}
}
