/*
 * Entry for one page in ActivityM: page number, fragment and key callback, each set separately.
 */
package com.bralalor.diag.m.impl;

import androidx.fragment.app.Fragment;

import com.bralalor.diag.v.IKeyCallBack;

class PageInfo{
	int page;
	Fragment fragment;
	IKeyCallBack callBack;

}
