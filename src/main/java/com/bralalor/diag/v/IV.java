package com.bralalor.diag.v;

import com.bralalor.diag.p.IP;

/**
 * Base view contract: every implementer is handed its IP through setP.
 */
public interface IV {

    /**
     * setP
     *
     * @param p
     */
    void setP(IP p);

}
