/*
 * run checks for a current ECU, calls securityAccess, and turns the returned flag or a thrown
 * exception into exactly one listener call. securityAccess sends three requests in a fixed order
 * through DiagFactory, passing the ECU table name as both ECU arguments; the key depends on the
 * seed, so the order cannot change.
 */
package com.bralalor.diag.task;

import android.text.TextUtils;

import com.velrezo.baselib.utils.HexString;
import com.velrezo.diaglogging.LogManager;
import com.velrezo.diaglogging.Logger;
import com.velrezo.sdvci.DiagFactory;
import com.velrezo.sdvci.bean.DiagHexaResult;
import com.bralalor.diag.bo.Ecu;
import com.bralalor.diag.bo.Vehicle;
import com.bralalor.diag.func.SeedKey;
import com.bralalor.diag.utils.StringUtils;

/**
 * 安全访问：对当前车辆的当前ECU进入扩展会话(1003)，请求种子(2701)，用SeedKey计算密钥并发送(2702)。
 * The listener, if set, gets securityAccessComplete(true) only when the key is accepted, and
 * securityAccessComplete(false) when the seed or the key is refused. securityAccessError is for
 * a run that could not be made: no current vehicle or ECU, or an exception.
 */
public class SecurityAccessTask extends AbstractTask {
    private static Logger logger = LogManager.getLogger(SecurityAccessTask.class);

    /**
     * May stay null; every call on it is guarded, and the task then reports nothing except log
     * lines.
     */
    private SecurityAccessListener securityAccessListener;

    @Override
    public void run() {
        Vehicle vehicle = getVehicle();
        // A null vehicle is turned into a null ECU so that one check covers both cases.
        Ecu ecu = vehicle != null ? vehicle.getCurrentEcu() : null;
        if (ecu == null) {
            logger.warn("vehicle or ecu is null when execute SecurityAccessTask.");
            if (securityAccessListener != null) {
                securityAccessListener.securityAccessError("vehicle or ecu is null.");
            }
            return;
        }

        boolean ret;
        // Catches anything the exchange throws, so the error reaches securityAccessError instead
        // of escaping from run.
        try {
            ret = securityAccess(vehicle.getInternalModel(), ecu.getEcuTableName());
        } catch (Exception e) {
            logger.error(e.getMessage());
            if (securityAccessListener != null) {
                securityAccessListener.securityAccessError(e.getMessage());
            }
            return;
        }
        if (securityAccessListener != null) {
            securityAccessListener.securityAccessComplete(ret);
        }
    }

    private boolean securityAccess(String internalModel, String ecuTableName) {
        //进入扩展会话
        DiagFactory.get().diagHexa(internalModel, ecuTableName, ecuTableName, "1003", false);
        //请求种子
        DiagHexaResult result = DiagFactory.get().diagHexa(internalModel, ecuTableName, ecuTableName, "2701", false);
        // The session-change reply is never checked; only the seed reply decides whether to go on,
        // and a null result or an empty message counts as refused.
        String response = result != null ? result.getMessage() : null;
        // A negative reply, which under UDS begins with 7F, fails the startsWith test.
        String seedPositiveResponse = StringUtils.getUdsPosResponse("2701");
        if (TextUtils.isEmpty(response) || !response.startsWith(seedPositiveResponse)) {
            logger.warn("SecurityAccessTask -> seed request refused: " + response);
            return false;
        }

        // The 2-byte positive response header (4 hex chars) is dropped; the rest is the seed.
        String seed = response.substring(4);
        // With a reply of "670112345678" the seed is "12345678". It goes to SeedKey with the level
        // taken from the positive prefix.
        String key = SeedKey.seedToKey(ecuTableName, ecuTableName, seed, SeedKey.getSecurityAccessLevel(seedPositiveResponse), "");

        //发送密钥
        result = DiagFactory.get().diagHexa(internalModel, ecuTableName, ecuTableName, "2702" + HexString.fixWithZeroInHigh(8, key), false);
        // A missing result or an empty message fails the key step, the same as a negative reply.
        response = result != null ? result.getMessage() : null;
        String keyPositiveResponse = StringUtils.getUdsPosResponse("2702");
        if (TextUtils.isEmpty(response) || !response.startsWith(keyPositiveResponse)) {
            logger.warn("SecurityAccessTask -> key refused: " + response);
            return false;
        }
        return true;
    }

    /**
     * Returns this, so the listener can be set in the same expression that creates the task.
     */
    public SecurityAccessTask setSecurityAccessListener(SecurityAccessListener securityAccessListener) {
        this.securityAccessListener = securityAccessListener;
        return this;
    }

    public interface SecurityAccessListener {
        void securityAccessComplete(boolean ret);

        void securityAccessError(String msg);
    }
}
