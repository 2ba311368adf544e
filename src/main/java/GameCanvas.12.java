import javax.microedition.lcdui.Canvas;

/**
 * Board state is held in flat int arrays. A grid cell (x, y) is read at index x + y * 10, so each
 * row is 10 cells wide.
 */
public final class GameCanvas extends Canvas implements Runnable
{
	 public int frame;
	 public int bar;

	 /**
	  * Each entry takes 4 ints, starting at currentIndex * 4. Only offsets 3 and 4 are read here,
	  * and offset 4 is the same int as offset 0 of entry currentIndex + 1. With 37 ints, the
	  * largest currentIndex whose offset 4 exists is 8.
	  */
	 public int cellData[] = new int[37];
	 /**
	  * Each slot takes 3 ints. The slot's x is at 1 + (activeSlot - 1) * 3 and its y is at 2 +
	  * (activeSlot - 1) * 3, so activeSlot counts from 1. For example, slot 2 reads ballData[4]
	  * and ballData[5]. An activeSlot of 0 gives indexes -2 and -1 and throws.
	  */
	 public int ballData[] = new int[79];
	 /**
	  * Only 90 entries, which covers rows 0 to 8. Any height read at row 9 (index 90 to 99)
	  * throws, even though cellValue has that row.
	  */
	 public int cellHeight[] = new int[90];
	 /**
	  * 100 entries, a 10 by 10 grid. The moves below write 10 or 11 to cells they leave and 60 +
	  * slot or 90 + slot to cells they enter. The placement test only accepts values from 10 to
	  * 49, so any cell a slot occupies fails it.
	  */
	 public int cellValue[] = new int[100];
	 public int canPlace;
	 public int currentIndex;
	 public int deathCount;
	 public int cellX;
	 public int cellY;
	 public int height;
	 public int activeSlot;
	 public int length;
	 public int boardMinX;
	 public int boardMinY;
	 public int boardMaxX;
	 public int reserved;
	 public int autoPlay;
	 public int boardMaxY;
	 public int endX;
	 public int keyCode;

