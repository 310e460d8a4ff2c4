/*
 * Rx click action that closes the PresentFlowerActivity it was built with.
 */
package com.sellarel.subscribe;

import rx.functions.Action1;

/**
 * 送花页的返回
 */
class FlowerBackAction implements Action1<Void> {

    private final PresentFlowerActivity activity;

    FlowerBackAction(PresentFlowerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void call(Void click) {
        activity.finish();
    }
}
