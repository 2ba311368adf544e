import javax.microedition.lcdui.Canvas;

/**
 * Runs its own update thread: run() calls the handler for the current state on each tick until
 * dialogOpen is false.
 */
public final class GameCanvas extends Canvas implements Runnable {

    public GameController controller;
    public int state;
    public int mode;
    public int selectDir;
    public boolean gameOver;
    /**
     * Slot 0 is not touched here. Piece i keeps column, row, kind and orientation at 1+i*4 through
     * 4+i*4, so 37 slots hold 9 pieces (currentIndex 0 to 8).
     */
    public int[] cellData = new int[37];
    /**
     * A 10x10 grid stored row by row: column c, row r is at r*10+c, so +1/-1 steps one column and
     * +10/-10 one row.
     */
    public int[] cellValue = new int[100];
    public int blinkOn;
    public int submitting;
    public int cursorX;
    public int cursorY;
    public int frameCount;
    public boolean hilite;
    public int actionType;
    public int moveCount;
    public int currentIndex;
    public int deathCount;
    public int level;
    public int score;
    public boolean dialogOpen;
    public int dialogDelay;
    public int timer;

    /**
     * Leaving the screen during live play (state 6, game not over) parks the game in state 13 and
     * returns early, so stopAutoPlay() is skipped in that case.
     */
    public final void hideNotify() {
        if (state == 6 && !gameOver) {
            state = 13;
            return;
        }
        stopAutoPlay();
    }

    public final void showNotify() {
        // Repaints the whole 240x320 area; serviceRepaints() makes that frame paint before
        // dispatchMove runs.
        repaint(0, 0, 240, 320);
        serviceRepaints();
        // Same as state != 13 && (state != 6 || gameOver). A game parked by hideNotify (state 13)
        // or still live in state 6 gets no dispatch on return.
        if ((state != 6 || state == 6 && gameOver) && state != 13) {
            dispatchMove(controller.previousIndex);
        }
    }

    public final void run() {
        // The loop exits only once dialogOpen is false. States with no case here, such as 8, just
        // keep sleeping each tick.
        while (dialogOpen) {
            Thread.yield();
            try {
                // dialogDelay is the tick length in milliseconds. An interrupt is swallowed and
                // the state switch still runs on that tick.
                Thread.sleep(dialogDelay);
            } catch (Exception ex) {
            }
            switch (state) {
                case 0:  tickTransition(); break;
                case 1:
                case 2:
                case 3:
                case 4:
                case 5:
                case 7:  tickIntro(); break;
                case 6:  tickMain(); break;
                case 9:  tickWater(); break;
                case 10: tickStageCheck(); break;
                case 11: tickRestart(); break;
                case 12: tickWait(); break;
                case 13: processInput(); break;
                case 14: updateGame(); break;
                case 15: runFrame(); break;
            }
        }
    }

    /**
     * Only a call made while dialogOpen is false starts a thread and sets the delay. Later calls
     * while it runs change neither.
     */
    private void startThread(int delay) {
        if (!dialogOpen) {
            dialogOpen = true;
            dialogDelay = delay;
            new Thread(this).start();
        }
    }

