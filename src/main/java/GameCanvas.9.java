import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;

/**
 * Canvas that runs the game: key events are queued into keyCode, and each tick routes that key to
 * a handler chosen by state and mode, then repaints. Only one key is held at a time, and -999 in
 * keyCode means none is waiting.
 */
public final class GameCanvas extends Canvas implements Runnable {

    private static final int CHAR_COUNT = 15;
    private static final int CLOUD_COUNT = 2;

    private static final int STATE_OPTION = 1;
    private static final int STATE_PLAY = 2;
    private static final int STATE_HELP = 5;
    private static final int STATE_STORY = 9;
    private static final int STATE_MENU = 6;
    private static final int STATE_CONFIRM = 13;
    private static final int STATE_PUZZLE = 15;

    /**
     * These five values equal the MIDP Canvas game-action constants (UP, LEFT, RIGHT, DOWN, FIRE),
     * so a result from getGameAction can be used unchanged.
     */
    private static final int KEY_UP = 1;
    private static final int KEY_DOWN = 6;
    private static final int KEY_LEFT = 2;
    private static final int KEY_RIGHT = 5;
    private static final int KEY_FIRE = 8;
    private static final int KEY_MENU_A = 92;
    private static final int KEY_MENU_B = 90;
    private static final int KEY_INFO = 62;

    // ---- 游戏对象 ----
    public Palice game;
    public TextWrapper dialog;
    public Random random;

    // ---- 屏幕尺寸 ----
    public int screenWidth;
    public int screenHeight;

    public int state;
    public int frame;
    public int tick;
    public int menuPage;
    public boolean confirmPending;
    public boolean gameOver;
    public boolean cheatMode;

    // ---- 设置 ----
    public int soundOn = 1;
    public int difficulty = 2;

    // ---- 位置/状态 ----
    public int bar;
    public int score;
    public int coins;
    public int checkpointX;
    public int phase;
    public int introPhase;
    public int bossTimer;
    public int blinkTick;
    public int subState;
    public int[] cloudX = new int[CLOUD_COUNT];
    public int deathCount;
    public int actionCount;
    public int cellX;
    public boolean cutsceneActive;
    public int mode;
    public int stageId;
    public int demoState;
    public int cellY;
    public int chapter;
    public int playerX;
    public int playerY;
    public int playerDir;
    public boolean active;
    public int blockX;
    public int blockY;
    public int blockDir;
    public int goalX;
    public int goalY;
    public int moveSteps;
    public int rotateSteps;
    public int scriptIndex;
    public int[] bulletX = new int[140];
    public int sceneCounter;
    public int autoPlay;
    public int boardMaxY;

    /**
     * A value of 1 marks a slot that the puzzle cursor skips. boardMaxY holds the cursor and only
     * ever lands on slots that are 0.
     */
    public int[] heartSlots = {0, 0, 0};

    // ---- 道具状态 ----
    public int[] itemFlags = {0, 0, 0, 0, 0};

    public int actionType;
    public int keyCode;
    public int menuIndex;
    public int cursor;
    public int dialogDelay;
    public int pendingAction;
    public boolean keyDown;
    public boolean keyRepeat;
    public int lastCol;
    public int hudAlpha;
    public int elapsed;
    public int scaledSize;
    public boolean dirty;
    public int animTick;
    public boolean eventPending;
    public int bonusScore;
    public int extraScore;
    public boolean demoMode;
    public int trapType;

    public Image[] characterImages = new Image[CHAR_COUNT];
    public Image clearImage;
    public Image aliceImage;
    public Image menuTitleImage;
    public Image altTitleImage;
    public Image menuPosImage;
    public Image[] menuManImages = new Image[2];
    public Image enemyImage;
    public Image gaugeImage;
    public int[][] keyMap;

    private void handleConfirmKey() {
        if (keyCode == 117 || keyCode == KEY_FIRE) {
            state = STATE_MENU;
        }
    }

