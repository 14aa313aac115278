/*
 * Unit tests for BlockGrid, run against the play screen of the booted phone. They cover how
 * loadMap decodes maps, how collideBall reports hits, how hitBlock resolves a hit, and how
 * paintBlocks scores and ends an area. All tests share one PMIDlet and one BlockGrid. Most tests
 * first call only to rebuild the grid by hand, so a test never depends on the map the previous
 * test loaded.
 */
package fenvaNex;

import static fenvaNex.Phone.get;
import static fenvaNex.Phone.onPhone;
import static org.junit.Assert.assertEquals;

import java.util.Arrays;

import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

public class BlockGridTest {

    private static PMIDlet m;
    private static BlockGrid blocks;

    @BeforeClass
    public static void boot() throws Exception {
        m = Phone.boot();
        // Restarting on the event thread puts the play screen into a known state before the grid
        // is built on it. It also keeps the restart from racing the game's own key and paint
        // handling.
        onPhone(() -> m.playScreen.restart(0, 0, 5));
        blocks = new BlockGrid(m.playScreen);
    }

    /** An empty grid with one block of the given kind at column 1, row 2. */
    private static void only(int kind) {
        // A fresh 8-by-16 array each time, filled with 40, the empty value the loadMap test names.
        // A block broken in one check therefore never carries into the next.
        blocks.grid = new int[8][16];
        for (int[] column : blocks.grid) {
            Arrays.fill(column, 40);
        }
        blocks.grid[1][2] = kind;
    }

    @Test
    public void loadMapDecodesHexDigitsLettersAndRepeats() {
        blocks.loadMap(0);
        // Map 0 holds 32 counted blocks. The assertion on column 2 shows that a 0 digit in the map
        // becomes 40, an empty cell.
        assertEquals(32, blocks.blocksLeft);
        assertEquals(4, blocks.grid[0][0]);
        assertEquals("0 is no block", 40, blocks.grid[2][0]);
        assertEquals(0, blocks.grid[1][1]);
        blocks.loadMap(1);
        assertEquals(18, blocks.blocksLeft);
        for (int x = 1; x < 7; x++) {
            assertEquals("*5 repeats the 0 before it", 40, blocks.grid[x][0]);
        }
        assertEquals(13, blocks.grid[7][0]);
        blocks.loadMap(49);
        assertEquals("B is not counted", 48, blocks.blocksLeft);
        assertEquals("A is the strong block", 15, blocks.grid[0][0]);
        assertEquals("B never breaks", 19, blocks.grid[2][0]);
    }

    @Test
    public void collideBallReportsTheSideItHitsAndBreaksTheBlock() {
        only(4);
        // The block sits at column 1, row 2, and the ball at x 25, y 22 moves up with vy -40.
        // collideBall answers 3 for a hit from below and sets the cell to -1, broken.
        assertEquals("from below", 3, blocks.collideBall(true, 25, 22, 0, -40));
        assertEquals(-1, blocks.grid[1][2]);
        only(4);
        assertEquals("from above", 4, blocks.collideBall(true, 25, 12, 0, 40));
        only(4);
        assertEquals("from the left", 2, blocks.collideBall(false, 12, 23, 40, 0));
        only(4);
        assertEquals("from the right", 1, blocks.collideBall(false, 30, 23, -40, 0));
        only(4);
        // A ball at x 17 still hits the block in column 1 from below, even though the message says
        // it straddles two columns.
        assertEquals("straddling two columns", 3, blocks.collideBall(true, 17, 22, 0, -40));
        only(4);
        // A miss returns 0 and leaves the block as it was, which the next assertion checks.
        assertEquals("nothing there", 0, blocks.collideBall(true, 25, 60, 0, -40));
        assertEquals(4, blocks.grid[1][2]);
    }

    @Test
    public void hitBlockBreaksDropsAPowerUpToughensOrResists() {
        only(7);
        blocks.hitBlock(1, 2);
        assertEquals(-1, blocks.grid[1][2]);
        // The particle arrays are private, so they are read by reflection. A drop counts only if
        // it is an active particle of type 2 at x 28.
        int[] types = (int[]) get(m.playScreen, "particleType");
        int[] xs = (int[]) get(m.playScreen, "particleX");
        boolean dropped = false;
        for (int i = 0; i < types.length; i++) {
            dropped |= ((boolean[]) get(m.playScreen, "particleActive"))[i] && types[i] == 2 && xs[i] == 28;
        }
        assertEquals("power-up 2 drops from the block", true, dropped);
        only(15);
        blocks.hitBlock(1, 2);
        // Kind 15, which loadMap gives the strong A block, is not removed on a hit but becomes 65.
        assertEquals("a strong block is marked hit", 65, blocks.grid[1][2]);
        only(18);
        blocks.hitBlock(1, 2);
        assertEquals(-1, blocks.grid[1][2]);
        only(19);
        blocks.hitBlock(1, 2);
        // Kind 19, the B block, survives the hit unchanged.
        assertEquals(19, blocks.grid[1][2]);
    }

    @Test
    public void paintBlocksScoresBrokenAndMarkedBlocksThenEndsTheArea() throws Exception {
        // The grid starts with a marked strong block (65), one broken cell (-1) and blocksLeft at
        // 1. One paint can then both score and finish the area.
        only(65);
        blocks.grid[3][3] = -1;
        blocks.blocksLeft = 1;
        onPhone(() -> {
            m.playScreen.score = 0;
            blocks.paintBlocks(Image.createImage(128, 128).getGraphics());
        });
        // One paint adds 25 points in total, turns 65 into 16 and brings blocksLeft to 0.
        assertEquals(25, m.playScreen.score);
        assertEquals("weakened by one", 16, blocks.grid[1][2]);
        assertEquals(0, blocks.blocksLeft);
        // A second paint, with no blocks left, moves the play screen to state 4.
        onPhone(() -> blocks.paintBlocks(Image.createImage(128, 128).getGraphics()));
        assertEquals("area cleared", 4, m.playScreen.state);
    }
}