    // Turns the selected piece (entries 1..4 per piece: column, row, kind, orientation)
    // and rewrites the grid cells around it.
    private void applyMove() {
        // Does nothing unless hilite is set and actionType is 1. deathCount 1 turns the piece one
        // way and 2 the other; any other value changes nothing.
        if (hilite != false && actionType == 1) {
            if (deathCount == 1) {
                // Kinds 0, 1 and 4 have eight orientations, with 0 wrapping to 7. Kind 2 has four,
                // with 0 wrapping to 3. Kind 3 is always set to 1.
                if (cellData[3 + currentIndex * 4] == 0
                        || cellData[3 + currentIndex * 4] == 1
                        || cellData[3 + currentIndex * 4] == 4) {
                    if (cellData[4 + currentIndex * 4] == 0) {
                        cellData[4 + currentIndex * 4] = 7;
                    } else {
                        cellData[4 + currentIndex * 4]--;
                    }
                } else if (cellData[3 + currentIndex * 4] == 2) {
                    if (cellData[4 + currentIndex * 4] == 0) {
                        cellData[4 + currentIndex * 4] = 3;
                    } else {
                        cellData[4 + currentIndex * 4]--;
                    }
                } else if (cellData[3 + currentIndex * 4] == 3) {
                    cellData[4 + currentIndex * 4] = 1;
                }
            } else if (deathCount == 2) {
                // Counts up by one; only the deathCount 1 path wraps the orientation.
                cellData[4 + currentIndex * 4]++;
            }

            // Only orientations 1, 3, 5 and 7 (only 1 and 3 for kind 2) rewrite the grid. Other
            // orientations, and kind 3, leave cellValue unchanged.
            if (cellData[3 + currentIndex * 4] == 0) {
                // Kind 0 with deathCount 1: orientations 1, 3, 5 and 7 clear right, above, left
                // and below, and fill below, right, above and left. deathCount 2 swaps the cleared
                // and filled cells.
                if (cellData[4 + currentIndex * 4] == 1) {
                    if (deathCount == 1) {
                        // One neighbour is reset to 10 and another gets 50 plus the piece cell's
                        // value. The piece cell is never written, so the two writes can come in
                        // either order. Example: a piece at column 4, row 3 (index 34) with
                        // cellValue[34] = 2 sets index 35 to 10 and index 44 to 52. A piece in row
                        // 0 or 9 would index outside cellValue; in column 0 or 9, the column step
                        // lands in the next or previous row.
                        cellValue[cellData[2 + currentIndex * 4] * 10 + cellData[1 + currentIndex * 4] + 1] = 10;
                        cellValue[(cellData[2 + currentIndex * 4] + 1) * 10 + cellData[1 + currentIndex * 4]] =
                                50 + cellValue[(cellData[2 + currentIndex * 4]) * 10 + cellData[1 + currentIndex * 4]];
                    } else if (deathCount == 2) {
                        cellValue[(cellData[2 + currentIndex * 4] + 1) * 10 + cellData[1 + currentIndex * 4]] = 10;
                        cellValue[cellData[2 + currentIndex * 4] * 10 + cellData[1 + currentIndex * 4] + 1] =
                                50 + cellValue[(cellData[2 + currentIndex * 4]) * 10 + cellData[1 + currentIndex * 4]];
                    }
                } else if (cellData[4 + currentIndex * 4] == 3) {
                    if (deathCount == 1) {
                        cellValue[(cellData[2 + currentIndex * 4] - 1) * 10 + cellData[1 + currentIndex * 4]] = 10;
                        cellValue[cellData[2 + currentIndex * 4] * 10 + cellData[1 + currentIndex * 4] + 1] =
                                50 + cellValue[(cellData[2 + currentIndex * 4]) * 10 + cellData[1 + currentIndex * 4]];
                    } else if (deathCount == 2) {
                        cellValue[cellData[2 + currentIndex * 4] * 10 + cellData[1 + currentIndex * 4] + 1] = 10;
                        cellValue[(cellData[2 + currentIndex * 4] - 1) * 10 + cellData[1 + currentIndex * 4]] =
                                50 + cellValue[(cellData[2 + currentIndex * 4]) * 10 + cellData[1 + currentIndex * 4]];
                    }
                } else if (cellData[4 + currentIndex * 4] == 5) {
                    if (deathCount == 1) {
                        cellValue[cellData[2 + currentIndex * 4] * 10 + cellData[1 + currentIndex * 4] - 1] = 10;
                        cellValue[(cellData[2 + currentIndex * 4] - 1) * 10 + cellData[1 + currentIndex * 4]] =
                                50 + cellValue[(cellData[2 + currentIndex * 4]) * 10 + cellData[1 + currentIndex * 4]];
                    } else if (deathCount == 2) {
                        cellValue[(cellData[2 + currentIndex * 4] - 1) * 10 + cellData[1 + currentIndex * 4]] = 10;
                        cellValue[cellData[2 + currentIndex * 4] * 10 + cellData[1 + currentIndex * 4] - 1] =
                                50 + cellValue[(cellData[2 + currentIndex * 4]) * 10 + cellData[1 + currentIndex * 4]];
                    }
                } else if (cellData[4 + currentIndex * 4] == 7) {
                    if (deathCount == 1) {
                        cellValue[(cellData[2 + currentIndex * 4] + 1) * 10 + cellData[1 + currentIndex * 4]] = 10;
                        cellValue[cellData[2 + currentIndex * 4] * 10 + cellData[1 + currentIndex * 4] - 1] =
                                50 + cellValue[(cellData[2 + currentIndex * 4]) * 10 + cellData[1 + currentIndex * 4]];
                    } else if (deathCount == 2) {
                        cellValue[cellData[2 + currentIndex * 4] * 10 + cellData[1 + currentIndex * 4] - 1] = 10;
                        cellValue[(cellData[2 + currentIndex * 4] + 1) * 10 + cellData[1 + currentIndex * 4]] =
                                50 + cellValue[(cellData[2 + currentIndex * 4]) * 10 + cellData[1 + currentIndex * 4]];
                    }
                }
            } else if (cellData[3 + currentIndex * 4] == 1) {
                // Kind 1 uses opposite neighbours. With deathCount 1, orientations 1, 3, 5 and 7
                // clear above, left, below and right, and fill the cell opposite.
                if (cellData[4 + currentIndex * 4] == 1) {
                    if (deathCount == 1) {
                        cellValue[(cellData[2 + currentIndex * 4] - 1) * 10 + cellData[1 + currentIndex * 4]] = 10;
                        cellValue[(cellData[2 + currentIndex * 4] + 1) * 10 + cellData[1 + currentIndex * 4]] =
                                50 + cellValue[(cellData[2 + currentIndex * 4]) * 10 + cellData[1 + currentIndex * 4]];
                    } else if (deathCount == 2) {
                        cellValue[(cellData[2 + currentIndex * 4] + 1) * 10 + cellData[1 + currentIndex * 4]] = 10;
                        cellValue[(cellData[2 + currentIndex * 4] - 1) * 10 + cellData[1 + currentIndex * 4]] =
                                50 + cellValue[(cellData[2 + currentIndex * 4]) * 10 + cellData[1 + currentIndex * 4]];
                    }
                } else if (cellData[4 + currentIndex * 4] == 3) {
                    if (deathCount == 1) {
                        cellValue[cellData[2 + currentIndex * 4] * 10 + cellData[1 + currentIndex * 4] - 1] = 10;
                        cellValue[cellData[2 + currentIndex * 4] * 10 + cellData[1 + currentIndex * 4] + 1] =
                                50 + cellValue[(cellData[2 + currentIndex * 4]) * 10 + cellData[1 + currentIndex * 4]];
                    } else if (deathCount == 2) {
                        cellValue[cellData[2 + currentIndex * 4] * 10 + cellData[1 + currentIndex * 4] + 1] = 10;
                        cellValue[cellData[2 + currentIndex * 4] * 10 + cellData[1 + currentIndex * 4] - 1] =
                                50 + cellValue[(cellData[2 + currentIndex * 4]) * 10 + cellData[1 + currentIndex * 4]];
                    }
                } else if (cellData[4 + currentIndex * 4] == 5) {
                    if (deathCount == 1) {
                        cellValue[(cellData[2 + currentIndex * 4] + 1) * 10 + cellData[1 + currentIndex * 4]] = 10;
                        cellValue[(cellData[2 + currentIndex * 4] - 1) * 10 + cellData[1 + currentIndex * 4]] =
                                50 + cellValue[(cellData[2 + currentIndex * 4]) * 10 + cellData[1 + currentIndex * 4]];
                    } else if (deathCount == 2) {
                        cellValue[(cellData[2 + currentIndex * 4] - 1) * 10 + cellData[1 + currentIndex * 4]] = 10;
                        cellValue[(cellData[2 + currentIndex * 4] + 1) * 10 + cellData[1 + currentIndex * 4]] =
                                50 + cellValue[(cellData[2 + currentIndex * 4]) * 10 + cellData[1 + currentIndex * 4]];
                    }
                } else if (cellData[4 + currentIndex * 4] == 7) {
                    if (deathCount == 1) {
                        cellValue[cellData[2 + currentIndex * 4] * 10 + cellData[1 + currentIndex * 4] + 1] = 10;
                        cellValue[cellData[2 + currentIndex * 4] * 10 + cellData[1 + currentIndex * 4] - 1] =
                                50 + cellValue[(cellData[2 + currentIndex * 4]) * 10 + cellData[1 + currentIndex * 4]];
                    } else if (deathCount == 2) {
                        cellValue[cellData[2 + currentIndex * 4] * 10 + cellData[1 + currentIndex * 4] - 1] = 10;
                        cellValue[cellData[2 + currentIndex * 4] * 10 + cellData[1 + currentIndex * 4] + 1] =
                                50 + cellValue[(cellData[2 + currentIndex * 4]) * 10 + cellData[1 + currentIndex * 4]];
                    }
                }
            } else if (cellData[3 + currentIndex * 4] == 2) {
                // Kind 2 changes all four neighbours. Orientation 1 with deathCount 1 fills above
                // and below and clears left and right; orientation 3 does the reverse, and
                // deathCount 2 swaps each again.
                if (cellData[4 + currentIndex * 4] == 1) {
                    if (deathCount == 1) {
                        cellValue[(cellData[2 + currentIndex * 4] - 1) * 10 + cellData[1 + currentIndex * 4]] =
                                50 + cellValue[(cellData[2 + currentIndex * 4]) * 10 + cellData[1 + currentIndex * 4]];
                        cellValue[(cellData[2 + currentIndex * 4] + 1) * 10 + cellData[1 + currentIndex * 4]] =
                                50 + cellValue[(cellData[2 + currentIndex * 4]) * 10 + cellData[1 + currentIndex * 4]];
                        cellValue[cellData[2 + currentIndex * 4] * 10 + cellData[1 + currentIndex * 4] - 1] = 10;
                        cellValue[cellData[2 + currentIndex * 4] * 10 + cellData[1 + currentIndex * 4] + 1] = 10;
                    } else if (deathCount == 2) {
                        cellValue[(cellData[2 + currentIndex * 4] - 1) * 10 + cellData[1 + currentIndex * 4]] = 10;
                        cellValue[(cellData[2 + currentIndex * 4] + 1) * 10 + cellData[1 + currentIndex * 4]] = 10;
                        cellValue[cellData[2 + currentIndex * 4] * 10 + cellData[1 + currentIndex * 4] - 1] =
                                50 + cellValue[(cellData[2 + currentIndex * 4]) * 10 + cellData[1 + currentIndex * 4]];
                        cellValue[cellData[2 + currentIndex * 4] * 10 + cellData[1 + currentIndex * 4] + 1] =
                                50 + cellValue[(cellData[2 + currentIndex * 4]) * 10 + cellData[1 + currentIndex * 4]];
                    }
                } else if (cellData[4 + currentIndex * 4] == 3) {
                    if (deathCount == 1) {
                        cellValue[(cellData[2 + currentIndex * 4] - 1) * 10 + cellData[1 + currentIndex * 4]] = 10;
                        cellValue[(cellData[2 + currentIndex * 4] + 1) * 10 + cellData[1 + currentIndex * 4]] = 10;
                        cellValue[cellData[2 + currentIndex * 4] * 10 + cellData[1 + currentIndex * 4] - 1] =
                                50 + cellValue[(cellData[2 + currentIndex * 4]) * 10 + cellData[1 + currentIndex * 4]];
                        cellValue[cellData[2 + currentIndex * 4] * 10 + cellData[1 + currentIndex * 4] + 1] =
                                50 + cellValue[(cellData[2 + currentIndex * 4]) * 10 + cellData[1 + currentIndex * 4]];
                    } else if (deathCount == 2) {
                        cellValue[(cellData[2 + currentIndex * 4] - 1) * 10 + cellData[1 + currentIndex * 4]] =
                                50 + cellValue[(cellData[2 + currentIndex * 4]) * 10 + cellData[1 + currentIndex * 4]];
                        cellValue[(cellData[2 + currentIndex * 4] + 1) * 10 + cellData[1 + currentIndex * 4]] =
                                50 + cellValue[(cellData[2 + currentIndex * 4]) * 10 + cellData[1 + currentIndex * 4]];
                        cellValue[cellData[2 + currentIndex * 4] * 10 + cellData[1 + currentIndex * 4] - 1] = 10;
                        cellValue[cellData[2 + currentIndex * 4] * 10 + cellData[1 + currentIndex * 4] + 1] = 10;
                    }
                }
            } else if (cellData[3 + currentIndex * 4] == 4) {
                // Kind 4 with deathCount 1: orientations 1, 3, 5 and 7 clear left, below, right
                // and above, and fill below, right, above and left.
                if (cellData[4 + currentIndex * 4] == 1) {
                    if (deathCount == 1) {
                        cellValue[cellData[2 + currentIndex * 4] * 10 + cellData[1 + currentIndex * 4] - 1] = 10;
                        cellValue[(cellData[2 + currentIndex * 4] + 1) * 10 + cellData[1 + currentIndex * 4]] =
                                50 + cellValue[(cellData[2 + currentIndex * 4]) * 10 + cellData[1 + currentIndex * 4]];
                    } else if (deathCount == 2) {
                        cellValue[(cellData[2 + currentIndex * 4] + 1) * 10 + cellData[1 + currentIndex * 4]] = 10;
                        cellValue[cellData[2 + currentIndex * 4] * 10 + cellData[1 + currentIndex * 4] - 1] =
                                50 + cellValue[(cellData[2 + currentIndex * 4]) * 10 + cellData[1 + currentIndex * 4]];
                    }
                } else if (cellData[4 + currentIndex * 4] == 3) {
                    if (deathCount == 1) {
                        cellValue[(cellData[2 + currentIndex * 4] + 1) * 10 + cellData[1 + currentIndex * 4]] = 10;
                        cellValue[cellData[2 + currentIndex * 4] * 10 + cellData[1 + currentIndex * 4] + 1] =
                                50 + cellValue[(cellData[2 + currentIndex * 4]) * 10 + cellData[1 + currentIndex * 4]];
                    } else if (deathCount == 2) {
                        cellValue[cellData[2 + currentIndex * 4] * 10 + cellData[1 + currentIndex * 4] + 1] = 10;
                        cellValue[(cellData[2 + currentIndex * 4] + 1) * 10 + cellData[1 + currentIndex * 4]] =
                                50 + cellValue[(cellData[2 + currentIndex * 4]) * 10 + cellData[1 + currentIndex * 4]];
                    }
                } else if (cellData[4 + currentIndex * 4] == 5) {
                    if (deathCount == 1) {
                        cellValue[cellData[2 + currentIndex * 4] * 10 + cellData[1 + currentIndex * 4] + 1] = 10;
                        cellValue[(cellData[2 + currentIndex * 4] - 1) * 10 + cellData[1 + currentIndex * 4]] =
                                50 + cellValue[(cellData[2 + currentIndex * 4]) * 10 + cellData[1 + currentIndex * 4]];
                    } else if (deathCount == 2) {
                        cellValue[(cellData[2 + currentIndex * 4] - 1) * 10 + cellData[1 + currentIndex * 4]] = 10;
                        cellValue[cellData[2 + currentIndex * 4] * 10 + cellData[1 + currentIndex * 4] + 1] =
                                50 + cellValue[(cellData[2 + currentIndex * 4]) * 10 + cellData[1 + currentIndex * 4]];
                    }
                } else if (cellData[4 + currentIndex * 4] == 7) {
                    if (deathCount == 1) {
                        cellValue[(cellData[2 + currentIndex * 4] - 1) * 10 + cellData[1 + currentIndex * 4]] = 10;
                        cellValue[cellData[2 + currentIndex * 4] * 10 + cellData[1 + currentIndex * 4] - 1] =
                                50 + cellValue[(cellData[2 + currentIndex * 4]) * 10 + cellData[1 + currentIndex * 4]];
                    } else if (deathCount == 2) {
                        cellValue[cellData[2 + currentIndex * 4] * 10 + cellData[1 + currentIndex * 4] - 1] = 10;
                        cellValue[(cellData[2 + currentIndex * 4] - 1) * 10 + cellData[1 + currentIndex * 4]] =
                                50 + cellValue[(cellData[2 + currentIndex * 4]) * 10 + cellData[1 + currentIndex * 4]];
                    }
                }
            }
        }
    }

}
