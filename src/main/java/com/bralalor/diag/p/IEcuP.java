/*
 * Base for ECU screens: load data, and get or set the page number it came from.
 */
package com.bralalor.diag.p;

public interface IEcuP extends IP{

    void loadData();

    int getComeFromPageNo();

    void setComeFromPageNo(int comeFromPageNo);
}
