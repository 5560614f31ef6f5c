/*
 * Exception type that always passes the fixed code 102 and its description to BtException.
 */
package com.priromex.fastbt.exception;

public class OtherException extends BtException{
    public OtherException(String desc) {
        super(102, desc);
    }
}
