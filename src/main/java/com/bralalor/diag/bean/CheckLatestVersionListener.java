/*
 * Callback that receives the newest release version string and its download URL.
 */
package com.bralalor.diag.bean;

public interface CheckLatestVersionListener {

    void getLatestVersion(String releaseVersion, String downloadUrl);
}
