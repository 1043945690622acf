/*
 * Contract for a pager indicator that attaches to a ViewPager, follows its page changes and can
 * pass them on to another listener.
 */
package com.ixlavex.Slider;

import android.support.v4.view.ViewPager;

public interface Slide_PageIndicator extends ViewPager.OnPageChangeListener {
    public void setViewPager(ViewPager view);
    public void setViewPager(ViewPager view, int initialPosition);
    public void notifyDataSetChanged();

    public void setCurrentItem(int item);
    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener);
}
