import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Game screen. state chooses the pointer handler (1, 6, 9, 11), and the board is kept in cellValue
 * as rows of 10.
 */
public final class GameCanvas extends Canvas implements Runnable {
    public Palice game;
    public TextWrapper dialog;
    public SoundPlayer controller;
    public Image[] menuManImages = new Image[2];
    public boolean reverse;
    /**
     * 10000 means no pointer is down; see pointerReleased.
     */
    public int pointerX = 10000;
    public int pointerY = 10000;
    public int screenWidth;
    public int screenHeight;
    public int subState;
    public int state;
    public int frame;
    public int chapter;
    public int height;
    public int activeSlot;
    public int mode;
    public int stageId;
    public int hudAlpha;
    public int keyCode;
    public int stepIndex;
    public int phase;
    public int bossTimer;
    public int loadCounter;
    public int chapter2;
    public int dialogDelay;
    public int bestStage;
    public int length;
    // Three entries per slot: index 1 + (slot - 1) * 3 is the column, 2 + (slot - 1) * 3 the row
    public int[] ballData = new int[79];
    // Board of 10 columns, one cell per entry
    public int[] cellValue = new int[100];
    // Tile shape chosen for each filled board cell
    public int[] cellIndex = new int[90];
    public Random random;
    public boolean gameOver;
    public int boardMinX;
    public int coins;
    public int checkpointScore;
    public int lastCell;
    public int lastRow;
    public int lastCol;
    public int combo;
    public boolean demoMode;
    public int menuIndex;
    public int cursor;
    public int pendingAction;
    public int autoPlay;
    public int elapsed;
    public int menuPage;
    public int soundOn = 1;
    public int bonusTimer;
    public int animTick;
    public int scoreValue;
    public int moveCount;
    public Image aliceImage;
    public Image menuTitleImage;
    public Image altTitleImage;
    public Image menuPosImage;
    public boolean pressed = false;
    public int hintTimer = 0;
    public boolean confirmPending;

    /**
     * Moves the active slot's one-row piece, length cells wide, down by one row. The row is bumped
     * first, then the new row is filled and the row above is vacated. Row r starts at index r *
     * 10. A cell holding 11 becomes 90 + slot while covered and turns back to 11 when left; any
     * other cell becomes 60 + slot and then 10. Example: slot 1 at column 3, row 2, length 2 ends
     * on row 3, filling cells 33 and 34 and clearing 23 and 24.
     */
    private void markColumn() {
        // Must run before the loop, which reads the bumped row.
        ballData[2 + (activeSlot - 1) * 3] = ballData[2 + (activeSlot - 1) * 3] + 1;
        for (int tt = 0; tt < length; tt++) {
            if (cellValue[ballData[1 + (activeSlot - 1) * 3] + tt + ((ballData[2 + (activeSlot - 1) * 3] + 1) - 1) * 10] == 11) {
                cellValue[ballData[1 + (activeSlot - 1) * 3] + tt + ((ballData[2 + (activeSlot - 1) * 3] + 1) - 1) * 10] = 90 + activeSlot;
            } else {
                cellValue[ballData[1 + (activeSlot - 1) * 3] + tt + ((ballData[2 + (activeSlot - 1) * 3] + 1) - 1) * 10] = 60 + activeSlot;
            }
            if (cellValue[ballData[1 + (activeSlot - 1) * 3] + tt + ((ballData[2 + (activeSlot - 1) * 3] - 1) * 10)] == 90 + activeSlot) {
                cellValue[ballData[1 + (activeSlot - 1) * 3] + tt + ((ballData[2 + (activeSlot - 1) * 3] - 1) * 10)] = 11;
            } else {
                cellValue[ballData[1 + (activeSlot - 1) * 3] + tt + ((ballData[2 + (activeSlot - 1) * 3] - 1) * 10)] = 10;
            }
        }
    }

