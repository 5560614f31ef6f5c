/*
 * Public fields with no accessors; readers use result and msg directly.
 */
package com.hh.diagapi.bean;

/**
 * Reply of SaleDiagApi.regist. result is an int, so a missing result reads as 0 (not registered);
 * msg is the server's reason, looked up in the app's dictionary before it is shown.
 */
public class RegistBean {
    public int result;
    public String msg;
}
