package com.bralalor.diag.m;

import androidx.fragment.app.Fragment;

import com.bralalor.diag.v.IKeyCallBack;

/**
 * Activity操作及注册接口类
 *
 *
 **/

public interface IActivityM extends IM {
    /**
     * 设置当前显示页面
     *
     * @param page 页面类型标识
     */
    void setCurrentPage(int page);

    /**
     * 获取当前显示页面
     *
     * @return 获取当前显示页面
     */
    int getCurrentPage();

    /**
     * 获取当前页面中的KeyCallBack对象
     *
     * @return IKeyCallBack KEYCode回调接口
     */
    IKeyCallBack getCurrentKeyCallBack();

    /**
     * 注册Fragment，设置Fragment
     *
     * @param type     Fragment类型标识
     * @param fragment 注册到M中的Fragment
     */
    void registFragment(int type, Fragment fragment);

    /**
     * 取消注册FragmentType类型的Fragment
     *
     * @param type Fragment类型标识
     */
    void unregistFragment(int type);

    /**
     * 获取注册到M中指定FragmentType类型的Fragment对象
     *
     * @param type Fragment类型标识
     * @return Fragment
     */
    Fragment getRegistFragment(int type);

    /**
     * Sets the key callback for the page identified by page.
     */
    void setKeyEventCallback(int page, IKeyCallBack iKeyCallBack);

}
