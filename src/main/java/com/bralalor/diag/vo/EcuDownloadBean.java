/*
 * Plain holder pairing an ECU name with a download URL string; both fields start null and change
 * only through the setters.
 */
package com.bralalor.diag.vo;

public class EcuDownloadBean {
    private String ecuName;
    private String downloadUrl;

    public String getEcuName() {
        return ecuName;
    }

    public void setEcuName(String ecuName) {
        this.ecuName = ecuName;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public void setDownloadUrl(String downloadUrl) {
        this.downloadUrl = downloadUrl;
    }
}