    /**
     * Same step for a piece two columns wide and length rows tall. Only its new bottom row (row +
     * length - 1) is filled and only its old top row is cleared. Example: column 4, row 1, length
     * 3 becomes row 2, filling cells 44 and 45 and clearing 14 and 15.
     */
    private void markRows() {
        ballData[2 + (activeSlot - 1) * 3] = ballData[2 + (activeSlot - 1) * 3] + 1;
        for (int o = 0; o < 2; o++) {
            if (cellValue[ballData[1 + (activeSlot - 1) * 3] + o + ((ballData[2 + (activeSlot - 1) * 3] + length) - 1) * 10] == 11) {
                cellValue[ballData[1 + (activeSlot - 1) * 3] + o + ((ballData[2 + (activeSlot - 1) * 3] + length) - 1) * 10] = 90 + activeSlot;
            } else {
                cellValue[ballData[1 + (activeSlot - 1) * 3] + o + ((ballData[2 + (activeSlot - 1) * 3] + length) - 1) * 10] = 60 + activeSlot;
            }
            if (cellValue[ballData[1 + (activeSlot - 1) * 3] + o + ((ballData[2 + (activeSlot - 1) * 3] - 1) * 10)] == 90 + activeSlot) {
                cellValue[ballData[1 + (activeSlot - 1) * 3] + o + ((ballData[2 + (activeSlot - 1) * 3] - 1) * 10)] = 11;
            } else {
                cellValue[ballData[1 + (activeSlot - 1) * 3] + o + ((ballData[2 + (activeSlot - 1) * 3] - 1) * 10)] = 10;
            }
        }
    }

    /**
     * Counts down from chapter * height (columns times rows of the piece) for each cell above 90,
     * that is, covered while on an 11. A column stops counting at its first cell that is not, so
     * the count reaches 0 only when every cell qualifies. Example: chapter 2, height 3 starts at 6
     * and needs all six.
     */
    private void countEmpty() {
        boardMinX = chapter * height;
        for (int col = 0; col < chapter; col++) {
            for (int row = 0; row < height; row++) {
                if (cellValue[ballData[1 + (activeSlot - 1) * 3] + col + ((ballData[2 + (activeSlot - 1) * 3] + row) * 10)] > 90) {
                    boardMinX--;
                } else {
                    // Ends this column early; the next column still runs.
                    row = height;
                }
            }
        }
        if (boardMinX == 0) {
            clearLine();
        }
    }

