/*
 * Integer click-type codes; 1 marks an IO-test execute click.
 */
package com.bralalor.diag.constant;

public class ClickType {
    public static final int IO_TEST_EXECUTE = 1;  //IO测试 显示点击

}
