/*
 * Callback for a menu item click, given both the item's id and its displayed text.
 */
package com.bralalor.diag.v.vtools;

public interface OnMenuItemClickListener {
    void onMenuItemClick(int menuItemId, String menuItemText);
}
