/*
 * Item decoration that adds a fixed top offset, taken from the constructor, above the item at
 * adapter position zero and no other.
 */
package com.bralalor.diag.func;

import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

// Top margin added above the first RecyclerView item.
public class RecyclerViewTopDecoration extends RecyclerView.ItemDecoration {

    private int space;

    public RecyclerViewTopDecoration(int space) {
        this.space = space;
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {

        // Views that have no adapter position get position -1 here, so they get no offset.
        if (parent.getChildAdapterPosition(view) == 0) {
            outRect.top = space;
        }

    }
}
