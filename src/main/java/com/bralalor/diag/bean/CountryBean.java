/*
 * Plain Gson target with getters only. Gson fills the private fields by reflection, so the field
 * names must match the JSON keys cn, en and firstLetter.
 */
package com.bralalor.diag.bean;

/**
 * One country of the country picker, read by Gson from the assets country.json (Chinese order) and
 * country_en.json (English order): {"cn": "中国", "en": "China", "firstLetter": "Z"}. firstLetter
 * is the index letter the side bar jumps to.
 */
public class CountryBean {
    private String cn;
    private String en;
    private String firstLetter;

    public String getCn() {
        return cn;
    }

    public String getEn() {
        return en;
    }

    public String getFirstLetter() {
        return firstLetter;
    }
}
