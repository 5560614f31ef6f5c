/*
 * Receives replies as raw bytes with a response code, errors as hex text, and positive or negative
 * responses tagged with service IDs.
 */
package com.velrezo.sdvci.comm;

/**
 * Feedback received by the listening server response
 */
public interface DiagMsgResponseListener {

    void recDiagMsgResponse(int responseCode, byte[] diagMsgBytes);

    void recErrorResponse(int responseCode, String errorMsgHex);

    void actPositive(int responseCode, int subServiceID, byte[] diagMsgBytes);

    void actNegative(int serviceID, int subServiceID, byte[] diagMsgBytes);
}
