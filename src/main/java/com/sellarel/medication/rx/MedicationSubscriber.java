/*
 * Base subscriber for medication streams that keeps ResultDispatchSubscriber's error dispatch
 * without a progress callback.
 */
package com.sellarel.medication.rx;

import android.content.Context;

import com.sellarel.mcloud.rx.ResultDispatchSubscriber;

public abstract class MedicationSubscriber<T> extends ResultDispatchSubscriber<T> {

    public MedicationSubscriber(Context context) {
        super(context);
    }
}