    private void handleMenuKeys() {
        // gameOver is true while the pause menu is showing. Page 0 is the main list, page 1 is
        // help text and page 2 is the options.
        if (gameOver) {
            if (menuPage == 0) {
                if (keyCode == KEY_MENU_A) {
                    stopAutoPlay();
                    cutsceneActive = true;
                    gameOver = false;
                } else if (keyCode == KEY_UP) {
                    // menuIndex wraps within 0..3: up from 0 goes to 3, and down from 3 goes to 0.
                    if (menuIndex == 0) menuIndex = 3;
                    else menuIndex--;
                } else if (keyCode == KEY_DOWN) {
                    if (menuIndex == 3) menuIndex = 0;
                    else menuIndex++;
                } else if (keyCode == KEY_FIRE) {
                    if (menuIndex == 0) {
                        stopAutoPlay();
                        cutsceneActive = true;
                        gameOver = false;
                    } else if (menuIndex == 1) {
                        cursor = 0;
                        menuPage = 1;
                        dialog.wrap("智闯冒险谷(小美丽版) 是一款冒险类游戏。由八十个迷路来构成的。",
                            screenWidth / 2 - 100, screenHeight / 2 - 80, 200, 150);
                    } else if (menuIndex == 2) {
                        enemyImage = loadImage("opstr");
                        gaugeImage = loadImage("opsound");
                        cursor = 0;
                        menuPage = 2;
                    } else if (menuIndex == 3) {
                        gameOver = false;
                        menuIndex = 0;
                        cursor = 0;
                        phase = 0;
                        releaseImages();
                        state = STATE_PLAY;
                        loadSceneImages();
                    }
                }
            } else if (menuPage == 1) {
                handleHelpKey();
                return;
            } else if (menuPage == 2) {
                if (keyCode == KEY_MENU_A) {
                    cursor = 0;
                    menuPage = 0;
                    saveProgress(1);
                } else if (keyCode == KEY_UP) {
                    // The option cursor wraps between 0 and 1 only.
                    if (cursor == 0) cursor = 1;
                    else cursor--;
                } else if (keyCode == KEY_DOWN) {
                    if (cursor == 1) cursor = 0;
                    else cursor++;
                } else if (keyCode == KEY_LEFT) {
                    if (cursor == 0) {
                        soundOn = (soundOn == 0) ? 1 : 0;
                        dispatchMove(1);
                    } else if (cursor == 1) {
                        // difficulty cycles through 0..2 in both directions. tickMain turns it
                        // into a delay of 170 - 50 * difficulty, so 0 gives 170 and 2 gives 70.
                        if (difficulty == 0) difficulty = 2;
                        else difficulty--;
                    } else if (cursor == 2) {
                        bar = (bar == 0) ? 1 : 0;
                        if (bar == 0) return;
                    }
                } else if (keyCode == KEY_RIGHT) {
                    if (cursor == 0) {
                        soundOn = (soundOn == 0) ? 1 : 0;
                        dispatchMove(1);
                    } else if (cursor == 1) {
                        if (difficulty == 2) difficulty = 0;
                        else difficulty++;
                    } else if (cursor == 2) {
                        bar = (bar == 0) ? 1 : 0;
                        if (bar == 0) return;
                    }
                } else if (keyCode == KEY_FIRE) {
                    cursor = 0;
                    menuPage = 0;
                    saveProgress(1);
                }
            }
        } else {
            // In the first twenty stages, tickRestart sets confirmPending, which offers the demo.
            // Key 114 or 6 starts the demo, key 1 dismisses the offer, and any other key is
            // swallowed until one of these arrives.
            if (confirmPending && mode == 1) {
                if (keyCode == 114 || keyCode == 6) {
                    confirmPending = false;
                    mode = 5;
                    trapType = 0;
                    demoMode = true;
                    aliceImage = loadImage("alice");
                    dialog.wrap("做一下玩法演示，请仔细看看吧。",
                        screenWidth / 2 - 110, screenHeight - 60, 220, 50);
                } else if (keyCode == 1) {
                    confirmPending = false;
                }
                return;
            }

            // ---- 通用按键处理 ----
            if (keyCode == KEY_MENU_A && mode != 3) {
                if (mode != 4 && mode != 0) {
                    menuPage = 0;
                    gameOver = true;
                    menuIndex = 0;
                    menuTitleImage = loadImage("menutitle");
                    altTitleImage = loadImage("submenu");
                    menuPosImage = loadImage("menupos");
                    for (int i = 0; i < 2; i++) {
                        menuManImages[i] = loadImage("menuman" + i);
                    }
                    dispatchMove(1);
                }
                return;
            }

            if (mode == 0) {
                // The frame > 20 guard ignores presses made during the first frames of the screen.
                if ((keyCode == KEY_FIRE || keyCode == 104) && frame > 20) {
                    mode = 1;
                }
                return;
            }
            if (mode == 3) {
                // Stage-clear screen. In cheat mode the game returns to play without advancing
                // stageId or saving.
                if (frame > 20) {
                    eventPending = false;
                    actionCount = 0;
                    stopAutoPlay();
                    bonusScore = 0;
                    extraScore = 0;
                    if (cheatMode) {
                        releaseImages();
                        state = STATE_PLAY;
                        loadSceneImages();
                        dispatchMove(1);
                        return;
                    }
                    stageId++;
                    // Stage 80 is the last one and leads to the ending state 12. Each multiple of
                    // 20 before that goes through the interlude state 10 first.
                    if (stageId == 80) {
                        saveProgress(0);
                        releaseImages();
                        state = 12;
                        loadSceneImages();
                        frame = 0;
                        dispatchMove(12);
                        return;
                    }
                    loadLevelData();
                    saveProgress(0);
                    if (stageId % 20 == 0) {
                        releaseImages();
                        state = 10;
                        loadSceneImages();
                        frame = 0;
                        dispatchMove(11);
                        return;
                    }
                }
                return;
            }
            if (mode == 5) {
                if (!demoMode) {
                    handleKey2();
                    return;
                }
                if (keyCode == 104 || keyCode == KEY_FIRE) {
                    // The key turns the tutorial text one page at a time. On the last page the
                    // demo script resumes. At scriptIndex 20 the real level is loaded instead.
                    if (TextWrapper.currentPage == TextWrapper.lastPage) {
                        if (scriptIndex == 20) {
                            loadLevelData();
                            demoMode = false;
                            return;
                        }
                        demoMode = false;
                        trapType++;
                        return;
                    }
                    TextWrapper.currentPage++;
                }
                return;
            }
            if (mode == 1 || mode == 4) {
                // Stage 7 is blocked by the state-14 sequence until itemFlags[1] becomes 4, which
                // updateGame sets when controller action 1 ends with result 0.
                if (stageId == 7 && itemFlags[1] != 4) {
                    state = 14;
                    game.controller.setState(1);
                    return;
                }
                handleKey2();
            }
            return;
        }
    }

