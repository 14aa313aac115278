/*
 * Holds the 8-column by 16-row block field of one level. loadMap unpacks a level string into cell
 * codes and counts the breakable blocks. collideBall and hitBlock turn a ball position into hits
 * that recode cells. paintBlocks draws the field and settles those hits. A hit only marks a cell:
 * -1 for destroyed, or the code plus 50 for a damaged block. Score, the blocksLeft count and the
 * break animation all change in the next paintBlocks call, which also sets the game's state to 4
 * once no counted blocks remain.
 */
package fenvaNex;

import javax.microedition.lcdui.Graphics;

public class BlockGrid
{
    private final PlayScreen game;

    /**
     * Indexed grid[x][y], with x in 0..7 and y in 0..15. Codes: 40 (0x28) is empty and 0..18 are
     * blocks. 19 is never changed by hitBlock. -1 marks a cell just destroyed, and 20..22 are
     * break-animation steps. 23..54 draw as empty, and 65..67 mark a damaged block waiting for
     * paintBlocks.
     */
    public int[][] grid;

    /**
     * Pixel size of one drawn cell; collideBall works in its own units, where a cell is 22 wide
     * and 11 high.
     */
    private static int cellWidth = 16;
    private static int cellHeight = 8;
    private static final SpriteSheet sprite = new SpriteSheet("ark3", 14, 7, cellWidth, cellHeight, null, null, false, null);

    /**
     * Maps a cell code (0..22) to a sprite frame. Codes 5..14 all share frame 5 and codes 15..22
     * use frames 6..13, so code 20, the first break step, draws frame 11.
     */
    private static final int[] frameIndex =
    {
        0, 1, 2, 3, 4, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 6, 7, 8, 9, 10, 11, 12, 13
    };

    /**
     * Raised by decodeCell for each counted block and lowered only when paintBlocks retires a -1
     * cell; symbols 0 and 17 are not counted.
     */
    public int blocksLeft;

    public BlockGrid(PlayScreen game)
    {
        this.game = game;
    }

