package com.hh.diagapi.bean;

/**
 * Reply of SaleDiagApi.uploadUserVersion; the app reads nothing from it.
 */
public class UserVersionResp {
}