    // ---- 状态处理: 解谜 (状态15) ----
    private void handlePuzzleKeys() {
        if (keyCode == KEY_UP) {
            if (heartSlots[0] == 0 && heartSlots[1] == 0 && heartSlots[2] == 0) {
                if (boardMaxY == 0) boardMaxY = 2;
                else boardMaxY--;
            } else if (heartSlots[0] == 0 && heartSlots[1] == 0 && heartSlots[2] == 1) {
                if (boardMaxY == 0) boardMaxY = 1;
                else boardMaxY--;
            } else if (heartSlots[0] == 0 && heartSlots[1] == 1 && heartSlots[2] == 0) {
                if (boardMaxY == 0) boardMaxY = 2;
                else boardMaxY = 0;
            } else if (heartSlots[0] == 1 && heartSlots[1] == 0 && heartSlots[2] == 0) {
                if (boardMaxY == 1) boardMaxY = 2;
                else boardMaxY--;
            } else if (heartSlots[0] == 0 && heartSlots[1] == 1 && heartSlots[2] == 1) {
                boardMaxY = 0;
            } else if (heartSlots[0] == 1 && heartSlots[1] == 1 && heartSlots[2] == 0) {
                boardMaxY = 2;
            } else if (heartSlots[0] == 1 && heartSlots[1] == 0 && heartSlots[2] == 1) {
                boardMaxY = 1;
            }
        } else if (keyCode == KEY_DOWN) {
            if (heartSlots[0] == 0 && heartSlots[1] == 0 && heartSlots[2] == 0) {
                if (boardMaxY == 2) boardMaxY = 0;
                else boardMaxY++;
            } else if (heartSlots[0] == 0 && heartSlots[1] == 0 && heartSlots[2] == 1) {
                if (boardMaxY == 1) boardMaxY = 0;
                else boardMaxY++;
            } else if (heartSlots[0] == 0 && heartSlots[1] == 1 && heartSlots[2] == 0) {
                if (boardMaxY == 2) boardMaxY = 0;
                else boardMaxY = 2;
            } else if (heartSlots[0] == 1 && heartSlots[1] == 0 && heartSlots[2] == 0) {
                if (boardMaxY == 2) boardMaxY = 1;
                else boardMaxY++;
            } else if (heartSlots[0] == 0 && heartSlots[1] == 1 && heartSlots[2] == 1) {
                boardMaxY = 0;
            } else if (heartSlots[0] == 1 && heartSlots[1] == 1 && heartSlots[2] == 0) {
                boardMaxY = 2;
            } else if (heartSlots[0] == 1 && heartSlots[1] == 0 && heartSlots[2] == 1) {
                boardMaxY = 1;
            }
        } else if (keyCode == KEY_MENU_B) {
            state = STATE_MENU;
        } else if (keyCode == KEY_FIRE) {
            // Fire starts the sequence only if at least one slot is still free.
            if (heartSlots[0] == 0 || heartSlots[1] == 0 || heartSlots[2] == 0) {
                state = 14;
                game.controller.setState(2);
            }
        }
    }

