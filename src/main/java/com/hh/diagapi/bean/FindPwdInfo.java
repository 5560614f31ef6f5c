package com.hh.diagapi.bean;

/**
 * Reply of SaleDiagApi.findPwd, which nothing calls yet.
 */
public class FindPwdInfo {
}
