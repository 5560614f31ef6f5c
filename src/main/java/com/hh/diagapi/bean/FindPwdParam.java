package com.hh.diagapi.bean;

/**
 * Body of SaleDiagApi.findPwd, which nothing calls yet.
 */
public class FindPwdParam {
}
