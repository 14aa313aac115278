/*
 * Checks which main-menu entries left presses visit, depending on the saved zones and top score.
 * walkLeft reloads the settings, opens menu state 2 and records the selected entry before and
 * after each press of key 4.
 */
package fenvaNex;

import static fenvaNex.Phone.onPhone;
import static fenvaNex.Phone.press;
import static org.junit.Assert.assertArrayEquals;

import javax.microedition.lcdui.Canvas;

import org.junit.BeforeClass;
import org.junit.Test;

public class MenuScreenTest {

    private static PMIDlet m;

    @BeforeClass
    public static void boot() throws Exception {
        m = Phone.boot();
    }

    private static int[] walkLeft(int steps) throws Exception {
        onPhone(() -> {
            m.menuScreen.loadSettings();
            m.menuScreen.state = 2;
        });
        int[] seen = new int[steps + 1];
        seen[0] = m.menuScreen.selected;
        for (int i = 1; i <= steps; i++) {
            press(Canvas.KEY_NUM4);
            seen[i] = m.menuScreen.selected;
        }
        return seen;
    }

    @Test
    public void theMainMenuSkipsDisabledEntries() throws Exception {
        SettingsStore.saveAll(new boolean[5], 0);
        SettingsStore.setInt(8, 0);
        // With no zone done and no top score, six steps from entry 1 skip 0, 5 and 7 and wrap back
        // to 1.
        assertArrayEquals("no saved zone, no top score", new int[] {1, 8, 6, 4, 3, 2, 1}, walkLeft(6));
        SettingsStore.saveAll(new boolean[] {false, false, false, true, false}, 300);
        SettingsStore.setInt(8, 10);
        // A saved zone and a top score enable entries 0 and 7, and the walk starts on 0. Only
        // entry 5 is still skipped.
        assertArrayEquals("CONTINUE and the top score", new int[] {0, 8, 7, 6, 4, 3, 2, 1, 0}, walkLeft(8));
    }
}
