/*
 * SMTP settings for sending mail: authentication flag, server host and port, sender account,
 * service mailbox.
 */
package com.bralalor.diag.constant;

public class EmailConfig {
    /**
     * 是否需要身份验证
     */
    public static boolean validate = true;
    /**
     * 邮箱服务器或SMTP地址
     */
    public static String mailServerHost="smtp.mail.example";
    /**
     * 邮箱服务器或SMTP端口
     */
    public static String mailServerPort="25";

    /**
     * 发送邮件的邮箱账号和密码
     * 根据发件箱自动更换
     */
    public static String fromAddress = "sender@mail.example";
    /**
     * Every field here is static but not final, so code may reassign it at runtime.
     */
    public static String password = "YOUR_MAIL_PASSWORD";

    /**
     * 客服邮箱
     * 根据需求更换
     */
    public static String custServiceMailAddress = "service@mail.example";
}
