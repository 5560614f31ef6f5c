/*
 * Holds the rule a discovery reads: device names, fuzzy matching and a timeout, all filled in
 * through the nested Builder.
 */
package com.priromex.fastbt.scan;

/**
 * Which devices a discovery accepts and how long it runs.
 */
public class BtScanRuleConfig {

    private String[] mDeviceNames;
    private boolean mFuzzy;
    /**
     * Left at 0 when the builder never sets it, which by the getter's rule means the scan runs
     * until a match.
     */
    private long mScanTimeOut;

    /**
     * A device matches when its name equals one of these, or contains one in fuzzy mode.
     */
    public String[] getDeviceNames() {
        return mDeviceNames;
    }

    public boolean isFuzzy() {
        return mFuzzy;
    }

    /**
     * Milliseconds before the discovery stops; zero or less runs until a match.
     */
    public long getScanTimeOut() {
        return mScanTimeOut;
    }

    public static class Builder {

        /**
         * build returns this same instance, not a copy, so calling a setter after build changes a
         * config already handed out.
         */
        private BtScanRuleConfig mConfig = new BtScanRuleConfig();

        public Builder setDeviceName(boolean fuzzy, String... deviceNames) {
            mConfig.mFuzzy = fuzzy;
            // The varargs array is stored as given; called with no names, it is an empty array
            // rather than null.
            mConfig.mDeviceNames = deviceNames;
            return this;
        }

        public Builder setScanTimeOut(long scanTimeOut) {
            mConfig.mScanTimeOut = scanTimeOut;
            return this;
        }

        public BtScanRuleConfig build() {
            return mConfig;
        }
    }
}
