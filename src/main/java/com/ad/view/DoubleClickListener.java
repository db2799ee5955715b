/*
 * Sorts clicks by timing: a click less than 300 ms after the previous one calls onDoubleClick,
 * otherwise onSingleClick; both hooks do nothing unless overridden.
 */
package com.ad.view;

import android.view.View;

class DoubleClickListener implements View.OnClickListener {
    private static final long DOUBLE_TIME = 300;
    private long lastClickTime = 0;

    @Override
    public void onClick(View v) {
        long clickTime = System.currentTimeMillis();
        if (clickTime - lastClickTime < DOUBLE_TIME) {
            onDoubleClick(v);
        } else {
            onSingleClick(v);
        }
        // This updates on every click, so three quick clicks give one single click and then two
        // doubles.
        lastClickTime = clickTime;
    }

    public void onSingleClick(View v) {

    }

    public void onDoubleClick(View v) {

    }
}
