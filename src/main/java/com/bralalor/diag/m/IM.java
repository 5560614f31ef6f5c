package com.bralalor.diag.m;

import android.content.Context;

/**
 * MVP框架M层接口，其它M层接口类需要实现/继承改接口类
 *
 *
 **/

public interface IM {

    /**
     * 设置Model对应的Context
     *
     * @param context 其它M层对象需要依赖的Context对象
     */
    void setContext(Context context);

    /**
     * 重置M层对象，该方法可以根据实际情况决定需要重置的M属性，如菜单集合等
     */
    void reset();

}
