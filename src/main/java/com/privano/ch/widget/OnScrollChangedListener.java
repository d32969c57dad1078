/*
 * Declares one callback that receives four int values when a scroll position changes.
 */
package com.privano.ch.widget;

/**
     * 滚动位置改变时回调
     */
    public interface OnScrollChangedListener {
        void onScrollChanged(int l, int t, int oldl, int oldt);
    }
