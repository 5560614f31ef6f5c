/*
 * Plain mutable holder for one mail. Every field is null until its setter is called, and nothing
 * is checked when it is set.
 */
package com.velrezo.mail;

/**
 * One mail to send with EmailClient: recipient, subject and body text.
 */
public class Email {

    private String toAddress;
    private String subject;
    private String content;

    public String getToAddress() {
        return toAddress;
    }

    public void setToAddress(String toAddress) {
        this.toAddress = toAddress;
    }

    public String getSubject() {
        return subject;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