	// Sets canPlace to 1 when the neighbouring cells of (cellX, cellY) on the 10-wide grid fit the current piece.
	private void checkPlaceable() {
        // canPlace is only ever set to 1 here and never cleared. Any deathCount other than 1 or 2
        // leaves it as it was. Neighbour indexes are not clamped, so cellX + 1 on column 9 reads
        // column 0 of the next row, and cellX - 1 on column 0 reads column 9 of the row above.
        if(deathCount == 2) {
            // Offset 3 chooses the group (1 or 4) and offset 4 chooses the case (0, 2, 4 or 6).
            // Any other value matches no branch and canPlace stays unchanged.
            if(cellData[3 + currentIndex * 4] == 1) {
                if(cellData[4 + currentIndex * 4] == 0) {
                    // Worked example with cellX 3 and cellY 4: the three cells tested are 54, 33
                    // and 34. Each needs a value from 10 to 49 and a height above 4. Only cell 34
                    // is also held below 7, so its height must be 5 or 6.
                    if(cellValue[(cellX + 1) + (cellY + 1) * 10] > 9 && cellValue[cellX + (cellY - 1) * 10] > 9 && cellValue[(cellX + 1) + (cellY - 1) * 10] > 9 && cellValue[(cellX + 1) + (cellY + 1) * 10] < 50 && cellValue[cellX + (cellY - 1) * 10] < 50 && cellValue[(cellX + 1) + (cellY - 1) * 10] < 50 && cellHeight[(cellX + 1) + (cellY + 1) * 10] > 4 && cellHeight[cellX + (cellY - 1) * 10] > 4 && cellHeight[(cellX + 1) + (cellY - 1) * 10] > 4 && cellHeight[(cellX + 1) + (cellY - 1) * 10] < 7)
                        canPlace = 1;
                } else
				if(cellData[4 + currentIndex * 4] == 2) {
                    // Here both the left cell and the lower-left cell have a height ceiling, so
                    // both must be 5 or 6. The repeated height terms do not change the result.
                    if(cellValue[(cellX - 1) + cellY * 10] > 9 && cellValue[(cellX - 1) + (cellY - 1) * 10] > 9 && cellValue[(cellX + 1) + (cellY - 1) * 10] > 9 && cellValue[(cellX - 1) + cellY * 10] < 50 && cellValue[(cellX - 1) + (cellY - 1) * 10] < 50 && cellValue[(cellX + 1) + (cellY - 1) * 10] < 50 && cellHeight[(cellX - 1) + cellY * 10] > 4 && cellHeight[(cellX - 1) + (cellY - 1) * 10] > 4 && cellHeight[(cellX - 1) + (cellY - 1) * 10] > 4 && cellHeight[(cellX - 1) + (cellY - 1) * 10] < 7 && cellHeight[(cellX - 1) + cellY * 10] > 4 && cellHeight[(cellX - 1) + cellY * 10] < 7)
                        canPlace = 1;
                } else
				if(cellData[4 + currentIndex * 4] == 4) {
                    if(cellValue[(cellX - 1) + (cellY - 1) * 10] > 9 && cellValue[(cellX - 1) + (cellY + 1) * 10] > 9 && cellValue[cellX + (cellY + 1) * 10] > 9 && cellValue[(cellX - 1) + (cellY - 1) * 10] < 50 && cellValue[(cellX - 1) + (cellY + 1) * 10] < 50 && cellValue[cellX + (cellY + 1) * 10] < 50 && cellHeight[(cellX - 1) + (cellY - 1) * 10] > 4 && cellHeight[(cellX - 1) + (cellY + 1) * 10] > 4 && cellHeight[cellX + (cellY + 1) * 10] > 4 && cellHeight[cellX + (cellY + 1) * 10] < 7)
                        canPlace = 1;
                } else
				if(cellData[4 + currentIndex * 4] == 6 && cellValue[(cellX - 1) + (cellY + 1) * 10] > 9 && cellValue[(cellX + 1) + cellY * 10] > 9 && cellValue[(cellX + 1) + (cellY + 1) * 10] > 9 && cellValue[(cellX - 1) + (cellY + 1) * 10] < 50 && cellValue[(cellX + 1) + cellY * 10] < 50 && cellValue[(cellX + 1) + (cellY + 1) * 10] < 50 && cellHeight[(cellX - 1) + (cellY + 1) * 10] > 4 && cellHeight[(cellX + 1) + cellY * 10] > 4 && cellHeight[(cellX + 1) + (cellY + 1) * 10] > 4 && cellHeight[(cellX + 1) + (cellY + 1) * 10] < 7)
                    canPlace = 1;
            } else
			if(cellData[3 + currentIndex * 4] == 4) {
                if(cellData[4 + currentIndex * 4] == 0) {
                    if(cellValue[(cellX - 1) + (cellY - 1) * 10] > 9 && cellValue[(cellX - 1) + cellY * 10] > 9 && cellValue[(cellX + 1) + (cellY - 1) * 10] > 9 && cellValue[(cellX + 1) + (cellY + 1) * 10] > 9 && cellValue[(cellX - 1) + (cellY - 1) * 10] < 50 && cellValue[(cellX - 1) + cellY * 10] < 50 && cellValue[(cellX + 1) + (cellY - 1) * 10] < 50 && cellValue[(cellX + 1) + (cellY + 1) * 10] < 50 && cellHeight[(cellX - 1) + (cellY - 1) * 10] > 4 && cellHeight[(cellX - 1) + cellY * 10] > 4 && cellHeight[(cellX + 1) + (cellY - 1) * 10] > 4 && cellHeight[(cellX + 1) + (cellY + 1) * 10] > 4 && cellHeight[(cellX + 1) + (cellY + 1) * 10] < 7)
                        canPlace = 1;
                } else
				if(cellData[4 + currentIndex * 4] == 2) {
                    if(cellValue[(cellX - 1) + (cellY - 1) * 10] > 9 && cellValue[(cellX + 1) + (cellY - 1) * 10] > 9 && cellValue[(cellX - 1) + (cellY + 1) * 10] > 9 && cellValue[cellX + (cellY + 1) * 10] > 9 && cellValue[(cellX - 1) + (cellY - 1) * 10] < 50 && cellValue[(cellX + 1) + (cellY - 1) * 10] < 50 && cellValue[(cellX - 1) + (cellY + 1) * 10] < 50 && cellValue[cellX + (cellY + 1) * 10] < 50 && cellHeight[(cellX - 1) + (cellY - 1) * 10] > 4 && cellHeight[(cellX + 1) + (cellY - 1) * 10] > 4 && cellHeight[(cellX - 1) + (cellY + 1) * 10] > 4 && cellHeight[cellX + (cellY + 1) * 10] > 4 && cellHeight[cellX + (cellY + 1) * 10] < 7)
                        canPlace = 1;
                } else
				if(cellData[4 + currentIndex * 4] == 4) {
                    if(cellValue[(cellX - 1) + (cellY - 1) * 10] > 9 && cellValue[(cellX - 1) + (cellY + 1) * 10] > 9 && cellValue[(cellX + 1) + cellY * 10] > 9 && cellValue[(cellX + 1) + (cellY + 1) * 10] > 9 && cellValue[(cellX - 1) + (cellY - 1) * 10] < 50 && cellValue[(cellX - 1) + (cellY + 1) * 10] < 50 && cellValue[(cellX + 1) + cellY * 10] < 50 && cellValue[(cellX + 1) + (cellY + 1) * 10] < 50 && cellHeight[(cellX - 1) + (cellY - 1) * 10] > 4 && cellHeight[(cellX - 1) + (cellY + 1) * 10] > 4 && cellHeight[(cellX + 1) + cellY * 10] > 4 && cellHeight[(cellX + 1) + (cellY + 1) * 10] > 4 && cellHeight[(cellX + 1) + (cellY + 1) * 10] < 7)
                        canPlace = 1;
                } else
				if(cellData[4 + currentIndex * 4] == 6 && cellValue[cellX + (cellY - 1) * 10] > 9 && cellValue[(cellX + 1) + (cellY - 1) * 10] > 9 && cellValue[(cellX - 1) + (cellY + 1) * 10] > 9 && cellValue[(cellX + 1) + (cellY + 1) * 10] > 9 && cellValue[cellX + (cellY - 1) * 10] < 50 && cellValue[(cellX + 1) + (cellY - 1) * 10] < 50 && cellValue[(cellX - 1) + (cellY + 1) * 10] < 50 && cellValue[(cellX + 1) + (cellY + 1) * 10] < 50 && cellHeight[cellX + (cellY - 1) * 10] > 4 && cellHeight[(cellX + 1) + (cellY - 1) * 10] > 4 && cellHeight[(cellX - 1) + (cellY + 1) * 10] > 4 && cellHeight[(cellX + 1) + (cellY + 1) * 10] > 4 && cellHeight[(cellX + 1) + (cellY + 1) * 10] < 7)
                    canPlace = 1;
            }
        } else
		if(deathCount == 1) {
            if(cellData[3 + currentIndex * 4] == 1) {
                if(cellData[4 + currentIndex * 4] == 0) {
                    // Only two distinct cells are tested, (cellX - 1, cellY) and (cellX - 1, cellY
                    // + 1), and both must have a height of 5 or 6.
                    if(cellValue[cellX - 1 + cellY * 10] > 9 && cellValue[cellX - 1 + (cellY + 1) * 10] > 9 && cellValue[cellX - 1 + (cellY + 1) * 10] > 9 && cellValue[cellX - 1 + cellY * 10] < 50 && cellValue[cellX - 1 + (cellY + 1) * 10] < 50 && cellValue[cellX - 1 + (cellY + 1) * 10] < 50 && cellHeight[cellX - 1 + cellY * 10] > 4 && cellHeight[cellX - 1 + (cellY + 1) * 10] > 4 && cellHeight[cellX - 1 + (cellY + 1) * 10] > 4 && cellHeight[cellX - 1 + (cellY + 1) * 10] < 7 && cellHeight[cellX - 1 + cellY * 10] > 4 && cellHeight[cellX - 1 + cellY* 10] < 7)
                        canPlace = 1;
                } else
				if(cellData[4 + currentIndex * 4] == 2) {
                    if(cellValue[cellX + 1 + (cellY - 1) * 10] > 9 && cellValue[cellX + (cellY + 1) * 10] > 9 && cellValue[cellX + 1 + (cellY + 1) * 10] > 9 && cellValue[cellX + 1 + (cellY - 1) * 10] < 50 && cellValue[cellX + (cellY + 1) * 10] < 50 && cellValue[cellX + 1 + (cellY + 1) * 10] < 50 && cellHeight[cellX + 1 + (cellY - 1) * 10] > 4 && cellHeight[cellX + (cellY + 1) * 10] > 4 && cellHeight[cellX + 1 + (cellY + 1) * 10] > 4 && cellHeight[cellX + 1 + (cellY + 1) * 10] < 7)
                        canPlace = 1;
                } else
				if(cellData[4 + currentIndex * 4] == 4) {
                    if(cellValue[cellX - 1 + (cellY - 1) * 10] > 9 && cellValue[cellX + 1 + (cellY - 1) * 10] > 9 && cellValue[cellX + 1 + cellY * 10] > 9 && cellValue[cellX - 1 + (cellY - 1) * 10] < 50 && cellValue[cellX + 1 + (cellY - 1) * 10] < 50 && cellValue[cellX + 1 + cellY * 10] < 50 && cellHeight[cellX - 1 + (cellY - 1) * 10] > 4 && cellHeight[cellX + 1 + (cellY - 1) * 10] > 4 && cellHeight[cellX + 1 + cellY * 10] > 4 && cellHeight[cellX + 1 + cellY * 10] < 7)
                        canPlace = 1;
                } else
				if(cellData[4 + currentIndex * 4] == 6 && cellValue[cellX - 1 + (cellY - 1) * 10] > 9 && cellValue[cellX + (cellY - 1) * 10] > 9 && cellValue[cellX - 1 + (cellY + 1) * 10] > 9 && cellValue[cellX - 1 + (cellY - 1) * 10] < 50 && cellValue[cellX + (cellY - 1) * 10] < 50 && cellValue[cellX - 1 + (cellY + 1) * 10] < 50 && cellHeight[cellX - 1 + (cellY - 1) * 10] > 4 && cellHeight[cellX + (cellY - 1) * 10] > 4 && cellHeight[cellX - 1 + (cellY - 1) * 10] > 4 && cellHeight[cellX - 1 + (cellY - 1) * 10] < 7 && cellHeight[cellX + (cellY - 1) * 10] > 4 && cellHeight[cellX+ (cellY - 1) * 10] < 7)
                    canPlace = 1;
            } else
			if(cellData[3 + currentIndex * 4] == 4) {
                if(cellData[4 + currentIndex * 4] == 0) {
                    if(cellValue[cellX - 1 + (cellY + 1) * 10] > 9 && cellValue[cellX - 1 + cellY * 10] > 9 && cellValue[cellX + 1 + (cellY - 1) * 10] > 9 && cellValue[cellX + 1 + (cellY + 1) * 10] > 9 && cellValue[cellX - 1 + (cellY + 1) * 10] < 50 && cellValue[cellX - 1 + cellY * 10] < 50 && cellValue[cellX + 1 + (cellY - 1) * 10] < 50 && cellValue[cellX + 1 + (cellY + 1) * 10] < 50 && cellHeight[cellX - 1 + (cellY + 1) * 10] > 4 && cellHeight[cellX - 1 + cellY * 10] > 4 && cellHeight[cellX + 1 + (cellY - 1) * 10] > 4 && cellHeight[cellX + 1 + (cellY + 1) * 10] > 4 && cellHeight[cellX + 1 + (cellY + 1) * 10] < 7)
                        canPlace = 1;
                } else
				if(cellData[4 + currentIndex * 4] == 2) {
                    if(cellValue[cellX - 1 + (cellY - 1) * 10] > 9 && cellValue[cellX + 1 + (cellY - 1) * 10] > 9 && cellValue[cellX + 1 + (cellY + 1) * 10] > 9 && cellValue[cellX + (cellY + 1) * 10] > 9 && cellValue[cellX - 1 + (cellY - 1) * 10] < 50 && cellValue[cellX + 1 + (cellY - 1) * 10] < 50 && cellValue[cellX + 1 + (cellY + 1) * 10] < 50 && cellValue[cellX + (cellY + 1) * 10] < 50 && cellHeight[cellX - 1 + (cellY - 1) * 10] > 4 && cellHeight[cellX + 1 + (cellY - 1) * 10] > 4 && cellHeight[cellX + 1 + (cellY + 1) * 10] > 4 && cellHeight[cellX + (cellY + 1) * 10] > 4 && cellHeight[cellX + (cellY + 1) * 10] < 7)
                        canPlace = 1;
                } else
				if(cellData[4 + currentIndex * 4] == 4) {
                    if(cellValue[cellX - 1 + (cellY - 1) * 10] > 9 && cellValue[cellX - 1 + (cellY + 1) * 10] > 9 && cellValue[cellX + 1 + cellY * 10] > 9 && cellValue[cellX + 1 + (cellY - 1) * 10] > 9 && cellValue[cellX - 1 + (cellY - 1) * 10] < 50 && cellValue[cellX - 1 + (cellY + 1) * 10] < 50 && cellValue[cellX + 1 + cellY * 10] < 50 && cellValue[cellX + 1 + (cellY - 1) * 10] < 50 && cellHeight[cellX - 1 + (cellY - 1) * 10] > 4 && cellHeight[cellX - 1 + (cellY + 1) * 10] > 4 && cellHeight[cellX + 1 + cellY * 10] > 4 && cellHeight[cellX + 1 + (cellY - 1) * 10] > 4 && cellHeight[cellX + 1 + (cellY - 1) * 10] < 7)
                        canPlace = 1;
                } else
				if(cellData[4 + currentIndex * 4] == 6 && cellValue[cellX + (cellY - 1) * 10] > 9 && cellValue[cellX - 1 + (cellY - 1) * 10] > 9 && cellValue[cellX - 1 + (cellY + 1) * 10] > 9 && cellValue[cellX + 1 + (cellY + 1) * 10] > 9 && cellValue[cellX + (cellY - 1) * 10] < 50 && cellValue[cellX - 1 + (cellY - 1) * 10] < 50 && cellValue[cellX - 1 + (cellY + 1) * 10] < 50 && cellValue[cellX + 1 + (cellY + 1) * 10] < 50 && cellHeight[cellX + (cellY - 1) * 10] > 4 && cellHeight[cellX - 1 + (cellY - 1) * 10] > 4 && cellHeight[cellX - 1 + (cellY + 1) * 10] > 4 && cellHeight[cellX + 1 + (cellY + 1) * 10] > 4 && cellHeight[cellX + 1 + (cellY + 1) * 10] < 7)
                    canPlace = 1;
            }
        }
    }