    private void handleSpecialKeys() {
        System.out.println("keyCode222 = " + keyCode);
        if (keyCode == KEY_MENU_A) {
            game.controller.adjust(-6);
        } else if (keyCode == KEY_MENU_B) {
            game.controller.adjust(-16);
        }
    }

    /**
     * A key found in keyMap[0] is kept as is. Any other key becomes its game action if that action
     * is one of the five directions or fire. After that, the first three keyMap[0] entries become
     * the menu A, menu B and info codes. keyMap[0] must therefore hold at least three entries.
     */
    private int mapKeyCode(int key) {
        int idx = 0;
        for (; idx < keyMap[0].length; idx++) {
            if (key == keyMap[0][idx]) break;
        }
        if (idx >= keyMap[0].length) {
            int gameAction = getGameAction(key);
            if (gameAction == KEY_FIRE || gameAction == KEY_LEFT || gameAction == KEY_RIGHT
                || gameAction == KEY_UP || gameAction == KEY_DOWN) {
                key = gameAction;
            }
        }
        if (keyMap[0][0] == key) key = KEY_MENU_A;
        else if (keyMap[0][1] == key) key = KEY_MENU_B;
        else if (keyMap[0][2] == key) key = KEY_INFO;
        return key;
    }

    private void dispatchState() {
        if (state == STATE_OPTION) handleOptionKey();
        else if (state == STATE_PLAY) handleKey();
        else if (state == 3) handleSelectBack();
        else if (state == 4) handleSelectBack2();
        else if (state == STATE_HELP) handleHelpKey();
        else if (state == 7) handleOptionsKey();
        else if (state == STATE_STORY) handleStoryKey();
        else if (state == 11) advanceDialog();
        else if (state == 12) restartIfEnded();
        else if (state == STATE_MENU) handleMenuKeys();
        else if (state == STATE_CONFIRM) handleConfirmKey();
        else if (state == STATE_PUZZLE) handlePuzzleKeys();
        else if (state == 14) handleSpecialKeys();
        // -999 表示没有待处理的按键
        keyCode = -999;
    }

