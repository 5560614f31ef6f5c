/*
 * Callback for a row tap, given the tapped view and its adapter position.
 */
package com.bralalor.diag.v.adapter;

import android.view.View;

public interface OnRecyclerItemClickListener {
    // 项LItem的点击事件
    void onItemClick(View v, int position);
}
