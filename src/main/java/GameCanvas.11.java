import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;

public final class GameCanvas extends Canvas implements Runnable {
    public Palice midlet;
    public int frame;
    public int counter;
    public int offset;
    public int actionCount;
    public int mode;
    public int stageId;
    public int[] cellData = new int[37];
    public int[] ballData = new int[79];
    public int[] cellHeight = new int[90];
    public int[] cellValue = new int[100];
    public int subState;
    public int cursorX;
    public int cursorY;
    public int direction;
    public int actionType;
    public int currentIndex;
    public int deathCount;
    public int chapter;
    public int height;
    public int activeSlot;
    public int length;
    public int boardMinX;
    public int boardMinY;
    public int boardMaxX;
    public int tickCount;
    public int autoPlay;
    public int boardMaxY;
    public int endX;
    public int keyCode;
    public int menuIndex;
    public int cursor;
    public int chapter2;
    public int dialogDelay;
    public int elapsed;
    public int animTick;
    public int leftCurrent;
    public int offsetX;
    public int bonusScore;
    public int extraScore;
    public int diff;
    public int comboCount;
    public int bonus;
    public Image catImage;

    /**
     * Applies one step of the current action: actionType 1 moves the cursor, and actionType 2
     * moves the piece in slot activeSlot. Then, for any actionType, it checks whether the cursor
     * now stands on a goal cell and, if so, scores the stage or leaves the mode.
     */
    private void updateState() {
        if (this.actionType == 1) {
            // deathCount selects a one-off change to the counter field of record currentIndex in
            // cellData before the cursor moves. Each record is four ints and fields 3 and 4 are
            // read, so 4 + currentIndex * 4 must stay below 37, which means currentIndex is at
            // most 8.
            if (this.deathCount == 1) {
                final int[] value = this.cellData;
                final int n = 4 + this.currentIndex * 4;
                value[n]--;
            } else if (this.deathCount == 2) {
                // Kinds 0, 1 and 4 cycle through eight states, 0 to 7. For example, 7 goes back to
                // 0 and 3 becomes 4.
                if (this.cellData[3 + this.currentIndex * 4] == 0 || this.cellData[3 + this.currentIndex * 4] == 1 || this.cellData[3 + this.currentIndex * 4] == 4) {
                    if (this.cellData[4 + this.currentIndex * 4] == 7) {
                        this.cellData[4 + this.currentIndex * 4] = 0;
                    } else {
                        final int[] value2 = this.cellData;
                        final int n2 = 4 + this.currentIndex * 4;
                        value2[n2]++;
                    }
                } else if (this.cellData[3 + this.currentIndex * 4] == 2) {
                    if (this.cellData[4 + this.currentIndex * 4] == 3) {
                        this.cellData[4 + this.currentIndex * 4] = 0;
                    } else {
                        final int[] value3 = this.cellData;
                        final int n3 = 4 + this.currentIndex * 4;
                        value3[n3]++;
                    }
                } else if (this.cellData[3 + this.currentIndex * 4] == 3) {
                    this.cellData[4 + this.currentIndex * 4] = 0;
                }
            }
            // Direction codes, which actionType 2 uses as well: 0 is y - 1, 1 is y + 1, 2 is x - 1
            // and 3 is x + 1. The position is not range-checked here. The goal test below reads
            // cellHeight[cursorX + cursorY * 10], which has 90 entries, so an off-board cursor
            // throws ArrayIndexOutOfBoundsException.
            if (this.direction == 0) {
                this.cursorY--;
            } else if (this.direction == 1) {
                this.cursorY++;
            } else if (this.direction == 2) {
                this.cursorX--;
            } else if (this.direction == 3) {
                this.cursorX++;
            }
            // Cleared here so the counter change applies to this one move only.
            this.deathCount = 0;
        } else if (this.actionType == 2) {
            if (this.direction == 0) {
                // Kind 0 covers a single cell. Its coordinate is changed first, and the cell it
                // came from is then found as y + 1.
                if (this.ballData[3 + (this.activeSlot - 1) * 3] == 0) {
                    final int[] value4 = this.ballData;
                    final int n4 = 2 + (this.activeSlot - 1) * 3;
                    value4[n4]--;
                    // The destination is tested before it is marked. Only a cell holding 10
                    // accepts the piece; any other value makes the piece leave the board.
                    if (this.cellValue[this.ballData[1 + (this.activeSlot - 1) * 3] + this.ballData[2 + (this.activeSlot - 1) * 3] * 10] == 10) {
                        this.cellValue[this.ballData[1 + (this.activeSlot - 1) * 3] + this.ballData[2 + (this.activeSlot - 1) * 3] * 10] = 60 + this.activeSlot;
                        this.cellValue[this.ballData[1 + (this.activeSlot - 1) * 3] + (this.ballData[2 + (this.activeSlot - 1) * 3] + 1) * 10] = 10;
                    } else {
                        // In that case both cells become 10, so the destination's previous value
                        // is lost. The slot is parked at 12,12, outside the 10-wide grid, and
                        // computeShapes runs on the new layout.
                        this.cellValue[this.ballData[1 + (this.activeSlot - 1) * 3] + this.ballData[2 + (this.activeSlot - 1) * 3] * 10] = 10;
                        this.cellValue[this.ballData[1 + (this.activeSlot - 1) * 3] + (this.ballData[2 + (this.activeSlot - 1) * 3] + 1) * 10] = 10;
                        this.ballData[1 + (this.activeSlot - 1) * 3] = 12;
                        this.ballData[2 + (this.activeSlot - 1) * 3] = 12;
                        this.computeShapes();
                    }
                } else if (this.ballData[3 + (this.activeSlot - 1) * 3] == 1) {
                    // chapter and height are assigned only after the move helper, so the helper
                    // gets the new length but still sees the previous chapter and height, and
                    // countEmpty reads the new pair. Keep this order. For kinds 1 to 4, chapter is
                    // 1 and height equals length (2 to 5).
                    this.length = 2;
                    this.moveUpHorizontal();
                    this.chapter = 1;
                    this.height = 2;
                    this.countEmpty();
                } else if (this.ballData[3 + (this.activeSlot - 1) * 3] == 2) {
                    this.length = 3;
                    this.moveUpHorizontal();
                    this.chapter = 1;
                    this.height = 3;
                    this.countEmpty();
                } else if (this.ballData[3 + (this.activeSlot - 1) * 3] == 3) {
                    this.length = 4;
                    this.moveUpHorizontal();
                    this.chapter = 1;
                    this.height = 4;
                    this.countEmpty();
                } else if (this.ballData[3 + (this.activeSlot - 1) * 3] == 4) {
                    this.length = 5;
                    this.moveUpHorizontal();
                    this.chapter = 1;
                    this.height = 5;
                    this.countEmpty();
                } else if (this.ballData[3 + (this.activeSlot - 1) * 3] == 5) {
                    // Kinds 5 and 6 take the reverse shape: chapter equals length (2 or 3) and
                    // height is 1.
                    this.length = 2;
                    this.moveUpRow();
                    this.chapter = 2;
                    this.height = 1;
                    this.countEmpty();
                } else if (this.ballData[3 + (this.activeSlot - 1) * 3] == 6) {
                    this.length = 3;
                    this.moveUpRow();
                    this.chapter = 3;
                    this.height = 1;
                    this.countEmpty();
                } else if (this.ballData[3 + (this.activeSlot - 1) * 3] == 9) {
                    // Kinds 9 and 12 both use chapter 2, with height 2 and 3 respectively. The
                    // helper differs from kinds 1 to 4.
                    this.length = 2;
                    this.moveUpWide();
                    this.chapter = 2;
                    this.height = 2;
                    this.countEmpty();
                } else if (this.ballData[3 + (this.activeSlot - 1) * 3] == 11) {
                    // Kind 11 is moved inline as a 3x3 block. After y - 1, the new top row is y
                    // and the vacated row is y + 3.
                    final int[] value5 = this.ballData;
                    final int n5 = 2 + (this.activeSlot - 1) * 3;
                    value5[n5]--;
                    for (int i = 0; i < 3; ++i) {
                        // A covered cell holding 11 becomes 90 + s instead of 60 + s, so the block
                        // remembers what lies beneath it. With s at most 26, the two ranges never
                        // overlap (86 versus 91).
                        if (this.cellValue[this.ballData[1 + (this.activeSlot - 1) * 3] + i + this.ballData[2 + (this.activeSlot - 1) * 3] * 10] == 11) {
                            this.cellValue[this.ballData[1 + (this.activeSlot - 1) * 3] + i + this.ballData[2 + (this.activeSlot - 1) * 3] * 10] = 90 + this.activeSlot;
                        } else {
                            this.cellValue[this.ballData[1 + (this.activeSlot - 1) * 3] + i + this.ballData[2 + (this.activeSlot - 1) * 3] * 10] = 60 + this.activeSlot;
                        }
                        // On leaving, 90 + s turns back into 11, and every other vacated cell
                        // becomes 10.
                        if (this.cellValue[this.ballData[1 + (this.activeSlot - 1) * 3] + i + (this.ballData[2 + (this.activeSlot - 1) * 3] + 3) * 10] == 90 + this.activeSlot) {
                            this.cellValue[this.ballData[1 + (this.activeSlot - 1) * 3] + i + (this.ballData[2 + (this.activeSlot - 1) * 3] + 3) * 10] = 11;
                        } else {
                            this.cellValue[this.ballData[1 + (this.activeSlot - 1) * 3] + i + (this.ballData[2 + (this.activeSlot - 1) * 3] + 3) * 10] = 10;
                        }
                    }
                    // chapter and height of 3 match the 3x3 block updated above.
                    this.chapter = 3;
                    this.height = 3;
                    this.countEmpty();
                } else if (this.ballData[3 + (this.activeSlot - 1) * 3] == 12) {
                    this.length = 3;
                    this.moveUpWide();
                    this.chapter = 2;
                    this.height = 3;
                    this.countEmpty();
                }
            } else if (this.direction == 1) {
                if (this.ballData[3 + (this.activeSlot - 1) * 3] == 0) {
                    final int[] value6 = this.ballData;
                    final int n6 = 2 + (this.activeSlot - 1) * 3;
                    value6[n6]++;
                    if (this.cellValue[this.ballData[1 + (this.activeSlot - 1) * 3] + this.ballData[2 + (this.activeSlot - 1) * 3] * 10] == 10) {
                        this.cellValue[this.ballData[1 + (this.activeSlot - 1) * 3] + this.ballData[2 + (this.activeSlot - 1) * 3] * 10] = 60 + this.activeSlot;
                        this.cellValue[this.ballData[1 + (this.activeSlot - 1) * 3] + (this.ballData[2 + (this.activeSlot - 1) * 3] - 1) * 10] = 10;
                    } else {
                        this.cellValue[this.ballData[1 + (this.activeSlot - 1) * 3] + this.ballData[2 + (this.activeSlot - 1) * 3] * 10] = 10;
                        this.cellValue[this.ballData[1 + (this.activeSlot - 1) * 3] + (this.ballData[2 + (this.activeSlot - 1) * 3] - 1) * 10] = 10;
                        this.ballData[1 + (this.activeSlot - 1) * 3] = 12;
                        this.ballData[2 + (this.activeSlot - 1) * 3] = 12;
                        this.computeShapes();
                    }
                } else if (this.ballData[3 + (this.activeSlot - 1) * 3] == 1) {
                    this.length = 2;
                    this.moveDownHorizontal();
                    this.chapter = 1;
                    this.height = 2;
                    this.countEmpty();
                } else if (this.ballData[3 + (this.activeSlot - 1) * 3] == 2) {
                    this.length = 3;
                    this.moveDownHorizontal();
                    this.chapter = 1;
                    this.height = 3;
                    this.countEmpty();
                } else if (this.ballData[3 + (this.activeSlot - 1) * 3] == 3) {
                    this.length = 4;
                    this.moveDownHorizontal();
                    this.chapter = 1;
                    this.height = 4;
                    this.countEmpty();
                } else if (this.ballData[3 + (this.activeSlot - 1) * 3] == 4) {
                    this.length = 5;
                    this.moveDownHorizontal();
                    this.chapter = 1;
                    this.height = 5;
                    this.countEmpty();
                } else if (this.ballData[3 + (this.activeSlot - 1) * 3] == 5) {
                    this.length = 2;
                    this.markColumn();
                    this.chapter = 2;
                    this.height = 1;
                    this.countEmpty();
                } else if (this.ballData[3 + (this.activeSlot - 1) * 3] == 6) {
                    this.length = 3;
                    this.markColumn();
                    this.chapter = 3;
                    this.height = 1;
                    this.countEmpty();
                } else if (this.ballData[3 + (this.activeSlot - 1) * 3] == 9) {
                    this.length = 2;
                    this.markRows();
                    this.chapter = 2;
                    this.height = 2;
                    this.countEmpty();
                } else if (this.ballData[3 + (this.activeSlot - 1) * 3] == 11) {
                    // After y + 1, the new bottom row is y + 2 and the vacated row is y - 1. The
                    // same 11 / 90 + s rule applies.
                    final int[] value7 = this.ballData;
                    final int n7 = 2 + (this.activeSlot - 1) * 3;
                    ++value7[n7];
                    for (int j = 0; j < 3; ++j) {
                        if (this.cellValue[this.ballData[1 + (this.activeSlot - 1) * 3] + j + (this.ballData[2 + (this.activeSlot - 1) * 3] + 2) * 10] == 11) {
                            this.cellValue[this.ballData[1 + (this.activeSlot - 1) * 3] + j + (this.ballData[2 + (this.activeSlot - 1) * 3] + 2) * 10] = 90 + this.activeSlot;
                        } else {
                            this.cellValue[this.ballData[1 + (this.activeSlot - 1) * 3] + j + (this.ballData[2 + (this.activeSlot - 1) * 3] + 2) * 10] = 60 + this.activeSlot;
                        }
                        if (this.cellValue[this.ballData[1 + (this.activeSlot - 1) * 3] + j + (this.ballData[2 + (this.activeSlot - 1) * 3] - 1) * 10] == 90 + this.activeSlot) {
                            this.cellValue[this.ballData[1 + (this.activeSlot - 1) * 3] + j + (this.ballData[2 + (this.activeSlot - 1) * 3] - 1) * 10] = 11;
                        } else {
                            this.cellValue[this.ballData[1 + (this.activeSlot - 1) * 3] + j + (this.ballData[2 + (this.activeSlot - 1) * 3] - 1) * 10] = 10;
                        }
                    }
                    this.chapter = 3;
                    this.height = 3;
                    this.countEmpty();
                } else if (this.ballData[3 + (this.activeSlot - 1) * 3] == 12) {
                    this.length = 3;
                    this.markRows();
                    this.chapter = 2;
                    this.height = 3;
                    this.countEmpty();
                }
            } else if (this.direction == 2) {
                if (this.ballData[3 + (this.activeSlot - 1) * 3] == 0) {
                    final int[] value8 = this.ballData;
                    final int n8 = 1 + (this.activeSlot - 1) * 3;
                    value8[n8]--;
                    if (this.cellValue[this.ballData[1 + (this.activeSlot - 1) * 3] + this.ballData[2 + (this.activeSlot - 1) * 3] * 10] == 10) {
                        this.cellValue[this.ballData[1 + (this.activeSlot - 1) * 3] + this.ballData[2 + (this.activeSlot - 1) * 3] * 10] = 60 + this.activeSlot;
                        this.cellValue[this.ballData[1 + (this.activeSlot - 1) * 3] + 1 + this.ballData[2 + (this.activeSlot - 1) * 3] * 10] = 10;
                    } else {
                        this.cellValue[this.ballData[1 + (this.activeSlot - 1) * 3] + this.ballData[2 + (this.activeSlot - 1) * 3] * 10] = 10;
                        this.cellValue[this.ballData[1 + (this.activeSlot - 1) * 3] + 1 + this.ballData[2 + (this.activeSlot - 1) * 3] * 10] = 10;
                        this.ballData[1 + (this.activeSlot - 1) * 3] = 12;
                        this.ballData[2 + (this.activeSlot - 1) * 3] = 12;
                        this.computeShapes();
                    }
                } else if (this.ballData[3 + (this.activeSlot - 1) * 3] == 1) {
                    this.length = 2;
                    this.moveLeftVertical();
                    this.chapter = 1;
                    this.height = 2;
                    this.countEmpty();
                } else if (this.ballData[3 + (this.activeSlot - 1) * 3] == 2) {
                    this.length = 3;
                    this.moveLeftVertical();
                    this.chapter = 1;
                    this.height = 3;
                    this.countEmpty();
                } else if (this.ballData[3 + (this.activeSlot - 1) * 3] == 3) {
                    this.length = 4;
                    this.moveLeftVertical();
                    this.chapter = 1;
                    this.height = 4;
                    this.countEmpty();
                } else if (this.ballData[3 + (this.activeSlot - 1) * 3] == 4) {
                    this.length = 5;
                    this.moveLeftVertical();
                    this.chapter = 1;
                    this.height = 5;
                    this.countEmpty();
                } else if (this.ballData[3 + (this.activeSlot - 1) * 3] == 5) {
                    this.length = 2;
                    this.moveLeftHorizontal();
                    this.chapter = 2;
                    this.height = 1;
                    this.countEmpty();
                } else if (this.ballData[3 + (this.activeSlot - 1) * 3] == 6) {
                    this.length = 3;
                    this.moveLeftHorizontal();
                    this.chapter = 3;
                    this.height = 1;
                    this.countEmpty();
                } else if (this.ballData[3 + (this.activeSlot - 1) * 3] == 9) {
                    this.length = 2;
                    this.moveLeftVerticalWide();
                    this.chapter = 2;
                    this.height = 2;
                    this.countEmpty();
                } else if (this.ballData[3 + (this.activeSlot - 1) * 3] == 11) {
                    // After x - 1, the new left column is x and the vacated column is x + 3.
                    final int[] value9 = this.ballData;
                    final int n9 = 1 + (this.activeSlot - 1) * 3;
                    --value9[n9];
                    for (int k = 0; k < 3; ++k) {
                        if (this.cellValue[this.ballData[1 + (this.activeSlot - 1) * 3] + (this.ballData[2 + (this.activeSlot - 1) * 3] + k) * 10] == 11) {
                            this.cellValue[this.ballData[1 + (this.activeSlot - 1) * 3] + (this.ballData[2 + (this.activeSlot - 1) * 3] + k) * 10] = 90 + this.activeSlot;
                        } else {
                            this.cellValue[this.ballData[1 + (this.activeSlot - 1) * 3] + (this.ballData[2 + (this.activeSlot - 1) * 3] + k) * 10] = 60 + this.activeSlot;
                        }
                        if (this.cellValue[this.ballData[1 + (this.activeSlot - 1) * 3] + 3 + (this.ballData[2 + (this.activeSlot - 1) * 3] + k) * 10] == 90 + this.activeSlot) {
                            this.cellValue[this.ballData[1 + (this.activeSlot - 1) * 3] + 3 + (this.ballData[2 + (this.activeSlot - 1) * 3] + k) * 10] = 11;
                        } else {
                            this.cellValue[this.ballData[1 + (this.activeSlot - 1) * 3] + 3 + (this.ballData[2 + (this.activeSlot - 1) * 3] + k) * 10] = 10;
                        }
                    }
                    this.chapter = 3;
                    this.height = 3;
                    this.countEmpty();
                } else if (this.ballData[3 + (this.activeSlot - 1) * 3] == 12) {
                    this.length = 3;
                    this.moveLeftVerticalWide();
                    this.chapter = 2;
                    this.height = 3;
                    this.countEmpty();
                }
            } else if (this.direction == 3) {
                // For kind 0, the vacated cell is x - 1.
                if (this.ballData[3 + (this.activeSlot - 1) * 3] == 0) {
                    final int[] value10 = this.ballData;
                    final int n10 = 1 + (this.activeSlot - 1) * 3;
                    ++value10[n10];
                    if (this.cellValue[this.ballData[1 + (this.activeSlot - 1) * 3] + this.ballData[2 + (this.activeSlot - 1) * 3] * 10] == 10) {
                        this.cellValue[this.ballData[1 + (this.activeSlot - 1) * 3] + this.ballData[2 + (this.activeSlot - 1) * 3] * 10] = 60 + this.activeSlot;
                        this.cellValue[this.ballData[1 + (this.activeSlot - 1) * 3] - 1 + this.ballData[2 + (this.activeSlot - 1) * 3] * 10] = 10;
                    } else {
                        this.cellValue[this.ballData[1 + (this.activeSlot - 1) * 3] + this.ballData[2 + (this.activeSlot - 1) * 3] * 10] = 10;
                        this.cellValue[this.ballData[1 + (this.activeSlot - 1) * 3] - 1 + this.ballData[2 + (this.activeSlot - 1) * 3] * 10] = 10;
                        this.ballData[1 + (this.activeSlot - 1) * 3] = 12;
                        this.ballData[2 + (this.activeSlot - 1) * 3] = 12;
                        this.computeShapes();
                    }
                } else if (this.ballData[3 + (this.activeSlot - 1) * 3] == 1) {
                    this.length = 2;
                    this.moveRightVertical();
                    this.chapter = 1;
                    this.height = 2;
                    this.countEmpty();
                } else if (this.ballData[3 + (this.activeSlot - 1) * 3] == 2) {
                    this.length = 3;
                    this.moveRightVertical();
                    this.chapter = 1;
                    this.height = 3;
                    this.countEmpty();
                } else if (this.ballData[3 + (this.activeSlot - 1) * 3] == 3) {
                    this.length = 4;
                    this.moveRightVertical();
                    this.chapter = 1;
                    this.height = 4;
                    this.countEmpty();
                } else if (this.ballData[3 + (this.activeSlot - 1) * 3] == 4) {
                    this.length = 5;
                    this.moveRightVertical();
                    this.chapter = 1;
                    this.height = 5;
                    this.countEmpty();
                } else if (this.ballData[3 + (this.activeSlot - 1) * 3] == 5) {
                    this.length = 2;
                    this.moveRightHorizontal();
                    this.chapter = 2;
                    this.height = 1;
                    this.countEmpty();
                } else if (this.ballData[3 + (this.activeSlot - 1) * 3] == 6) {
                    this.length = 3;
                    this.moveRightHorizontal();
                    this.chapter = 3;
                    this.height = 1;
                    this.countEmpty();
                } else if (this.ballData[3 + (this.activeSlot - 1) * 3] == 9) {
                    this.length = 2;
                    this.moveRightVerticalWide();
                    this.chapter = 2;
                    this.height = 2;
                    this.countEmpty();
                } else if (this.ballData[3 + (this.activeSlot - 1) * 3] == 11) {
                    // After x + 1, the new right column is x + 2 and the vacated column is x - 1.
                    final int[] value11 = this.ballData;
                    final int n11 = 1 + (this.activeSlot - 1) * 3;
                    ++value11[n11];
                    for (int l = 0; l < 3; ++l) {
                        if (this.cellValue[this.ballData[1 + (this.activeSlot - 1) * 3] + 2 + (this.ballData[2 + (this.activeSlot - 1) * 3] + l) * 10] == 11) {
                            this.cellValue[this.ballData[1 + (this.activeSlot - 1) * 3] + 2 + (this.ballData[2 + (this.activeSlot - 1) * 3] + l) * 10] = 90 + this.activeSlot;
                        } else {
                            this.cellValue[this.ballData[1 + (this.activeSlot - 1) * 3] + 2 + (this.ballData[2 + (this.activeSlot - 1) * 3] + l) * 10] = 60 + this.activeSlot;
                        }
                        if (this.cellValue[this.ballData[1 + (this.activeSlot - 1) * 3] - 1 + (this.ballData[2 + (this.activeSlot - 1) * 3] + l) * 10] == 90 + this.activeSlot) {
                            this.cellValue[this.ballData[1 + (this.activeSlot - 1) * 3] - 1 + (this.ballData[2 + (this.activeSlot - 1) * 3] + l) * 10] = 11;
                        } else {
                            this.cellValue[this.ballData[1 + (this.activeSlot - 1) * 3] - 1 + (this.ballData[2 + (this.activeSlot - 1) * 3] + l) * 10] = 10;
                        }
                    }
                    this.chapter = 3;
                    this.height = 3;
                    this.countEmpty();
                } else if (this.ballData[3 + (this.activeSlot - 1) * 3] == 12) {
                    this.length = 3;
                    this.moveRightVerticalWide();
                    this.chapter = 2;
                    this.height = 3;
                    this.countEmpty();
                }
            }
        }
        // Cursor reached the goal cell
        if (this.cellHeight[this.cursorX + this.cursorY * 10] == 5) {
            // Mode 4 returns before any scoring or mode change and takes one from autoPlay.
            if (this.mode == 4) {
                this.subState = 3;
                this.tickCount = 0;
                --this.autoPlay;
                this.catImage = loadImage("cat");
                this.dispatchMove(4);
                return;
            }
            // In mode 5, reaching the goal does nothing here: no score and no mode change.
            if (this.mode != 5) {
                // When elapsed is 10000 or more, the bonus is skipped, but the switch to mode 3
                // below still happens.
                if (this.elapsed < 10000) {
                    // Stage bonus: two parts of up to 500 each, reduced by 15 per step over the par values
                    this.bonus = 0;
                    this.comboCount = this.animTick - this.leftCurrent;
                    // Steps are scaled by stage band: stages 0 to 39 divide by 8, and 40 to 79 by
                    // 4. Any other stageId leaves the value unscaled. Integer division truncates
                    // toward zero, so small negative differences become 0 before the clamp.
                    if (this.stageId / 40 == 0) {
                        this.comboCount /= 8;
                    } else if (this.stageId / 40 == 1) {
                        this.comboCount /= 4;
                    }
                    if (this.comboCount > 12) {
                        this.comboCount = 12;
                    } else if (this.comboCount < 0) {
                        this.comboCount = 0;
                    }
                    // Each part ranges from 500 (0 steps) down to 320 (12 or more steps). For
                    // example, stageId 10 with animTick - leftCurrent = 50 gives 50 / 8 = 6, and
                    // 500 - 90 = 410.
                    this.bonus = 500 - this.comboCount * 15;
                    // comboCount is scratch space for both step counts and ends up holding the
                    // rank. Nothing between these lines may read it as a rank.
                    this.comboCount = this.actionCount - this.offsetX;
                    if (this.stageId / 40 == 0) {
                        this.comboCount /= 2;
                    } else if (this.stageId / 40 == 1) {
                        // Dividing by 1 leaves the second band unscaled.
                        this.comboCount /= 1;
                    }
                    if (this.comboCount > 12) {
                        this.comboCount = 12;
                    } else if (this.comboCount < 0) {
                        this.comboCount = 0;
                    }
                    this.bonus += 500 - this.comboCount * 15;
                    // bonus lies between 640 and 1000 in steps of 15. The rank is 12 - (bonus -
                    // 640) / 30, from 0 at 1000 to 12 near the bottom. Exactly 640 is set to 13.
                    // Continuing the example, 410 + 440 = 850 gives 12 - 210 / 30 = 5.
                    if (this.bonus == 640) {
                        this.comboCount = 13;
                    } else {
                        this.comboCount = 12 - (this.bonus - 640) / 30;
                    }
                    // Only the part of the bonus beyond extraScore and bonusScore is added, so
                    // diff can be negative and lower offset.
                    this.diff = this.bonus - this.extraScore - this.bonusScore;
                    this.offset += this.diff;
                    // Only the upper bound is enforced, which keeps the total at six digits.
                    if (this.offset > 999999) {
                        this.offset = 999999;
                    }
                    // This applies only when elapsed is exactly 1000. A rank below 3 needs a bonus
                    // of 940 or more.
                    if (this.elapsed == 1000 && this.comboCount < 3) {
                        ++this.autoPlay;
                    }
                }
                // Every non-mode-4 goal outside mode 5 ends here, whether or not the bonus was
                // counted.
                this.mode = 3;
                this.frame = 0;
                this.dispatchMove(10);
            }
        }
    }
}