    private void updateGame() {
        dispatchState();
        // Polls the result of the controller sequence. Result 0 applies the effect of the action
        // and result 2 leaves without it. Both return to the menu state, except for action 5,
        // which returns to play.
        switch (game.controller.action) {
        case 0:
            if (game.controller.actionResult == 0) {
                itemFlags[0] = 0;
                autoPlay += 2;
                saveProgress(0);
                state = STATE_MENU;
            } else if (game.controller.actionResult == 2) {
                state = STATE_MENU;
            }
            break;
        case 1:
            if (game.controller.actionResult == 0) {
                itemFlags[1] = 4;
                saveProgress(0);
                state = STATE_MENU;
            } else if (game.controller.actionResult == 2) {
                state = STATE_MENU;
            }
            break;
        case 2:
            if (game.controller.actionResult == 0) {
                // The chosen slot picks the stage group: boardMaxY 0, 1 and 2 give stage 20, 40
                // and 60.
                stageId = (boardMaxY * 20) + 20;
                if (stageId % 20 == 0) {
                    releaseImages();
                    state = 10;
                    loadSceneImages();
                    frame = 0;
                    dispatchMove(11);
                }
                state = STATE_MENU;
                releaseImages();
                // This is itemFlags[2 + boardMaxY], the flag for the chosen group.
                itemFlags[game.controller.action + boardMaxY] = 0;
                loadSceneImages();
                loadLevelData();
                saveProgress(0);
            } else if (game.controller.actionResult == 2) {
                state = STATE_MENU;
            }
            break;
        case 5:
            if (game.controller.actionResult == 0) {
                state = STATE_PLAY;
                actionType = 0;
                loadSceneImages();
            } else if (game.controller.actionResult == 2) {
                state = STATE_PLAY;
                actionType = 1;
                loadSceneImages();
            }
            break;
        }
        repaint(0, 0, screenWidth, screenHeight);
        serviceRepaints();
    }

    private void runFrame() {
        dispatchState();
        repaint(0, 0, screenWidth, screenHeight);
        serviceRepaints();
    }

    // ---- 按键事件 ----
    public final void keyPressed(int keyCode) {
        System.out.println(keyCode);
        // The parameter hides the field, so the queued key is written through this.keyCode.
        keyCode = mapKeyCode(keyCode);
        System.out.println("keySave = " + keyCode);
        // A press that arrives while a key is still pending is dropped. lastCol still records the
        // most recent accepted key for auto-repeat.
        if (this.keyCode == -999) {
            this.keyCode = keyCode;
            lastCol = keyCode;
        }
        keyDown = true;
        // Resetting hudAlpha makes the first repeated frame of a held key count as a plain press,
        // not a repeat.
        hudAlpha = 0;
    }

    public final void keyReleased(int keyCode) {
        keyDown = false;
        keyRepeat = false;
    }

    // ---- 游戏循环核心 ----
    private void tickIntro() {
        if (keyCode != -999) {
            dispatchState();
        } else {
            frame++;
            tick++;
            dialogDelay = 10;
            repaint(0, 0, screenWidth, screenHeight);
            serviceRepaints();
        }
    }

    private void tickTransition() {
        frame++;
        // Fixed boot sequence: at frame 10 progress is loaded, at frame 12 dispatchMove(0) runs
        // with a longer delay of 1000, and at frame 20 the game moves to the option state. The
        // repaint comes before the frame-10 and frame-12 steps, so the screen for that frame is
        // drawn first.
        if (frame == 20) {
            keyCode = -999;
            releaseImages();
            state = STATE_OPTION;
            actionType = 1;
            loadSceneImages();
            frame = 0;
            dialogDelay = 0;
            dispatchMove(1);
        }
        repaint(0, 0, screenWidth, screenHeight);
        serviceRepaints();
        if (frame == 10) {
            loadProgress(0);
            dialogDelay = 250;
        } else if (frame == 12) {
            dispatchMove(0);
            dialogDelay = 1000;
        } else if (frame < 20) {
            dialogDelay = 100;
        }
    }

