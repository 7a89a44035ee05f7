/*
 * Checks DataStorageDB's two key-value tables, local and session, by taking a new helper for every
 * call, so values can only pass between calls through the database. The tests show that a set
 * overwrites, that a removed, missing or never-set key reads back as "", that a second remove is
 * harmless, and that the two tables never share keys.
 */
package com.soltafen.benefit.ygex.app.db;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Each DataStorageDB.get(...) is a new helper on the same database file. */
@RunWith(RobolectricTestRunner.class)
public class DataStorageDBTest {

    private static DataStorageDB db() {
        return DataStorageDB.get(RuntimeEnvironment.getApplication());
    }

    @Test
    public void itemsAreKeptAcrossInstancesOverwrittenAndRemoved() {
        db().setLocalStorageItem("session", "s-1");
        db().setSessionStorageItem("installAlipay", "false");
        assertEquals("s-1", db().getLocalStorageItem("session"));
        assertEquals("false", db().getSessionStorageItem("installAlipay"));

        db().setLocalStorageItem("session", "s-2");
        db().setSessionStorageItem("installAlipay", "true");
        assertEquals("s-2", db().getLocalStorageItem("session"));
        assertEquals("true", db().getSessionStorageItem("installAlipay"));

        db().removeLocalStorageItem("session");
        db().removeSessionStorageItem("installAlipay");
        assertEquals("", db().getLocalStorageItem("session"));
        assertEquals("", db().getSessionStorageItem("installAlipay"));
        // Removing a key that is already gone does not throw.
        db().removeLocalStorageItem("session");
        assertEquals("", db().getLocalStorageItem("never-set"));
    }

    @Test
    public void localAndSessionTablesAreSeparate() {
        DataStorageDB db = db();
        db.setLocalStorageItem("cart", "local");
        // A key set in the local table is not visible in the session table.
        assertEquals("", db.getSessionStorageItem("cart"));
        db.setSessionStorageItem("cart", "session");
        assertEquals("local", db.getLocalStorageItem("cart"));

        // Removing from one table leaves the same key in the other table untouched, and this holds
        // in both directions.
        db.removeSessionStorageItem("cart");
        assertEquals("local", db.getLocalStorageItem("cart"));
        db.setSessionStorageItem("cart", "session");
        db.removeLocalStorageItem("cart");
        assertEquals("session", db.getSessionStorageItem("cart"));
    }
}
