/*
 * Base contract the interfaces here extend: context access, an init step, and attaching an IV.
 */
package com.bralalor.diag.p;

import android.content.Context;

import com.bralalor.diag.v.IV;

public interface IP {
	void setContext(Context mContext);
	
	Context getContext();
	
	void init();

	void setV(IV v);
}
