/*
 * Runs the diagnostic database queries against the shipped database under Robolectric. One test
 * adds a table with rows stored in reverse ID order, to show that lists are sorted by ID by the
 * query itself. The other tests check the lookups of ECU requests and the null or empty answers
 * for unknown ECUs and codes.
 */
package com.bralalor.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.database.sqlite.SQLiteDatabase;

import com.bralalor.db.po.TParaDid;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/** The queries of the shipped database that the diagnostic jobs use. */
@RunWith(RobolectricTestRunner.class)
public class SqlitePTest {

    private final ISqliteP db = SqliteP.get();

    @Test
    public void dtcRequestsSplitIntoReadAndClear() {
        assertEquals("190209", db.queryDtcDidByByteType("VCU_CAN", "readdtc").getRequest());
        assertEquals("14FFFFFF", db.queryDtcDidByByteType("VCU_CAN", "cleardtc").getRequest());
        assertEquals("1902FF", db.queryDtcDidByByteType("TBOX_CAN", "readdtc").getRequest());
    }

    @Test
    public void listsComeInIdOrderWhateverOrderTheRowsAreStoredIn() {
        // Opens the same database file through a separate handle so a table can be added outside
        // SqliteP.
        SQLiteDatabase file = SQLiteDatabase.openDatabase(
                RuntimeEnvironment.getApplication().getDatabasePath("VelrezoDiag.db").getPath(), null, 0);
        // WHERE 0 matches no row, so only the columns are copied.
        file.execSQL("CREATE TABLE FA80_COPY_CAN_PARA_DID AS SELECT * FROM FA80_VCU_CAN_PARA_DID WHERE 0");
        // The rows go in by descending ID, so the stored order is the reverse of ID order and only
        // sorting in the query can pass the loop below.
        file.execSQL("INSERT INTO FA80_COPY_CAN_PARA_DID SELECT * FROM FA80_VCU_CAN_PARA_DID ORDER BY ID DESC");
        // Closed before the query, so this handle is not left open beside SqliteP's.
        file.close();
        List<TParaDid> dids = db.queryParaDidList("COPY_CAN");
        // More than one row is required; otherwise the order check would pass with nothing to
        // compare.
        assertTrue(dids.size() > 1);
        for (int i = 1; i < dids.size(); i++) {
            assertTrue(dids.get(i - 1).getId() < dids.get(i).getId());
        }
    }

    @Test
    public void unknownEcuGivesNothing() {
        assertTrue(db.queryInfoSvcList("ABS_CAN").isEmpty());
        assertNull(db.queryDtcDidByByteType("ABS_CAN", "readdtc"));
        // A known ECU with an unknown code still gives null rather than an error.
        assertNull(db.queryDtcByDtcCode("VCU_CAN", "FFFFFF"));
    }
}