    /**
     * Always starts from a fresh grid of empty cells and a zero count, so nothing carries over
     * from the previous level; map selects one of the 50 entries.
     */
    public final void loadMap(final int map)
    {
        grid = new int[8][16];

        for (int y = 0; y < 16; y++)
        {
            for (int x = 0; x < 8; x++)
            {
                grid[x][y] = 0x28;
            }
        }
        blocksLeft = 0;

        final String[] levelData = new String[50];

        levelData[0] = "54055045016446101415514101044010454114540*f0*f0*f0*f0*f0*7";
        levelData[1] = "50*5e05033050a030d30*2503305050*5500f0030*f0*f0*f0*f0*f00";
        levelData[2] = "A550055A0*2550*2205227020e0*350*256050*4550*35500a5050*550*f0*f0*f0*f";
        levelData[3] = "5030A03004A4e4A53580*25a0404A4d40030030*4440*33300330*f0*f0*f0*f0*8";
        levelData[4] = "0e0*3f0A2A5A2A50a200580*3250*5250*2A202505A0022550*f0*f0*f0*f0*9";
        levelData[5] = "0*f00623c0*4110*43bd20*241417105e5252550*f0*f0*f0*f0*7";
        levelData[6] = "A30*33A053Ae35005033090070*350a00440050A4004A0*f0*f0*f0*f0*f0";
        levelData[7] = "1001800A07155110*21551b0*215d1001A155A1*200610010*21A0*410010*f0*f0*f0*f00";
        levelData[8] = "3040030A05A00A504b4354A45A4004a50404c040065A45d4040*350040*350*f0*f0*f0*f0";
        levelData[9] = "2520220A028007200A2*2A2502500520902A220*25020*2220020*f0*f0*f0*f0*b";
        levelData[10] = "0*f0b020c02e52d2520103*30e01336310*210010*f0*f0*f0*f0*9";
        levelData[11] = "0*2220*26209A0d3B23B32*302*2A070*23B00200B003008A0*330B0*520*f0*f0*f0*f";
        levelData[12] = "5A500e0*23044030B3c35f3b05*2B550540*3A40A4004A0*3AA0*f0*f0*f0*f0*a";
        levelData[13] = "A400B05A50405a408505A5054B5B447B056505A550*2b0*6A0*f0*f0*f0*f0*a";
        levelData[14] = "3A3003A05c0550750053B500A3A53A3A50fB90050*23A0*35500580*3530*450050*f0*f0*f0*9";
        levelData[15] = "bA3453A344B75Ac500A*3B04d400B004*2004*20*5840*f0*f0*f0*f0*f";
        levelData[16] = "0*84040d30906020*54002124A5B4A20070*240520AB05e0*f0*f0*f0*f0*7";
        levelData[17] = "2b2*50A220c2dB00B22BA070220*32*20*32A0A0A0A2292a2*20*f0*f0*f0*f0*7";
        levelData[18] = "A0c05060010505080Ae505050*25Bb0B718A55B5A0*5101Af11A0*3Ae0*51A0*f0*f0*f0*a";
        levelData[19] = "e50Bd5051A5A1A5AA10101070b515A51B1B101B9051505c501A101A10010*210*f0*f0*f0*f0";
        levelData[20] = "0*7d00de00dB63BB3eBB212210B5925521552300425AA0*3AA0*f0*f0*f0*f0*7";
        levelData[21] = "0*f0B0BB0B0B0400c0B2736525410300201255A45520*f0*f0*f0*f0*7";
        levelData[22] = "0*aBB007B0A2fA0*363*20B25545*22Ac11b1c2BA3703AB0*220*f0*f0*f0*f0*3";
        levelData[23] = "0*fB0A36f0BB4A33A0BBd020A5BBA0f20ABB5600AeBB2AA6A4BB50*34B*20*3BB0*f0*f0*f";
        levelData[24] = "0*7eede*402*50*23*300A001100A0A0*3A0*2A*30*f0*f0*f0*f0*9";
        levelData[25] = "0*840*340e006a0042*2A722d3c35A3b32A315322BB2*3BB0020010*f0*f0*f0*f00";
        levelData[26] = "0*7B*200B*2cBB11BBcdcB11Bcd5eceece5A25cc52AA2*5A*8c*77*70*f0*f0*f";
        levelData[27] = "0*f6e66d9ae0c0f00d02*7003*300A*700A*30*f0*f0*f0*f00";
        levelData[28] = "0*fd001d0a320*220*21613036210049003BB0AA0BB0*f0*f0*f0*f0*7";
        levelData[29] = "0*fB*200B*2e4B00Bd12dB55B3253B66B5eAAB00BAA221002610*f0*f0*f0*f";
        levelData[30] = "0*f0223342050750250eA3A3aAdAA024A*202620*520*f0*f0*f0*f0*4";
        levelData[31] = "0*91e010*2c0A00Ad130300AA00207230906550095A3003A50*f0*f0*f0*f0*7";
        levelData[32] = "0*7d0*5d0*2e0*31e1A1901B3A303AB03c5030e02200220*f0*f0*f0*f0*8";
        levelData[33] = "0*aBB0*4B2fB0*2B633dB0B55e5*2B0c11e1c20A4A40A0*f0*f0*f0*f0*8";
        levelData[34] = "0*b10*2f231d146B2A30251BA5302A3Bc100A600B33A32300B*20330*610*f0*f0*f0*7";
        levelData[35] = "BB0*3B*3eceeB*30*3BBd4040414220902f26303033655A5A5A5AaA*39A0*f0*f0*f0*f";
        levelData[36] = "0*7B*30B*3220033BBc023a3BBa02303B001*30*2d0f0*3A*5dA0*f0*f0*f0*f";
        levelData[37] = "0*aBB0*3BB00BB0Bd0ee0dBBdAc3AdBBAA32AAB561191f504*50*f0*f0*f0*f0";
        levelData[38] = "B0*5B0B*50d02BB20df02*301A0AeeA012003300223367392AA9002AA0*f0*f0*f0*f";
        levelData[39] = "0*fd11ee91d2*2AA2*39A33A92cA3003AcA30*33A30*530*f0*f0*f0*f";
        levelData[40] = "0*8B0B0B0BBdBdBdBd33e3e3e30262A202012191200190A0c100A0*2A0*f0*f0*f0*f0";
        levelData[41] = "0*7B*262B*2090ee09fd2A*30022A00A5e3eA00A50e3A00AdeBAc006AB0*f0*f0*f0*f";
        levelData[42] = "0*aBB0*4B4fB0*2Bd33dB0B01a101BAb5575cA0A2*3A0*2A99A0*f0*f0*f0*f00";
        levelData[43] = "0*7d*200e*2A*2BBA*20*71300a0312*2c82*2A190019A002BB20*f0*f0*f0*f00";
        levelData[44] = "0*7ee0110ee3309944643500531BAA00AABBdd00AdB*2A00ABB0*f0*f0*f0*f0*7";
        levelData[45] = "0*aee0*2dd3003ddBBe22eBB0AA66AA0*2A99A0*4AA0*f0*f0*f0*f0*a";
        levelData[46] = "0*91*30*34dd40072*5e05500550c04*3060*7B*7060606063A1A1A1A0*f0*f0*f";
        levelData[47] = "0*752d22e25324*32372*5e5*7c04*3060*7B*7060606003A1A1A110*f0*f0*f";
        levelData[48] = "0*7B*70B0990B0025*3203d3c61e13c3221e1AdA00AeA*300A*20*f0*f0*f0*f";
        levelData[49] = "AABAABAA00BAAB00AABAABAA00BAAB00AABAABAA00BAAB00AABAABAA00BAAB00AABAABAA0*2220*4A*30*2A0*3A0*2A00A0*f0*9";

        // One hex digit per cell ('A' = 16, 'B' = 17); "*n" repeats the previous cell n times
        int cell = 0;
        // it is the read position in the string; cell is the next grid cell in row-major order,
        // and decoding stops once all 128 are set.
        int it = 0;

        try
        {
            while (cell < 8 * 16)
            {
                char c = levelData[map].charAt(it);

                if (c != '*')
                {
                    // Cells fill row by row, eight per row, so cell 13 lands at x=5, y=1.
                    int cx = cell % 8;
                    int cy = cell / 8;
                    int c1 = 0;

                    if (c == 'A')
                    {
                        c1 = 16;
                    }
                    else
                        if (c == 'B')
                        {
                            c1 = 17;
                        }
                        else
                        {
                            // Lowercase a..f read as 10..15 here, unlike uppercase A and B.
                            c1 = Character.digit(levelData[map].charAt(it), 16);
                        }
                    c1 = decodeCell(c1);
                    grid[cx][cy] = c1;
                    it++;
                    cell++;
                }
                else
                {
                    // A run repeats the character just before '*', and its count is the one hex
                    // digit after it, at most 15. For example, "0*f" gives one empty cell plus 15
                    // more, two full rows. A leading '*' reads index -1 and ends decoding through
                    // the catch.
                    int c0 = levelData[map].charAt(it - 1);
                    int n = Character.digit(levelData[map].charAt(it + 1), 16);
                    // The run is not limited to the grid, so level data must not run past cell
                    // 127.
                    while (n > 0)
                    {
                        int cx = cell % 8;
                        int cy = cell / 8;
                        int value;

                        if (c0 == 'A')
                        {
                            value = 16;
                        }
                        else
                            if (c0 == 'B')
                            {
                                value = 17;
                            }
                            else
                            {
                                value = Character.digit(levelData[map].charAt(it - 1), 16);
                            }
                        // decodeCell runs once per repeated cell, so a run of breakable blocks
                        // adds its full length to blocksLeft.
                        grid[cx][cy] = decodeCell(value);

                        n--;
                        cell++;
                    }
                    // Skips the '*' and its count digit.
                    it += 2;
                }
            }
            System.out.println("mapa " + map + " rellenado");
        }
        catch (Exception e)
        {
            // Any failure while decoding, such as reading past the end of the string or an
            // out-of-range map, lands here. The cells decoded so far are kept, the rest stay
            // empty, and blocksLeft holds the count so far.
            System.out.println("error descomprimiendo mapa" + map);
        }
    }

