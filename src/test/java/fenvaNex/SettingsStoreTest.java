/*
 * Tests SettingsStore's numbered records on the in-memory record store that Phone.boot sets up.
 * Booleans and ints read back what was written, and boolean record 1 also updates vibrationOn.
 * saveAll keeps the zones and the points, in record 9, together. A missing record 11 reads as
 * false or 0, and setBoolean on record 9 is refused, leaving the int stored there.
 */
package fenvaNex;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

public class SettingsStoreTest {

    @BeforeClass
    public static void boot() throws Exception {
        Phone.boot();
    }

    @Test
    public void booleansAndIntsAreKeptInTheirRecords() {
        SettingsStore.setBoolean(1, false);
        assertFalse(SettingsStore.getBoolean(1));
        assertFalse(SettingsStore.vibrationOn);
        SettingsStore.setBoolean(1, true);
        assertTrue(SettingsStore.getBoolean(1));
        assertTrue(SettingsStore.vibrationOn);
        SettingsStore.setInt(8, 4321);
        assertEquals(4321, SettingsStore.getInt(8));
    }

    @Test
    public void zonesAndPointsAreSavedTogether() {
        boolean[] zones = {false, true, false, false, true};
        SettingsStore.saveAll(zones, 77);
        assertArrayEquals(zones, SettingsStore.loadZonesDone());
        assertEquals(77, SettingsStore.getInt(9));
    }

    @Test
    public void aRecordThatIsNotThereReadsAsFalseOrZeroAndIsNotWritten() {
        assertFalse(SettingsStore.getBoolean(11));
        assertEquals(0, SettingsStore.getInt(11));
        SettingsStore.setInt(9, 55);
        SettingsStore.setBoolean(9, true);
        assertEquals("a boolean past record 8 is refused", 55, SettingsStore.getInt(9));
    }
}
