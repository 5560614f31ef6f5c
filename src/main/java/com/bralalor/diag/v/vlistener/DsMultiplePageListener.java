/*
 * Adds no members, so implementers supply only the inherited switchPage callback.
 */
package com.bralalor.diag.v.vlistener;

public interface DsMultiplePageListener extends MultiplePageListener {
}
