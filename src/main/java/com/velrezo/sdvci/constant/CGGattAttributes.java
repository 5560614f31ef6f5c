/*
 * Holds the VCI GATT service and characteristic UUID strings and gives each one a readable label.
 */
package com.velrezo.sdvci.constant;

import java.util.HashMap;

public class CGGattAttributes {
    private static HashMap<String, String> attributes = new HashMap();
    //SERVICE_VCI
    public static String SERVICE_VCI= "0000ff00-0000-1000-8000-00805f9b34fb";
    public static String CHARACTERISTICS_WRITE= "0000ff02-0000-1000-8000-00805f9b34fb";
    public static String CHARACTERISTICS_NOTIFY= "0000ff01-0000-1000-8000-00805f9b34fb";

    static {
        // Services.
        attributes.put(SERVICE_VCI, "SDVci");
        // Characteristics.

        attributes.put(CHARACTERISTICS_WRITE,"向VCI写数据");
        attributes.put(CHARACTERISTICS_NOTIFY, "从VCI收数据");
    }

    /**
     * Returns the registered label, or defaultName for any UUID not put in the static block.
     */
    public static String lookup(String uuid, String defaultName) {
        String name = attributes.get(uuid);
        return name == null ? defaultName : name;
    }
}
