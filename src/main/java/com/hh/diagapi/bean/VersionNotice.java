/*
 * Response of getVersionNotice: a result code plus a version number and notice text. The
 * underscore names are used directly as the JSON keys.
 */
package com.hh.diagapi.bean;

public class VersionNotice {
    /**
     * This is null when the response has no result key.
     */
    public Integer result;
    public String version_num;
    public String version_notice;

    public Integer getResult() {
        return result;
    }

    public void setResult(Integer result) {
        this.result = result;
    }

    public String getVersion_num() {
        return version_num;
    }

    public void setVersion_num(String version_num) {
        this.version_num = version_num;
    }

    public String getVersion_notice() {
        return version_notice;
    }

    public void setVersion_notice(String version_notice) {
        this.version_notice = version_notice;
    }
}
