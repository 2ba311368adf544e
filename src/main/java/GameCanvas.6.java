import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class GameCanvas extends Canvas implements Runnable
{
    public Palice game;
    public TextWrapper dialog;
    public Random random;

    public int screenWidth;
    public int screenHeight;

    public int state;
    public int frame;
    public int tick;
    public int menuPage;

    public boolean confirmPending;
    public boolean cheatMode;

    /**
     * Options cycle soundOn between 0 and 1, and difficulty through 0 to 2.
     */
    public int soundOn = 1;
    public int difficulty = 2;
    public int bar;
    public int clearedCount;
    public int actionCount;
    public int checkpointX;
    public int bonus2;
    public int checkpointScore;
    public int combo;
    public int phase;
    public int bossTimer;
    public int counter;
    public int subState;
    public int runScore;
    public int autoPlay;
    public int stageId;
    public int bonus;
    public int[] itemFlags = { 0, 0, 0, 0, 0 };
    public int keyCode;
    public int menuIndex;
    public int cursor;
    public int chapter2;

    public boolean loading;

    public int auxValue;
    public int offset;
    public int score;
    public Font font;

    public final void paint(Graphics g)
    {
        System.out.println(itemFlags);

        g.setFont(font);
        // The loading splash takes precedence over any state. Each state value selects one screen.
        if (loading) {
            drawSplash(g);
        } else if (state == 0) {
            drawCountdown(g);
        } else if (state == 1) {
            drawPlayScreen(g);
        } else if (state == 2) {
            drawMainMenu(g);
        } else if (state == 3) {
            drawConfirmScreen(g);
        } else if (state == 7) {
            drawRecordScreen(g, 0);
        } else if (state == 5) {
            drawWheelPanel(g, 0);
        } else if (state == 4) {
            drawContact(g);
        } else if (state == 9) {
            drawGameScene(g);
        } else if (state == 10) {
            drawKingdomSelect(g);
        } else if (state == 11) {
            drawRunScene(g);
        } else if (state == 12) {
            drawFade(g);
        } else if (state == 6) {
            drawGame(g);
        } else if (state == 13) {
            drawPaused(g);
        } else if (state == 15) {
            paintMenu(g);
        } else if (state == 14) {
            paintOverlay(g);
        }

        // Buttons are drawn after the screen so that they stay on top.
        paintButtons(g);
    }
 
    /**
     * This returns to the top level of the main menu with its first entry selected.
     */
    private void backToMenu() {
        unloadScene();
        menuIndex = 0;
        combo = 0;
        state = 2;
        loadMenuScene();
    }

    private void handleKey()
    {
        // combo is the menu depth: 0 is the five-entry main menu, 1 is the three-entry submenu,
        // and 2 is the stage-select grid.
        if (combo == 0) { // 主菜单
            if (keyCode == 8) {
                switch (menuIndex) {
                case 0:
                    // The submenu starts on entry 1 (continue) unless checkpointX, score and
                    // offset are all zero.
                    if (checkpointX == 0 && score == 0 && offset == 0)
                        menuIndex = 0;
                    else
                        menuIndex = 1;
                    combo = 1;
                    return;
                case 1:
                    cursor = 0;
                    state = 5;
                    dialog.wrap("智闯冒险谷(小美丽版) 是一款冒险类游戏。由八十个迷路来构成的。", screenWidth / 2 - 100,
                            screenHeight / 2 - 80, 200, 150);
                    loadMenuScene();
                    return;
                case 2:
                    cursor = 0;
                    state = 7;
                    loadMenuScene();
                    return;
                case 3:
                    state = 4;
                    return;
                case 4:
                    game.notifyDestroyed();
                    return;
                default:
                    break;
                }
            } else if (keyCode == 1) {
                // Up and down wrap around the five entries 0 to 4.
                if (menuIndex == 0) {
                    menuIndex = 4;
                    return;
                }
                menuIndex--;
                return;
            } else if (keyCode == 6) {
                if (menuIndex == 4) {
                    menuIndex = 0;
                    return;
                }
                menuIndex++;
                return;
            }
        } else if (combo == 1) {
            // The new-game choice was confirmed over existing progress. The saved position is
            // cleared and written back before the run restarts.
            if (confirmPending) {
                if (keyCode == 114 || keyCode == 6) {
                    confirmPending = false;
                    score = 0;
                    offset = 0;
                    checkpointX = 0;
                    bonus2 = 0;
                    stageId = 0;
                    resetRun();
                    saveProgress(0);
                    return;
                }
                if (keyCode == 1) {
                    confirmPending = false;
                    return;
                }
            } else {
                if (keyCode == 92) {
                    menuIndex = 0;
                    combo = 0;
                    return;
                } else if (keyCode == 8) {
                    // Progress is reloaded before acting, so the checkpoint fields used below are
                    // current.
                    loadProgress(1);
                    switch (menuIndex) {
                    case 0:
                        cheatMode = false;
                        if (checkpointX == 0 && score == 0 && offset == 0) {
                            stageId = 0;
                            resetRun();
                        } else {
                            confirmPending = true;
                        }
                        return;
                    case 1:
                        cheatMode = false;
                        // Continue restores the run score, bonus and stage from the stored
                        // checkpoint.
                        runScore = checkpointScore;
                        bonus = bonus2;
                        stageId = checkpointX;
                        if (checkpointX == 0 && score == 0 && offset == 0) {
                            resetRun();
                        } else if (checkpointX != 20 && checkpointX != 40 && checkpointX != 60) {
                            // A checkpoint of 80 is past the last stage, so it opens state 12
                            // instead of loading a level.
                            if (checkpointX == 80) {
                                unloadScene();
                                state = 12;
                                loadMenuScene();
                                frame = 0;
                                dispatchMove(12);
                            } else {
                                stopAutoPlay();
                                stageId = checkpointX;
                                unloadScene();
                                state = 6;
                                loadMenuScene();
                                loadLevelData();
                            }
                        } else {
                            stopAutoPlay();
                            stageId = checkpointX;
                            unloadScene();
                            state = 6;
                            loadMenuScene();
                            loadLevelData();
                        }
                        return;
                    case 2:
                        cursor = 0;
                        autoPlay = 0;
                        chapter2 = 0;
                        combo = 2;
                        cheatMode = true;
                        return;
                    default:
                        return;
                    }
                } else if (keyCode == 1) {
                    // The submenu has three entries, 0 to 2, and wraps the same way.
                    if (menuIndex == 0) {
                        menuIndex = 2;
                        return;
                    }
                    menuIndex--;
                    return;
                } else if (keyCode == 6) {
                    if (menuIndex == 2) {
                        menuIndex = 0;
                        return;
                    }
                    menuIndex++;
                    return;
                }
            }
        } else if (combo == 2) {
            if (keyCode == 92) {
                combo = 1;
                cursor = 0;
            } else if (keyCode == 8) {
                // With nothing cleared there is no stage to pick, so select just returns to the
                // submenu.
                if (clearedCount == 0) {
                    combo = 1;
                    cursor = 0;
                    return;
                }
                stopAutoPlay();
                // Stages are numbered chapter2 * 20 + cursor, so four chapters of 20 cover stages
                // 0 to 79. For example, chapter 2 with cursor 7 gives stage 47.
                stageId = chapter2 * 20 + cursor;
                loadLevelData();
                unloadScene();
                state = 6;
                loadMenuScene();
                frame = 0;
            } else if (keyCode == 1) {
                // The grid is 5 columns by 4 rows, so up and down move the cursor by 5. Down also
                // stays within unlocked cells.
                if (cursor > 4)
                    cursor -= 5;
            } else if (keyCode == 6) {
                if (cursor < 15) {
                    // count is the highest selectable grid index in this chapter. For example,
                    // clearedCount 23 in chapter 1 gives 2, so only cells 0 to 2 can be reached.
                    int count = clearedCount - 1 - chapter2 * 20;
                    if (count >= cursor + 5)
                        cursor += 5;
                }
            } else if (keyCode == 2) {
                if (cursor > 0)
                    cursor--;
            } else if (keyCode == 5) {
                if (cursor < 19) {
                    int count = clearedCount - 1 - chapter2 * 20;
                    if (count >= cursor + 1)
                        cursor++;
                }
            } else if (keyCode == 114) {
                if (chapter2 > 0) {
                    cursor = 0;
                    chapter2--;
                }
            } else if (keyCode == 117 && chapter2 < 3) {
                // The next chapter opens only once its first cell is selectable. From chapter 0
                // this needs a clearedCount of at least 21.
                int count = clearedCount - 1 - (chapter2 + 1) * 20;
                if (count >= 0) {
                    cursor = 0;
                    chapter2++;
                }
            }
        }
    }

    private void handleOptionKey() {
        if (keyCode == 114 || keyCode == 6) {
            if (menuIndex == 4)
                return;
            if (menuIndex == 5)
                return;
        } else if (keyCode == 1)
            state = 2;
    }

    private void handleSelectBack() {
        if (keyCode == 8)
            state = 2;
    }

    private void handleHelpKey() {
        int dir = 0;
        // Left goes back a page, or to the previous topic once on its first page.
        if (keyCode == 2) {
            if (TextWrapper.currentPage > 0)
                TextWrapper.currentPage--;
            else if (cursor > 0) {
                dir = 1;
                cursor--;
            }
        } else if (keyCode == 5) {
            // Right goes forward a page, and moves to the next topic from the last page.
            if (TextWrapper.currentPage == TextWrapper.lastPage) {
                if (cursor < 5) {
                    cursor++;
                    dir = 2;
                } else if (cursor == 5) {
                    TextWrapper.currentPage = 0;
                    cursor++;
                }
            } else
                TextWrapper.currentPage++;
        } else if (keyCode == 8 || keyCode == 92) {
            // In state 5 this leaves to the main menu. Elsewhere it only resets menuPage.
            if (state == 5)
                state = 2;
            else
                menuPage = 0;
        }
        if (dir > 0) {
            // Topics 2 and 3 are placed at mid-screen in a 100-high box. The others start 80 above
            // mid-screen in a 150-high box.
            if (cursor == 0)
                dialog.wrap("智闯冒险谷(小美丽版) 是一款冒险类游戏。由八十个迷路来构成的。", screenWidth / 2 - 100,
                        screenHeight / 2 - 80, 200, 150);
            else if (cursor == 1)
                dialog.wrap("迷路时，利用好障碍物到达目的地，可以通过迷路。", screenWidth / 2 - 100, screenHeight / 2 - 80, 200,
                        150);
            else if (cursor == 2)
                dialog.wrap("当小美丽推开的积木回转方向上没有障碍物时，积木将会回转90度。", screenWidth / 2 - 100,
                        screenHeight / 2, 200, 100);
            else if (cursor == 3)
                dialog.wrap("当小美丽推开的方向上没有障碍物时，推开移动积木，可以填补陷阱。", screenWidth / 2 - 100,
                        screenHeight / 2, 200, 100);
            else if (cursor == 4)
                dialog.wrap("在特定的关卡里，有时间限制、脚步限制、提示使用限制的关卡应在限定时间内过关。还有在B+以上时，可以增加提示的个数。",
                        screenWidth / 2 - 100, screenHeight / 2 - 80, 200, 150);
            else if (cursor == 5)
                dialog.wrap("分数是把相应的（过关分数）、（重玩时，减分100分）、（使用帮助时，减200分）等合算起来。", screenWidth / 2 - 100,
                        screenHeight / 2 - 80, 200, 150);
            // When stepping back to an earlier topic, this has to come after wrap so that it uses
            // the new text's lastPage.
            if (dir == 1)
                TextWrapper.currentPage = TextWrapper.lastPage;
            // tick restarts for each newly wrapped text.
            tick = 0;
        }
    }

    private void handleOptionsKey() {
        if (confirmPending) {
            // Confirming wipes every progress field, including clearedCount. This is saved only
            // when the screen is left through key 92 or key 8.
            if (keyCode == 114 || keyCode == 6) {
                checkpointX = 0;
                bonus2 = 0;
                checkpointScore = 0;
                stageId = 0;
                bonus = 0;
                runScore = 0;
                autoPlay = 0;
                actionCount = 0;
                clearedCount = 0;
                offset = 0;
                score = 0;
                confirmPending = false;
                return;
            }
            if (keyCode == 1) {
                confirmPending = false;
                return;
            }
        } else {
            if (keyCode == 92) {
                cursor = 0;
                unloadScene();
                state = 2;
                saveProgress(1);
                return;
            }
            if (keyCode == 1) {
                if (cursor == 0)
                    cursor = 3;
                else
                    cursor--;
                // Entry 2 is skipped in both directions, so up and down only ever land on entries
                // 0, 1 and 3.
                if (cursor == 2) {
                    cursor = 1;
                    return;
                }
                return;
            }
            if (keyCode == 6) {
                if (cursor == 3)
                    cursor = 0;
                else
                    cursor++;

                if (cursor == 2) {
                    cursor = 3;
                    return;
                }
                return;
            }
            if (keyCode != 8) {
                if (keyCode != 2) {
                    if (keyCode != 5)
                        return;
                    if (cursor == 0) {
                        // Sound can be toggled with either left or right. dispatchMove(1) follows
                        // every toggle.
                        soundOn = soundOn == 0 ? 1 : 0;
                        dispatchMove(1);
                        return;
                    }
                    if (cursor == 1) {
                        // Difficulty cycles through 0 to 2. Right goes upward and wraps to 0,
                        // while left goes downward and wraps to 2.
                        if (difficulty == 2) {
                            difficulty = 0;
                            return;
                        }
                        difficulty++;
                        return;
                    }
                    if (cursor == 2) {
                        bar = bar == 0 ? 1 : 0;
                        if (bar == 0)
                            return;
                        return;
                    } else if (cursor == 3 && keyCode == 8) {
                        confirmPending = true;
                        return;
                    }

                } else if (cursor == 0) {
                    soundOn = soundOn == 0 ? 1 : 0;
                    dispatchMove(1);
                    return;
                } else if (cursor == 1) {
                    if (difficulty == 0) {
                        difficulty = 2;
                        return;
                    }
                    difficulty--;
                    return;
                } else if (cursor == 2) {
                    bar = bar == 0 ? 1 : 0;
                    if (bar == 0)
                        return;
                    return;
                }
                return;
            }
            // Key 8 on entry 3 asks for confirmation first. On any other entry it leaves to the
            // main menu and saves.
            if (cursor == 3) {
                if (keyCode == 8) {
                    confirmPending = true;
                    return;
                }

            } else {
                cursor = 0;
                state = 2;
                saveProgress(1);
                return;
            }
            return;
        }
    }

    private void handleStoryKey() {
        int dir = 0;
        if (phase == 0 || phase == 1) {
            // Key 109 jumps from the intro to the dialogue phase and shows its first line.
            if (keyCode == 109) {
                phase = 2;
                frame = 0;
                bossTimer = 0;
                dialog.wrap("啊～！头疼啊，这是哪里啊？？我本来在船里的。。", screenWidth / 2 - 78, screenHeight - 68, 156, 50);
            }
        } else if (phase == 2) {
            if (keyCode == 8) {
                // Key 8 pages through the current line before advancing to the next one.
                if (TextWrapper.currentPage == TextWrapper.lastPage) {
                    if (bossTimer < 17) {
                        bossTimer++;
                        dir = 1;
                    }
                } else
                    TextWrapper.currentPage++;
                // bossTimer doubles as the index into storyLines. Checking it after the increment
                // keeps the index within 0 to 16 for the 17 lines.
                if (dir == 1 && bossTimer < 17) {
                    String[] storyLines = { "啊～！头疼啊，这是哪里啊？？我本来在船里的。。",
                                            "迟了。太迟了。太太迟了。",
                                            "打扰一下～！这是哪里啊？",
                                            "不知道不知道。迟了，迟了。完蛋了。",
                                            "求求你告诉我这里哪里～！这是哪里啊？",
                                            "初次见你啊。。自己一个人在这里干什么。。是在旅行中",
                                            "不是啊。我不知道这是哪里。我想回家～！",
                                            "好奇怪啊。。那你回家嘛。为什么还问",
                                            "不知道这是哪里，也不知道该怎么走～！告诉我这是哪里，回家的路该怎么走！",
                                            "我怎么知道啊。我很忙，你自己看着办吧。",
                                            "求求你，帮帮我好吗。真的很想回家。",
                                            "知道了。好好听着。这里是有着三叶草、红心、方片、黑桃四大王国的纸牌世界。在这里能钻出去的唯一办法是经过方片王国，通过空间的门。要想去那个地方，只有全部经过四大王国。但问题是，要想通过王国，必须得各国国王的允许~！不会那么轻易地允许通过的。。你头脑灵活吗？",
                                            "学了点，怎么了？？",
                                            "恩。。头脑好才行。各个国王也许会让你从迷路里钻出去。要钻２０个左右的迷路才能通过王国。你觉得你能通过吗？",
                                            "不知道。但是我一定能回到家的。",
                                            "那帮你带路到王国，跟着来吧～！",
                                            "好的，谢谢～！"
                    };
                    dialog.wrap(storyLines[bossTimer], screenWidth / 2 - 78, screenHeight - 68, 156, 50);
                }
            }
            // Reaching 17 ends the dialogue. Key 109 skips it at any point in phase 2, and both
            // lead to kingdom select (state 10).
            if (bossTimer == 17 || keyCode == 109) {
                bossTimer = 0;
                unloadScene();
                state = 10;
                loadMenuScene();
                frame = 0;
                dispatchMove(11);
            }
        }
    }
    
    private void showStoryLine() {
        String[] storyLine = { "有什么事，来找朕了呢？",
                               "不是别的事情。这位少女想去空间的门，所以我带她来的。",
                               "叫什么名字？",
                               "我叫小美丽。请允许我到空间的门吧～！请多关照。",
                               "嘿嘿嘿～，朕可以让你去空间的门。但是，万一你失败了，就要跟我结婚。这样你也想去空间的门吗？",
                               "是的。真的很想到空间的门。",
                               "知道了。让她去三叶草迷路吧。要是通过不了，要永远跟我生活在这里。到那时，后悔也晚了。卫兵，带她去往迷路。祈祷你失败。哈哈哈",
                               "我决不会失败的。",
                               "好的，那往迷路里去吧～！"
        };
        // bossTimer must be 0 to 8 here. A larger value throws ArrayIndexOutOfBoundsException.
        dialog.wrap(storyLine[bossTimer], screenWidth / 2 - 78, screenHeight - 68, 156, 50);
    }

}