    // The moves below shift the active slot one cell, marking the entered cells 60 + slot
    // (90 + slot over a cell valued 11) and restoring the cells left behind to 10 or 11.
    private void moveLeftVertical() {
        // The position is changed first, so every index below uses the new x, and the column being
        // vacated is new x + 1. Worked example: slot 2 moving from x 5 to 4 enters column 4 and
        // frees column 5, for rows y to y + length - 1.
        ballData[1 + (activeSlot - 1) * 3]--;
        for(int i = 0; i < length; i++) {
            // Writing 90 + slot instead of 60 + slot records that the cell was 11, so it can be
            // put back when the slot leaves. For slot 2 the entered value is 92 or 62.
            if(cellValue[ballData[1 + (activeSlot - 1) * 3] + (ballData[2 + (activeSlot - 1) * 3] + i) * 10] == 11)
                cellValue[ballData[1 + (activeSlot - 1) * 3] + (ballData[2 + (activeSlot - 1) * 3] + i) * 10] = 90 + activeSlot;
            else
                cellValue[ballData[1 + (activeSlot - 1) * 3] + (ballData[2 + (activeSlot - 1) * 3] + i) * 10] = 60 + activeSlot;
            // Only 90 + activeSlot is turned back into 11. Any other value in the vacated cell
            // becomes 10.
            if(cellValue[(ballData[1 + (activeSlot - 1) * 3] + 1) + (ballData[2 + (activeSlot - 1) * 3] + i) * 10] == 90 + activeSlot)
                cellValue[(ballData[1 + (activeSlot - 1) * 3] + 1) + (ballData[2 + (activeSlot - 1) * 3] + i) * 10] = 11;
            else
                cellValue[(ballData[1 + (activeSlot - 1) * 3] + 1) + (ballData[2 + (activeSlot - 1) * 3] + i) * 10] = 10;
        }
    }