    /**
     * Writes 10 over the piece's cells by width (chapter) and height, so any 11 under them is
     * gone. It then moves the slot to column and row 12, off the 10-column board, and recomputes
     * shapes.
     */
    private void clearLine() {
        if (chapter == 1) {
            if (height > 1) {
                cellValue[ballData[1 + (activeSlot - 1) * 3] + (ballData[2 + (activeSlot - 1) * 3] * 10)] = 10;
                cellValue[ballData[1 + (activeSlot - 1) * 3] + ((ballData[2 + (activeSlot - 1) * 3] + 1) * 10)] = 10;
            }
            if (height > 2) {
                cellValue[ballData[1 + (activeSlot - 1) * 3] + ((ballData[2 + (activeSlot - 1) * 3] + 2) * 10)] = 10;
            }
            if (height > 3) {
                cellValue[ballData[1 + (activeSlot - 1) * 3] + ((ballData[2 + (activeSlot - 1) * 3] + 3) * 10)] = 10;
            }
            if (height > 4) {
                cellValue[ballData[1 + (activeSlot - 1) * 3] + ((ballData[2 + (activeSlot - 1) * 3] + 4) * 10)] = 10;
            }
        } else if (chapter == 2) {
            if (height > 0) {
                cellValue[ballData[1 + (activeSlot - 1) * 3] + (ballData[2 + (activeSlot - 1) * 3] * 10)] = 10;
                cellValue[ballData[1 + (activeSlot - 1) * 3] + 1 + (ballData[2 + (activeSlot - 1) * 3] * 10)] = 10;
            }
            if (height > 1) {
                cellValue[ballData[1 + (activeSlot - 1) * 3] + ((ballData[2 + (activeSlot - 1) * 3] + 1) * 10)] = 10;
                cellValue[ballData[1 + (activeSlot - 1) * 3] + 1 + ((ballData[2 + (activeSlot - 1) * 3] + 1) * 10)] = 10;
            }
            if (height > 2) {
                cellValue[ballData[1 + (activeSlot - 1) * 3] + ((ballData[2 + (activeSlot - 1) * 3] + 2) * 10)] = 10;
                cellValue[ballData[1 + (activeSlot - 1) * 3] + 1 + ((ballData[2 + (activeSlot - 1) * 3] + 2) * 10)] = 10;
            }
        } else if (chapter == 3) {
            if (height > 0) {
                cellValue[ballData[1 + (activeSlot - 1) * 3] + (ballData[2 + (activeSlot - 1) * 3] * 10)] = 10;
                cellValue[ballData[1 + (activeSlot - 1) * 3] + 1 + (ballData[2 + (activeSlot - 1) * 3] * 10)] = 10;
                cellValue[ballData[1 + (activeSlot - 1) * 3] + 2 + (ballData[2 + (activeSlot - 1) * 3] * 10)] = 10;
            }
            if (height > 2) {
                cellValue[ballData[1 + (activeSlot - 1) * 3] + ((ballData[2 + (activeSlot - 1) * 3] + 1) * 10)] = 10;
                cellValue[ballData[1 + (activeSlot - 1) * 3] + 1 + ((ballData[2 + (activeSlot - 1) * 3] + 1) * 10)] = 10;
                cellValue[ballData[1 + (activeSlot - 1) * 3] + 2 + ((ballData[2 + (activeSlot - 1) * 3] + 1) * 10)] = 10;
                cellValue[ballData[1 + (activeSlot - 1) * 3] + ((ballData[2 + (activeSlot - 1) * 3] + 2) * 10)] = 10;
                cellValue[ballData[1 + (activeSlot - 1) * 3] + 1 + ((ballData[2 + (activeSlot - 1) * 3] + 2) * 10)] = 10;
                cellValue[ballData[1 + (activeSlot - 1) * 3] + 2 + ((ballData[2 + (activeSlot - 1) * 3] + 2) * 10)] = 10;
            }
        }
        int i = 1 + (activeSlot - 1) * 3;
        int i2 = 2 + (activeSlot - 1) * 3;
        ballData[i] = 12;
        ballData[i2] = 12;
        computeShapes();
    }

