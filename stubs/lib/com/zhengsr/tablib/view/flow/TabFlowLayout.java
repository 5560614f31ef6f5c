// Stand-in for the tablib library (com.zhengsr.tablib, FlowHelper): only the members this app calls.
package com.zhengsr.tablib.view.flow;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.viewpager2.widget.ViewPager2;

import com.zhengsr.tablib.view.adapter.TabFlowAdapter;

/**
 * A row of tabs, one child view per adapter item, wrapping to a new line when the width is used
 * up. A click selects the tab and is reported to the adapter; a linked ViewPager2 moves the
 * selection to its current page. The selected tab is marked with View.setSelected, the selected
 * or unselected colour on its text view (setTextId) and TabFlowAdapter.onItemSelectState.
 */
public class TabFlowLayout extends ViewGroup {

    private TabFlowAdapter<?> mAdapter;
    private ViewPager2 mViewPager;
    private int mTextId;
    private int mSelectedColor;
    private int mUnSelectedColor;

    public TabFlowLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Links the pager: each page it selects selects the tab of the same position. */
    public TabFlowLayout setViewPager(ViewPager2 viewPager) {
        mViewPager = viewPager;
        viewPager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageSelected(int position) {
                selectTab(position);
            }
        });
        return this;
    }

    /** The id of the text view, inside each tab, that gets the selected / unselected colour. */
    public TabFlowLayout setTextId(int textId) {
        mTextId = textId;
        return this;
    }

    public TabFlowLayout setSelectedColor(int color) {
        mSelectedColor = color;
        return this;
    }

    public TabFlowLayout setUnSelectedColor(int color) {
        mUnSelectedColor = color;
        return this;
    }

    /** Builds the tabs from the adapter's items and selects the pager's current page (or the first tab). */
    public <T> void setAdapter(final TabFlowAdapter<T> adapter) {
        mAdapter = adapter;
        removeAllViews();
        LayoutInflater inflater = LayoutInflater.from(getContext());
        for (int i = 0; i < adapter.getItemCount(); i++) {
            final int position = i;
            View view = inflater.inflate(adapter.getLayoutId(), this, false);
            adapter.bindView(view, adapter.getItem(i), i);
            view.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectTab(position);
                    adapter.onItemClick(v, adapter.getItem(position), position);
                }
            });
            addView(view);
        }
        selectTab(mViewPager != null ? mViewPager.getCurrentItem() : 0);
    }

    private void selectTab(int position) {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            boolean isSelected = i == position;
            child.setSelected(isSelected);
            TextView text = child.findViewById(mTextId);
            if (text != null) {
                text.setTextColor(isSelected ? mSelectedColor : mUnSelectedColor);
            }
            mAdapter.onItemSelectState(child, isSelected);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int maxLineWidth = MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight();
        boolean wraps = MeasureSpec.getMode(widthMeasureSpec) != MeasureSpec.UNSPECIFIED;
        int width = 0, height = 0, lineWidth = 0, lineHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            measureChild(child, widthMeasureSpec, heightMeasureSpec);
            if (wraps && lineWidth > 0 && lineWidth + child.getMeasuredWidth() > maxLineWidth) {
                width = Math.max(width, lineWidth);
                height += lineHeight;
                lineWidth = 0;
                lineHeight = 0;
            }
            lineWidth += child.getMeasuredWidth();
            lineHeight = Math.max(lineHeight, child.getMeasuredHeight());
        }
        width = Math.max(width, lineWidth) + getPaddingLeft() + getPaddingRight();
        height += lineHeight + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int right = r - l - getPaddingRight();
        int x = getPaddingLeft(), y = getPaddingTop(), lineHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            int w = child.getMeasuredWidth(), h = child.getMeasuredHeight();
            if (x > getPaddingLeft() && x + w > right) {
                x = getPaddingLeft();
                y += lineHeight;
                lineHeight = 0;
            }
            child.layout(x, y, x + w, y + h);
            x += w;
            lineHeight = Math.max(lineHeight, h);
        }
    }
}