    /**
     * Nothing here checks the grid edge or whether the entered cells are free. Whatever was in
     * them is overwritten.
     */
    private void moveLeftHorizontal() {
        ballData[1 + (activeSlot - 1) * 3]--;
        if(cellValue[ballData[1 + (activeSlot - 1) * 3] + ballData[2 + (activeSlot - 1) * 3] * 10] == 11)
            cellValue[ballData[1 + (activeSlot - 1) * 3] + ballData[2 + (activeSlot - 1) * 3] * 10] = 90 + activeSlot;
        else
            cellValue[ballData[1 + (activeSlot - 1) * 3] + ballData[2 + (activeSlot - 1) * 3] * 10] = 60 + activeSlot;
        // After the decrement, the old tail cell is at new x + length. For example, with length 3
        // and x moving from 5 to 4, cell 4 is entered and cell 7 is freed.
        if(cellValue[(ballData[1 + (activeSlot - 1) * 3] + length) + ballData[2 + (activeSlot - 1) * 3] * 10] == 90 + activeSlot)
            cellValue[(ballData[1 + (activeSlot - 1) * 3] + length) + ballData[2 + (activeSlot - 1) * 3] * 10] = 11;
        else
            cellValue[(ballData[1 + (activeSlot - 1) * 3] + length) + ballData[2 + (activeSlot - 1) * 3] * 10] = 10;
    }

