/*
 * Supplies one fixed user name and password to a javax.mail session.
 */
package com.velrezo.mail;

import javax.mail.Authenticator;
import javax.mail.PasswordAuthentication;

/**
 * Gives the SMTP session the sender's user name and password when the server asks for them.
 */
public class MailAuthenticator extends Authenticator {

    private final String userName;
    private final String password;

    public MailAuthenticator(String userName, String password) {
        this.userName = userName;
        this.password = password;
    }

    /**
     * javax.mail calls this when the server asks for authentication. Every call returns a new
     * PasswordAuthentication with the same name and password.
     */
    @Override
    protected PasswordAuthentication getPasswordAuthentication() {
        return new PasswordAuthentication(userName, password);
    }
}
