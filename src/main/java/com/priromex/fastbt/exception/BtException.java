/*
 * Checked exception that carries an integer error code beside its message. toString shows both:
 * code 3 with "timeout" gives BtException { code=3, description='timeout' }.
 */
package com.priromex.fastbt.exception;

/**
 * Why a Bluetooth SPP operation failed: an error code and its description (the message).
 */
public class BtException extends Exception {

    private int code;

    public BtException(int code, String description) {
        super(description);
        this.code = code;
    }

    @Override
    public String toString() {
        return "BtException { code=" + code + ", description='" + getMessage() + "' }";
    }
}
