package com.hh.diagapi.bean;

/**
 * Reply of SaleDiagApi.uploadVinWriteData; the app reads nothing from it.
 */
public class VinWriteDataResp {
}
