/*
 * Contract for a ViewPager page indicator: it receives page-change events, binds to a pager, and
 * tracks the current item.
 */
package com.ixlavex;

import android.support.v4.view.ViewPager;

public interface Slide_PageIndicator extends ViewPager.OnPageChangeListener {
    void setViewPager(ViewPager view);
    void setViewPager(ViewPager view, int initialPosition);
    void notifyDataSetChanged();
    void setCurrentItem(int item);
    void setOnPageChangeListener(ViewPager.OnPageChangeListener listener);
}
