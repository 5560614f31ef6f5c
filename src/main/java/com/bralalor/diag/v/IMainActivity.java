/*
 * Marker view type; implementers only need IV's setP.
 */
package com.bralalor.diag.v;

public interface IMainActivity extends IV {

}
