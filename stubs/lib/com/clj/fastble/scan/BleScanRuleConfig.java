// Stand-in for the FastBle library (com.clj.fastble): only the members this app calls.
package com.clj.fastble.scan;

import java.util.UUID;

/**
 * Which devices a scan accepts and how long it runs.
 */
public class BleScanRuleConfig {

    private UUID[] serviceUuids;
    private String[] deviceNames;
    private boolean fuzzy;
    /**
     * Defaults to 0 in this stub, while FastBle starts it at its 10000 ms default scan time.
     */
    private long scanTimeOut;

    /** Only devices that advertise one of these services are reported; none means all. */
    public UUID[] getServiceUuids() {
        return serviceUuids;
    }

    /** A device matches when its name equals one of these, or contains one in fuzzy mode; none means all. */
    public String[] getDeviceNames() {
        return deviceNames;
    }

    public boolean isFuzzy() {
        return fuzzy;
    }

    /** Milliseconds before a scan without a match ends. */
    public long getScanTimeOut() {
        return scanTimeOut;
    }

    public static class Builder {

        private final BleScanRuleConfig config = new BleScanRuleConfig();

        public Builder setServiceUuids(UUID[] uuids) {
            config.serviceUuids = uuids;
            return this;
        }

        public Builder setDeviceName(boolean fuzzy, String... names) {
            config.fuzzy = fuzzy;
            config.deviceNames = names;
            return this;
        }

        public Builder setScanTimeOut(long timeOut) {
            config.scanTimeOut = timeOut;
            return this;
        }

        public BleScanRuleConfig build() {
            // Hands out the builder's own config, so later setter calls still change it; FastBle
            // builds and returns a new config.
            return config;
        }
    }
}
