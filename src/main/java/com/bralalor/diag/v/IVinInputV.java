/*
 * Marker view type with nothing beyond IV's setP.
 */
package com.bralalor.diag.v;

public interface IVinInputV extends IV {
}