    // Picks a tile shape for every filled cell from which of its four neighbours are filled too
    private void computeShapes() {
        // Index 0 is the left neighbour, 1 above, 2 right, 3 below.
        boolean[] hasObstacle = {false, false, false, false};
        // Only rows 0 to 8 are shaped, matching the 90 entries of cellIndex.
        for (int k = 0; k < 9; k++) {
            for (int n = 0; n < 10; n++) {
                // A cell counts as filled when it is 11 or above 90.
                if (cellValue[(k * 10) + n] == 11 || cellValue[(k * 10) + n] > 90) {
                    if (n == 0 && k == 0) {
                        if (cellValue[(k * 10) + n + 1] == 11 || cellValue[(k * 10) + n + 1] > 90) {
                            hasObstacle[2] = true;
                        } else {
                            hasObstacle[2] = false;
                        }
                    } else {
                        if (cellValue[(k * 10) + n + 1] == 11 || cellValue[(k * 10) + n + 1] > 90) {
                            hasObstacle[2] = true;
                        } else {
                            hasObstacle[2] = false;
                        }
                        if (cellValue[(k * 10) + n + -1] == 11 || cellValue[(k * 10) + n + -1] > 90) {
                            hasObstacle[0] = true;
                        } else {
                            hasObstacle[0] = false;
                        }
                    }
                    // Row 0 has no row above, and row 8 is the last shaped row, so each checks
                    // only one vertical neighbour.
                    if (k == 0) {
                        if (cellValue[((k + 1) * 10) + n] == 11 || cellValue[((k + 1) * 10) + n] > 90) {
                            hasObstacle[3] = true;
                        } else {
                            hasObstacle[3] = false;
                        }
                    } else if (k == 8) {
                        if (cellValue[((k + -1) * 10) + n] == 11 || cellValue[((k + -1) * 10) + n] > 90) {
                            hasObstacle[1] = true;
                        } else {
                            hasObstacle[1] = false;
                        }
                    } else {
                        if (cellValue[((k + 1) * 10) + n] == 11 || cellValue[((k + 1) * 10) + n] > 90) {
                            hasObstacle[3] = true;
                        } else {
                            hasObstacle[3] = false;
                        }
                        if (cellValue[((k + -1) * 10) + n] == 11 || cellValue[((k + -1) * 10) + n] > 90) {
                            hasObstacle[1] = true;
                        } else {
                            hasObstacle[1] = false;
                        }
                    }
                    // Each of the 16 combinations of the four flags maps to its own shape.
                    // Example: filled right and below gives 0, no neighbours gives 14, all four
                    // gives 15.
                    if (!hasObstacle[0] && !hasObstacle[1] && hasObstacle[2] && hasObstacle[3]) {
                        cellIndex[(k * 10) + n] = 0;
                    } else if (hasObstacle[0] && !hasObstacle[1] && !hasObstacle[2] && hasObstacle[3]) {
                        cellIndex[(k * 10) + n] = 1;
                    } else if (!hasObstacle[0] && hasObstacle[1] && hasObstacle[2] && !hasObstacle[3]) {
                        cellIndex[(k * 10) + n] = 2;
                    } else if (hasObstacle[0] && hasObstacle[1] && !hasObstacle[2] && !hasObstacle[3]) {
                        cellIndex[(k * 10) + n] = 3;
                    } else if (!hasObstacle[0] && hasObstacle[1] && hasObstacle[2] && hasObstacle[3]) {
                        cellIndex[(k * 10) + n] = 4;
                    } else if (hasObstacle[0] && hasObstacle[1] && !hasObstacle[2] && hasObstacle[3]) {
                        cellIndex[(k * 10) + n] = 5;
                    } else if (hasObstacle[0] && !hasObstacle[1] && hasObstacle[2] && hasObstacle[3]) {
                        cellIndex[(k * 10) + n] = 6;
                    } else if (hasObstacle[0] && hasObstacle[1] && hasObstacle[2] && !hasObstacle[3]) {
                        cellIndex[(k * 10) + n] = 7;
                    } else if (!hasObstacle[0] && !hasObstacle[1] && hasObstacle[2] && !hasObstacle[3]) {
                        cellIndex[(k * 10) + n] = 8;
                    } else if (hasObstacle[0] && !hasObstacle[1] && !hasObstacle[2] && !hasObstacle[3]) {
                        cellIndex[(k * 10) + n] = 9;
                    } else if (!hasObstacle[0] && hasObstacle[1] && !hasObstacle[2] && !hasObstacle[3]) {
                        cellIndex[(k * 10) + n] = 10;
                    } else if (!hasObstacle[0] && !hasObstacle[1] && !hasObstacle[2] && hasObstacle[3]) {
                        cellIndex[(k * 10) + n] = 11;
                    } else if (!hasObstacle[0] && hasObstacle[1] && !hasObstacle[2] && hasObstacle[3]) {
                        cellIndex[(k * 10) + n] = 12;
                    } else if (hasObstacle[0] && !hasObstacle[1] && hasObstacle[2] && !hasObstacle[3]) {
                        cellIndex[(k * 10) + n] = 13;
                    } else if (!hasObstacle[0] && !hasObstacle[1] && !hasObstacle[2] && !hasObstacle[3]) {
                        cellIndex[(k * 10) + n] = 14;
                    } else if (hasObstacle[0] && hasObstacle[1] && hasObstacle[2] && hasObstacle[3]) {
                        cellIndex[(k * 10) + n] = 15;
                    }
                }
            }
        }
    }

    /**
     * Exceptions from stopping sound are dropped so input handling carries on.
     */
    private void stopAutoPlay() {
        try {
            controller.stop2();
        } catch (Exception e) {
        }
    }

