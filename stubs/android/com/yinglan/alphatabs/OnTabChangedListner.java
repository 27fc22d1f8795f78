package com.yinglan.alphatabs;

/** Listener of {@link AlphaTabsIndicator} (replacement). */
public interface OnTabChangedListner {
    void onTabSelected(int tabNum);
}