    /**
     * The piece is two columns wide and spans rows y to y + length - 1.
     */
    private void moveLeftVerticalWide() {
        ballData[1 + (activeSlot - 1) * 3]--;
        for(int i = 0; i < length; i++) {
            if(cellValue[ballData[1 + (activeSlot - 1) * 3] + (ballData[2 + (activeSlot - 1) * 3] + i) * 10] == 11)
                cellValue[ballData[1 + (activeSlot - 1) * 3] + (ballData[2 + (activeSlot - 1) * 3] + i) * 10] = 90 + activeSlot;
            else
                cellValue[ballData[1 + (activeSlot - 1) * 3] + (ballData[2 + (activeSlot - 1) * 3] + i) * 10] = 60 + activeSlot;
            // The old right column is at new x + 2. For example, x moving from 5 to 4 frees column
            // 6.
            if(cellValue[(ballData[1 + (activeSlot - 1) * 3] + 2) + (ballData[2 + (activeSlot - 1) * 3] + i) * 10] == 90 + activeSlot)
                cellValue[(ballData[1 + (activeSlot - 1) * 3] + 2) + (ballData[2 + (activeSlot - 1) * 3] + i) * 10] = 11;
            else
                cellValue[(ballData[1 + (activeSlot - 1) * 3] + 2) + (ballData[2 + (activeSlot - 1) * 3] + i) * 10] = 10;
        }
    }

