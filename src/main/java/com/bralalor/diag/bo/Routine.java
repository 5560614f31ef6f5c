/*
 * Three strings with getters and setters and no logic; the path is what gets opened to load the
 * routine XML.
 */
package com.bralalor.diag.bo;

/**
 * One routine of an ECU's routine list: its name (a dictionary key), the ECU it belongs to and
 * the asset path of its routine XML.
 */
public class Routine {
    /**
     * Translate the key before showing it; the raw key is not display text.
     */
    private String name;

    private String ecuName;

    private String path;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getEcuName() {
        return ecuName;
    }

    public void setEcuName(String ecuName) {
        this.ecuName = ecuName;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }
}