    private void tickStageCheck() {
        if (keyCode != -999) {
            dispatchState();
        } else {
            frame++;
            dialogDelay = 30;
            // Interlude screens for stages 0, 20, 40 and 60 return to the menu at frame 30 and
            // resume at checkpointX.
            if ((stageId == 0 && frame == 30) || (stageId == 20 && frame == 30)
                || (stageId == 40 && frame == 30) || (stageId == 60 && frame == 30)) {
                stopAutoPlay();
                stageId = checkpointX;
                releaseImages();
                state = STATE_MENU;
                loadSceneImages();
                loadLevelData();
            }
            repaint(0, 0, screenWidth, screenHeight);
            serviceRepaints();
        }
    }

    private void tickWait() {
        if (keyCode != -999) {
            dispatchState();
        } else {
            frame++;
            dialogDelay = 30;
            // This reduces to frame > 266, whatever the screen height. Jumping to 1000 makes it
            // fire once and ends the scroll.
            if (screenHeight / 2 - 40 > screenHeight / 2 + 76 + 150 - frame * 1 && frame < 1000) {
                frame = 1000;
            }
            repaint(0, 0, screenWidth, screenHeight);
            serviceRepaints();
        }
    }

    private void tickWater() {
        if (keyCode != -999) {
            dispatchState();
        } else {
            frame++;
            dialogDelay = 30;
            if (introPhase == 0 || introPhase == 1) {
                for (int i = 0; i < CLOUD_COUNT; i++) {
                    cloudX[i] -= 2;
                    // A cloud that moves past the left edge comes back in at the right edge.
                    if (cloudX[i] < 1) {
                        cloudX[i] = screenWidth;
                    }
                }
                // This reduces to frame > screenHeight / 2 + 75. For example, a 320-pixel-high
                // screen switches at frame 236.
                if (136 > screenHeight / 2 + 76 + 135 - frame * 1) {
                    introPhase = 2;
                    frame = 0;
                    bossTimer = 0;
                    dialog.wrap("啊～！头疼啊，这是哪里啊？？我本来在船里的。。",
                        screenWidth / 2 - 78, screenHeight - 63, 156, 50);
                }
            }
            if (subState == 0) {
                blinkTick++;
                // blinkTick bounces between 17 and screenWidth - 17.
                if (blinkTick == screenWidth - 17) {
                    subState = 1;
                }
            } else if (subState == 1) {
                blinkTick--;
                if (blinkTick == 17) {
                    subState = 0;
                }
            }
            repaint(0, 0, screenWidth, screenHeight);
            serviceRepaints();
        }
    }

    private void tickRestart() {
        stopAutoPlay();
        releaseImages();
        state = STATE_MENU;
        loadSceneImages();
        loadLevelData();
        // Only stages 0 to 19 offer the demo prompt after a restart.
        if (stageId / 20 == 0) {
            confirmPending = true;
        }
        repaint(0, 0, screenWidth, screenHeight);
        serviceRepaints();
    }