    private void moveRightVertical() {
        // The piece is one column wide. After the increment, the column being left is new x - 1.
        ballData[1 + (activeSlot - 1) * 3]++;
        for(int i = 0; i < length; i++) {
            if(cellValue[ballData[1 + (activeSlot - 1) * 3] + (ballData[2 + (activeSlot - 1) * 3] + i) * 10] == 11)
                cellValue[ballData[1 + (activeSlot - 1) * 3] + (ballData[2 + (activeSlot - 1) * 3] + i) * 10] = 90 + activeSlot;
            else
                cellValue[ballData[1 + (activeSlot - 1) * 3] + (ballData[2 + (activeSlot - 1) * 3] + i) * 10] = 60 + activeSlot;
            if(cellValue[(ballData[1 + (activeSlot - 1) * 3] - 1) + (ballData[2 + (activeSlot - 1) * 3] + i) * 10] == 90 + activeSlot)
                cellValue[(ballData[1 + (activeSlot - 1) * 3] - 1) + (ballData[2 + (activeSlot - 1) * 3] + i) * 10] = 11;
            else
                cellValue[(ballData[1 + (activeSlot - 1) * 3] - 1) + (ballData[2 + (activeSlot - 1) * 3] + i) * 10] = 10;
        }
    }

    /**
     * length is not read here. Only the cell at new x + 1 is entered and the cell at new x - 1 is
     * freed, which covers a two-cell piece. For example, x moving from 4 to 5 enters 6 and frees
     * 4.
     */
    private void moveRightHorizontal() {
        ballData[1 + (activeSlot - 1) * 3]++;
        if(cellValue[(ballData[1 + (activeSlot - 1) * 3] + 1) + ballData[2 + (activeSlot - 1) * 3] * 10] == 11)
            cellValue[(ballData[1 + (activeSlot - 1) * 3] + 1) + ballData[2 + (activeSlot - 1) * 3] * 10] = 90 + activeSlot;
        else
            cellValue[(ballData[1 + (activeSlot - 1) * 3] + 1) + ballData[2 + (activeSlot - 1) * 3] * 10] = 60 + activeSlot;
        if(cellValue[(ballData[1 + (activeSlot - 1) * 3] - 1) + ballData[2 + (activeSlot - 1) * 3] * 10] == 90 + activeSlot)
            cellValue[(ballData[1 + (activeSlot - 1) * 3] - 1) + ballData[2 + (activeSlot - 1) * 3] * 10] = 11;
        else
            cellValue[(ballData[1 + (activeSlot - 1) * 3] - 1) + ballData[2 + (activeSlot - 1) * 3] * 10] = 10;
    }

