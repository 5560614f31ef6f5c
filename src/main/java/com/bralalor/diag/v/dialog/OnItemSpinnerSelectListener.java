/*
 * Single callback receiving a ConfigedDid.Para together with a String value.
 */
package com.bralalor.diag.v.dialog;

import com.bralalor.diag.xmlbean.ConfigedDid;

public interface OnItemSpinnerSelectListener {

    void onItemSelected(ConfigedDid.Para para, String value);

}
