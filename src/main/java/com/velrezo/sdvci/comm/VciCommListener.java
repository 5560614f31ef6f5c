/*
 * Delivers a reply's bytes for writeData, or a failure code.
 */
package com.velrezo.sdvci.comm;

public interface VciCommListener {

    void recData(byte[] dataBytes);

    void fail(int code);
}
