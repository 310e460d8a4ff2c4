/*
 * Mutable countdown event that holds the current count and a finished flag, which start at 0 and
 * false. Each setter returns this, so an event can be built in one chained expression.
 */
package com.sellarel.subscribe.event;

public class EventCountDown{
    private boolean isFinish = false;
    private int current = 0;

    public boolean isFinish() {
        return isFinish;
    }

    public EventCountDown setIsFinish(boolean isFinish) {
        this.isFinish = isFinish;
        return this;
    }

    public int getCurrent() {
        return current;
    }

    public EventCountDown setCurrent(int current) {
        this.current = current;
        return this;
    }
}