    /**
     * Codes 1, 2, 3 and 12 are passed with direction -1, every other code with 1. With sound off
     * nothing plays and any current sound is stopped.
     */
    private void dispatchMove(int code) {
        int direction = 0;
        if (code == 1 || code == 2 || code == 3 || code == 12) {
            this.reverse = true;
        } else {
            this.reverse = false;
        }
        if (this.reverse) {
            direction = -1;
        } else {
            direction = 1;
        }
        if (soundOn > 0) {
            this.controller.play(code, direction);
        } else {
            stopAutoPlay();
        }
    }

    /**
     * Same order as every scene change here: release images, set the state, then load.
     */
    private void resetGame() {
        releaseImages();
        this.menuIndex = 0;
        this.combo = 0;
        this.state = 2;
        loadSceneImages();
    }

    private void handleDemoPress() {
        this.pressed = true;
        if (this.phase == 0 || this.phase == 1) {
            if (this.pointerY >= 300 && this.pointerY <= 320) {
                this.phase = 2;
                this.frame = 0;
                this.bossTimer = 0;
                this.dialog.wrap("啊～！头疼啊，这是哪里啊？？我本来在船里的。。", (this.screenWidth / 2) - 78, this.screenHeight - 68, 156, 50);
                return;
            }
            return;
        }
        if (this.phase == 2) {
            int advance = 0;
            if (this.pointerY >= 0 && this.pointerY < 300) {
                if (TextWrapper.currentPage == TextWrapper.lastPage) {
                    // Keeps bossTimer a valid index into lines, which has 17 entries (0 to 16).
                    if (this.bossTimer < 17) {
                        this.bossTimer++;
                        advance = 1;
                    }
                } else {
                    TextWrapper.currentPage++;
                }
                if (advance == 1 && this.bossTimer < 17) {
                    String[] lines = {"啊～！头疼啊，这是哪里啊？？我本来在船里的。。", "迟了。太迟了。太太迟了。", "打扰一下～！这是哪里啊？", "不知道不知道。迟了，迟了。完蛋了。", "求求你告诉我这里哪里～！这是哪里啊？", "初次见你啊。。自己一个人在这里干什么。。是在旅行中", "不是啊。我不知道这是哪里。我想回家～！", "好奇怪啊。。那你回家嘛。为什么还问", "不知道这是哪里，也不知道该怎么走～！告诉我这是哪里，回家的路该怎么走！", "我怎么知道啊。我很忙，你自己看着办吧。", "求求你，帮帮我好吗。真的很想回家。", "知道了。好好听着。这里是有着三叶草、红心、方片、黑桃四大王国的纸牌世界。在这里能钻出去的唯一办法是经过方片王国，通过空间的门。要想去那个地方，只有全部经过四大王国。但问题是，要想通过王国，必须得各国国王的允许~！不会那么轻易地允许通过的。。你头脑灵活吗？", "学了点，怎么了？？", "恩。。头脑好才行。各个国王也许会让你从迷路里钻出去。要钻２０个左右的迷路才能通过王国。你觉得你能通过吗？", "不知道。但是我一定能回到家的。", "那帮你带路到王国，跟着来吧～！", "好的，谢谢～！"};
                    this.dialog.wrap(lines[this.bossTimer], (this.screenWidth / 2) - 78, this.screenHeight - 68, 156, 50);
                }
            }
            // Reaching 17, or tapping the strip, leaves to state 10 and sends sound code 11.
            if (this.bossTimer == 17 || (this.pointerY >= 300 && this.pointerY <= 320)) {
                this.bossTimer = 0;
                releaseImages();
                this.state = 10;
                loadSceneImages();
                this.frame = 0;
                dispatchMove(11);
            }
        }
    }

