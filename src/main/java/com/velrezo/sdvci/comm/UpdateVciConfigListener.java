/*
 * Result of updateVciConfig's listener form: success, or a failure code.
 */
package com.velrezo.sdvci.comm;

public interface UpdateVciConfigListener {

    void updateVciConfigSuccess();

    void updateVciConfigFail(int code);
}
