/*
 * Base for background jobs: start runs the job's run method on a new thread. The helpers give
 * subclasses the SQLite presenter, the shared app presenter and its current vehicle.
 */
package com.bralalor.diag.task;

import com.bralalor.db.ISqliteP;
import com.bralalor.db.SqliteP;
import com.bralalor.diag.bo.Vehicle;
import com.bralalor.diag.p.IDiagTesterAppP;
import com.bralalor.diag.p.impl.DiagTesterAppP;
import com.bralalor.diag.p.impl.PFactory;

/**
 * 抽象一些task
 */
public abstract class AbstractTask implements Runnable{
    public void start(){
        new Thread(this).start();
    }

    protected ISqliteP getSqliteP(){
        return SqliteP.get();
    }

    protected IDiagTesterAppP getIDiagTesterAppP(){
        // Looks up the same DiagTesterAppP instance that VinInputP fills, so getVehicle returns
        // the vehicle set by the last successful VIN load.
        return (IDiagTesterAppP) PFactory.getInstance().getPresenter(DiagTesterAppP.class.getName(),true);
    }

    protected Vehicle getVehicle(){
        return getIDiagTesterAppP().getCurrentVehicle();
    }
}
