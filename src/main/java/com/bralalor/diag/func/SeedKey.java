/*
 * Turns a security-access seed into a key. One method picks a level from a response's leading
 * bytes; the other chooses a mask and key routine for that level and returns the key as hex.
 */
package com.bralalor.diag.func;

import android.text.TextUtils;

import com.velrezo.baselib.utils.HexString;
import com.velrezo.diaglogging.LogManager;
import com.velrezo.diaglogging.Logger;
import com.bralalor.diag.constant.LearnMask;
import com.bralalor.security.SecurityAccess;

public class SeedKey {
    private static Logger logger = LogManager.getLogger(SeedKey.class);

    /**
     * Only a 6709 prefix maps to level 2; 6701 and every other prefix give level 1.
     */
    public static int getSecurityAccessLevel(String dataBuffer) {
        if (dataBuffer.startsWith("6701")) {
            return 1;
        } else if (dataBuffer.startsWith("6709")) {
            return 2;
        } else {
            return 1;
        }
    }

    public static String seedToKey(String conditionId, String ecuName, String seed, int securityLevel, String mask) {
        byte[] key = null;

        // A null or empty mask falls back to the one LearnMask returns for ecuName.
        if (TextUtils.isEmpty(mask)) {
            mask = LearnMask.getMask(ecuName);
        }

        switch (securityLevel) {
            case 1:
                key = SecurityAccess.getSecurityKeyOfLevel1(HexString.hexToByteArray(seed), HexString.hexToByteArray(mask));
                break;
            case 2:
                key = SecurityAccess.getSecurityKeyOfLevelFbl(HexString.hexToByteArray(seed), HexString.hexToByteArray(mask));
                break;
        }

        // Levels other than 1 and 2 leave key null, which yields an empty string.
        if (key == null) {
            return "";
        }

        if (logger.isTraceEnabled()) {
            logger.trace("ecuName:" + ecuName + " seed:" + seed);
        }
        return HexString.bytesToHex(key);
    }
}