    private void tickMain() {
        if (gameOver) {
            if (keyCode != -999) {
                dispatchState();
            } else {
                tick++;
                dialogDelay = 10;
                repaint(0, 0, screenWidth, screenHeight);
                serviceRepaints();
            }
        } else {
            // gameOver is the pause menu, so the frame counter stops while it is open.
            frame++;
            if (mode == 0) {
                dialogDelay = 20;
                if (keyCode != -999) {
                    dispatchState();
                }
                // Mode 0 moves to play once more than 16 frames have passed and the level has been
                // reloaded, which mode 2 marks with dirty.
                if (frame > 16 && dirty) {
                    mode = 1;
                }
                repaint(0, 0, screenWidth, screenHeight);
                serviceRepaints();
            } else if (mode == 2) {
                dialogDelay = 20;
                // The level reload and its bonus run once, at frame 22 of mode 2. No save is made
                // in cheat mode.
                if (frame == 22) {
                    if (!cheatMode) {
                        saveProgress(0);
                    }
                    loadLevelData();
                    dirty = true;
                    extraScore += 100;
                }
                repaint(0, 0, screenWidth, screenHeight);
                serviceRepaints();
            } else if (mode == 3) {
                if (keyCode != -999) {
                    dispatchState();
                    return;
                }
                dialogDelay = 20;
                if (frame == 20) {
                    dispatchMove(6);
                    clearImage = loadImage("clear");
                }
                repaint(0, 0, screenWidth, screenHeight);
                serviceRepaints();
            } else if (mode == 5) {
                dialogDelay = 100;
                if (demoMode) {
                    if (keyCode != -999) {
                        dispatchState();
                        return;
                    }
                } else if (active) {
                    active = false;
                    updateState();
                    // Script steps 6 to 9, 11, 12 and 20 pause the demo to show a tutorial page.
                    // Any key then turns pages through handleMenuKeys.
                    if (scriptIndex > 5 && scriptIndex < 10) {
                        demoMode = true;
                        if (scriptIndex == 6) {
                            dialog.wrap("挡在往下面下去的路的回转积木在向推开的回转半径内没有障碍物时，回转90度。",
                                screenWidth / 2 - 110, screenHeight - 60, 220, 50);
                        } else if (scriptIndex == 7) {
                            dialog.wrap("回转圈回转９０度，所以可以移动了。",
                                screenWidth / 2 - 110, screenHeight - 60, 220, 50);
                        } else if (scriptIndex == 8) {
                            dialog.wrap("挡在往上面上去的路的移动积木在向推开方向上没有障碍物时，可以移动一间。",
                                screenWidth / 2 - 110, screenHeight - 60, 220, 50);
                        } else if (scriptIndex == 9) {
                            dialog.wrap("现在开始，可以上移一间圈移动了。",
                                screenWidth / 2 - 110, screenHeight - 60, 220, 50);
                        }
                    } else if (scriptIndex == 11 || scriptIndex == 12 || scriptIndex == 20) {
                        demoMode = true;
                        if (scriptIndex == 11) {
                            dialog.wrap("要重新上去的情况下，可以回转回转积木，往上面上去。",
                                screenWidth / 2 - 110, screenHeight - 60, 220, 50);
                        } else if (scriptIndex == 12) {
                            dialog.wrap("推开一间右边的移动积木，往下面下去。推开右边的移动积木，往下面下去。",
                                screenWidth / 2 - 110, screenHeight - 60, 220, 50);
                        } else if (scriptIndex == 20) {
                            dialog.wrap("获得三叶草宝石，可以过相应的关。赶快往王国出发吧。",
                                screenWidth / 2 - 110, screenHeight - 60, 220, 50);
                        }
                    }
                } else {
                    // Script codes 1 to 4 stand for up, down, left and right. Any other code
                    // leaves the key unchanged. scriptIndex must stay below 140, the length of
                    // bulletX.
                    if (bulletX[scriptIndex] == 1) {
                        keyCode = KEY_UP;
                    } else if (bulletX[scriptIndex] == 2) {
                        keyCode = KEY_DOWN;
                    } else if (bulletX[scriptIndex] == 3) {
                        keyCode = KEY_LEFT;
                    } else if (bulletX[scriptIndex] == 4) {
                        keyCode = KEY_RIGHT;
                    }
                    dispatchState();
                    scriptIndex++;
                    applyMove();
                }
                repaint(0, 0, screenWidth, screenHeight);
                serviceRepaints();
            } else if (mode == 4) {
                // A higher difficulty gives a shorter delay: 170, 120 or 70.
                dialogDelay = 170 - (difficulty * 50);
                // Demo states: 0 waits for a choice, 1 loads the demo level and its images over 20
                // frames, 2 replays the script, and 3 waits for any key before loading the real
                // level with the normal images.
                if (demoState == 0) {
                    sceneCounter++;
                    if (autoPlay == 0) {
                        if (keyCode != -999) {
                            demoState = 0;
                            mode = 1;
                        }
                        keyCode = -999;
                    } else {
                        // The same keys as the demo prompt: 114 or 6 starts the demo and 1 skips
                        // it.
                        if (keyCode == 114 || keyCode == 6) {
                            demoState = 1;
                            sceneCounter = 0;
                            scriptIndex = 0;
                        } else if (keyCode == 1) {
                            keyDown = false;
                            keyRepeat = false;
                            demoState = 0;
                            mode = 1;
                        }
                        keyCode = -999;
                    }
                    repaint(0, 0, screenWidth, screenHeight);
                    serviceRepaints();
                } else if (demoState == 1) {
                    sceneCounter++;
                    if (sceneCounter == 10) {
                        loadLevelData();
                        mode = 4;
                        cutsceneActive = false;
                        for (int i = 0; i < 10; i++) {
                            characterImages[i] = loadImage("cter1" + i);
                        }
                        bonusScore += 200;
                    } else if (sceneCounter == 20) {
                        demoState = 2;
                    }
                } else if (demoState == 2) {
                    if (active) {
                        active = false;
                        updateState();
                    } else {
                        if (bulletX[scriptIndex] == 1) {
                            keyCode = KEY_UP;
                        } else if (bulletX[scriptIndex] == 2) {
                            keyCode = KEY_DOWN;
                        } else if (bulletX[scriptIndex] == 3) {
                            keyCode = KEY_LEFT;
                        } else if (bulletX[scriptIndex] == 4) {
                            keyCode = KEY_RIGHT;
                        }
                        dispatchState();
                        scriptIndex++;
                        applyMove();
                    }
                } else if (demoState == 3) {
                    sceneCounter++;
                    if (keyCode != -999) {
                        loadLevelData();
                        mode = 1;
                        for (int i = 0; i < CHAR_COUNT; i++) {
                            characterImages[i] = loadImage("cter0" + i);
                        }
                        keyCode = -999;
                        saveProgress(0);
                    }
                }
                repaint(0, 0, screenWidth, screenHeight);
                serviceRepaints();
            } else {
                // animTick stops while an event is pending, so the time check below cannot fire
                // again until mode 2 has handled it.
                if (!eventPending) {
                    animTick++;
                }
                dialogDelay = 170 - (difficulty * 50);
                if (active) {
                    active = false;
                    updateState();
                } else {
                    // A held direction key, either a game action or one of its alternate codes
                    // (116, 102, 106, 98), is sent again every frame. keyRepeat becomes true from
                    // the second frame on.
                    if (keyDown && (lastCol == KEY_UP || lastCol == 116 || lastCol == KEY_DOWN
                        || lastCol == 102 || lastCol == KEY_LEFT || lastCol == 106
                        || lastCol == KEY_RIGHT || lastCol == 98)) {
                        keyCode = lastCol;
                        if (hudAlpha > 0) {
                            keyRepeat = true;
                        }
                        hudAlpha++;
                        dispatchState();
                    }
                    // A fresh press queued by keyPressed is dispatched here. The repeat dispatch
                    // above has already cleared keyCode, so one key is never sent twice through
                    // this path.
                    if (keyCode != -999) {
                        dispatchState();
                    }
                    applyMove();
                }
                // Once animTick passes scaledSize, the check fires on elapsed values 1, 11, 21 and
                // so on.
                if ((elapsed % 10 == 1 || elapsed == 1) && scaledSize < animTick) {
                    eventPending = true;
                }
                // The switch to mode 2 waits until no pending step (active) is left and the stage
                // has not just been cleared.
                if (eventPending && mode != 3 && !active) {
                    mode = 2;
                    frame = 0;
                    dispatchMove(9);
                    eventPending = false;
                }
                repaint(0, 0, screenWidth, screenHeight);
                serviceRepaints();
            }
        }
    }

    private void processInput() {
        dispatchState();
    }
}
