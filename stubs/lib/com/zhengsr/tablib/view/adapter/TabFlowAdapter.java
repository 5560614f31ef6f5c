// Stand-in for the tablib library (com.zhengsr.tablib, FlowHelper): only the members this app calls.
package com.zhengsr.tablib.view.adapter;

import android.view.View;
import android.widget.TextView;

import java.util.List;

/**
 * Items of a TabFlowLayout: each item gets a view inflated from the layout id, bound by bindView.
 * onItemClick and onItemSelectState are called by the layout; override them to react.
 */
public abstract class TabFlowAdapter<T> {

    private final int mLayoutId;
    private final List<T> mDatas;

    public TabFlowAdapter(int layoutId, List<T> datas) {
        mLayoutId = layoutId;
        mDatas = datas;
    }

    /** Fills the tab view of item {@code data} at {@code position}. */
    public abstract void bindView(View view, T data, int position);

    /** A tab was clicked. */
    public void onItemClick(View view, T data, int position) {
    }

    /** A tab became selected ({@code isSelected} true) or unselected. */
    public void onItemSelectState(View view, boolean isSelected) {
    }

    public void setText(View view, int viewId, String text) {
        ((TextView) view.findViewById(viewId)).setText(text);
    }

    public void setTextColor(View view, int viewId, int color) {
        ((TextView) view.findViewById(viewId)).setTextColor(color);
    }

    public int getLayoutId() {
        return mLayoutId;
    }

    public int getItemCount() {
        return mDatas.size();
    }

    public T getItem(int position) {
        return mDatas.get(position);
    }
}