    /**
     * The piece is two columns wide. After the increment, new x + 1 is entered and new x - 1 is
     * freed.
     */
    private void moveRightVerticalWide() {
        ballData[1 + (activeSlot - 1) * 3]++;
        for(int i = 0; i < length; i++) {
            if(cellValue[(ballData[1 + (activeSlot - 1) * 3] + 1) + (ballData[2 + (activeSlot - 1) * 3] + i) * 10] == 11)
                cellValue[(ballData[1 + (activeSlot - 1) * 3] + 1) + (ballData[2 + (activeSlot - 1) * 3] + i) * 10] = 90 + activeSlot;
            else
                cellValue[(ballData[1 + (activeSlot - 1) * 3] + 1) + (ballData[2 + (activeSlot - 1) * 3] + i) * 10] = 60 + activeSlot;
            if(cellValue[(ballData[1 + (activeSlot - 1) * 3] - 1) + (ballData[2 + (activeSlot - 1) * 3] + i) * 10] == 90 + activeSlot)
                cellValue[(ballData[1 + (activeSlot - 1) * 3] - 1) + (ballData[2 + (activeSlot - 1) * 3] + i) * 10] = 11;
            else
                cellValue[(ballData[1 + (activeSlot - 1) * 3] - 1) + (ballData[2 + (activeSlot - 1) * 3] + i) * 10] = 10;
        }
    }

    /**
     * The piece is a column at x spanning length rows. The new top cell is at new y.
     */
    private void moveUpHorizontal() {
        ballData[2 + (activeSlot - 1) * 3]--;
        if(cellValue[ballData[1 + (activeSlot - 1) * 3] + ballData[2 + (activeSlot - 1) * 3] * 10] == 11)
            cellValue[ballData[1 + (activeSlot - 1) * 3] + ballData[2 + (activeSlot - 1) * 3] * 10] = 90 + activeSlot;
        else
            cellValue[ballData[1 + (activeSlot - 1) * 3] + ballData[2 + (activeSlot - 1) * 3] * 10] = 60 + activeSlot;
        // The old bottom cell, at new y + length, is set to 10 without checking for a stored 11.
        cellValue[ballData[1 + (activeSlot - 1) * 3] + (ballData[2 + (activeSlot - 1) * 3] + length) * 10] = 10;
    }