    /**
     * Turns a symbol (0..17) into a cell code. 0 becomes empty 40 and 17 becomes 19, uncounted.
     * Any other value v becomes v-1 and adds one to blocksLeft, so '5' gives 4 and 'A' gives 15.
     */
    private int decodeCell(int c)
    {
        int result;
        if (c == 0)
        {
            result = 0x28;
        }
        else
            if (c == 17)
            {
                result = 19;
            }
            else
            {
                result = (c - 1);
                blocksLeft++;
            }
        return result;
    }

    /**
     * Probes the cells on the ball's leading edge along one axis and hits every solid one (code
     * below 21). It returns the side the ball was moving toward: 1 left, 2 right, 3 up, 4 down, or
     * 0 for no hit. A zero velocity counts as moving down or left. Inputs are not range-checked,
     * so the caller must keep every probed index inside 0..7 and 0..15.
     */
    public final byte collideBall(boolean vertical,
                                  int x,
                                  int y,
                                  int velX,
                                  int velY)
    {

        byte hit = 0;

        if (vertical)
        {
            // Rows come from the top edge y and the bottom edge y+10. Columns are probed at x+3
            // and x+7, so the ball can straddle two cells. Example: x=40, y=30 gives rows 2 and 3
            // and columns 43/22=1 and 47/22=2.
            int bloquey = y / 11;
            int bloquey2 = (y + 10) / 11;
            int bloquex = (x + 3) / 22;
            int bloquex2 = (x + 7) / 22;

            if (velY < 0)
            {
                // When both probe points fall in one column, only that cell is tested, so a block
                // is not hit twice in one call.
                if (bloquex == bloquex2)
                {
                    if (grid[bloquex][bloquey] < 21)
                    {
                        hit = 3;
                        hitBlock(bloquex, bloquey);
                    }
                }
                else
                {
                    if (grid[bloquex][bloquey] < 21)
                    {
                        hit = 3;
                        hitBlock(bloquex, bloquey);
                    }
                    if (grid[bloquex2][bloquey] < 21)
                    {
                        hit = 3;
                        hitBlock(bloquex2, bloquey);
                    }
                }
            }
            else
            {
                if (bloquex == bloquex2)
                {
                    if (grid[bloquex][bloquey2] < 21)
                    {
                        hit = 4;
                        hitBlock(bloquex, bloquey2);
                    }
                }
                else
                {
                    if (grid[bloquex][bloquey2] < 21)
                    {
                        hit = 4;
                        hitBlock(bloquex, bloquey2);
                    }
                    if (grid[bloquex2][bloquey2] < 21)
                    {
                        hit = 4;
                        hitBlock(bloquex2, bloquey2);
                    }
                }
            }
        }
        else
        {
            // The right edge is at x+10 and the left at x; rows are probed at y+3 and y+7,
            // mirroring the vertical case.
            int bloquex = (x + 10) / 22;
            int bloquex2 = x / 22;
            int bloquey = (y + 3) / 11;
            int bloquey2 = (y + 7) / 11;
            if (velX > 0)
            {
                if (bloquey == bloquey2)
                {
                    if (grid[bloquex][bloquey] < 21)
                    {
                        hit = 2;
                        hitBlock(bloquex, bloquey);
                    }
                }
                else
                {
                    if (grid[bloquex][bloquey] < 21)
                    {
                        hit = 2;
                        hitBlock(bloquex, bloquey);
                    }
                    if (grid[bloquex][bloquey2] < 21)
                    {
                        hit = 2;
                        hitBlock(bloquex, bloquey2);
                    }
                }
            }
            else
            {
                if (bloquey == bloquey2)
                {
                    if (grid[bloquex2][bloquey] < 21)
                    {
                        hit = 1;
                        hitBlock(bloquex2, bloquey);
                    }
                }
                else
                {
                    if (grid[bloquex2][bloquey] < 21)
                    {
                        hit = 1;
                        hitBlock(bloquex2, bloquey);
                    }
                    if (grid[bloquex2][bloquey2] < 21)
                    {
                        hit = 1;
                        hitBlock(bloquex2, bloquey2);
                    }
                }
            }
        }
        return hit;
    }