    /**
     * Story dialogue before a level. The world is stageId / 20, and its line counts are 9, 20, 11
     * and 15.
     */
    private void handleAreaPress() {
        this.pressed = true;
        int advance = 0;
        // Text only advances once frame * 5 passes half the screen width, e.g. frame 25 on a
        // 240-pixel screen.
        if (this.pointerY < 300 && this.frame * 5 > this.screenWidth / 2) {
            if (TextWrapper.currentPage == TextWrapper.lastPage) {
                if ((this.stageId / 20 == 0 && this.bossTimer < 9) || ((this.stageId / 20 == 1 && this.bossTimer < 20) || ((this.stageId / 20 == 2 && this.bossTimer < 11) || (this.stageId / 20 == 3 && this.bossTimer < 15)))) {
                    this.bossTimer++;
                    advance = 1;
                }
            } else {
                TextWrapper.currentPage++;
            }
            if (advance == 1 && ((this.stageId / 20 == 0 && this.bossTimer < 9) || ((this.stageId / 20 == 1 && this.bossTimer < 20) || ((this.stageId / 20 == 2 && this.bossTimer < 11) || (this.stageId / 20 == 3 && this.bossTimer < 15))))) {
                if (this.stageId / 20 == 0) {
                    showStoryLine();
                } else if (this.stageId / 20 == 1) {
                    drawWorld2Dialog();
                } else if (this.stageId / 20 == 2) {
                    drawWorld3Dialog();
                } else if (this.stageId / 20 == 3) {
                    drawWorld4Dialog();
                }
            }
        }
        // Any tap at y 300 or below skips the rest in every world. Worlds past the fourth have no
        // line limit, so only that tap leaves.
        if ((this.stageId / 20 == 0 && this.bossTimer == 9) || ((this.stageId / 20 == 1 && this.bossTimer == 20) || ((this.stageId / 20 == 2 && this.bossTimer == 11) || (this.stageId / 20 == 3 && this.bossTimer == 15) || this.pointerY >= 300))) {
            stopAutoPlay();
            releaseImages();
            this.state = 6;
            loadSceneImages();
            loadLevelData();
            // Only the first world sets confirmPending, which the menu handler then resolves.
            if (this.stageId / 20 == 0) {
                this.confirmPending = true;
            }
        }
    }

    /**
     * Soft keys share one band, y from screenHeight - 24 to screenHeight - 7. Left is x 0 to 50,
     * centre is half the width ±25, and right is 65 to 115 past the centre.
     */
    private void handleMenuPress() {
        if (!this.gameOver) {
            // While the menu is open, pressed stays false, so no soft key is highlighted.
            this.pressed = true;
        }
        if (this.gameOver) {
            if (this.menuPage == 0) {
                if (this.pointerX >= 0 && this.pointerX <= 50 && this.pointerY >= this.screenHeight - 24 && this.pointerY <= this.screenHeight - 7) {
                }
            } else if (this.menuPage == 1) {
                handleHelpKey();
            } else if (this.menuPage == 2 && this.pointerX >= 0 && this.pointerX <= 50 && this.pointerY >= this.screenHeight - 24 && this.pointerY <= this.screenHeight - 7) {
                this.cursor = 0;
                this.menuPage = 0;
                saveProgress(1);
            }
        } else if (this.confirmPending && this.mode == 1) {
            // pointerPressed sets keyCode to -999 after every press, so this reacts only to a key
            // code stored since the previous press.
            if (this.keyCode == 114 || this.keyCode == 6) {
                this.confirmPending = false;
                this.mode = 5;
                this.bonusTimer = 0;
                this.demoMode = true;
                this.aliceImage = loadImage("alice");
                this.dialog.wrap("做一下玩法演示，请仔细看看吧。", (this.screenWidth / 2) - 110, this.screenHeight - 60, 220, 50);
            } else if (this.keyCode == 1) {
                this.confirmPending = false;
            }
        } else if (this.pointerX >= 0 && this.pointerX <= 50 && this.pointerY >= this.screenHeight - 24 && this.pointerY <= this.screenHeight - 7 && this.mode != 3) {
            // The left key does nothing in modes 0 and 4; in mode 3 it is not handled at all.
            if (this.mode == 4 || this.mode == 0) {
                return;
            }
            this.menuPage = 0;
            this.gameOver = true;
            this.menuIndex = 0;
            // gameOver here means the menu is open; its images load only when it opens.
            this.menuTitleImage = loadImage("menutitle");
            this.altTitleImage = loadImage("submenu");
            this.menuPosImage = loadImage("menupos");
            for (int ch = 0; ch < 2; ch++) {
                this.menuManImages[ch] = loadImage(new StringBuffer().append("menuman").append(ch).toString());
            }
            dispatchMove(1);
            return;
        }
        if (this.mode == 1 || this.mode == 4) {
            if (this.pointerX >= (this.screenWidth / 2) - 25 && this.pointerX <= (this.screenWidth / 2) + 25 && this.pointerY >= this.screenHeight - 24 && this.pointerY <= this.screenHeight - 7) {
                // The centre key is refused when the hundreds digit of elapsed is 3, when elapsed
                // is 3 or 10000, and unless mode is 1 with autoPlay above 0.
                if ((this.elapsed / 100) % 10 == 3 || this.elapsed == 3) {
                    return;
                }
                if (this.elapsed == 10000) {
                    return;
                }
                if (this.mode != 1 || this.autoPlay <= 0) {
                    return;
                }
                this.stepIndex = 0;
                this.subState = 0;
                this.mode = 4;
                return;
            }
            if (this.pointerX >= ((this.screenWidth / 2) + 115) - 50 && this.pointerX <= (this.screenWidth / 2) + 115 && this.pointerY >= this.screenHeight - 24 && this.pointerY <= this.screenHeight - 7) {
                this.mode = 2;
                this.frame = 0;
                dispatchMove(9);
            }
        }
    }

