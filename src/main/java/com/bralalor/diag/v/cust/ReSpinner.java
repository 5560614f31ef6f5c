/*
 * Spinner subclass that calls the item-selected listener even when the requested position is
 * already selected, which the base Spinner skips. Both setSelection overrides read the old
 * position before delegating, then fire the listener by hand only if it was unchanged.
 * setSelectionDefault selects without that extra callback. A public flag records that performClick
 * opened the drop-down; only the setter clears it.
 */
package com.bralalor.diag.v.cust;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatSpinner;

public class ReSpinner extends AppCompatSpinner {
    public boolean isDropDownMenuShown = false;

    /**
     * 在setSelection时如果是重复点击的同位置，
     * 则会没有回调OnItemSelectedListener,需要手动触发
     * @param position
     * @param animate
     */
    @Override
    public void setSelection(int position, boolean animate) {

        // Read before super changes the selection; afterwards the comparison would always be true.
        boolean sameSelected = position == getSelectedItemPosition();

        super.setSelection(position, animate);

        if (sameSelected) {
            // Spinner does not call the OnItemSelectedListener if the same item is selected, so do it manually now
            getOnItemSelectedListener().onItemSelected(this, getSelectedView(), position, getSelectedItemId());

        }

    }

    public ReSpinner(android.content.Context context) {
        super(context);
    }

    @Override
    public boolean performClick() {
        // Set before super opens the popup, so the flag is already true while the drop-down is
        // showing.
        this.isDropDownMenuShown = true;
        return super.performClick();
    }

    public boolean isDropDownMenuShown() {
        return isDropDownMenuShown;
    }

    public void setDropDownMenuShown(boolean isDropDownMenuShown) {
        this.isDropDownMenuShown = isDropDownMenuShown;
    }

    public ReSpinner(android.content.Context context, android.util.AttributeSet attrs) {
        super(context, attrs);
    }

    public ReSpinner(android.content.Context context, android.util.AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void setSelection(int position) {

        boolean sameSelected = position == getSelectedItemPosition();

        super.setSelection(position);

        OnItemSelectedListener listener = getOnItemSelectedListener();
        // Unlike the two-argument overload, this one checks for a missing listener before calling
        // it.
        if (sameSelected && listener != null) {
            // Spinner does not call the OnItemSelectedListener if the same item is selected, so do it manually now
            listener.onItemSelected(this, getSelectedView(), position, getSelectedItemId());
        }


    }

    /**
     * Plain selection with no manual re-fire; selecting the same position again produces no
     * callback, while a different position still gets the normal Spinner callback.
     */
    public void setSelectionDefault(int position) {

        super.setSelection(position);


    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

}
