/*
 * Mutable result bean. setRawBytes is the only setter with side effects: it keeps the message and
 * the result in step with the reply.
 */
package com.velrezo.sdvci.bean;

import com.velrezo.baselib.utils.HexString;

/**
 * Result of one diagnostic request (IDiag.diagHexa / diagBytes): a status code from DiagResult,
 * the raw reply bytes and the reply as text.
 * <p>
 * A new result is DiagResult.DEFAULT (0) with no bytes and an empty message, which is what a
 * request that got no reply returns. Setting reply bytes that hold data makes the result
 * DiagResult.OK (1) and the message their hex text (upper case, no spaces, e.g. "62F190...").
 */
public class DiagHexaResult {

    private int result = DiagResult.DEFAULT;
    private byte[] rawBytes;
    private String message = "";
    /**
     * Error code of the adapter when the request failed; -1 while none was reported.
     */
    private int errorCode = -1;

    public int getResult() {
        return result;
    }

    public void setResult(int result) {
        this.result = result;
    }

    public byte[] getRawBytes() {
        return rawBytes;
    }

    /**
     * Stores the reply and sets the message to its hex text ("" for null). A reply with at least
     * one byte also sets the result to DiagResult.OK; null or empty leaves the result unchanged.
     */
    public void setRawBytes(byte[] rawBytes) {
        // The array is kept by reference, so changing it later changes what getRawBytes returns
        // but not the message already built.
        this.rawBytes = rawBytes;
        this.message = rawBytes == null ? "" : HexString.bytesToHex(rawBytes);
        // Example: {0x62, 0xF1, 0x90} gives the message "62F190" and the result OK. An empty array
        // gives "" and keeps any result set earlier, such as an error.
        if (rawBytes != null && rawBytes.length > 0) {
            this.result = DiagResult.OK;
        }
    }

    public String getMessage() {
        return message;
    }

    /**
     * Overwrites the hex text; a later setRawBytes call replaces it again.
     */
    public void setMessage(String message) {
        this.message = message;
    }

    public int getErrorCode() {
        return errorCode;
    }
}