    public final void pointerPressed(int x, int y) {
        this.pointerX = x;
        this.pointerY = y;
        if (this.state == 1) {
            resetGame();
        } else if (this.state == 9) {
            handleDemoPress();
        } else if (this.state == 11) {
            handleAreaPress();
        } else if (this.state == 6) {
            handleMenuPress();
        }
        // Consumes any stored key code once a press has been handled.
        this.keyCode = -999;
    }

    public final void pointerReleased(int x, int y) {
        // 10000 lies outside every hit box, so no button matches until the next press.
        this.pointerX = 10000;
        this.pointerY = 10000;
        this.pressed = false;
    }

    // Highlights the soft button under the pointer for a few frames after a press
    private void paintButtons(Graphics g) {
        g.setColor(50, 50, 180);
        if (this.pressed) {
            this.hintTimer = 20;
        }
        // The highlight is tested against the current pointer. After release that is 10000, so no
        // box lights even while the timer runs.
        if (this.hintTimer > 0) {
            if (this.pointerX >= 0 && this.pointerX <= 50 && this.pointerY >= this.screenHeight - 24 && this.pointerY <= this.screenHeight - 7) {
                g.fillRect(0, this.screenHeight - 24, 50, 17);
            } else if (this.pointerX >= (this.screenWidth / 2) - 25 && this.pointerX <= (this.screenWidth / 2) + 25 && this.pointerY >= this.screenHeight - 24 && this.pointerY <= this.screenHeight - 7) {
                g.fillRect((this.screenWidth / 2) - 25, this.screenHeight - 24, 50, 17);
            } else if (this.pointerX >= ((this.screenWidth / 2) + 115) - 50 && this.pointerX <= (this.screenWidth / 2) + 115 && this.pointerY >= this.screenHeight - 24 && this.pointerY <= this.screenHeight - 7) {
                g.fillRect(((this.screenWidth / 2) + 115) - 53, this.screenHeight - 24, 50, 17);
            }
            // The story screens use fixed coordinates: this strip is 240 wide at y 300 to 320
            // regardless of screen size.
            if ((this.state == 9 || this.state == 11) && this.pointerY >= 300) {
                g.fillRect(0, 300, 240, 20);
            }
        }
        if (this.hintTimer > 0) {
            this.hintTimer--;
        } else {
            this.hintTimer = 0;
        }
    }
}
