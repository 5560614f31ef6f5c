/*
 * Static helper for edge-to-edge windows; callers pass the Window whose decor view and bar colours
 * it changes.
 */
package com.bralalor.diag.v.vtools;

import android.graphics.Color;
import android.view.View;
import android.view.Window;

public class ViewHelper {

    /**
     * Lays the content out behind transparent status and navigation bars.
     */
    public static void setTransparentBar(Window window) {
        // The LAYOUT_ flags only move the layout under the bars and leave the bars visible;
        // LAYOUT_STABLE keeps the insets steady as the bars change.
        window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        window.setNavigationBarColor(Color.TRANSPARENT);
        window.setStatusBarColor(Color.TRANSPARENT);
    }
}
