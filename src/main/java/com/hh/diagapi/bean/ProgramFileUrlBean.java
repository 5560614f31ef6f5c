/*
 * A null path means there is no file to download, so check it before starting a download.
 */
package com.hh.diagapi.bean;

/**
 * Reply of SaleDiagApi.getProgramFileUrl: the download URL of the ECU's program file. path is
 * missing when the server has no program for the ECU.
 */
public class ProgramFileUrlBean {
    public String path;

    public String getPath() {
        return path;
    }
}
