/*
 * Mutable holder of the SMTP values an EmailClient reads. Each field is set on its own and starts
 * as null, or as false for validate.
 */
package com.velrezo.mail;

/**
 * SMTP settings of an EmailClient: server host and port, sender account and password, and
 * whether the server asks for authentication.
 */
public class EmailConfig {

    private String mailServerHost;
    /**
     * The port is kept as a String, so nothing checks its range here; "465" and "abc" are both
     * accepted.
     */
    private String mailServerPort;
    private String fromAddress;
    private String password;
    private boolean validate;

    public String getMailServerHost() {
        return mailServerHost;
    }

    public void setMailServerHost(String mailServerHost) {
        this.mailServerHost = mailServerHost;
    }

    public String getMailServerPort() {
        return mailServerPort;
    }

    public void setMailServerPort(String mailServerPort) {
        this.mailServerPort = mailServerPort;
    }

    public String getFromAddress() {
        return fromAddress;
    }

    public void setFromAddress(String fromAddress) {
        this.fromAddress = fromAddress;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public boolean isValidate() {
        return validate;
    }

    public void setValidate(boolean validate) {
        this.validate = validate;
    }
}
