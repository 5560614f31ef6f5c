/*
 * Response of getVersionList: a numeric result code and three strings, filled by Gson from keys
 * matching the field names.
 */
package com.hh.diagapi.bean;

public class VersionInfo {
    /**
     * The type is Integer, not int, so an absent result stays null, and unboxing it directly would
     * throw NullPointerException.
     */
    public Integer result;//结果
    public String versionList;
    public String path;
    public String versionNotice;

    public Integer getResult() {
        return result;
    }

    public void setResult(Integer result) {
        this.result = result;
    }

    public String getVersionList() {
        return versionList;
    }

    public void setVersionList(String versionList) {
        this.versionList = versionList;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getVersionNotice() {
        return versionNotice;
    }

    public void setVersionNotice(String versionNotice) {
        this.versionNotice = versionNotice;
    }

}