    /**
     * Applies one hit by recoding a cell. Codes 5..14 spawn a particle of kind b-5 at the cell's
     * 22 by 11 position and become -1. Codes 15..17 become 65..67, which paintBlocks turns into
     * 16..18, so code 15 breaks on its fourth hit. Code 19 is left alone, and every other code
     * becomes -1.
     */
    public final void hitBlock(int bloquex, int bloquey)
    {
        int b = grid[bloquex][bloquey];
        if (b > 4 && b < 15)
        {
            game.addParticle(b - 5, bloquex * 22 + 6, bloquey * 11, 0);
            grid[bloquex][bloquey] = -1;
        }
        else
            if (b > 14 && b < 18)
            {
                grid[bloquex][bloquey] = (b + 50);
            }
            else
                if (b == 18 || b != 19)
                {
                    grid[bloquex][bloquey] = -1;
                }
    }

    /**
     * Draws each non-empty cell and settles the hits marked since the last call, adding their
     * score as it goes.
     */
    public final void paintBlocks(Graphics g)
    {
        try
        {
            // Once no counted blocks remain, this call only switches the game to state 4 and draws
            // nothing; later calls in state 4 draw normally.
            if (blocksLeft < 1 && game.state != 4)
            {
                game.state = 4;
            }
            else
                for (int y = 0; y < 16; y++)
                {
                    for (int x = 0; x < 8; x++)
                    {
                        int gr = grid[x][y];

                        // A destroyed cell scores 15, starts the break animation at 20 and leaves
                        // the block count.
                        if (gr == -1)
                        {
                            game.score += 15;
                            grid[x][y] = 20;
                            gr = 20;
                            blocksLeft--;
                        }
                        else
                            if (gr > 54)
                            {
                                grid[x][y] -= 50;
                                grid[x][y]++;
                                game.score += 10;
                                gr = grid[x][y];
                            }

                        // Codes above 22 (a finished animation) are skipped for drawing without
                        // changing the grid.
                        if (gr > 22)
                        {
                            gr = 40;
                        }

                        if (gr != 40)
                        {
                            sprite.drawFrame(g, frameIndex[gr], x * cellWidth, y * cellHeight, 0, (byte) 0);

                            // Break steps advance one per paint: 20, 21, 22, then 23, which is
                            // hidden and above the collision limit of 21.
                            if (gr >= 20)
                            {
                                grid[x][y]++;
                            }
                        }
                    }
                }
        }
        catch (RuntimeException e)
        {
            // A drawing failure, such as an out-of-range frame index, stops the rest of this paint
            // but does not leave the method.
            System.out.println("petando al pintar bloques");
            e.printStackTrace();
        }
    }
}
