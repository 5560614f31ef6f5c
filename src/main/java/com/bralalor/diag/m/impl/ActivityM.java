/*
 * Keeps, for each page number, a registered fragment and key callback, plus which page is current.
 * registFragment and setKeyEventCallback share one list of PageInfo entries. Each looks up the
 * entry for its page and creates one only if none exists, so a page's fragment and callback share
 * an entry whichever is set first. getCurrentKeyCallBack returns the callback stored for the page
 * last passed to setCurrentPage. All lookups are linear scans of the list.
 */
package com.bralalor.diag.m.impl;

import android.content.Context;

import androidx.fragment.app.Fragment;

import com.velrezo.diaglogging.LogManager;
import com.velrezo.diaglogging.Logger;
import com.bralalor.diag.m.IActivityM;
import com.bralalor.diag.v.IKeyCallBack;

import java.util.ArrayList;
import java.util.List;

public class ActivityM implements IActivityM {
	private static Logger logger = LogManager.getLogger(ActivityM.class);
	/**
	 * Holds at most one entry per page number, because both setters reuse an existing entry before
	 * adding a new one.
	 */
	private List<PageInfo> page_list = new ArrayList<PageInfo>();
	/**
	 * Stays 0 until setCurrentPage is called, so page 0's callback is returned by default.
	 */
	private int current_page;
	@Override
	public void registFragment(int page, Fragment fragment) {
		PageInfo p = null;
		boolean need_add = false;
		for (int i = 0; i < page_list.size(); i++) {
			PageInfo e = page_list.get(i);
			if(e.page == page){
				p = e;
				break;
			}
		}
		if(p == null){
			need_add = true;
			p = new PageInfo();
		}
		p.fragment = fragment;
		p.page = page;
		if(need_add)
			page_list.add(p);
	}
	
	@Override
	public void unregistFragment(int page) {
		for (int i = 0; i < page_list.size(); i++) {
			PageInfo e = page_list.get(i);
			if(e.page == page){
				// Only the fragment is cleared; the entry and its key callback stay, and
				// getRegistFragment then returns null for this page.
				e.fragment = null;
				break;
			}
		}
	}
	/**
	 * 获取已注册的Fragment
	 */
	@Override
	public Fragment getRegistFragment(int first_view) {
		for (int i = 0; i < page_list.size(); i++) {
			PageInfo e = page_list.get(i);
			if(e.page == first_view){
				return e.fragment;
			}
		}
		return null;
	}

	/**
	 * 获取当前KEY_CALLBACK
	 */
	@Override
	public IKeyCallBack getCurrentKeyCallBack() {
		for (int i = 0; i < page_list.size(); i++) {
			PageInfo e = page_list.get(i);
			if(e.page == current_page){
				return e.callBack;
			}
		}
		// Also null when the current page has an entry but no callback was set for it.
		return null;
	}
	/**
	 * 设置KEY_CALLBACK
	 */
	@Override
	public void setKeyEventCallback(int page, IKeyCallBack callBack) {
		PageInfo p = null;
		boolean need_add = false;
		for (int i = 0; i < page_list.size(); i++) {
			PageInfo e = page_list.get(i);
			if(e.page == page){
				p = e;
				break;
			}
		}
		if(p == null){
			need_add = true;
			p = new PageInfo();
		}
		p.callBack = callBack;
		p.page = page;
		if(need_add)
			page_list.add(p);
	}
	/**
	 * 设置当前页
	 */
	@Override
	public void setCurrentPage(int first_view) {
		this.current_page = first_view;
	}
	
	@Override
	public int getCurrentPage() {
		return current_page;
	}

	/**
	 * Does nothing, so the registered pages and current page survive a reset.
	 */
	@Override
	public void reset() {
		
	}

	@Override
	public void setContext(Context mContext) {
		
	}

}
