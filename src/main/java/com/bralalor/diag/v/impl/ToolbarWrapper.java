/*
 * Sets up an AppCompat Toolbar for a screen and routes its taps to two listeners. The built-in
 * title is cleared so that a white TextView inside the toolbar shows the text, and a menu is
 * inflated depending on the constructor used. The navigation icon and the item with id moreOperate
 * go to the nested OnMenuItemClickListener, and every other menu item goes to the second listener.
 * Listeners are read when a tap arrives, so they can be set after construction, and a tap with no
 * listener set is ignored.
 */
package com.bralalor.diag.v.impl;

import android.content.Context;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.bralalor.diag.R;

public class ToolbarWrapper implements Toolbar.OnMenuItemClickListener {

    private Toolbar toolbar;
    private TextView toolbarTitle;
    /**
     * Receives back-navigation and moreOperate taps; while it is null those taps do nothing.
     */
    private OnMenuItemClickListener onMenuItemClickListener;
    private com.bralalor.diag.v.vtools.OnMenuItemClickListener onOtherMenuItemClickListener;

    /**
     * addOtherMenu chooses whether menu_more_operate is inflated; item-click routing is installed
     * either way.
     */
    public ToolbarWrapper(Context context, Toolbar toolbar, String title, boolean addOtherMenu) {
        this.toolbar = toolbar;
        toolbarTitle = toolbar.findViewById(R.id.toolbarTitle);
        // Cleared so that only the custom toolbarTitle view shows text.
        toolbar.setTitle("");
        toolbarTitle.setText(title);
        toolbar.setTitleTextColor(context.getResources().getColor(R.color.white));
        if (addOtherMenu) {
            toolbar.inflateMenu(R.menu.menu_more_operate);
        }
        toolbar.setOnMenuItemClickListener(this);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (onMenuItemClickListener != null) {
                    onMenuItemClickListener.onBack();
                }
            }
        });
    }

    /**
     * Same as passing addOtherMenu as true, so menu_more_operate is inflated.
     */
    public ToolbarWrapper(Context context, Toolbar toolbar, String title) {
        this(context, toolbar, title, true);
    }

    /**
     * Inflates the caller's menu instead; an item in it with id moreOperate still goes to
     * onMoreMenu.
     */
    public ToolbarWrapper(Context context, Toolbar toolbar, String title, int menuId) {
        this.toolbar = toolbar;
        toolbarTitle = toolbar.findViewById(R.id.toolbarTitle);
        toolbar.setTitle("");
        toolbarTitle.setText(title);
        toolbar.setTitleTextColor(context.getResources().getColor(R.color.white));
        toolbar.inflateMenu(menuId);
        toolbar.setOnMenuItemClickListener(this);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (onMenuItemClickListener != null) {
                    onMenuItemClickListener.onBack();
                }
            }
        });
    }

    /**
     * Sets no title text and no menu and installs no item-click routing, so only the navigation
     * tap reaches a listener; the title can be filled in later through setTitle.
     */
    public ToolbarWrapper(Context context, Toolbar toolbar) {
        this.toolbar = toolbar;
        toolbarTitle = toolbar.findViewById(R.id.toolbarTitle);
        toolbar.setTitle("");
        toolbar.setTitleTextColor(context.getResources().getColor(R.color.white));
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (onMenuItemClickListener != null) {
                    onMenuItemClickListener.onBack();
                }
            }
        });
    }

    public void setTitle(String title) {
        toolbarTitle.setText(title);
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        // The item id decides the route; any id other than moreOperate goes to the second listener
        // together with its title as a string.
        if (item.getItemId() == R.id.moreOperate) {
            if (onMenuItemClickListener != null) {
                onMenuItemClickListener.onMoreMenu();
            }
        } else {
            if (onOtherMenuItemClickListener != null) {
                onOtherMenuItemClickListener.onMenuItemClick(item.getItemId(), item.getTitle().toString());
            }
        }
        // Returns true whether or not a listener was set, so the tap counts as consumed.
        return true;
    }


    /**
     * 设置标题栏menu的选项
     * @param show 是否显示
     * @param title 选项文字
     */
    public void showMenuItem1(boolean show, String title) {
        // Addresses the first menu item by position, not by id, so the menu must hold at least one
        // item.
        toolbar.getMenu().getItem(0).setTitle(title);
        toolbar.getMenu().getItem(0).setVisible(show);
    }

    public interface OnMenuItemClickListener {
        public void onMoreMenu();
        public void onBack();
    }

    public void setOnMenuItemClickListener(OnMenuItemClickListener onMenuItemClickListener) {
        this.onMenuItemClickListener = onMenuItemClickListener;
    }

    public void setOnOtherMenuItemClickListener(com.bralalor.diag.v.vtools.OnMenuItemClickListener onOtherMenuItemClickListener) {
        this.onOtherMenuItemClickListener = onOtherMenuItemClickListener;
    }
}
