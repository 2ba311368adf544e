import java.util.Random;

import javax.microedition.lcdui.Canvas;

/**
 * The game canvas. Board state lives in public int arrays indexed x + y * 10 over 10 columns; key
 * input is turned into steps and pushes on that grid.
 */
public final class GameCanvas extends Canvas implements Runnable
{
	public Palice game;
	public Random random;
	public int state;
	public int frame;
	public int coins;
	public int offset;
	public int mode;
	public int[] cellData = new int[37]; // x, y and orientation per block, four entries each
	public int[] ballData = new int[79]; // x, y and shape per piece, three entries each
	/**
	 * Height code per cell, 10 columns by 9 rows, indexed x + y * 10; for example, (3, 2) is 23.
	 * Plain steps accept 5 or 6, pushed pieces need exactly 6, and pushed blocks need above 4.
	 */
	public int[] cellHeight = new int[90];
	/**
	 * Content code per cell: 10 can be walked on, 11 takes pieces but not the cursor, 1 to 9 are
	 * block partner cells, 51 to 59 are block markers, and 61 to 89 are pieces. It has 100
	 * entries, so a read one row below row 8 stays inside the array.
	 */
	public int[] cellValue = new int[100];
	public int subState;
	public int cursorX;
	public int cursorY;
	public int direction;
	public boolean active;
	public int actionType;
	/**
	 * Either 0 or 1. Placement tests only set it to 1, and every successful push clears it.
	 */
	public int canPlace;
	/**
	 * Zero-based block index, which is the partner cell's value minus 1.
	 */
	public int currentIndex;
	/**
	 * Set to 2 or 1 by the block-push branches depending on which neighbour held the partner cell.
	 * A push needs it above 0.
	 */
	public int deathCount;
	public int cellX;
	public int cellY;
	public int height;
	/**
	 * One-based piece number from 1 to 26, used to read ballData in groups of three.
	 */
	public int activeSlot;
	public int stepCounter;
	public int autoPlay;
	public int boardMaxY;
	/**
	 * A slot value of 0 marks a free slot. Key 90 picks the first free one.
	 */
	public int[] heartSlots = {0, 0, 0};
	public int keyCode;
	/**
	 * While true, block and piece pushes are skipped, and only plain steps are taken.
	 */
	public boolean keyRepeat;
	public int elapsed;
	
