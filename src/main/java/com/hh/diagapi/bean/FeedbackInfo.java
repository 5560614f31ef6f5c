/*
 * Request holder whose msg carries the user's own text, unlike the reply beans, where msg is the
 * server's reason.
 */
package com.hh.diagapi.bean;

/**
 * Body of SaleDiagApi.feedBack: the user name (userName, camel case) and the feedback text.
 */
public class FeedbackInfo {
    public String userName;
    public String msg;

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }
}
