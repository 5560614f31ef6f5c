/*
 * Holds key strings, likely for passing a tree node list and a sample-frequency value.
 */
package com.velrezo.baselib.constant;

public class KeyConst {
    public static final String KEY_TREE_NODE_LIST = "KEY_TREE_NODE_LIST";
    //KEY_TAKE_SAMPLE_FRE
    public static final String KEY_TAKE_SAMPLE_FRE = "KEY_TAKE_SAMPLE_FRE";
}