    /**
     * The piece is a row at y spanning length columns. Every cell moves up one, and the row it
     * leaves is new y + 1.
     */
    private void moveUpRow() {
        ballData[2 + (activeSlot - 1) * 3]--;
        for(int i = 0; i < length; i++) {
            if(cellValue[ballData[1 + (activeSlot - 1) * 3] + i + ballData[2 + (activeSlot - 1) * 3] * 10] == 11)
                cellValue[ballData[1 + (activeSlot - 1) * 3] + i + ballData[2 + (activeSlot - 1) * 3] * 10] = 90 + activeSlot;
            else
                cellValue[ballData[1 + (activeSlot - 1) * 3] + i + ballData[2 + (activeSlot - 1) * 3] * 10] = 60 + activeSlot;
            if(cellValue[ballData[1 + (activeSlot - 1) * 3] + i + (ballData[2 + (activeSlot - 1) * 3] + 1) * 10] == 90 + activeSlot)
                cellValue[ballData[1 + (activeSlot - 1) * 3] + i + (ballData[2 + (activeSlot - 1) * 3] + 1) * 10] = 11;
            else
                cellValue[ballData[1 + (activeSlot - 1) * 3] + i + (ballData[2 + (activeSlot - 1) * 3] + 1) * 10] = 10;
        }
    }

    /**
     * The column count is fixed at 2, while length gives the row count. The row being vacated is
     * new y + length.
     */
    private void moveUpWide() {
        ballData[2 + (activeSlot - 1) * 3]--;
        for(int i = 0; i < 2; i++) {
            if(cellValue[ballData[1 + (activeSlot - 1) * 3] + i + ballData[2 + (activeSlot - 1) * 3] * 10] == 11)
                cellValue[ballData[1 + (activeSlot - 1) * 3] + i + ballData[2 + (activeSlot - 1) * 3] * 10] = 90 + activeSlot;
            else
                cellValue[ballData[1 + (activeSlot - 1) * 3] + i + ballData[2 + (activeSlot - 1) * 3] * 10] = 60 + activeSlot;
            if(cellValue[ballData[1 + (activeSlot - 1) * 3] + i + (ballData[2 + (activeSlot - 1) * 3] + length) * 10] == 90 + activeSlot)
                cellValue[ballData[1 + (activeSlot - 1) * 3] + i + (ballData[2 + (activeSlot - 1) * 3] + length) * 10] = 11;
            else
                cellValue[ballData[1 + (activeSlot - 1) * 3] + i + (ballData[2 + (activeSlot - 1) * 3] + length) * 10] = 10;
        }
    }

    /**
     * The piece is a column at x. After the increment, the new bottom cell is at new y + length -
     * 1 and the cell freed is new y - 1. For example, with length 2 and y moving from 3 to 4, row
     * 5 is entered and row 3 is freed.
     */
    private void moveDownHorizontal() {
        ballData[2 + (activeSlot - 1) * 3]++;
        if(cellValue[ballData[1 + (activeSlot - 1) * 3] + (ballData[2 + (activeSlot - 1) * 3] + length - 1) * 10] == 11)
            cellValue[ballData[1 + (activeSlot - 1) * 3] + (ballData[2 + (activeSlot - 1) * 3] + length - 1) * 10] = 90 + activeSlot;
        else
            cellValue[ballData[1 + (activeSlot - 1) * 3] + (ballData[2 + (activeSlot - 1) * 3] + length - 1) * 10] = 60 + activeSlot;
        if(cellValue[ballData[1 + (activeSlot - 1) * 3] + (ballData[2 + (activeSlot - 1) * 3] - 1) * 10] == 90 + activeSlot)
            cellValue[ballData[1 + (activeSlot - 1) * 3] + (ballData[2 + (activeSlot - 1) * 3] - 1) * 10] = 11;
        else
            cellValue[ballData[1 + (activeSlot - 1) * 3] + (ballData[2 + (activeSlot - 1) * 3] - 1) * 10] = 10;
    }
}
