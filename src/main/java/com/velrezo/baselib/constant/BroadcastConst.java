/*
 * Holds the action string used for a local broadcast when a tree's check status changes.
 */
package com.velrezo.baselib.constant;

public class BroadcastConst {
    public static final String ACTION_TREE_CHECK_STATUS_CHANGED = "local.com.velrezo.tree.check.status.changed";
}
