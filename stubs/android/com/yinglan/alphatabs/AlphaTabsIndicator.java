package com.yinglan.alphatabs;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * Small working replacement for the AlphaTabsIndicator library (not served): a bar of
 * {@link AlphaTabView} children; choosing one selects it and tells the listener.
 */
public class AlphaTabsIndicator extends LinearLayout {
    private final List<AlphaTabView> tabViews = new ArrayList<>();
    private OnTabChangedListner listener;
    private int currentItem;

    public AlphaTabsIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child instanceof AlphaTabView) {
                final int index = tabViews.size();
                tabViews.add((AlphaTabView) child);
                child.setOnClickListener(v -> select(index));
            }
        }
        updateState();
    }

    private void select(int index) {
        currentItem = index;
        updateState();
        if (listener != null) {
            listener.onTabSelected(index);
        }
    }

    private void updateState() {
        for (int i = 0; i < tabViews.size(); i++) {
            tabViews.get(i).setSelected(i == currentItem);
        }
    }

    public void setOnTabChangedListner(OnTabChangedListner listener) {
        this.listener = listener;
    }

    public void setTabCurrenItem(int tabIndex) {
        select(tabIndex);
    }

    public AlphaTabView getCurrentItemView() {
        return tabViews.get(currentItem);
    }

    public AlphaTabView getTabView(int tabIndex) {
        return tabViews.get(tabIndex);
    }
}
