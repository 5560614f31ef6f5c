/*
 * Wraps the account record in a data object, so readers call getData and check the result for null
 * before using any field getter.
 */
package com.hh.diagapi.bean;

/**
 * Reply of SaleDiagApi.getAccountInfo. data stays null when the server sends no account.
 */
public class AccountInfoResp {
    public AccountInfo data;

    public AccountInfo getData() {
        return data;
    }

    /**
     * sid is the server's id of the account record; user-update sends it back. The country comes
     * in a Chinese and an English name.
     */
    public static class AccountInfo {
        /**
         * Copy this into AccountInfoModifyParam.setSid so that an update targets this record.
         * Every field here is a nullable String; a key missing from the reply leaves its field
         * null.
         */
        public String sid;
        /**
         * Both country names come back, but the modify request takes only one country value, so
         * the caller has to pick one.
         */
        public String country_cn;
        public String country_en;
        public String city;
        public String importers;
        public String dealers;
        public String dealers_code;
        public String mobile;
        public String mail;

        public String getSid() {
            return sid;
        }

        public String getCountry_cn() {
            return country_cn;
        }

        public String getCountry_en() {
            return country_en;
        }

        public String getCity() {
            return city;
        }

        public String getImporters() {
            return importers;
        }

        public String getDealers() {
            return dealers;
        }

        public String getDealers_code() {
            return dealers_code;
        }

        public String getMobile() {
            return mobile;
        }

        public String getMail() {
            return mail;
        }
    }
}