	// Moves the cursor one cell for a direction key (0 up, 1 down, 2 left, 3 right),
	// pushing a block or piece along when the cells behind it are free.
	private void handleKey2()
{
    // 1, 6, 2 and 5 are Canvas.UP, DOWN, LEFT and RIGHT; each direction also accepts one other key
    // code.
    if (this.keyCode == 1 || this.keyCode == 116)
    {
        // cellHeight has 90 entries, so the index must stay within 0 to 89 before any read. In row
        // 0 the index here is x - 10, which is negative, so nothing happens.
        if (this.cursorX + (this.cursorY - 1) * 10 < 90 && this.cursorX + (this.cursorY - 1) * 10 > -1)
        {
            // A plain step needs height 5 or 6 and a value of exactly 10. A value of 11 accepts a
            // pushed piece but still stops the cursor.
            if ((this.cellHeight[this.cursorX + (this.cursorY - 1) * 10] == 5 || this.cellHeight[this.cursorX + (this.cursorY - 1) * 10] == 6) && this.cellValue[this.cursorX + (this.cursorY - 1) * 10] == 10 && this.cursorY - 1 > -1)
            {
                this.direction = 0;
                --this.cursorY;
                // actionType 0 marks a plain step, 1 a block push and 2 a piece push.
                this.actionType = 0;
                this.active = true;
                this.countMoves();
            }
            else if (this.cellValue[this.cursorX + (this.cursorY - 1) * 10] > 50 && this.cellValue[this.cursorX + (this.cursorY - 1) * 10] < 60)
            {
                // Pushing a block needs a fresh press, not a held-key repeat.
                if (!this.keyRepeat)
                {
                    // For an upward push the partner is looked for on the left first, then on the
                    // right. A left partner sets deathCount to 2, a right one to 1.
                    if (this.cellValue[this.cursorX - 1 + (this.cursorY - 1) * 10] == this.cellValue[this.cursorX + (this.cursorY - 1) * 10] - 50)
                    {
                        // A marker cell holds 50 plus the block number, and its partner cell holds
                        // the number itself. For example, marker 53 next to a 3 gives currentIndex
                        // 2, so x, y and orientation are read from cellData[9], [10] and [11].
                        // Block 9 is the highest that fits, with its orientation at cellData[35].
                        this.currentIndex = this.cellValue[this.cursorX - 1 + (this.cursorY - 1) * 10] - 1;
                        this.deathCount = 2;
                        this.cellX = this.cellData[1 + 4 * this.currentIndex];
                        this.cellY = this.cellData[2 + 4 * this.currentIndex];
                        // Orientation 0 needs (x, y-1) and (x+1, y-1) to hold values 10 to 49 with
                        // height above 4; (x+1, y-1) must also be below 7.
                        if (this.cellData[3 + this.currentIndex * 4] == 0)
                        {
                            if (this.cellValue[this.cellX + (this.cellY - 1) * 10] > 9 && this.cellValue[this.cellX + 1 + (this.cellY - 1) * 10] > 9 && this.cellValue[this.cellX + (this.cellY - 1) * 10] < 50 && this.cellValue[this.cellX + 1 + (this.cellY - 1) * 10] < 50 && this.cellHeight[this.cellX + (this.cellY - 1) * 10] > 4 && this.cellHeight[this.cellX + 1 + (this.cellY - 1) * 10] > 4 && this.cellHeight[this.cellX + 1 + (this.cellY - 1) * 10] < 7)
                            {
                                this.canPlace = 1;
                            }
                        }
                        else if (this.cellData[3 + this.currentIndex * 4] == 1)
                        {
                            // Orientations 1 and 4 use checkPlaceable instead. The push below
                            // still goes ahead only if canPlace ends at 1.
                            this.checkPlaceable();
                        }
                        else if (this.cellData[3 + this.currentIndex * 4] == 2)
                        {
                            // Orientation 2 tests (x, y-1), (x+1, y-1), (x-1, y+1) and (x, y+1).
                            // Each needs a value of 10 to 49 and height above 4, and (x, y+1) must
                            // also be below 7.
                            if (this.cellValue[this.cellX + (this.cellY - 1) * 10] > 9 && this.cellValue[this.cellX + 1 + (this.cellY - 1) * 10] > 9 && this.cellValue[this.cellX - 1 + (this.cellY + 1) * 10] > 9 && this.cellValue[this.cellX + (this.cellY + 1) * 10] > 9 && this.cellValue[this.cellX + 1 + (this.cellY - 1) * 10] < 50 && this.cellValue[this.cellX + (this.cellY - 1) * 10] < 50 && this.cellValue[this.cellX - 1 + (this.cellY + 1) * 10] < 50 && this.cellValue[this.cellX + (this.cellY + 1) * 10] < 50 && this.cellHeight[this.cellX + 1 + (this.cellY - 1) * 10] > 4 && this.cellHeight[this.cellX + (this.cellY - 1) * 10] > 4 && this.cellHeight[this.cellX - 1 + (this.cellY + 1) * 10] > 4 && this.cellHeight[this.cellX + (this.cellY + 1) * 10] > 4 && this.cellHeight[this.cellX + (this.cellY + 1) * 10] < 7)
                            {
                                this.canPlace = 1;
                            }
                        }
                        else if (this.cellData[3 + this.currentIndex * 4] == 3)
                        {
                            // Orientation 3 tests the four diagonal neighbours of (x, y). The same
                            // four cells are used for every direction and for both partner sides.
                            if (this.cellValue[this.cellX - 1 + (this.cellY - 1) * 10] > 9 && this.cellValue[this.cellX + 1 + (this.cellY - 1) * 10] > 9 && this.cellValue[this.cellX - 1 + (this.cellY + 1) * 10] > 9 && this.cellValue[this.cellX + 1 + (this.cellY + 1) * 10] > 9 && this.cellValue[this.cellX - 1 + (this.cellY - 1) * 10] < 50 && this.cellValue[this.cellX + 1 + (this.cellY - 1) * 10] < 50 && this.cellValue[this.cellX - 1 + (this.cellY + 1) * 10] < 50 && this.cellValue[this.cellX + 1 + (this.cellY + 1) * 10] < 50 && this.cellHeight[this.cellX - 1 + (this.cellY - 1) * 10] > 4 && this.cellHeight[this.cellX + 1 + (this.cellY - 1) * 10] > 4 && this.cellHeight[this.cellX - 1 + (this.cellY + 1) * 10] > 4 && this.cellHeight[this.cellX + 1 + (this.cellY + 1) * 10] > 4 && this.cellHeight[this.cellX + 1 + (this.cellY + 1) * 10] < 7)
                            {
                                this.canPlace = 1;
                            }
                        }
                        else if (this.cellData[3 + this.currentIndex * 4] == 4)
                        {
                            this.checkPlaceable();
                        }
                    }
                    else if (this.cellValue[this.cursorX + 1 + (this.cursorY - 1) * 10] == this.cellValue[this.cursorX + (this.cursorY - 1) * 10] - 50)
                    {
                        this.currentIndex = this.cellValue[this.cursorX + 1 + (this.cursorY - 1) * 10] - 1;
                        this.deathCount = 1;
                        this.cellX = this.cellData[1 + 4 * this.currentIndex];
                        this.cellY = this.cellData[2 + 4 * this.currentIndex];
                        if (this.cellData[3 + this.currentIndex * 4] == 0)
                        {
                            // With the partner on the right, orientation 0 tests (x, y-1) and
                            // (x-1, y-1) instead.
                            if (this.cellValue[this.cellX + (this.cellY - 1) * 10] > 9 && this.cellValue[this.cellX - 1 + (this.cellY - 1) * 10] > 9 && this.cellValue[this.cellX + (this.cellY - 1) * 10] < 50 && this.cellValue[this.cellX - 1 + (this.cellY - 1) * 10] < 50 && this.cellHeight[this.cellX + (this.cellY - 1) * 10] > 4 && this.cellHeight[this.cellX - 1 + (this.cellY - 1) * 10] > 4 && this.cellHeight[this.cellX - 1 + (this.cellY - 1) * 10] < 7)
                            {
                                this.canPlace = 1;
                            }
                        }
                        else if (this.cellData[3 + this.currentIndex * 4] == 1)
                        {
                            this.checkPlaceable();
                        }
                        else if (this.cellData[3 + this.currentIndex * 4] == 2)
                        {
                            // Orientation 2 here tests (x-1, y-1), (x, y-1), (x, y+1) and (x+1,
                            // y+1).
                            if (this.cellValue[this.cellX - 1 + (this.cellY - 1) * 10] > 9 && this.cellValue[this.cellX + (this.cellY - 1) * 10] > 9 && this.cellValue[this.cellX + (this.cellY + 1) * 10] > 9 && this.cellValue[this.cellX + 1 + (this.cellY + 1) * 10] > 9 && this.cellValue[this.cellX - 1 + (this.cellY - 1) * 10] < 50 && this.cellValue[this.cellX + (this.cellY - 1) * 10] < 50 && this.cellValue[this.cellX + (this.cellY + 1) * 10] < 50 && this.cellValue[this.cellX + 1 + (this.cellY + 1) * 10] < 50 && this.cellHeight[this.cellX - 1 + (this.cellY - 1) * 10] > 4 && this.cellHeight[this.cellX + (this.cellY - 1) * 10] > 4 && this.cellHeight[this.cellX + (this.cellY + 1) * 10] > 4 && this.cellHeight[this.cellX + 1 + (this.cellY + 1) * 10] > 4 && this.cellHeight[this.cellX + 1 + (this.cellY + 1) * 10] < 7)
                            {
                                this.canPlace = 1;
                            }
                        }
                        else if (this.cellData[3 + this.currentIndex * 4] == 3)
                        {
                            if (this.cellValue[this.cellX - 1 + (this.cellY - 1) * 10] > 9 && this.cellValue[this.cellX + 1 + (this.cellY - 1) * 10] > 9 && this.cellValue[this.cellX - 1 + (this.cellY + 1) * 10] > 9 && this.cellValue[this.cellX + 1 + (this.cellY + 1) * 10] > 9 && this.cellValue[this.cellX - 1 + (this.cellY - 1) * 10] < 50 && this.cellValue[this.cellX + 1 + (this.cellY - 1) * 10] < 50 && this.cellValue[this.cellX - 1 + (this.cellY + 1) * 10] < 50 && this.cellValue[this.cellX + 1 + (this.cellY + 1) * 10] < 50 && this.cellHeight[this.cellX - 1 + (this.cellY - 1) * 10] > 4 && this.cellHeight[this.cellX + 1 + (this.cellY - 1) * 10] > 4 && this.cellHeight[this.cellX - 1 + (this.cellY + 1) * 10] > 4 && this.cellHeight[this.cellX + 1 + (this.cellY + 1) * 10] > 4 && this.cellHeight[this.cellX + 1 + (this.cellY + 1) * 10] < 7)
                            {
                                this.canPlace = 1;
                            }
                        }
                        else if (this.cellData[3 + this.currentIndex * 4] == 4)
                        {
                            this.checkPlaceable();
                        }
                    }
                    // Both conditions must hold: a partner cell was matched, and the cell test for
                    // its orientation passed.
                    if (this.deathCount > 0 && this.canPlace == 1)
                    {
                        // The move is dispatched before the cursor steps, so cursorX and cursorY
                        // still hold the old position when dispatchMove runs. 8 is used for block
                        // pushes, 7 for piece pushes.
                        this.dispatchMove(8);
                        // The tests only ever raise canPlace to 1, so it has to be cleared after
                        // each push. A leftover 1 would let the next push through even if its
                        // cells fail.
                        this.canPlace = 0;
                        this.direction = 0;
                        --this.cursorY;
                        this.active = true;
                        this.actionType = 1;
                        this.countMoves();
                    }
                }
            }
            else if (this.cellValue[this.cursorX + (this.cursorY - 1) * 10] > 60 && this.cellValue[this.cursorX + (this.cursorY - 1) * 10] < 90 && !this.keyRepeat)
            {
                // Cells 61 to 89 hold a piece number plus 60, and anything past 26 is brought back
                // by 26. So 63 gives slot 3, and 88 gives 28 and then 2. The slot is one-based:
                // piece 1 reads ballData[1] to [3] and piece 26 reads ballData[76] to [78], the
                // last entries of the 79-long array.
                this.activeSlot = this.cellValue[this.cursorX + (this.cursorY - 1) * 10] - 60;
                if (this.activeSlot > 26)
                {
                    this.activeSlot -= 26;
                }
                // The piece's anchor cell. Every footprint test below counts columns and rows from
                // it.
                this.cellX = this.ballData[1 + (this.activeSlot - 1) * 3];
                this.cellY = this.ballData[2 + (this.activeSlot - 1) * 3];
                // The third entry is the shape, and it fixes which cells are tested. Shapes 0 to 4
                // are a single column 1 to 5 cells tall, and 5 and 6 are a single row 2 and 3
                // wide. Shape 9 is 2 by 2, 12 is 2 wide by 3 tall, and 11 is 3 by 3. Any shape not
                // handled leaves canPlace at 0, so the piece does not move.
                if (this.ballData[3 + (this.activeSlot - 1) * 3] < 5)
                {
                    // Any shape from 0 to 4 only needs the cell directly above the anchor. The
                    // index must be above -1 so that a piece in row 0 cannot read before the
                    // array.
                    if (this.cellX + (this.cellY - 1) * 10 > -1 && this.cellHeight[this.cellX + (this.cellY - 1) * 10] == 6 && (this.cellValue[this.cellX + (this.cellY - 1) * 10] == 10 || this.cellValue[this.cellX + (this.cellY - 1) * 10] == 11))
                    {
                        this.canPlace = 1;
                    }
                }
                else if (this.ballData[3 + (this.activeSlot - 1) * 3] == 5)
                {
                    // Shape 5 is two cells wide, so both cells above it must have height 6 and a
                    // value of 10 or 11.
                    if (this.cellX + (this.cellY - 1) * 10 > -1 && this.cellX + 1 + (this.cellY - 1) * 10 > -1 && this.cellHeight[this.cellX + (this.cellY - 1) * 10] == 6 && this.cellHeight[this.cellX + 1 + (this.cellY - 1) * 10] == 6 && (this.cellValue[this.cellX + (this.cellY - 1) * 10] == 10 || this.cellValue[this.cellX + (this.cellY - 1) * 10] == 11) && (this.cellValue[this.cellX + 1 + (this.cellY - 1) * 10] == 10 || this.cellValue[this.cellX + 1 + (this.cellY - 1) * 10] == 11))
                    {
                        this.canPlace = 1;
                    }
                }
                else if (this.ballData[3 + (this.activeSlot - 1) * 3] == 6)
                {
                    // Shape 6 is three cells wide, so three cells above are tested.
                    if (this.cellX + (this.cellY - 1) * 10 > -1 && this.cellX + 1 + (this.cellY - 1) * 10 > -1 && this.cellX + 2 + (this.cellY - 1) * 10 > -1 && this.cellHeight[this.cellX + (this.cellY - 1) * 10] == 6 && this.cellHeight[this.cellX + 1 + (this.cellY - 1) * 10] == 6 && this.cellHeight[this.cellX + 2 + (this.cellY - 1) * 10] == 6 && (this.cellValue[this.cellX + (this.cellY - 1) * 10] == 10 || this.cellValue[this.cellX + (this.cellY - 1) * 10] == 11) && (this.cellValue[this.cellX + 1 + (this.cellY - 1) * 10] == 10 || this.cellValue[this.cellX + 1 + (this.cellY - 1) * 10] == 11) && (this.cellValue[this.cellX + 2 + (this.cellY - 1) * 10] == 10 || this.cellValue[this.cellX + 2 + (this.cellY - 1) * 10] == 11))
                    {
                        this.canPlace = 1;
                    }
                }
                else if (this.ballData[3 + (this.activeSlot - 1) * 3] == 9 || this.ballData[3 + (this.activeSlot - 1) * 3] == 12)
                {
                    // Shapes 9 and 12 are both two wide, so they share the two-cell test above the
                    // top row.
                    if (this.cellX + (this.cellY - 1) * 10 > -1 && this.cellX + 1 + (this.cellY - 1) * 10 > -1 && this.cellHeight[this.cellX + (this.cellY - 1) * 10] == 6 && this.cellHeight[this.cellX + 1 + (this.cellY - 1) * 10] == 6 && (this.cellValue[this.cellX + (this.cellY - 1) * 10] == 10 || this.cellValue[this.cellX + (this.cellY - 1) * 10] == 11) && (this.cellValue[this.cellX + 1 + (this.cellY - 1) * 10] == 10 || this.cellValue[this.cellX + 1 + (this.cellY - 1) * 10] == 11))
                    {
                        this.canPlace = 1;
                    }
                }
                else if (this.ballData[3 + (this.activeSlot - 1) * 3] == 11)
                {
                    // Shape 11 is three wide and gets the same three-cell test as shape 6.
                    if (this.cellX + (this.cellY - 1) * 10 > -1 && this.cellX + 1 + (this.cellY - 1) * 10 > -1 && this.cellX + 2 + (this.cellY - 1) * 10 > -1 && this.cellHeight[this.cellX + (this.cellY - 1) * 10] == 6 && this.cellHeight[this.cellX + 1 + (this.cellY - 1) * 10] == 6 && this.cellHeight[this.cellX + 2 + (this.cellY - 1) * 10] == 6 && (this.cellValue[this.cellX + (this.cellY - 1) * 10] == 10 || this.cellValue[this.cellX + (this.cellY - 1) * 10] == 11) && (this.cellValue[this.cellX + 1 + (this.cellY - 1) * 10] == 10 || this.cellValue[this.cellX + 1 + (this.cellY - 1) * 10] == 11) && (this.cellValue[this.cellX + 2 + (this.cellY - 1) * 10] == 10 || this.cellValue[this.cellX + 2 + (this.cellY - 1) * 10] == 11))
                    {
                        this.canPlace = 1;
                    }
                }
                if (this.canPlace == 1)
                {
                    // 7 is the dispatch code for a piece push.
                    this.dispatchMove(7);
                    this.canPlace = 0;
                    this.direction = 0;
                    --this.cursorY;
                    this.active = true;
                    this.actionType = 2;
                    this.countMoves();
                }
            }
        }
    }
    else if (this.keyCode == 6 || this.keyCode == 98)
    {
        // The target must stay inside the 90-entry height array before it is read.
        if (this.cursorX + (this.cursorY + 1) * 10 < 90 && this.cursorX + (this.cursorY + 1) * 10 > -1)
        {
            // cursorY + 1 below 9 keeps the cursor on rows 0 to 8.
            if ((this.cellHeight[this.cursorX + (this.cursorY + 1) * 10] == 6 || this.cellHeight[this.cursorX + (this.cursorY + 1) * 10] == 5) && this.cellValue[this.cursorX + (this.cursorY + 1) * 10] == 10 && this.cursorY + 1 < 9)
            {
                this.direction = 1;
                ++this.cursorY;
                this.active = true;
                this.actionType = 0;
                this.countMoves();
            }
            else if (this.cellValue[this.cursorX + (this.cursorY + 1) * 10] > 50 && this.cellValue[this.cursorX + (this.cursorY + 1) * 10] < 60)
            {
                if (!this.keyRepeat)
                {
                    // For a downward push the partner is looked for on the right first, then on
                    // the left. A right partner sets deathCount to 2, a left one to 1.
                    if (this.cellValue[this.cursorX + 1 + (this.cursorY + 1) * 10] == this.cellValue[this.cursorX + (this.cursorY + 1) * 10] - 50)
                    {
                        this.currentIndex = this.cellValue[this.cursorX + 1 + (this.cursorY + 1) * 10] - 1;
                        this.deathCount = 2;
                        this.cellX = this.cellData[1 + 4 * this.currentIndex];
                        this.cellY = this.cellData[2 + 4 * this.currentIndex];
                        if (this.cellData[3 + this.currentIndex * 4] == 0)
                        {
                            // Orientation 0 tests (x, y+1) and (x-1, y+1).
                            if (this.cellValue[this.cellX + (this.cellY + 1) * 10] > 9 && this.cellValue[this.cellX - 1 + (this.cellY + 1) * 10] > 9 && this.cellValue[this.cellX + (this.cellY + 1) * 10] < 50 && this.cellValue[this.cellX - 1 + (this.cellY + 1) * 10] < 50 && this.cellHeight[this.cellX + (this.cellY + 1) * 10] > 4 && this.cellHeight[this.cellX - 1 + (this.cellY + 1) * 10] > 4 && this.cellHeight[this.cellX - 1 + (this.cellY + 1) * 10] < 7)
                            {
                                this.canPlace = 1;
                            }
                        }
                        else if (this.cellData[3 + this.currentIndex * 4] == 1)
                        {
                            this.checkPlaceable();
                        }
                        else if (this.cellData[3 + this.currentIndex * 4] == 2)
                        {
                            // This is the same four-cell set as the upward push with a left
                            // partner: (x+1, y-1), (x, y-1), (x, y+1) and (x-1, y+1).
                            if (this.cellValue[this.cellX + 1 + (this.cellY - 1) * 10] > 9 && this.cellValue[this.cellX + (this.cellY - 1) * 10] > 9 && this.cellValue[this.cellX + (this.cellY + 1) * 10] > 9 && this.cellValue[this.cellX - 1 + (this.cellY + 1) * 10] > 9 && this.cellValue[this.cellX + 1 + (this.cellY - 1) * 10] < 50 && this.cellValue[this.cellX + (this.cellY - 1) * 10] < 50 && this.cellValue[this.cellX + (this.cellY + 1) * 10] < 50 && this.cellValue[this.cellX - 1 + (this.cellY + 1) * 10] < 50 && this.cellHeight[this.cellX + 1 + (this.cellY - 1) * 10] > 4 && this.cellHeight[this.cellX + (this.cellY - 1) * 10] > 4 && this.cellHeight[this.cellX + (this.cellY + 1) * 10] > 4 && this.cellHeight[this.cellX - 1 + (this.cellY + 1) * 10] > 4 && this.cellHeight[this.cellX - 1 + (this.cellY + 1) * 10] < 7)
                            {
                                this.canPlace = 1;
                            }
                        }
                        else if (this.cellData[3 + this.currentIndex * 4] == 3)
                        {
                            if (this.cellValue[this.cellX - 1 + (this.cellY - 1) * 10] > 9 && this.cellValue[this.cellX + 1 + (this.cellY - 1) * 10] > 9 && this.cellValue[this.cellX - 1 + (this.cellY + 1) * 10] > 9 && this.cellValue[this.cellX + 1 + (this.cellY + 1) * 10] > 9 && this.cellValue[this.cellX - 1 + (this.cellY - 1) * 10] < 50 && this.cellValue[this.cellX + 1 + (this.cellY - 1) * 10] < 50 && this.cellValue[this.cellX - 1 + (this.cellY + 1) * 10] < 50 && this.cellValue[this.cellX + 1 + (this.cellY + 1) * 10] < 50 && this.cellHeight[this.cellX - 1 + (this.cellY - 1) * 10] > 4 && this.cellHeight[this.cellX + 1 + (this.cellY - 1) * 10] > 4 && this.cellHeight[this.cellX - 1 + (this.cellY + 1) * 10] > 4 && this.cellHeight[this.cellX + 1 + (this.cellY + 1) * 10] > 4 && this.cellHeight[this.cellX + 1 + (this.cellY + 1) * 10] < 7)
                            {
                                this.canPlace = 1;
                            }
                        }
                        else if (this.cellData[3 + this.currentIndex * 4] == 4)
                        {
                            this.checkPlaceable();
                        }
                    }
                    else if (this.cellValue[this.cursorX - 1 + (this.cursorY + 1) * 10] == this.cellValue[this.cursorX + (this.cursorY + 1) * 10] - 50)
                    {
                        this.currentIndex = this.cellValue[this.cursorX - 1 + (this.cursorY + 1) * 10] - 1;
                        this.deathCount = 1;
                        this.cellX = this.cellData[1 + 4 * this.currentIndex];
                        this.cellY = this.cellData[2 + 4 * this.currentIndex];
                        if (this.cellData[3 + this.currentIndex * 4] == 0)
                        {
                            // With the partner on the left, orientation 0 tests (x, y+1) and (x+1,
                            // y+1).
                            if (this.cellValue[this.cellX + (this.cellY + 1) * 10] > 9 && this.cellValue[this.cellX + 1 + (this.cellY + 1) * 10] > 9 && this.cellValue[this.cellX + (this.cellY + 1) * 10] < 50 && this.cellValue[this.cellX + 1 + (this.cellY + 1) * 10] < 50 && this.cellHeight[this.cellX + (this.cellY + 1) * 10] > 4 && this.cellHeight[this.cellX + 1 + (this.cellY + 1) * 10] > 4 && this.cellHeight[this.cellX + 1 + (this.cellY + 1) * 10] < 7)
                            {
                                this.canPlace = 1;
                            }
                        }
                        else if (this.cellData[3 + this.currentIndex * 4] == 1)
                        {
                            this.checkPlaceable();
                        }
                        else if (this.cellData[3 + this.currentIndex * 4] == 2)
                        {
                            // This is the same four-cell set as the upward push with a right
                            // partner.
                            if (this.cellValue[this.cellX - 1 + (this.cellY - 1) * 10] > 9 && this.cellValue[this.cellX + (this.cellY - 1) * 10] > 9 && this.cellValue[this.cellX + (this.cellY + 1) * 10] > 9 && this.cellValue[this.cellX + 1 + (this.cellY + 1) * 10] > 9 && this.cellValue[this.cellX - 1 + (this.cellY - 1) * 10] < 50 && this.cellValue[this.cellX + (this.cellY - 1) * 10] < 50 && this.cellValue[this.cellX + (this.cellY + 1) * 10] < 50 && this.cellValue[this.cellX + 1 + (this.cellY + 1) * 10] < 50 && this.cellHeight[this.cellX - 1 + (this.cellY - 1) * 10] > 4 && this.cellHeight[this.cellX + (this.cellY - 1) * 10] > 4 && this.cellHeight[this.cellX + (this.cellY + 1) * 10] > 4 && this.cellHeight[this.cellX + 1 + (this.cellY + 1) * 10] > 4 && this.cellHeight[this.cellX + 1 + (this.cellY + 1) * 10] < 7)
                            {
                                this.canPlace = 1;
                            }
                        }
                        else if (this.cellData[3 + this.currentIndex * 4] == 3)
                        {
                            if (this.cellValue[this.cellX - 1 + (this.cellY - 1) * 10] > 9 && this.cellValue[this.cellX + 1 + (this.cellY - 1) * 10] > 9 && this.cellValue[this.cellX - 1 + (this.cellY + 1) * 10] > 9 && this.cellValue[this.cellX + 1 + (this.cellY + 1) * 10] > 9 && this.cellValue[this.cellX - 1 + (this.cellY - 1) * 10] < 50 && this.cellValue[this.cellX + 1 + (this.cellY - 1) * 10] < 50 && this.cellValue[this.cellX - 1 + (this.cellY + 1) * 10] < 50 && this.cellValue[this.cellX + 1 + (this.cellY + 1) * 10] < 50 && this.cellHeight[this.cellX - 1 + (this.cellY - 1) * 10] > 4 && this.cellHeight[this.cellX + 1 + (this.cellY - 1) * 10] > 4 && this.cellHeight[this.cellX - 1 + (this.cellY + 1) * 10] > 4 && this.cellHeight[this.cellX + 1 + (this.cellY + 1) * 10] > 4 && this.cellHeight[this.cellX + 1 + (this.cellY + 1) * 10] < 7)
                            {
                                this.canPlace = 1;
                            }
                        }
                        else if (this.cellData[3 + this.currentIndex * 4] == 4)
                        {
                            this.checkPlaceable();
                        }
                    }
                    if (this.deathCount > 0 && this.canPlace == 1)
                    {
                        this.dispatchMove(8);
                        this.canPlace = 0;
                        this.direction = 1;
                        ++this.cursorY;
                        this.active = true;
                        this.actionType = 1;
                        this.countMoves();
                    }
                }
            }
            else if (this.cellValue[this.cursorX + (this.cursorY + 1) * 10] > 60 && this.cellValue[this.cursorX + (this.cursorY + 1) * 10] < 90 && !this.keyRepeat)
            {
                this.activeSlot = this.cellValue[this.cursorX + (this.cursorY + 1) * 10] - 60;
                if (this.activeSlot > 26)
                {
                    this.activeSlot -= 26;
                }
                this.cellX = this.ballData[1 + (this.activeSlot - 1) * 3];
                this.cellY = this.ballData[2 + (this.activeSlot - 1) * 3];
                // For shapes 0 to 4 the cell tested is directly below the bottom cell of the
                // column. For example, shape 2 is three tall at row y, so row y+3 is read.
                if (this.ballData[3 + (this.activeSlot - 1) * 3] == 0)
                {
                    // The index must be below 90 so that a piece touching the bottom row is never
                    // moved off the board.
                    if (this.cellX + (this.cellY + 1) * 10 < 90 && this.cellHeight[this.cellX + (this.cellY + 1) * 10] == 6 && (this.cellValue[this.cellX + (this.cellY + 1) * 10] == 10 || this.cellValue[this.cellX + (this.cellY + 1) * 10] == 11))
                    {
                        this.canPlace = 1;
                    }
                }
                else if (this.ballData[3 + (this.activeSlot - 1) * 3] == 1)
                {
                    if (this.cellX + (this.cellY + 2) * 10 < 90 && this.cellHeight[this.cellX + (this.cellY + 2) * 10] == 6 && (this.cellValue[this.cellX + (this.cellY + 2) * 10] == 10 || this.cellValue[this.cellX + (this.cellY + 2) * 10] == 11))
                    {
                        this.canPlace = 1;
                    }
                }
                else if (this.ballData[3 + (this.activeSlot - 1) * 3] == 2)
                {
                    if (this.cellX + (this.cellY + 3) * 10 < 90 && this.cellHeight[this.cellX + (this.cellY + 3) * 10] == 6 && (this.cellValue[this.cellX + (this.cellY + 3) * 10] == 10 || this.cellValue[this.cellX + (this.cellY + 3) * 10] == 11))
                    {
                        this.canPlace = 1;
                    }
                }
                else if (this.ballData[3 + (this.activeSlot - 1) * 3] == 3)
                {
                    if (this.cellX + (this.cellY + 4) * 10 < 90 && this.cellHeight[this.cellX + (this.cellY + 4) * 10] == 6 && (this.cellValue[this.cellX + (this.cellY + 4) * 10] == 10 || this.cellValue[this.cellX + (this.cellY + 4) * 10] == 11))
                    {
                        this.canPlace = 1;
                    }
                }
                else if (this.ballData[3 + (this.activeSlot - 1) * 3] == 4)
                {
                    if (this.cellX + (this.cellY + 5) * 10 < 90 && this.cellHeight[this.cellX + (this.cellY + 5) * 10] == 6 && (this.cellValue[this.cellX + (this.cellY + 5) * 10] == 10 || this.cellValue[this.cellX + (this.cellY + 5) * 10] == 11))
                    {
                        this.canPlace = 1;
                    }
                }
                else if (this.ballData[3 + (this.activeSlot - 1) * 3] == 5)
                {
                    // Shapes 5 and 6 are one row tall, so only row y+1 is tested across their
                    // width.
                    if (this.cellX + (this.cellY + 1) * 10 < 90 && this.cellX + 1 + (this.cellY + 1) * 10 < 90 && this.cellHeight[this.cellX + (this.cellY + 1) * 10] == 6 && this.cellHeight[this.cellX + 1 + (this.cellY + 1) * 10] == 6 && (this.cellValue[this.cellX + (this.cellY + 1) * 10] == 10 || this.cellValue[this.cellX + (this.cellY + 1) * 10] == 11) && (this.cellValue[this.cellX + 1 + (this.cellY + 1) * 10] == 10 || this.cellValue[this.cellX + 1 + (this.cellY + 1) * 10] == 11))
                    {
                        this.canPlace = 1;
                    }
                }
                else if (this.ballData[3 + (this.activeSlot - 1) * 3] == 6)
                {
                    if (this.cellX + (this.cellY + 1) * 10 < 90 && this.cellX + 1 + (this.cellY + 1) * 10 < 90 && this.cellX + 2 + (this.cellY + 1) * 10 < 90 && this.cellHeight[this.cellX + (this.cellY + 1) * 10] == 6 && this.cellHeight[this.cellX + 1 + (this.cellY + 1) * 10] == 6 && this.cellHeight[this.cellX + 2 + (this.cellY + 1) * 10] == 6 && (this.cellValue[this.cellX + (this.cellY + 1) * 10] == 10 || this.cellValue[this.cellX + (this.cellY + 1) * 10] == 11) && (this.cellValue[this.cellX + 1 + (this.cellY + 1) * 10] == 10 || this.cellValue[this.cellX + 1 + (this.cellY + 1) * 10] == 11) && (this.cellValue[this.cellX + 2 + (this.cellY + 1) * 10] == 10 || this.cellValue[this.cellX + 2 + (this.cellY + 1) * 10] == 11))
                    {
                        this.canPlace = 1;
                    }
                }
                else if (this.ballData[3 + (this.activeSlot - 1) * 3] == 9)
                {
                    if (this.cellX + (this.cellY + 2) * 10 < 90 && this.cellX + 1 + (this.cellY + 2) < 90 && this.cellHeight[this.cellX + (this.cellY + 2) * 10] == 6 && this.cellHeight[this.cellX + 1 + (this.cellY + 2) * 10] == 6 && (this.cellValue[this.cellX + (this.cellY + 2) * 10] == 10 || this.cellValue[this.cellX + (this.cellY + 2) * 10] == 11) && (this.cellValue[this.cellX + 1 + (this.cellY + 2) * 10] == 10 || this.cellValue[this.cellX + 1 + (this.cellY + 2) * 10] == 11))
                    {
                        this.canPlace = 1;
                    }
                }
                else if (this.ballData[3 + (this.activeSlot - 1) * 3] == 11)
                {
                    // Shape 11 is three tall and three wide, so row y+3 at x to x+2 is tested.
                    if (this.cellX + (this.cellY + 3) * 10 < 90 && this.cellX + 1 + (this.cellY + 3) * 10 < 90 && this.cellX + 2 + (this.cellY + 3) * 10 < 90 && this.cellHeight[this.cellX + (this.cellY + 3) * 10] == 6 && this.cellHeight[this.cellX + 1 + (this.cellY + 3) * 10] == 6 && this.cellHeight[this.cellX + 2 + (this.cellY + 3) * 10] == 6 && (this.cellValue[this.cellX + (this.cellY + 3) * 10] == 10 || this.cellValue[this.cellX + (this.cellY + 3) * 10] == 11) && (this.cellValue[this.cellX + 1 + (this.cellY + 3) * 10] == 10 || this.cellValue[this.cellX + 1 + (this.cellY + 3) * 10] == 11) && (this.cellValue[this.cellX + 2 + (this.cellY + 3) * 10] == 10 || this.cellValue[this.cellX + 2 + (this.cellY + 3) * 10] == 11))
                    {
                        this.canPlace = 1;
                    }
                }
                else if (this.ballData[3 + (this.activeSlot - 1) * 3] == 12)
                {
                    // Shape 12 is three tall and two wide, so row y+3 at x and x+1 is tested.
                    if (this.cellX + (this.cellY + 3) * 10 < 90 && this.cellX + 1 + (this.cellY + 3) * 10 < 90 && this.cellHeight[this.cellX + (this.cellY + 3) * 10] == 6 && this.cellHeight[this.cellX + 1 + (this.cellY + 3) * 10] == 6 && (this.cellValue[this.cellX + (this.cellY + 3) * 10] == 10 || this.cellValue[this.cellX + (this.cellY + 3) * 10] == 11) && (this.cellValue[this.cellX + 1 + (this.cellY + 3) * 10] == 10 || this.cellValue[this.cellX + 1 + (this.cellY + 3) * 10] == 11))
                    {
                        this.canPlace = 1;
                    }
                }
                if (this.canPlace == 1)
                {
                    this.dispatchMove(7);
                    this.canPlace = 0;
                    this.direction = 1;
                    ++this.cursorY;
                    this.active = true;
                    this.actionType = 2;
                    this.countMoves();
                }
            }
        }
    }
    else if (this.keyCode == 2 || this.keyCode == 102)
    {
        if (this.cursorX - 1 + this.cursorY * 10 < 90 && this.cursorX - 1 + this.cursorY * 10 > -1)
        {
            // The flat index check alone would let a step from column 0 wrap to column 9 of the
            // row above: (0, 3) is index 29, which is (9, 2). Requiring cursorX - 1 above -1 stops
            // that.
            if ((this.cellHeight[this.cursorX - 1 + this.cursorY * 10] == 6 || this.cellHeight[this.cursorX - 1 + this.cursorY * 10] == 5) && this.cellValue[this.cursorX - 1 + this.cursorY * 10] == 10 && this.cursorX - 1 > -1)
            {
                this.direction = 2;
                --this.cursorX;
                this.active = true;
                this.actionType = 0;
                this.countMoves();
            }
            else if (this.cellValue[this.cursorX - 1 + this.cursorY * 10] > 50 && this.cellValue[this.cursorX - 1 + this.cursorY * 10] < 60)
            {
                if (!this.keyRepeat)
                {
                    // For a leftward push the partner is looked for below first, then above. A
                    // partner below sets deathCount to 2, one above sets it to 1.
                    if (this.cellValue[this.cursorX - 1 + (this.cursorY + 1) * 10] == this.cellValue[this.cursorX - 1 + this.cursorY * 10] - 50)
                    {
                        this.currentIndex = this.cellValue[this.cursorX - 1 + (this.cursorY + 1) * 10] - 1;
                        this.deathCount = 2;
                        this.cellX = this.cellData[1 + 4 * this.currentIndex];
                        this.cellY = this.cellData[2 + 4 * this.currentIndex];
                        if (this.cellData[3 + this.currentIndex * 4] == 0)
                        {
                            // Orientation 0 tests (x-1, y) and (x-1, y-1).
                            if (this.cellValue[this.cellX - 1 + this.cellY * 10] > 9 && this.cellValue[this.cellX - 1 + (this.cellY - 1) * 10] > 9 && this.cellValue[this.cellX - 1 + this.cellY * 10] < 50 && this.cellValue[this.cellX - 1 + (this.cellY - 1) * 10] < 50 && this.cellHeight[this.cellX - 1 + this.cellY * 10] > 4 && this.cellHeight[this.cellX - 1 + this.cellY * 10] > 4 && this.cellHeight[this.cellX - 1 + this.cellY * 10] < 7)
                            {
                                this.canPlace = 1;
                            }
                        }
                        else if (this.cellData[3 + this.currentIndex * 4] == 1)
                        {
                            this.checkPlaceable();
                        }
                        else if (this.cellData[3 + this.currentIndex * 4] == 2)
                        {
                            // Orientation 2 tests (x-1, y), (x-1, y-1), (x+1, y) and (x+1, y+1).
                            if (this.cellValue[this.cellX - 1 + this.cellY * 10] > 9 && this.cellValue[this.cellX - 1 + (this.cellY - 1) * 10] > 9 && this.cellValue[this.cellX + 1 + this.cellY * 10] > 9 && this.cellValue[this.cellX + 1 + (this.cellY + 1) * 10] > 9 && this.cellValue[this.cellX - 1 + this.cellY * 10] < 50 && this.cellValue[this.cellX - 1 + (this.cellY - 1) * 10] < 50 && this.cellValue[this.cellX + 1 + this.cellY * 10] < 50 && this.cellValue[this.cellX + 1 + (this.cellY + 1) * 10] < 50 && this.cellHeight[this.cellX - 1 + this.cellY * 10] > 4 && this.cellHeight[this.cellX - 1 + (this.cellY - 1) * 10] > 4 && this.cellHeight[this.cellX + 1 + this.cellY * 10] > 4 && this.cellHeight[this.cellX + 1 + (this.cellY + 1) * 10] > 4 && this.cellHeight[this.cellX + 1 + (this.cellY + 1) * 10] < 7)
                            {
                                this.canPlace = 1;
                            }
                        }
                        else if (this.cellData[3 + this.currentIndex * 4] == 3)
                        {
                            if (this.cellValue[this.cellX - 1 + (this.cellY - 1) * 10] > 9 && this.cellValue[this.cellX + 1 + (this.cellY - 1) * 10] > 9 && this.cellValue[this.cellX - 1 + (this.cellY + 1) * 10] > 9 && this.cellValue[this.cellX + 1 + (this.cellY + 1) * 10] > 9 && this.cellValue[this.cellX - 1 + (this.cellY - 1) * 10] < 50 && this.cellValue[this.cellX + 1 + (this.cellY - 1) * 10] < 50 && this.cellValue[this.cellX - 1 + (this.cellY + 1) * 10] < 50 && this.cellValue[this.cellX + 1 + (this.cellY + 1) * 10] < 50 && this.cellHeight[this.cellX - 1 + (this.cellY - 1) * 10] > 4 && this.cellHeight[this.cellX + 1 + (this.cellY - 1) * 10] > 4 && this.cellHeight[this.cellX - 1 + (this.cellY + 1) * 10] > 4 && this.cellHeight[this.cellX + 1 + (this.cellY + 1) * 10] > 4 && this.cellHeight[this.cellX + 1 + (this.cellY + 1) * 10] < 7)
                            {
                                this.canPlace = 1;
                            }
                        }
                        else if (this.cellData[3 + this.currentIndex * 4] == 4)
                        {
                            this.checkPlaceable();
                        }
                    }
                    else if (this.cellValue[this.cursorX - 1 + (this.cursorY - 1) * 10] == this.cellValue[this.cursorX - 1 + this.cursorY * 10] - 50)
                    {
                        this.currentIndex = this.cellValue[this.cursorX - 1 + (this.cursorY - 1) * 10] - 1;
                        this.deathCount = 1;
                        this.cellX = this.cellData[1 + 4 * this.currentIndex];
                        this.cellY = this.cellData[2 + 4 * this.currentIndex];
                        if (this.cellData[3 + this.currentIndex * 4] == 0)
                        {
                            // With the partner above, orientation 0 tests (x-1, y) and (x-1, y+1).
                            if (this.cellValue[this.cellX - 1 + this.cellY * 10] > 9 && this.cellValue[this.cellX - 1 + (this.cellY + 1) * 10] > 9 && this.cellValue[this.cellX - 1 + this.cellY * 10] < 50 && this.cellValue[this.cellX - 1 + (this.cellY + 1) * 10] < 50 && this.cellHeight[this.cellX - 1 + this.cellY * 10] > 4 && this.cellHeight[this.cellX - 1 + (this.cellY + 1) * 10] > 4 && this.cellHeight[this.cellX - 1 + (this.cellY + 1) * 10] < 7)
                            {
                                this.canPlace = 1;
                            }
                        }
                        else if (this.cellData[3 + this.currentIndex * 4] == 1)
                        {
                            this.checkPlaceable();
                        }
                        else if (this.cellData[3 + this.currentIndex * 4] == 2)
                        {
                            // Orientation 2 here tests (x-1, y), (x-1, y+1), (x+1, y) and (x+1,
                            // y-1).
                            if (this.cellValue[this.cellX - 1 + this.cellY * 10] > 9 && this.cellValue[this.cellX - 1 + (this.cellY + 1) * 10] > 9 && this.cellValue[this.cellX + 1 + this.cellY * 10] > 9 && this.cellValue[this.cellX + 1 + (this.cellY - 1) * 10] > 9 && this.cellValue[this.cellX - 1 + this.cellY * 10] < 50 && this.cellValue[this.cellX - 1 + (this.cellY + 1) * 10] < 50 && this.cellValue[this.cellX + 1 + this.cellY * 10] < 50 && this.cellValue[this.cellX + 1 + (this.cellY - 1) * 10] < 50 && this.cellHeight[this.cellX - 1 + this.cellY * 10] > 4 && this.cellHeight[this.cellX - 1 + (this.cellY + 1) * 10] > 4 && this.cellHeight[this.cellX + 1 + this.cellY * 10] > 4 && this.cellHeight[this.cellX + 1 + (this.cellY - 1) * 10] > 4 && this.cellHeight[this.cellX + 1 + (this.cellY - 1) * 10] < 7)
                            {
                                this.canPlace = 1;
                            }
                        }
                        else if (this.cellData[3 + this.currentIndex * 4] == 3)
                        {
                            if (this.cellValue[this.cellX - 1 + (this.cellY - 1) * 10] > 9 && this.cellValue[this.cellX + 1 + (this.cellY - 1) * 10] > 9 && this.cellValue[this.cellX - 1 + (this.cellY + 1) * 10] > 9 && this.cellValue[this.cellX + 1 + (this.cellY + 1) * 10] > 9 && this.cellValue[this.cellX - 1 + (this.cellY - 1) * 10] < 50 && this.cellValue[this.cellX + 1 + (this.cellY - 1) * 10] < 50 && this.cellValue[this.cellX - 1 + (this.cellY + 1) * 10] < 50 && this.cellValue[this.cellX + 1 + (this.cellY + 1) * 10] < 50 && this.cellHeight[this.cellX - 1 + (this.cellY - 1) * 10] > 4 && this.cellHeight[this.cellX + 1 + (this.cellY - 1) * 10] > 4 && this.cellHeight[this.cellX - 1 + (this.cellY + 1) * 10] > 4 && this.cellHeight[this.cellX + 1 + (this.cellY + 1) * 10] > 4 && this.cellHeight[this.cellX + 1 + (this.cellY + 1) * 10] < 7)
                            {
                                this.canPlace = 1;
                            }
                        }
                        else if (this.cellData[3 + this.currentIndex * 4] == 4)
                        {
                            this.checkPlaceable();
                        }
                    }
                    if (this.deathCount > 0 && this.canPlace == 1)
                    {
                        this.dispatchMove(8);
                        this.canPlace = 0;
                        this.direction = 2;
                        --this.cursorX;
                        this.active = true;
                        this.actionType = 1;
                        this.countMoves();
                    }
                }
            }
            else if (this.cellValue[this.cursorX - 1 + this.cursorY * 10] > 60 && this.cellValue[this.cursorX - 1 + this.cursorY * 10] < 90 && !this.keyRepeat)
            {
                this.activeSlot = this.cellValue[this.cursorX - 1 + this.cursorY * 10] - 60;
                if (this.activeSlot > 26)
                {
                    this.activeSlot -= 26;
                }
                this.cellX = this.ballData[1 + (this.activeSlot - 1) * 3];
                this.cellY = this.ballData[2 + (this.activeSlot - 1) * 3];
                // The column left of the piece must be on the board. A piece anchored in column 0
                // never moves left.
                if (this.cellX - 1 > -1)
                {
                    // Shapes 0, 5 and 6 are one row tall, so only (x-1, y) is tested.
                    if (this.ballData[3 + (this.activeSlot - 1) * 3] == 0 || this.ballData[3 + (this.activeSlot - 1) * 3] == 5 || this.ballData[3 + (this.activeSlot - 1) * 3] == 6)
                    {
                        if (this.cellHeight[this.cellX - 1 + this.cellY * 10] == 6 && (this.cellValue[this.cellX - 1 + this.cellY * 10] == 10 || this.cellValue[this.cellX - 1 + this.cellY * 10] == 11))
                        {
                            this.canPlace = 1;
                        }
                    }
                    else if (this.ballData[3 + (this.activeSlot - 1) * 3] == 2 || this.ballData[3 + (this.activeSlot - 1) * 3] == 12)
                    {
                        // Shapes 2 and 12 are three rows tall, so rows y to y+2 of column x-1 are
                        // tested.
                        if (this.cellHeight[this.cellX - 1 + this.cellY * 10] == 6 && this.cellHeight[this.cellX - 1 + (this.cellY + 1) * 10] == 6 && this.cellHeight[this.cellX - 1 + (this.cellY + 2) * 10] == 6 && (this.cellValue[this.cellX - 1 + this.cellY * 10] == 10 || this.cellValue[this.cellX - 1 + this.cellY * 10] == 11) && (this.cellValue[this.cellX - 1 + (this.cellY + 1) * 10] == 10 || this.cellValue[this.cellX - 1 + (this.cellY + 1) * 10] == 11) && (this.cellValue[this.cellX - 1 + (this.cellY + 2) * 10] == 10 || this.cellValue[this.cellX - 1 + (this.cellY + 2) * 10] == 11))
                        {
                            this.canPlace = 1;
                        }
                    }
                    else if (this.ballData[3 + (this.activeSlot - 1) * 3] == 3)
                    {
                        // Shape 3 is four rows tall.
                        if (this.cellHeight[this.cellX - 1 + this.cellY * 10] == 6 && this.cellHeight[this.cellX - 1 + (this.cellY + 1) * 10] == 6 && this.cellHeight[this.cellX - 1 + (this.cellY + 2) * 10] == 6 && this.cellHeight[this.cellX - 1 + (this.cellY + 3) * 10] == 6 && (this.cellValue[this.cellX - 1 + this.cellY * 10] == 10 || this.cellValue[this.cellX - 1 + this.cellY * 10] == 11) && (this.cellValue[this.cellX - 1 + (this.cellY + 1) * 10] == 10 || this.cellValue[this.cellX - 1 + (this.cellY + 1) * 10] == 11) && (this.cellValue[this.cellX - 1 + (this.cellY + 2) * 10] == 10 || this.cellValue[this.cellX - 1 + (this.cellY + 2) * 10] == 11) && (this.cellValue[this.cellX - 1 + (this.cellY + 3) * 10] == 10 || this.cellValue[this.cellX - 1 + (this.cellY + 3) * 10] == 11))
                        {
                            this.canPlace = 1;
                        }
                    }
                    else if (this.ballData[3 + (this.activeSlot - 1) * 3] == 4)
                    {
                        // Shape 4 is five rows tall.
                        if (this.cellHeight[this.cellX - 1 + this.cellY * 10] == 6 && this.cellHeight[this.cellX - 1 + (this.cellY + 1) * 10] == 6 && this.cellHeight[this.cellX - 1 + (this.cellY + 2) * 10] == 6 && this.cellHeight[this.cellX - 1 + (this.cellY + 3) * 10] == 6 && this.cellHeight[this.cellX - 1 + (this.cellY + 4) * 10] == 6 && (this.cellValue[this.cellX - 1 + this.cellY * 10] == 10 || this.cellValue[this.cellX - 1 + this.cellY * 10] == 11) && (this.cellValue[this.cellX - 1 + (this.cellY + 1) * 10] == 10 || this.cellValue[this.cellX - 1 + (this.cellY + 1) * 10] == 11) && (this.cellValue[this.cellX - 1 + (this.cellY + 2) * 10] == 10 || this.cellValue[this.cellX - 1 + (this.cellY + 2) * 10] == 11) && (this.cellValue[this.cellX - 1 + (this.cellY + 3) * 10] == 10 || this.cellValue[this.cellX - 1 + (this.cellY + 3) * 10] == 11) && (this.cellValue[this.cellX - 1 + (this.cellY + 4) * 10] == 10 || this.cellValue[this.cellX - 1 + (this.cellY + 4) * 10] == 11))
                        {
                            this.canPlace = 1;
                        }
                    }
                    else if (this.ballData[3 + (this.activeSlot - 1) * 3] == 1 || this.ballData[3 + (this.activeSlot - 1) * 3] == 9)
                    {
                        // Shapes 1 and 9 are two rows tall.
                        if (this.cellHeight[this.cellX - 1 + this.cellY * 10] == 6 && this.cellHeight[this.cellX - 1 + (this.cellY + 1) * 10] == 6 && (this.cellValue[this.cellX - 1 + this.cellY * 10] == 10 || this.cellValue[this.cellX - 1 + this.cellY * 10] == 11) && (this.cellValue[this.cellX - 1 + (this.cellY + 1) * 10] == 10 || this.cellValue[this.cellX - 1 + (this.cellY + 1) * 10] == 11))
                        {
                            this.canPlace = 1;
                        }
                    }
                    else if (this.ballData[3 + (this.activeSlot - 1) * 3] == 11)
                    {
                        // Shape 11 is three rows tall.
                        if (this.cellHeight[this.cellX - 1 + this.cellY * 10] == 6 && this.cellHeight[this.cellX - 1 + (this.cellY + 1) * 10] == 6 && this.cellHeight[this.cellX - 1 + (this.cellY + 2) * 10] == 6 && (this.cellValue[this.cellX - 1 + this.cellY * 10] == 10 || this.cellValue[this.cellX - 1 + this.cellY * 10] == 11) && (this.cellValue[this.cellX - 1 + (this.cellY + 1) * 10] == 10 || this.cellValue[this.cellX - 1 + (this.cellY + 1) * 10] == 11) && (this.cellValue[this.cellX - 1 + (this.cellY + 2) * 10] == 10 || this.cellValue[this.cellX - 1 + (this.cellY + 2) * 10] == 11))
                        {
                            this.canPlace = 1;
                        }
                    }
                }
                if (this.canPlace == 1)
                {
                    this.dispatchMove(7);
                    this.canPlace = 0;
                    this.direction = 2;
                    --this.cursorX;
                    this.active = true;
                    this.actionType = 2;
                    this.countMoves();
                }
            }
        }
    }
    else if (this.keyCode == 5 || this.keyCode == 106)
    {
        if (this.cursorX + 1 + this.cursorY * 10 < 90 && this.cursorX + 1 + this.cursorY * 10 > -1)
        {
            // cursorX + 1 below 10 stops a step from column 9 wrapping to column 0 of the next
            // row: (9, 2) + 1 is index 30, which is (0, 3).
            if ((this.cellHeight[this.cursorX + 1 + this.cursorY * 10] == 6 || this.cellHeight[this.cursorX + 1 + this.cursorY * 10] == 5) && this.cellValue[this.cursorX + 1 + this.cursorY * 10] == 10 && this.cursorX + 1 < 10)
            {
                this.direction = 3;
                ++this.cursorX;
                this.actionType = 0;
                this.active = true;
                this.countMoves();
            }
            else if (this.cellValue[this.cursorX + 1 + this.cursorY * 10] > 50 && this.cellValue[this.cursorX + 1 + this.cursorY * 10] < 60)
            {
                if (!this.keyRepeat)
                {
                    // For a rightward push the partner is looked for below first, which sets
                    // deathCount to 1. Otherwise it is looked for above, which sets it to 2. The
                    // cell above is only read when its index is above 0, so nothing above row 0 is
                    // read.
                    if (this.cellValue[this.cursorX + 1 + (this.cursorY + 1) * 10] == this.cellValue[this.cursorX + 1 + this.cursorY * 10] - 50)
                    {
                        this.currentIndex = this.cellValue[this.cursorX + 1 + (this.cursorY + 1) * 10] - 1;
                        this.deathCount = 1;
                        this.cellX = this.cellData[1 + 4 * this.currentIndex];
                        this.cellY = this.cellData[2 + 4 * this.currentIndex];
                        if (this.cellData[3 + this.currentIndex * 4] == 0)
                        {
                            // Orientation 0 tests (x+1, y) and (x+1, y-1).
                            if (this.cellValue[this.cellX + 1 + this.cellY * 10] > 9 && this.cellValue[this.cellX + 1 + (this.cellY - 1) * 10] > 9 && this.cellValue[this.cellX + 1 + this.cellY * 10] < 50 && this.cellValue[this.cellX + 1 + (this.cellY - 1) * 10] < 50 && this.cellHeight[this.cellX + 1 + this.cellY * 10] > 4 && this.cellHeight[this.cellX + 1 + (this.cellY - 1) * 10] > 4 && this.cellHeight[this.cellX + 1 + (this.cellY - 1) * 10] < 7)
                            {
                                this.canPlace = 1;
                            }
                        }
                        else if (this.cellData[3 + this.currentIndex * 4] == 1)
                        {
                            this.checkPlaceable();
                        }
                        else if (this.cellData[3 + this.currentIndex * 4] == 2)
                        {
                            // This is the same four-cell set as the leftward push with a partner
                            // above.
                            if (this.cellValue[this.cellX - 1 + this.cellY * 10] > 9 && this.cellValue[this.cellX - 1 + (this.cellY + 1) * 10] > 9 && this.cellValue[this.cellX + 1 + this.cellY * 10] > 9 && this.cellValue[this.cellX + 1 + (this.cellY - 1) * 10] > 9 && this.cellValue[this.cellX - 1 + this.cellY * 10] < 50 && this.cellValue[this.cellX - 1 + (this.cellY + 1) * 10] < 50 && this.cellValue[this.cellX + 1 + this.cellY * 10] < 50 && this.cellValue[this.cellX + 1 + (this.cellY - 1) * 10] < 50 && this.cellHeight[this.cellX - 1 + this.cellY * 10] > 4 && this.cellHeight[this.cellX - 1 + (this.cellY + 1) * 10] > 4 && this.cellHeight[this.cellX + 1 + this.cellY * 10] > 4 && this.cellHeight[this.cellX + 1 + (this.cellY - 1) * 10] > 4 && this.cellHeight[this.cellX + 1 + (this.cellY - 1) * 10] < 7)
                            {
                                this.canPlace = 1;
                            }
                        }
                        else if (this.cellData[3 + this.currentIndex * 4] == 3)
                        {
                            if (this.cellValue[this.cellX - 1 + (this.cellY - 1) * 10] > 9 && this.cellValue[this.cellX + 1 + (this.cellY - 1) * 10] > 9 && this.cellValue[this.cellX - 1 + (this.cellY + 1) * 10] > 9 && this.cellValue[this.cellX + 1 + (this.cellY + 1) * 10] > 9 && this.cellValue[this.cellX - 1 + (this.cellY - 1) * 10] < 50 && this.cellValue[this.cellX + 1 + (this.cellY - 1) * 10] < 50 && this.cellValue[this.cellX - 1 + (this.cellY + 1) * 10] < 50 && this.cellValue[this.cellX + 1 + (this.cellY + 1) * 10] < 50 && this.cellHeight[this.cellX - 1 + (this.cellY - 1) * 10] > 4 && this.cellHeight[this.cellX + 1 + (this.cellY - 1) * 10] > 4 && this.cellHeight[this.cellX - 1 + (this.cellY + 1) * 10] > 4 && this.cellHeight[this.cellX + 1 + (this.cellY + 1) * 10] > 4 && this.cellHeight[this.cellX + 1 + (this.cellY + 1) * 10] < 7)
                            {
                                this.canPlace = 1;
                            }
                        }
                        else if (this.cellData[3 + this.currentIndex * 4] == 4)
                        {
                            this.checkPlaceable();
                        }
                    }
                    else if (this.cursorX + 1 + (this.cursorY - 1) * 10 > 0 && this.cellValue[this.cursorX + 1 + (this.cursorY - 1) * 10] == this.cellValue[this.cursorX + 1 + this.cursorY * 10] - 50)
                    {
                        this.currentIndex = this.cellValue[this.cursorX + 1 + (this.cursorY - 1) * 10] - 1;
                        this.deathCount = 2;
                        this.cellX = this.cellData[1 + 4 * this.currentIndex];
                        this.cellY = this.cellData[2 + 4 * this.currentIndex];
                        if (this.cellData[3 + this.currentIndex * 4] == 0)
                        {
                            // With the partner above, orientation 0 tests (x+1, y) and (x+1, y+1).
                            if (this.cellValue[this.cellX + 1 + this.cellY * 10] > 9 && this.cellValue[this.cellX + 1 + (this.cellY + 1) * 10] > 9 && this.cellValue[this.cellX + 1 + this.cellY * 10] < 50 && this.cellValue[this.cellX + 1 + (this.cellY + 1) * 10] < 50 && this.cellHeight[this.cellX + 1 + this.cellY * 10] > 4 && this.cellHeight[this.cellX + 1 + (this.cellY + 1) * 10] > 4 && this.cellHeight[this.cellX + 1 + (this.cellY + 1) * 10] < 7)
                            {
                                this.canPlace = 1;
                            }
                        }
                        else if (this.cellData[3 + this.currentIndex * 4] == 1)
                        {
                            this.checkPlaceable();
                        }
                        else if (this.cellData[3 + this.currentIndex * 4] == 2)
                        {
                            // This is the same four-cell set as the leftward push with a partner
                            // below.
                            if (this.cellValue[this.cellX - 1 + this.cellY * 10] > 9 && this.cellValue[this.cellX - 1 + (this.cellY - 1) * 10] > 9 && this.cellValue[this.cellX + 1 + this.cellY * 10] > 9 && this.cellValue[this.cellX + 1 + (this.cellY + 1) * 10] > 9 && this.cellValue[this.cellX - 1 + this.cellY * 10] < 50 && this.cellValue[this.cellX - 1 + (this.cellY - 1) * 10] < 50 && this.cellValue[this.cellX + 1 + this.cellY * 10] < 50 && this.cellValue[this.cellX + 1 + (this.cellY + 1) * 10] < 50 && this.cellHeight[this.cellX - 1 + this.cellY * 10] > 4 && this.cellHeight[this.cellX - 1 + (this.cellY - 1) * 10] > 4 && this.cellHeight[this.cellX + 1 + this.cellY * 10] > 4 && this.cellHeight[this.cellX + 1 + (this.cellY + 1) * 10] > 4 && this.cellHeight[this.cellX + 1 + (this.cellY + 1) * 10] < 7)
                            {
                                this.canPlace = 1;
                            }
                        }
                        else if (this.cellData[3 + this.currentIndex * 4] == 3)
                        {
                            if (this.cellValue[this.cellX - 1 + (this.cellY - 1) * 10] > 9 && this.cellValue[this.cellX + 1 + (this.cellY - 1) * 10] > 9 && this.cellValue[this.cellX - 1 + (this.cellY + 1) * 10] > 9 && this.cellValue[this.cellX + 1 + (this.cellY + 1) * 10] > 9 && this.cellValue[this.cellX - 1 + (this.cellY - 1) * 10] < 50 && this.cellValue[this.cellX + 1 + (this.cellY - 1) * 10] < 50 && this.cellValue[this.cellX - 1 + (this.cellY + 1) * 10] < 50 && this.cellValue[this.cellX + 1 + (this.cellY + 1) * 10] < 50 && this.cellHeight[this.cellX - 1 + (this.cellY - 1) * 10] > 4 && this.cellHeight[this.cellX + 1 + (this.cellY - 1) * 10] > 4 && this.cellHeight[this.cellX - 1 + (this.cellY + 1) * 10] > 4 && this.cellHeight[this.cellX + 1 + (this.cellY + 1) * 10] > 4 && this.cellHeight[this.cellX + 1 + (this.cellY + 1) * 10] < 7)
                            {
                                this.canPlace = 1;
                            }
                        }
                        else if (this.cellData[3 + this.currentIndex * 4] == 4)
                        {
                            this.checkPlaceable();
                        }
                    }
                    if (this.deathCount > 0 && this.canPlace == 1)
                    {
                        this.dispatchMove(8);
                        this.canPlace = 0;
                        this.direction = 3;
                        ++this.cursorX;
                        this.active = true;
                        this.actionType = 1;
                        this.countMoves();
                    }
                }
            }
            else if (this.cellValue[this.cursorX + 1 + this.cursorY * 10] > 60 && this.cellValue[this.cursorX + 1 + this.cursorY * 10] < 90)
            {
                // As in the other directions, a held-key repeat never pushes a piece.
                if (!this.keyRepeat)
                {
                    this.activeSlot = this.cellValue[this.cursorX + 1 + this.cursorY * 10] - 60;
                    if (this.activeSlot > 26)
                    {
                        this.activeSlot -= 26;
                    }
                    this.cellX = this.ballData[1 + (this.activeSlot - 1) * 3];
                    this.cellY = this.ballData[2 + (this.activeSlot - 1) * 3];
                    if (this.ballData[3 + (this.activeSlot - 1) * 3] == 0)
                    {
                        // (cellX + 1) % 10 is 0 only when cellX is 9, since 10 % 10 = 0. A piece
                        // whose left column is 9 therefore never moves right.
                        if ((this.cellX + 1) % 10 > 0 && this.cellHeight[this.cellX + 1 + this.cellY * 10] == 6 && (this.cellValue[this.cellX + 1 + this.cellY * 10] == 10 || this.cellValue[this.cellX + 1 + this.cellY * 10] == 11))
                        {
                            this.canPlace = 1;
                        }
                    }
                    else if (this.ballData[3 + (this.activeSlot - 1) * 3] == 1)
                    {
                        // Shape 1 is two rows tall, so column x+1 is tested at rows y and y+1.
                        if ((this.cellX + 1) % 10 > 0 && this.cellHeight[this.cellX + 1 + this.cellY * 10] == 6 && this.cellHeight[this.cellX + 1 + (this.cellY + 1) * 10] == 6 && (this.cellValue[this.cellX + 1 + this.cellY * 10] == 10 || this.cellValue[this.cellX + 1 + this.cellY * 10] == 11) && (this.cellValue[this.cellX + 1 + (this.cellY + 1) * 10] == 10 || this.cellValue[this.cellX + 1 + (this.cellY + 1) * 10] == 11))
                        {
                            this.canPlace = 1;
                        }
                    }
                    else if (this.ballData[3 + (this.activeSlot - 1) * 3] == 2)
                    {
                        if ((this.cellX + 1) % 10 > 0 && this.cellHeight[this.cellX + 1 + this.cellY * 10] == 6 && this.cellHeight[this.cellX + 1 + (this.cellY + 1) * 10] == 6 && this.cellHeight[this.cellX + 1 + (this.cellY + 2) * 10] == 6 && (this.cellValue[this.cellX + 1 + this.cellY * 10] == 10 || this.cellValue[this.cellX + 1 + this.cellY * 10] == 11) && (this.cellValue[this.cellX + 1 + (this.cellY + 1) * 10] == 10 || this.cellValue[this.cellX + 1 + (this.cellY + 1) * 10] == 11) && (this.cellValue[this.cellX + 1 + (this.cellY + 2) * 10] == 10 || this.cellValue[this.cellX + 1 + (this.cellY + 2) * 10] == 11))
                        {
                            this.canPlace = 1;
                        }
                    }
                    else if (this.ballData[3 + (this.activeSlot - 1) * 3] == 3)
                    {
                        if ((this.cellX + 1) % 10 > 0 && this.cellHeight[this.cellX + 1 + this.cellY * 10] == 6 && this.cellHeight[this.cellX + 1 + (this.cellY + 1) * 10] == 6 && this.cellHeight[this.cellX + 1 + (this.cellY + 2) * 10] == 6 && this.cellHeight[this.cellX + 1 + (this.cellY + 3) * 10] == 6 && (this.cellValue[this.cellX + 1 + this.cellY * 10] == 10 || this.cellValue[this.cellX + 1 + this.cellY * 10] == 11) && (this.cellValue[this.cellX + 1 + (this.cellY + 1) * 10] == 10 || this.cellValue[this.cellX + 1 + (this.cellY + 1) * 10] == 11) && (this.cellValue[this.cellX + 1 + (this.cellY + 2) * 10] == 10 || this.cellValue[this.cellX + 1 + (this.cellY + 2) * 10] == 11) && (this.cellValue[this.cellX + 1 + (this.cellY + 3) * 10] == 10 || this.cellValue[this.cellX + 1 + (this.cellY + 3) * 10] == 11))
                        {
                            this.canPlace = 1;
                        }
                    }
                    else if (this.ballData[3 + (this.activeSlot - 1) * 3] == 4)
                    {
                        if ((this.cellX + 1) % 10 > 0 && this.cellHeight[this.cellX + 1 + this.cellY * 10] == 6 && this.cellHeight[this.cellX + 1 + (this.cellY + 1) * 10] == 6 && this.cellHeight[this.cellX + 1 + (this.cellY + 2) * 10] == 6 && this.cellHeight[this.cellX + 1 + (this.cellY + 3) * 10] == 6 && this.cellHeight[this.cellX + 1 + (this.cellY + 4) * 10] == 6 && (this.cellValue[this.cellX + 1 + this.cellY * 10] == 10 || this.cellValue[this.cellX + 1 + this.cellY * 10] == 11) && (this.cellValue[this.cellX + 1 + (this.cellY + 1) * 10] == 10 || this.cellValue[this.cellX + 1 + (this.cellY + 1) * 10] == 11) && (this.cellValue[this.cellX + 1 + (this.cellY + 2) * 10] == 10 || this.cellValue[this.cellX + 1 + (this.cellY + 2) * 10] == 11) && (this.cellValue[this.cellX + 1 + (this.cellY + 3) * 10] == 10 || this.cellValue[this.cellX + 1 + (this.cellY + 3) * 10] == 11) && (this.cellValue[this.cellX + 1 + (this.cellY + 4) * 10] == 10 || this.cellValue[this.cellX + 1 + (this.cellY + 4) * 10] == 11))
                        {
                            this.canPlace = 1;
                        }
                    }
                    else if (this.ballData[3 + (this.activeSlot - 1) * 3] == 5)
                    {
                        // Shape 5 is two wide, so the cell ahead of it is x+2.
                        if ((this.cellX + 1) % 10 > 0 && this.cellHeight[this.cellX + 2 + this.cellY * 10] == 6 && (this.cellValue[this.cellX + 2 + this.cellY * 10] == 10 || this.cellValue[this.cellX + 2 + this.cellY * 10] == 11))
                        {
                            this.canPlace = 1;
                        }
                    }
                    else if (this.ballData[3 + (this.activeSlot - 1) * 3] == 6)
                    {
                        // Shape 6 is three wide, so the cell ahead of it is x+3.
                        if ((this.cellX + 1) % 10 > 0 && this.cellHeight[this.cellX + 3 + this.cellY * 10] == 6 && (this.cellValue[this.cellX + 3 + this.cellY * 10] == 10 || this.cellValue[this.cellX + 3 + this.cellY * 10] == 11))
                        {
                            this.canPlace = 1;
                        }
                    }
                    else if (this.ballData[3 + (this.activeSlot - 1) * 3] == 9)
                    {
                        // Shape 9 is two wide and two tall, so column x+2 is tested at rows y and
                        // y+1.
                        if ((this.cellX + 1) % 10 > 0 && this.cellHeight[this.cellX + 2 + this.cellY * 10] == 6 && this.cellHeight[this.cellX + 2 + (this.cellY + 1) * 10] == 6 && (this.cellValue[this.cellX + 2 + this.cellY * 10] == 10 || this.cellValue[this.cellX + 2 + this.cellY * 10] == 11) && (this.cellValue[this.cellX + 2 + (this.cellY + 1) * 10] == 10 || this.cellValue[this.cellX + 2 + (this.cellY + 1) * 10] == 11))
                        {
                            this.canPlace = 1;
                        }
                    }
                    else if (this.ballData[3 + (this.activeSlot - 1) * 3] == 11)
                    {
                        // Shape 11 is three wide and three tall, so column x+3 is tested at rows y
                        // to y+2.
                        if ((this.cellX + 1) % 10 > 0 && this.cellHeight[this.cellX + 3 + this.cellY * 10] == 6 && this.cellHeight[this.cellX + 3 + (this.cellY + 1) * 10] == 6 && this.cellHeight[this.cellX + 3 + (this.cellY + 2) * 10] == 6 && (this.cellValue[this.cellX + 3 + this.cellY * 10] == 10 || this.cellValue[this.cellX + 3 + this.cellY * 10] == 11) && (this.cellValue[this.cellX + 3 + (this.cellY + 1) * 10] == 10 || this.cellValue[this.cellX + 3 + (this.cellY + 1) * 10] == 11) && (this.cellValue[this.cellX + 3 + (this.cellY + 2) * 10] == 10 || this.cellValue[this.cellX + 3 + (this.cellY + 2) * 10] == 11))
                        {
                            this.canPlace = 1;
                        }
                    }
                    else if (this.ballData[3 + (this.activeSlot - 1) * 3] == 12)
                    {
                        // Shape 12 is two wide and three tall, so column x+2 is tested at rows y
                        // to y+2.
                        if ((this.cellX + 1) % 10 > 0 && this.cellHeight[this.cellX + 2 + this.cellY * 10] == 6 && this.cellHeight[this.cellX + 2 + (this.cellY + 1) * 10] == 6 && this.cellHeight[this.cellX + 2 + (this.cellY + 2) * 10] == 6 && (this.cellValue[this.cellX + 2 + this.cellY * 10] == 10 || this.cellValue[this.cellX + 2 + this.cellY * 10] == 11) && (this.cellValue[this.cellX + 2 + (this.cellY + 1) * 10] == 10 || this.cellValue[this.cellX + 2 + (this.cellY + 1) * 10] == 11) && (this.cellValue[this.cellX + 2 + (this.cellY + 2) * 10] == 10 || this.cellValue[this.cellX + 2 + (this.cellY + 2) * 10] == 11))
                        {
                            this.canPlace = 1;
                        }
                    }
                    if (this.canPlace == 1)
                    {
                        this.dispatchMove(7);
                        this.canPlace = 0;
                        this.direction = 3;
                        ++this.cursorX;
                        this.active = true;
                        this.actionType = 2;
                        this.countMoves();
                    }
                }
            }
        }
    }
    else if (this.keyCode == 109)
    {
        // frame restarts at 0 when mode 2 is entered.
        this.mode = 2;
        this.frame = 0;
        this.dispatchMove(9);
    }
    else if (this.keyCode == 117)
    {
        // The state is printed before it is replaced by 13.
        System.out.println("lcd 2  = " + this.state);
        this.state = 13;
    }
    else if (this.keyCode == 120)
    {
        // These elapsed values are ignored: any value whose hundreds digit is 3, for example 350
        // or 1340 (1340 / 100 = 13, and 13 % 10 = 3), and exactly 3 or 10000. Outside mode 1, this
        // key also does nothing.
        if ((this.elapsed / 100) % 10 == 3 || this.elapsed == 3)
        {
        }
        else if (this.elapsed == 10000)
        {
        }
        else if (this.mode == 1 && this.autoPlay > 0)
        {
            // stepCounter and subState are cleared before mode 4 is set, so the mode starts from
            // step 0.
            this.stepCounter = 0;
            this.subState = 0;
            this.mode = 4;
        }
        else if (this.mode == 1 && this.autoPlay <= 0)
        {
            // With autoPlay at 0 or below, state 14 is set before showScreen(0) is called.
            this.state = 14;
            this.game.controller.showScreen(0);
        }
    }
    else if (this.keyCode == 90)
    {
        // boardMaxY becomes the index of the first heart slot that is still 0. For example, {1, 1,
        // 0} gives 2, and with no zero slot it becomes 3.
        if (this.heartSlots[0] == 0)
        {
            this.boardMaxY = 0;
        }
        else if (this.heartSlots[1] == 0)
        {
            this.boardMaxY = 1;
        }
        else if (this.heartSlots[2] == 0)
        {
            this.boardMaxY = 2;
        }
        else
        {
            this.boardMaxY = 3;
        }
        this.state = 15;
        this.releaseImages();
        this.loadSceneImages();
    }
}
	
}
