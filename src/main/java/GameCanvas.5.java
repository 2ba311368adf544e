import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Draws every screen from its public state fields; frame is the clock all the timed phases compare
 * against.
 */
public final class GameCanvas extends Canvas implements Runnable {
    public Palice display;
    public TextWrapper dialog;
    public Graphics buffer;
    public int screenWidth;
    public int screenHeight;
    public int frame;
    public int tick;
    public int menuPage;
    public boolean confirmPending;
    public boolean gameOver;
    public boolean cheatMode;
    public int phase;
    public int progress;
    public int counter;
    public int timer;
    public int offset;
    public int actionCount;
    public boolean cutsceneActive;
    public int mode;
    public int stageId;
    /**
     * Count at [0], then 4 ints per cell: x, y, type, variant.
     */
    public int[] cellData = new int[37];
    /**
     * Count at [0], then 3 ints per ball: x, y, badges index.
     */
    public int[] ballData = new int[79];
    /**
     * 9 x 10 grid indexed row * 10 + col.
     */
    public int[] cellHeight = new int[90];
    public int[] cellValue = new int[100];
    public int[] cellIndex = new int[90];
    public int subState;
    public int cursorX;
    public int cursorY;
    public int arrowX;
    public int arrowY;
    public int direction;
    public boolean active;
    public int actionType;
    public int cellX;
    public int cellY;
    public int blinkTick;
    public int autoPlay;
    public int menuIndex;
    public int elapsed;
    public int baseSize;
    public int scaledSize;
    public int animTick;
    public int bonusScore;
    public int extraScore;
    public int diff;
    public int comboCount;
    public int bonus;
    public boolean demoMode;
    public Image[] cardFaces = new Image[40];
    public Image[] badges = new Image[13];
    public Image deskImage;
    public Image[] animals = new Image[16];
    public Image[] characterImages = new Image[15];
    public Image[] arrowImages2 = new Image[3];
    public Image[] buttonImages = new Image[2];
    public Image backgroundImage;
    public Image clearImage;
    public Image dialogImage;
    public Image aliceImage;
    public Image menuTitleImage;
    public Image altTitleImage;
    public Image menuPosImage;
    public Image backButton;
    public Image currentImage;
    public Image menuImage;
    public Image boardBg;
    public Image[] barImages = new Image[2];
    public Image[] floorImages = new Image[2];
    public Font font;

    /**
     * Frame phases: up to 10 shows buttonImages[0], 11–18 are black, 19–999 scroll text, 1000–1006
     * are black, and from 1007 on buttonImages[1] shows with a blinking back button.
     */
    private void drawFade(Graphics graphics) {
        fillBackground(graphics, 0, 0, 0);
        drawAnchored(graphics, buttonImages[0], screenWidth / 2, screenHeight / 2, 3, 3);

                if (frame > 10 && frame < 19) {
                    fillBackground(graphics, 0, 0, 0);
                    return;
                }

                if (frame > 18 && frame < 1000) {
                    fillBackground(graphics, 0, 0, 0);
                    // Text starts at center + 75 - frame and rises 1 px per frame through an 80-px
                    // band. It enters the band at frame 35. The clip is restored afterwards so
                    // later drawing isn't cut off.
                    graphics.setClip(0, screenHeight / 2 - 40, screenWidth, 80);
                    TextWrapper.drawShadowedLines(graphics, screenWidth / 2, (screenHeight / 2 + 75) - frame, 255, 255, 255, 0, 0, 0);
                    graphics.setClip(0, 0, screenWidth, screenHeight);
                    return;
                }

                if (frame > 999) {
                    if (frame < 1007) {
                        fillBackground(graphics, 0, 0, 0);
                        return;
                    }

                    fillBackground(graphics, 0, 0, 0);
                    drawAnchored(graphics, buttonImages[1], screenWidth / 2, screenHeight / 2, 3, 3);

                    // Blinks 3 frames on and 3 frames off.
                    if (frame / 3 % 2 == 0) {
                        drawAnchored(graphics, backButton, screenWidth / 2, screenHeight - 3, 4, 3);
                    }
                }

    }

    private void drawPaused(Graphics graphics) {
        // The full game frame is drawn first and the label is laid over it.
        drawGame(graphics);

        graphics.setColor(0xff, 0xff, 0xff);
        // Shift binds looser than subtraction, so this is (width - label width) / 2. For example,
        // 240 and 24 give 108. The white box is 20 px tall, starting at the vertical center.
        graphics.fillRect(getWidth() - font.stringWidth("暂停") >> 1, getHeight() >> 1, font.stringWidth("暂停"), 20);
        graphics.setColor(0x00, 0x00, 0x00);

        graphics.setFont(font);
        // MIDP treats anchor 0 as TOP | LEFT, matching the box's top-left corner.
        graphics.drawString("暂停", getWidth() - font.stringWidth("暂停") >> 1, getHeight() >> 1, 0);
    }

    private void drawGame(Graphics graphics) {
        // Game-over screens return early, so the board is never drawn beneath them. A menuPage
        // other than 0–2 draws nothing.
        if (gameOver) {
            if (menuPage == 0) {
                fillBackground(graphics, 0, 0, 0);
                drawButton(graphics, 0, 0, screenWidth, screenHeight);
                drawAnchored(graphics, menuTitleImage, screenWidth / 2, 20, 5, 3);
                drawPanel(graphics, screenWidth - 170, screenHeight - 162, 145, 138);

                // Four items 34 px apart. altTitleImage holds labels in rows 20 px apart, with the
                // selected one taken from x 0 and the others from x 87.
                for (int i = 0; i < 4; i++) {
                    if (menuIndex == i) {
                        drawClippedImage(graphics, altTitleImage, screenWidth - 79, (screenHeight - 144) + i * 34, 0, i * 20, 86, 19, 3, 3);
                    } else {
                        drawClippedImage(graphics, altTitleImage, screenWidth - 79, (screenHeight - 144) + i * 34, 87, i * 20, 86, 19, 3, 3);
                    }
                }

                // The pointer bobs 0–2 px with tick / 2 % 3.
                drawAnchored(graphics, menuPosImage, (screenWidth - 148) - tick / 2 % 3, (screenHeight - 144) + menuIndex * 34, 3, 3);
                return;
            }

            if (menuPage == 1) {
                drawWheelPanel(graphics, 1);
                return;
            }

            if (menuPage == 2) {
                drawRecordScreen(graphics, 1);
            }
            return;
        }

        // Renders into buffer rather than graphics, then clears cutsceneActive, so this block runs
        // once each time the flag is set. The random floor variants chosen below stay fixed until
        // the next run.
        if (cutsceneActive) {
            // stageId / 20 selects a set and stageId % 20 + 1 gives the level 1..20 within it. For
            // example, 43 gives level 4 and the s_stage column at x 32.
            int level = stageId % 20 + 1;
            fillBackground(buffer, 128 + 20, 0, 0);

            // 2-px stripes every 4 px; the + 1 covers the leftover width.
            for (int i = 0; i < screenWidth / 4 + 1; i++) {
                fillOrDrawRect(buffer, 161 + 20, 0, 0, 2 + i * 4, 0, 2, screenHeight - 20, 6);
            }

            currentImage = loadImage("gpop");

            drawFrame(buffer, screenWidth / 2 - 117, screenHeight - 244, 234, 212);
            fillOrDrawRect(buffer, 0, 0, 0, 0, screenHeight - 1, screenWidth, screenHeight, 6);
            currentImage = loadImage("gamebg");

            // The extra copy covers the partial tile at the right edge.
            for (int i = 0; i < screenWidth / currentImage.getWidth() + 1; i++) {
                drawAnchored(buffer, currentImage, 0 + currentImage.getWidth() * i, screenHeight - 2, 4, 1);
            }

            currentImage = loadImage("gamebg1");
            drawAnchored(buffer, currentImage, screenWidth / 2, (screenHeight - 245) / 2, 3, 3);
            currentImage = loadImage("stage");
            drawAnchored(buffer, currentImage, screenWidth / 2, (screenHeight - 245) / 2 - 9, 3, 3);
            drawNumber(buffer, screenWidth / 2 + 10, (screenHeight - 245) / 2 + 18, level, 12, 3);
            currentImage = loadImage("s_stage");
            drawClippedImage(buffer, currentImage, screenWidth / 2 - 20, (screenHeight - 245) / 2 + 18, stageId / 20 * 16, 0, 15, 16, 4, 3);
            fillOrDrawRect(buffer, 74, 0, 0, 0, 0, screenWidth, screenHeight - 1, 7);
            menuImage = loadImage("smenu");
            drawClippedImage(buffer, menuImage, screenWidth / 2 - 77, (screenHeight - 245) / 2 - 9, 0, 0, 57, 16, 3, 3);
            drawClippedImage(buffer, menuImage, screenWidth / 2 + 77, (screenHeight - 245) / 2 - 9, 58, 0, 56, 16, 3, 3);
            drawClippedImage(buffer, menuImage, screenWidth / 2 - 89, (screenHeight - 245) / 2 + 11, 115, 0, 10, 16, 3, 3);

            // Timer-rule stages show the timer icon. Others show buttons, with the first one only
            // while autoPlay > 0 and elapsed < 10000.
            if (elapsed % 10 == 1 || elapsed == 1) {
                currentImage = loadImage("timer");
                drawAnchored(buffer, currentImage, screenWidth / 2 - 113, screenHeight - 2, 4, 1);
            } else {
                currentImage = loadImage("gmenu");
                Image image = null;
                try {
                    image = Image.createImage("/img/xuan.png");
                } catch (IOException e) {
                    e.printStackTrace();
                }
                if (elapsed < 10000 && autoPlay > 0) {
                    drawClippedImage(buffer, currentImage, screenWidth / 2, screenHeight - 7, 0, 0, 44, 17, 4, 3);
                }

                drawClippedImage(buffer, currentImage, screenWidth / 2 + 115, screenHeight - 7, 45, 0, 53, 17, 4, 0);
                drawClippedImage(buffer, image, 7, screenHeight - 7, 0, 0, 53, 17, 4, 1);
            }

            // The floor is a 9 x 10 grid indexed row * 10 + col. Values 0–5 pick a column 23 px
            // apart, of which 22 px are drawn. Value 6 picks column 6 + randomInRange(0, 2).
            // Values of 7 or more leave the cell empty.
            for (int i = 0; i < 9; i++) {
                for (int j = 0; j < 10; j++) {
                    if (cellHeight[i * 10 + j] < 7) {
                        if (cellHeight[i * 10 + j] == 6) {
                            drawClippedImage(buffer, deskImage, screenWidth / 2 - 110 + j * 22, screenHeight - 237 + i * 22, (6 + randomInRange(0, 2)) * 23, 0, 22, 22, 5, 1);
                        } else {
                            drawClippedImage(buffer, deskImage, screenWidth / 2 - 110 + j * 22, screenHeight - 237 + i * 22, cellHeight[i * 10 + j] * 23, 0, 22, 22, 5, 1);
                        }
                    }
                }
            }
            cutsceneActive = false;
        }


        drawAnchored(graphics, boardBg, screenWidth / 2, screenHeight / 2, 3, 3);

        for (int i = 0; i < 9; i++) {
            for (int j = 0; j < 10; j++) {
                // Only the first 90 entries of cellValue are read. Cells valued 11 or above 90
                // show animals[cellIndex], so their cellIndex must be 0..15.
                if (cellValue[i * 10 + j] == 11 || cellValue[i * 10 + j] > 90) {
                    drawAnchored(graphics, animals[cellIndex[i * 10 + j]], screenWidth / 2 - 110 + j * 22, screenHeight - 237 + i * 22, 5, 1);
                }
            }
        }

        // sort all sprites by row so that lower ones are drawn over upper ones
        int count = cellData[0] + ballData[0] + 1 + 1;
        // The two extra slots hold the arrow (count - 2) and the cursor (count - 1). cellData[0]
        // and ballData[0] are entry counts. Cells take 4 ints each from index 1 and balls take 3,
        // so the array sizes cap them at 9 and 26 entries.
        int[] sortValues = new int[count];
        int[] sortIndex = new int[count];
        int[] sortKind = new int[count];

        for (int i = 0; i < cellData[0]; i++) {
            sortValues[i] = cellData[2 + i * 4];
            sortIndex[i] = i;
            sortKind[i] = 0;
        }

        for (int i = 0; i < ballData[0]; i++) {
            sortValues[i + cellData[0]] = ballData[2 + i * 3];
            sortIndex[i + cellData[0]] = i;
            sortKind[i + cellData[0]] = 1;
        }

        sortValues[count - 2] = arrowY;
        sortIndex[count - 2] = 0;
        sortKind[count - 2] = 3;
        sortValues[count - 1] = cursorY;
        sortIndex[count - 1] = 0;
        sortKind[count - 1] = 2;
        int tmpValue = 0;
        int tmpIndex = 0;
        int tmpKind = 0;

        // Sorts ascending by row so sprites further down the board are drawn last, on top. Only a
        // strictly greater row swaps, but this exchange sort still does not keep the order of
        // equal rows. For example, rows 3,2,2,1 come out 1,2,2,3 with the two 2s reversed.
        for (int i = 0; i < count - 1; i++) {
            for (int j = 1 + i; j < count; j++) {
                if (sortValues[i] > sortValues[j]) {
                    tmpValue = sortValues[i];
                    tmpIndex = sortIndex[i];
                    tmpKind = sortKind[i];
                    sortValues[i] = sortValues[j];
                    sortIndex[i] = sortIndex[j];
                    sortKind[i] = sortKind[j];
                    sortValues[j] = tmpValue;
                    sortIndex[j] = tmpIndex;
                    sortKind[j] = tmpKind;
                }
            }
        }

        for (int i = 0; i < count; i++) {
            if (sortKind[i] == 0) {

                // The card slot is type * 8 + variant. Type 4 variant 7 gives 39, the last of the
                // 40 cardFaces, so type must stay in 0..4 and variant in 0..7.
                int cellTile = cellData[3 + sortIndex[i] * 4] * 8 + cellData[4 + sortIndex[i] * 4];
                int alpha = 0;
                if (cellTile != 2 && cellTile != 3 && cellTile != 10 && cellTile != 11 && cellTile != 34 && cellTile != 35) {
                    if (cellTile == 4 || cellTile == 5 || cellTile == 12 || cellTile == 13 || cellTile == 36 || cellTile == 37) {
                        alpha = 3;
                    } else if (cellTile == 6 || cellTile == 7 || cellTile == 14 || cellTile == 15 || cellTile == 18 || cellTile == 19 || cellTile == 38 || cellTile == 39) {
                        alpha = 5;
                    }
                } else {
                    alpha = 6;
                }

                // Folds each tile back to the base slot of its group, so one image serves several
                // tiles and only the last drawRegionAnchored argument differs. For example, type 1
                // variant 4 is tile 12, which gets alpha 3 and draws cardFaces[8].
                if (cellTile == 2 || cellTile == 4 || cellTile == 6) {
                    cellTile = 0;
                } else if (cellTile == 3 || cellTile == 5 || cellTile == 7) {
                    cellTile = 1;
                } else if (cellTile == 10 || cellTile == 12 || cellTile == 14) {
                    cellTile = 8;
                } else if (cellTile == 11 || cellTile == 13 || cellTile == 15) {
                    cellTile = 9;
                } else if (cellTile == 18) {
                    cellTile = 16;
                } else if (cellTile == 19) {
                    cellTile = 17;
                } else if (cellTile == 34 || cellTile == 36 || cellTile == 38) {
                    cellTile = 32;
                } else if (cellTile == 35 || cellTile == 37 || cellTile == 39) {
                    cellTile = 33;
                }


                System.out.println("sb_img = " + cellTile);

                // Base position is screenWidth/2 - 110 + x*22 and screenHeight - 237 + y*22, the
                // same grid as the floor. Variants nudge the card by 1 to 3 px, and some move it a
                // whole 22-px cell left and/or up. A variant not listed for its type draws
                // nothing.
                if (cellData[3 + sortIndex[i] * 4] == 0) {
                    if (cellData[4 + sortIndex[i] * 4] == 0) {
                        drawRegionAnchored(graphics, cardFaces[cellTile], (screenWidth / 2 - 80) - 30 + cellData[1 + sortIndex[i] * 4] * 22, (screenHeight - 212) - 25 + cellData[2 + sortIndex[i] * 4] * 22, 5, 1, alpha);
                    } else if (cellData[4 + sortIndex[i] * 4] == 1) {
                        drawRegionAnchored(graphics, cardFaces[cellTile], (screenWidth / 2 - 82) - 30 + cellData[1 + sortIndex[i] * 4] * 22, (screenHeight - 214) - 25 + cellData[2 + sortIndex[i] * 4] * 22, 5, 1, alpha);
                    } else if (cellData[4 + sortIndex[i] * 4] == 2) {
                        drawRegionAnchored(graphics, cardFaces[cellTile], (screenWidth / 2 - 80) - 30 + cellData[1 + sortIndex[i] * 4] * 22, (screenHeight - 212) - 25 + cellData[2 + sortIndex[i] * 4] * 22, 5, 1, alpha);
                    } else if (cellData[4 + sortIndex[i] * 4] == 3) {
                        drawRegionAnchored(graphics, cardFaces[cellTile], (screenWidth / 2 - 82) - 30 + cellData[1 + sortIndex[i] * 4] * 22, (screenHeight - 211) - 25 - 22 + cellData[2 + sortIndex[i] * 4] * 22, 5, 1, alpha);
                    } else if (cellData[4 + sortIndex[i] * 4] == 4) {
                        drawRegionAnchored(graphics, cardFaces[cellTile], (screenWidth / 2 - 80) - 30 + cellData[1 + sortIndex[i] * 4] * 22, (screenHeight - 212) - 25 - 22 + cellData[2 + sortIndex[i] * 4] * 22, 5, 1, alpha);
                    } else if (cellData[4 + sortIndex[i] * 4] == 5) {
                        drawRegionAnchored(graphics, cardFaces[cellTile], (screenWidth / 2 - 79) - 30 - 22 + cellData[1 + sortIndex[i] * 4] * 22, (screenHeight - 211) - 25 - 22 + cellData[2 + sortIndex[i] * 4] * 22, 5, 1, alpha);
                    } else if (cellData[4 + sortIndex[i] * 4] == 6) {
                        drawRegionAnchored(graphics, cardFaces[cellTile], (screenWidth / 2 - 80) - 30 - 22 + cellData[1 + sortIndex[i] * 4] * 22, (screenHeight - 212) - 25 + cellData[2 + sortIndex[i] * 4] * 22, 5, 1, alpha);
                    } else if (cellData[4 + sortIndex[i] * 4] == 7) {
                        drawRegionAnchored(graphics, cardFaces[cellTile], (screenWidth / 2 - 79) - 30 - 22 + cellData[1 + sortIndex[i] * 4] * 22, (screenHeight - 214) - 25 + cellData[2 + sortIndex[i] * 4] * 22, 5, 1, alpha);
                    }
                } else if (cellData[3 + sortIndex[i] * 4] == 1) {
                    if (cellData[4 + sortIndex[i] * 4] == 0) {
                        drawRegionAnchored(graphics, cardFaces[cellTile], (screenWidth / 2 - 80) - 30 + cellData[1 + sortIndex[i] * 4] * 22, (screenHeight - 212) - 25 + cellData[2 + sortIndex[i] * 4] * 22, 5, 1, alpha);
                    } else if (cellData[4 + sortIndex[i] * 4] == 1) {
                        drawRegionAnchored(graphics, cardFaces[cellTile], (screenWidth / 2 - 82) - 30 + cellData[1 + sortIndex[i] * 4] * 22, (screenHeight - 211) - 25 - 22 + cellData[2 + sortIndex[i] * 4] * 22, 5, 1, alpha);
                    } else if (cellData[4 + sortIndex[i] * 4] == 2) {
                        drawRegionAnchored(graphics, cardFaces[cellTile], (screenWidth / 2 - 80) - 30 + cellData[1 + sortIndex[i] * 4] * 22, (screenHeight - 212) - 25 - 22 + cellData[2 + sortIndex[i] * 4] * 22, 5, 1, alpha);
                    } else if (cellData[4 + sortIndex[i] * 4] == 3) {
                        drawRegionAnchored(graphics, cardFaces[cellTile], (screenWidth / 2 - 80) - 30 - 22 + cellData[1 + sortIndex[i] * 4] * 22, (screenHeight - 211) - 25 - 22 + cellData[2 + sortIndex[i] * 4] * 22, 5, 1, alpha);
                    } else if (cellData[4 + sortIndex[i] * 4] == 4) {
                        drawRegionAnchored(graphics, cardFaces[cellTile], (screenWidth / 2 - 80) - 30 - 22 + cellData[1 + sortIndex[i] * 4] * 22, (screenHeight - 212) - 25 - 22 + cellData[2 + sortIndex[i] * 4] * 22, 5, 1, alpha);
                    } else if (cellData[4 + sortIndex[i] * 4] == 5) {
                        drawRegionAnchored(graphics, cardFaces[cellTile], (screenWidth / 2 - 79) - 30 - 22 + cellData[1 + sortIndex[i] * 4] * 22, (screenHeight - 211) - 25 - 22 + cellData[2 + sortIndex[i] * 4] * 22, 5, 1, alpha);
                    } else if (cellData[4 + sortIndex[i] * 4] == 6) {
                        drawRegionAnchored(graphics, cardFaces[cellTile], (screenWidth / 2 - 80) - 30 - 22 + cellData[1 + sortIndex[i] * 4] * 22, (screenHeight - 212) - 25 + cellData[2 + sortIndex[i] * 4] * 22, 5, 1, alpha);
                    } else if (cellData[4 + sortIndex[i] * 4] == 7) {
                        drawRegionAnchored(graphics, cardFaces[cellTile], (screenWidth / 2 - 79) - 30 - 22 + cellData[1 + sortIndex[i] * 4] * 22, (screenHeight - 214) - 25 + cellData[2 + sortIndex[i] * 4] * 22, 5, 1, alpha);
                    }
                } else if (cellData[3 + sortIndex[i] * 4] == 2) {
                    if (cellData[4 + sortIndex[i] * 4] == 0) {
                        drawRegionAnchored(graphics, cardFaces[cellTile], (screenWidth / 2 - 80) - 30 + cellData[1 + sortIndex[i] * 4] * 22, (screenHeight - 212) - 25 - 22 + cellData[2 + sortIndex[i] * 4] * 22, 5, 1, alpha);
                    } else if (cellData[4 + sortIndex[i] * 4] == 1) {
                        drawRegionAnchored(graphics, cardFaces[cellTile], (screenWidth / 2 - 79) - 30 - 22 + cellData[1 + sortIndex[i] * 4] * 22, (screenHeight - 211) - 25 - 22 + cellData[2 + sortIndex[i] * 4] * 22, 5, 1, alpha);
                    } else if (cellData[4 + sortIndex[i] * 4] == 2) {
                        drawRegionAnchored(graphics, cardFaces[cellTile], (screenWidth / 2 - 80) - 30 - 22 + cellData[1 + sortIndex[i] * 4] * 22, (screenHeight - 212) - 25 + cellData[2 + sortIndex[i] * 4] * 22, 5, 1, alpha);
                    } else if (cellData[4 + sortIndex[i] * 4] == 3) {
                        drawRegionAnchored(graphics, cardFaces[cellTile], (screenWidth / 2 - 79) - 30 - 22 + cellData[1 + sortIndex[i] * 4] * 22, (screenHeight - 211) - 25 - 22 + cellData[2 + sortIndex[i] * 4] * 22, 5, 1, alpha);
                    }
                } else if (cellData[3 + sortIndex[i] * 4] == 3) {
                    // Type 3 looks only at whether the variant is odd or even.
                    if (cellData[4 + sortIndex[i] * 4] % 2 == 0) {
                        drawRegionAnchored(graphics, cardFaces[cellTile], (screenWidth / 2 - 80) - 30 - 22 + cellData[1 + sortIndex[i] * 4] * 22, (screenHeight - 212) - 25 - 22 + cellData[2 + sortIndex[i] * 4] * 22, 5, 1, alpha);
                    } else {
                        drawRegionAnchored(graphics, cardFaces[cellTile], (screenWidth / 2 - 79) - 30 - 22 + cellData[1 + sortIndex[i] * 4] * 22, (screenHeight - 211) - 25 - 22 + cellData[2 + sortIndex[i] * 4] * 22, 5, 1, alpha);
                    }
                } else if (cellData[3 + sortIndex[i] * 4] == 4) {
                    if (cellData[4 + sortIndex[i] * 4] == 0) {
                        drawRegionAnchored(graphics, cardFaces[cellTile], (screenWidth / 2 - 80) - 30 + cellData[1 + sortIndex[i] * 4] * 22, (screenHeight - 212) - 25 - 22 + cellData[2 + sortIndex[i] * 4] * 22, 5, 1, alpha);
                    } else if (cellData[4 + sortIndex[i] * 4] == 1) {
                        drawRegionAnchored(graphics, cardFaces[cellTile], (screenWidth / 2 - 79) - 30 - 22 + cellData[1 + sortIndex[i] * 4] * 22, (screenHeight - 211) - 25 - 22 + cellData[2 + sortIndex[i] * 4] * 22, 5, 1, alpha);
                    } else if (cellData[4 + sortIndex[i] * 4] == 2) {
                        drawRegionAnchored(graphics, cardFaces[cellTile], (screenWidth / 2 - 80) - 30 - 22 + cellData[1 + sortIndex[i] * 4] * 22, (screenHeight - 212) - 25 - 22 + cellData[2 + sortIndex[i] * 4] * 22, 5, 1, alpha);
                    } else if (cellData[4 + sortIndex[i] * 4] == 3) {
                        drawRegionAnchored(graphics, cardFaces[cellTile], (screenWidth / 2 - 79) - 30 - 22 + cellData[1 + sortIndex[i] * 4] * 22, (screenHeight - 211) - 25 - 22 + cellData[2 + sortIndex[i] * 4] * 22, 5, 1, alpha);
                    } else if (cellData[4 + sortIndex[i] * 4] == 4) {
                        drawRegionAnchored(graphics, cardFaces[cellTile], (screenWidth / 2 - 80) - 30 - 22 + cellData[1 + sortIndex[i] * 4] * 22, (screenHeight - 212) - 25 - 22 + cellData[2 + sortIndex[i] * 4] * 22, 5, 1, alpha);
                    } else if (cellData[4 + sortIndex[i] * 4] == 5) {
                        drawRegionAnchored(graphics, cardFaces[cellTile], (screenWidth / 2 - 79) - 30 - 22 + cellData[1 + sortIndex[i] * 4] * 22, (screenHeight - 211) - 25 - 22 + cellData[2 + sortIndex[i] * 4] * 22, 5, 1, alpha);
                    } else if (cellData[4 + sortIndex[i] * 4] == 6) {
                        drawRegionAnchored(graphics, cardFaces[cellTile], (screenWidth / 2 - 80) - 30 - 22 + cellData[1 + sortIndex[i] * 4] * 22, (screenHeight - 212) - 25 + cellData[2 + sortIndex[i] * 4] * 22, 5, 1, alpha);
                    } else if (cellData[4 + sortIndex[i] * 4] == 7) {
                        drawRegionAnchored(graphics, cardFaces[cellTile], (screenWidth / 2 - 79) - 30 - 22 + cellData[1 + sortIndex[i] * 4] * 22, (screenHeight - 211) - 25 - 22 + cellData[2 + sortIndex[i] * 4] * 22, 5, 1, alpha);
                    }
                }
            } else if (sortKind[i] == 1) {
                // The ball at (cellX, cellY) is drawn 11 px, half a cell, off its square during
                // actionType 2. Direction 0 moves it up, 1 down, 2 left and 3 right. That ball is
                // drawn whatever its x.
                if (active && actionType == 2) {
                    if (cellX == ballData[1 + sortIndex[i] * 3] && cellY == ballData[2 + sortIndex[i] * 3]) {
                        if (direction == 0) {
                            drawAnchored(graphics, badges[ballData[3 + sortIndex[i] * 3]], screenWidth / 2 - 110 + ballData[1 + sortIndex[i] * 3] * 22, screenHeight - 240 - 11 + ballData[2 + sortIndex[i] * 3] * 22, 5, 1);
                        } else if (direction == 1) {
                            drawAnchored(graphics, badges[ballData[3 + sortIndex[i] * 3]], screenWidth / 2 - 110 + ballData[1 + sortIndex[i] * 3] * 22, screenHeight - 240 + 11 + ballData[2 + sortIndex[i] * 3] * 22, 5, 1);
                        } else if (direction == 2) {
                            drawAnchored(graphics, badges[ballData[3 + sortIndex[i] * 3]], screenWidth / 2 - 11 - 110 + ballData[1 + sortIndex[i] * 3] * 22, screenHeight - 240 + ballData[2 + sortIndex[i] * 3] * 22, 5, 1);
                        } else if (direction == 3) {
                            drawAnchored(graphics, badges[ballData[3 + sortIndex[i] * 3]], screenWidth / 2 + 11 - 110 + ballData[1 + sortIndex[i] * 3] * 22, screenHeight - 240 + ballData[2 + sortIndex[i] * 3] * 22, 5, 1);
                        }
                    } else if (ballData[1 + sortIndex[i] * 3] < 12) {
                        drawAnchored(graphics, badges[ballData[3 + sortIndex[i] * 3]], screenWidth / 2 - 110 + ballData[1 + sortIndex[i] * 3] * 22, screenHeight - 240 + ballData[2 + sortIndex[i] * 3] * 22, 5, 1);
                    }
                } else if (ballData[1 + sortIndex[i] * 3] < 12) {
                    drawAnchored(graphics, badges[ballData[3 + sortIndex[i] * 3]], screenWidth / 2 - 110 + ballData[1 + sortIndex[i] * 3] * 22, screenHeight - 240 + ballData[2 + sortIndex[i] * 3] * 22, 5, 1);
                }
            } else if (sortKind[i] == 2) {
                if (active) {
                    if (actionType == 0) {
                        // actionType 0 and 2 shift the sprite 11 px according to direction.
                        // actionType 1 keeps it at the plain -100/-219 base.
                        if (direction == 0) {
                            // A new step every 2 frames. Odd steps show the middle image and even
                            // steps alternate the other two, so frames 0–7 show images
                            // 0,0,1,1,2,2,1,1.
                            if (frame / 2 % 2 == 1) {
                                drawAnchored(graphics, characterImages[1], screenWidth / 2 - 100 + cursorX * 22, screenHeight - 208 + cursorY * 22, 4, 3);
                            } else if (frame / 2 % 4 == 0) {
                                drawAnchored(graphics, characterImages[0], screenWidth / 2 - 100 + cursorX * 22, screenHeight - 208 + cursorY * 22, 4, 3);
                            } else if (frame / 2 % 4 == 2) {
                                drawAnchored(graphics, characterImages[2], screenWidth / 2 - 100 + cursorX * 22, screenHeight - 208 + cursorY * 22, 4, 3);
                            }
                        } else if (direction == 1) {
                            if (frame / 2 % 2 == 1) {
                                drawAnchored(graphics, characterImages[4], screenWidth / 2 - 100 + cursorX * 22, screenHeight - 230 + cursorY * 22, 4, 3);
                            } else if (frame / 2 % 4 == 0) {
                                drawAnchored(graphics, characterImages[3], screenWidth / 2 - 100 + cursorX * 22, screenHeight - 230 + cursorY * 22, 4, 3);
                            } else if (frame / 2 % 4 == 2) {
                                drawAnchored(graphics, characterImages[5], screenWidth / 2 - 100 + cursorX * 22, screenHeight - 230 + cursorY * 22, 4, 3);
                            }
                        } else if (direction == 2) {
                            drawAnchored(graphics, characterImages[6 + frame / 2 % 2], screenWidth / 2 - 89 + cursorX * 22, screenHeight - 219 + cursorY * 22, 4, 3);
                        } else if (direction == 3) {
                            drawAnchored(graphics, characterImages[8 + frame / 2 % 2], screenWidth / 2 - 111 + cursorX * 22, screenHeight - 219 + cursorY * 22, 4, 3);
                        }
                    } else if (actionType == 1) {
                        if (direction == 0) {
                            if (frame / 2 % 2 == 1) {
                                drawAnchored(graphics, characterImages[1], screenWidth / 2 - 100 + cursorX * 22, screenHeight - 219 + cursorY * 22, 4, 3);
                            } else if (frame / 2 % 4 == 0) {
                                drawAnchored(graphics, characterImages[0], screenWidth / 2 - 100 + cursorX * 22, screenHeight - 219 + cursorY * 22, 4, 3);
                            } else if (frame / 2 % 4 == 2) {
                                drawAnchored(graphics, characterImages[2], screenWidth / 2 - 100 + cursorX * 22, screenHeight - 219 + cursorY * 22, 4, 3);
                            }
                        } else if (direction == 1) {
                            if (frame / 2 % 2 == 1) {
                                drawAnchored(graphics, characterImages[4], screenWidth / 2 - 100 + cursorX * 22, screenHeight - 219 + cursorY * 22, 4, 3);
                            } else if (frame / 2 % 4 == 0) {
                                drawAnchored(graphics, characterImages[3], screenWidth / 2 - 100 + cursorX * 22, screenHeight - 219 + cursorY * 22, 4, 3);
                            } else if (frame / 2 % 4 == 2) {
                                drawAnchored(graphics, characterImages[5], screenWidth / 2 - 100 + cursorX * 22, screenHeight - 219 + cursorY * 22, 4, 3);
                            }
                        } else if (direction == 2) {
                            drawAnchored(graphics, characterImages[6 + frame / 2 % 2], screenWidth / 2 - 100 + cursorX * 22, screenHeight - 219 + cursorY * 22, 4, 3);
                        } else if (direction == 3) {
                            drawAnchored(graphics, characterImages[8 + frame / 2 % 2], screenWidth / 2 - 100 + cursorX * 22, screenHeight - 219 + cursorY * 22, 4, 3);
                        }
                    } else if (actionType == 2) {
                        if (direction == 0) {
                            if (frame / 2 % 2 == 1) {
                                drawAnchored(graphics, characterImages[1], screenWidth / 2 - 100 + cursorX * 22, screenHeight - 208 + cursorY * 22, 4, 3);
                            } else if (frame / 2 % 4 == 0) {
                                drawAnchored(graphics, characterImages[0], screenWidth / 2 - 100 + cursorX * 22, screenHeight - 208 + cursorY * 22, 4, 3);
                            } else if (frame / 2 % 4 == 2) {
                                drawAnchored(graphics, characterImages[2], screenWidth / 2 - 100 + cursorX * 22, screenHeight - 208 + cursorY * 22, 4, 3);
                            }
                        } else if (direction == 1) {
                            if (frame / 2 % 2 == 1) {
                                drawAnchored(graphics, characterImages[4], screenWidth / 2 - 100 + cursorX * 22, screenHeight - 230 + cursorY * 22, 4, 3);
                            } else if (frame / 2 % 4 == 0) {
                                drawAnchored(graphics, characterImages[3], screenWidth / 2 - 100 + cursorX * 22, screenHeight - 230 + cursorY * 22, 4, 3);
                            } else if (frame / 2 % 4 == 2) {
                                drawAnchored(graphics, characterImages[5], screenWidth / 2 - 100 + cursorX * 22, screenHeight - 230 + cursorY * 22, 4, 3);
                            }
                        } else if (direction == 2) {
                            drawAnchored(graphics, characterImages[6 + frame / 2 % 2], screenWidth / 2 - 89 + cursorX * 22, screenHeight - 219 + cursorY * 22, 4, 3);
                        } else if (direction == 3) {
                            drawAnchored(graphics, characterImages[8 + frame / 2 % 2], screenWidth / 2 - 111 + cursorX * 22, screenHeight - 219 + cursorY * 22, 4, 3);
                        }
                    }
                } else if (mode == 3) {
                    // Cheer frames show only through frame 20; the clear panel takes over from
                    // frame 21.
                    if (frame < 21) {
                        if (frame / 2 % 2 == 1) {
                            drawAnchored(graphics, characterImages[11], screenWidth / 2 - 100 + cursorX * 22, screenHeight - 219 + cursorY * 22, 4, 3);
                        } else if (frame / 2 % 4 == 0) {
                            drawAnchored(graphics, characterImages[10], screenWidth / 2 - 100 + cursorX * 22, screenHeight - 219 + cursorY * 22, 4, 3);
                        } else if (frame / 2 % 4 == 2) {
                            drawAnchored(graphics, characterImages[12], screenWidth / 2 - 100 + cursorX * 22, screenHeight - 219 + cursorY * 22, 4, 3);
                        }
                    }
                } else if (mode == 4 && subState == 1) {
                    if (blinkTick % 2 == 0) {
                        drawStatusIcon(graphics, direction, 0, cursorX, cursorY);
                    }
                } else if (mode != 2) {
                    // In mode 0 the icon appears only after frame 16; from frame 6 the intro below
                    // draws it itself.
                    if (mode == 0) {
                        if (frame > 16) {
                            drawStatusIcon(graphics, direction, 0, cursorX, cursorY);
                        }
                    } else {
                        drawStatusIcon(graphics, direction, 0, cursorX, cursorY);
                    }
                }
            } else if (sortKind[i] == 3) {
                // The arrow is hidden while mode is 3.
                if (mode != 3) {
                    if (frame / 2 % 2 == 1) {
                        drawAnchored(graphics, arrowImages2[1], screenWidth / 2 - 99 + arrowX * 22, screenHeight - 215 + arrowY * 22, 4, 3);
                    } else if (frame / 2 % 4 == 0) {
                        drawAnchored(graphics, arrowImages2[0], screenWidth / 2 - 99 + arrowX * 22, screenHeight - 215 + arrowY * 22, 4, 3);
                    } else if (frame / 2 % 4 == 2) {
                        drawAnchored(graphics, arrowImages2[2], screenWidth / 2 - 99 + arrowX * 22, screenHeight - 215 + arrowY * 22, 4, 3);
                    }
                }
            }
        }

        // The hint count flashes on odd frames once mode 4 is past subState 0.
        if (mode != 4 || subState <= 0 || frame % 2 == 0) {
            drawNumber(graphics, screenWidth / 2 - 68, (screenHeight - 245) / 2 + 18, autoPlay, 12, 3);
        }

        // elapsed packs the stage rules into decimal digits. A ones digit of 1 turns on the timer
        // bar, a tens digit of 2 the step countdown, and a hundreds digit of 3 this icon. Plain 2
        // and 3 need their own equality test because their higher digits are 0. For example, 321
        // sets all three rules and 301 sets the timer and the icon.
        if (elapsed / 100 % 10 == 3 || elapsed == 3) {
            drawAnchored(graphics, floorImages[1], screenWidth / 2 - 77, (screenHeight - 245) / 2, 3, 3);
        }

        if (elapsed / 10 % 10 == 2 || elapsed == 2) {
            // Shows steps left as baseSize - actionCount. Below 5 the number flashes every other
            // frame, below 10 every 3 frames. For example, 30 and 26 leave 4, which flashes fast.
            // Without the step rule the count of actions taken is shown instead.
            if (baseSize - actionCount < 5) {
                if (frame % 2 == 0) {
                    drawNumber(graphics, screenWidth / 2 + 77, (screenHeight - 245) / 2 + 18, baseSize - actionCount, 12, 3);
                }
            } else if (baseSize - actionCount < 10) {
                if (frame / 3 % 2 == 0) {
                    drawNumber(graphics, screenWidth / 2 + 77, (screenHeight - 245) / 2 + 18, baseSize - actionCount, 12, 3);
                }
            } else {
                drawNumber(graphics, screenWidth / 2 + 77, (screenHeight - 245) / 2 + 18, baseSize - actionCount, 12, 3);
            }
        } else {
            drawNumber(graphics, screenWidth / 2 + 77, (screenHeight - 245) / 2 + 18, actionCount, 12, 3);
        }

        if (elapsed % 10 == 1 || elapsed == 1) {
            // Bar width is 190 - animTick * 190 / scaledSize pixels, shrinking linearly from 190.
            // For example, scaledSize 600 and animTick 300 give 95. scaledSize must be nonzero
            // whenever the timer rule is on, or the integer division throws. The bar is hidden at
            // 0 or less, flashes every frame below 45 and every 3 frames below 80.
            if (190 - animTick * 190 / scaledSize > 0) {
                if (190 - animTick * 190 / scaledSize < 45) {
                    drawClippedImage(graphics, barImages[frame % 2], screenWidth / 2 - 79, screenHeight - 10, 0, 0, 190 - animTick * 190 / scaledSize, 11, 4, 1);
                } else if (190 - animTick * 190 / scaledSize < 80) {
                    drawClippedImage(graphics, barImages[frame / 3 % 2], screenWidth / 2 - 79, screenHeight - 10, 0, 0, 190 - animTick * 190 / scaledSize, 11, 4, 1);
                } else {
                    drawClippedImage(graphics, barImages[0], screenWidth / 2 - 79, screenHeight - 10, 0, 0, 190 - animTick * 190 / scaledSize, 11, 4, 1);
                }
            }
        }

        if (mode == 0) {
            // The intro lasts frames 1–16, and dispatchMove(5) runs only on frame 1. The portal
            // image is loaded on first use and then kept.
            if (frame < 17) {
                if (frame == 1) {
                    dispatchMove(5);
                }

                if (backgroundImage == null) {
                    backgroundImage = loadImage("portal");
                }

                // Before frame 6 the portal rows, 32 px apart, advance every 2 frames, together
                // with a beam slice 9, 17 or 19 px wide. After that the rows change every frame
                // and the status icon spins through directions 0–3.
                if (frame < 6) {
                    drawClippedImage(graphics, backgroundImage, screenWidth / 2 - 100 + cursorX * 22, (screenHeight - 216) + cursorY * 22 + 5, 48, frame / 2 % 3 * 32, 47, 31, 4, 3);

                    if (frame / 2 % 3 == 0) {
                        drawClippedImage(graphics, backgroundImage, screenWidth / 2 - 100 + cursorX * 22, (screenHeight - 216) + cursorY * 22 - 5, 38, 0, 9, 98, 4, 3);
                    } else if (frame / 2 % 3 == 1) {
                        drawClippedImage(graphics, backgroundImage, screenWidth / 2 - 100 + cursorX * 22, (screenHeight - 216) + cursorY * 22 - 5, 20, 0, 17, 98, 4, 3);
                    } else if (frame / 2 % 3 == 2) {
                        drawClippedImage(graphics, backgroundImage, screenWidth / 2 - 100 + cursorX * 22, (screenHeight - 216) + cursorY * 22 - 5, 0, 0, 19, 98, 4, 3);
                    }
                } else {
                    drawClippedImage(graphics, backgroundImage, screenWidth / 2 - 100 + cursorX * 22, (screenHeight - 216) + cursorY * 22 + 5, 48, frame % 3 * 32, 47, 31, 4, 3);
                    drawStatusIcon(graphics, frame % 4, 0, cursorX, cursorY);
                }
            } else {
                // Rule card: a 111 x 96 light box, fifteen 6-px strips filling 90 px, a border,
                // then four 3 x 3 corners.
                fillOrDrawRect(graphics, 248, 248, 248, screenWidth / 2 - 55, screenHeight / 2 - 48, 111, 96, 6);

                for (int i = 0; i < 15; i++) {
                    drawClippedImage(graphics, floorImages[0], screenWidth / 2, (screenHeight / 2 - 42) + i * 6, 0, 24, 105, 6, 3, 3);
                }

                fillOrDrawRect(graphics, 200, 137, 31, screenWidth / 2 - 54, screenHeight / 2 - 47, 109, 94, 7);
                drawClippedImage(graphics, floorImages[0], screenWidth / 2 - 54, screenHeight / 2 - 47, 106, 23, 3, 3, 5, 1);
                drawClippedImage(graphics, floorImages[0], screenWidth / 2 + 55, screenHeight / 2 - 47, 110, 23, 3, 3, 5, 0);
                drawClippedImage(graphics, floorImages[0], screenWidth / 2 - 54, screenHeight / 2 + 47, 106, 27, 3, 3, 4, 1);
                drawClippedImage(graphics, floorImages[0], screenWidth / 2 + 55, screenHeight / 2 + 47, 110, 27, 3, 3, 4, 0);
                graphics.setColor(0, 0, 0);

                // Each listed elapsed value has its own icons and text. Icon columns at source x
                // 0, 24 and 48 line up with the ones, tens and hundreds rules. Any other value
                // shows an empty card.
                if (elapsed == 1) {
                    drawClippedImage(graphics, floorImages[0], screenWidth / 2, screenHeight / 2 - 30, 0, 0, 23, 23, 3, 3);
                    drawAnchoredString(graphics, "在限定时间内", screenWidth / 2, screenHeight / 2 - 12, 3);
                    drawAnchoredString(graphics, "过关", screenWidth / 2, screenHeight / 2 + 3, 3);
                } else if (elapsed == 2) {
                    drawClippedImage(graphics, floorImages[0], screenWidth / 2, screenHeight / 2 - 30, 24, 0, 23, 23, 3, 3);
                    drawAnchoredString(graphics, "在限定的脚步内", screenWidth / 2, screenHeight / 2 - 12, 3);
                    drawAnchoredString(graphics, "过关", screenWidth / 2, screenHeight / 2 + 3, 3);
                } else if (elapsed == 3) {
                    drawClippedImage(graphics, floorImages[0], screenWidth / 2, screenHeight / 2 - 30, 48, 0, 23, 23, 3, 3);
                    drawAnchoredString(graphics, "不能使用 ", screenWidth / 2, screenHeight / 2 - 12, 3);
                    drawAnchoredString(graphics, "不能做", screenWidth / 2, screenHeight / 2 + 3, 3);
                } else if (elapsed == 1000) {
                    drawClippedImage(graphics, floorImages[0], screenWidth / 2, screenHeight / 2 - 30, 72, 0, 23, 23, 3, 3);
                    drawAnchoredString(graphics, "Ｂ＋以上", screenWidth / 2, screenHeight / 2 - 12, 3);
                    drawAnchoredString(graphics, "过关时", screenWidth / 2, screenHeight / 2 + 3, 3);
                    drawAnchoredString(graphics, "加一帮助", screenWidth / 2, screenHeight / 2 + 18, 3);
                } else if (elapsed == 21) {
                    drawClippedImage(graphics, floorImages[0], screenWidth / 2 - 14, screenHeight / 2 - 30, 0, 0, 23, 23, 3, 3);
                    drawClippedImage(graphics, floorImages[0], screenWidth / 2 + 14, screenHeight / 2 - 30, 24, 0, 23, 23, 3, 3);
                    drawAnchoredString(graphics, "限制时间和", screenWidth / 2, screenHeight / 2 - 12, 3);
                    drawAnchoredString(graphics, "限定的脚步内", screenWidth / 2, screenHeight / 2 + 3, 3);
                    drawAnchoredString(graphics, "过关", screenWidth / 2, screenHeight / 2 + 18, 3);
                } else if (elapsed == 301) {
                    drawClippedImage(graphics, floorImages[0], screenWidth / 2 - 14, screenHeight / 2 - 30, 0, 0, 23, 23, 3, 3);
                    drawClippedImage(graphics, floorImages[0], screenWidth / 2 + 14, screenHeight / 2 - 30, 48, 0, 23, 23, 3, 3);
                    drawAnchoredString(graphics, "在限制时间内", screenWidth / 2, screenHeight / 2 - 12, 3);
                    drawAnchoredString(graphics, "过关", screenWidth / 2, screenHeight / 2 + 3, 3);
                    drawAnchoredString(graphics, "不能使用帮助", screenWidth / 2, screenHeight / 2 + 18, 3);
                } else if (elapsed == 320) {
                    drawClippedImage(graphics, floorImages[0], screenWidth / 2 - 14, screenHeight / 2 - 30, 24, 0, 23, 23, 3, 3);
                    drawClippedImage(graphics, floorImages[0], screenWidth / 2 + 14, screenHeight / 2 - 30, 48, 0, 23, 23, 3, 3);
                    drawAnchoredString(graphics, "限定的脚步内", screenWidth / 2, screenHeight / 2 - 12, 3);
                    drawAnchoredString(graphics, "过关", screenWidth / 2, screenHeight / 2 + 3, 3);
                    drawAnchoredString(graphics, "不能使用帮助", screenWidth / 2, screenHeight / 2 + 18, 3);
                } else if (elapsed == 321) {
                    drawClippedImage(graphics, floorImages[0], screenWidth / 2 - 28, screenHeight / 2 - 30, 0, 0, 23, 23, 3, 3);
                    drawClippedImage(graphics, floorImages[0], screenWidth / 2, screenHeight / 2 - 30, 24, 0, 23, 23, 3, 3);
                    drawClippedImage(graphics, floorImages[0], screenWidth / 2 + 28, screenHeight / 2 - 30, 48, 0, 23, 23, 3, 3);
                    drawAnchoredString(graphics, "限定的脚步内", screenWidth / 2, screenHeight / 2 - 12, 3);
                    drawAnchoredString(graphics, "过关", screenWidth / 2, screenHeight / 2 + 3, 3);
                    drawAnchoredString(graphics, "不能使用帮助", screenWidth / 2, screenHeight / 2 + 18, 3);
                }

                drawAnchored(graphics, backButton, screenWidth / 2, screenHeight / 2 + 40, 3, 3);
            }
        } else if (mode == 2) {
            // The fail image is loaded on first use and drawn only through frame 22.
            if (frame < 22) {
                if (dialogImage == null) {
                    dialogImage = loadImage("fail");
                }
            }

            if (frame < 23) {
                drawAnchored(graphics, characterImages[13 + frame / 2 % 2], screenWidth / 2 - 100 + cursorX * 22, screenHeight - 219 + cursorY * 22, 4, 3);
                // The fail graphic moves left by (screenWidth + 107) / 20 px per frame. For
                // example, a width of 240 gives 17 px, putting it at x -100 by frame 20.
                drawClippedImage(graphics, dialogImage, screenWidth - ((screenWidth + 107) / 20) * frame, screenHeight / 2 - 5, 0, 0, 107, 28, 3, 1);
            }
        } else if (mode == 3) {
            // The clear image is loaded on first use; the cheatMode panel is shorter and has no
            // score rows.
            if (frame > 20) {
                if (clearImage == null) {
                    clearImage = loadImage("clear");
                }

                if (cheatMode) {
                    drawButton(graphics, screenWidth / 2 - 55, screenHeight / 2 - 40, 110, 80);
                    drawClippedImage(graphics, clearImage, screenWidth / 2, screenHeight / 2 - 20, 0, 0, 81, 24, 3, 3);

                    if (frame / 3 % 2 == 0) {
                        drawClippedImage(graphics, clearImage, screenWidth / 2, screenHeight / 2 + 28, 0, 24, 67, 8, 3, 3);
                    }
                } else {
                    drawButton(graphics, screenWidth / 2 - 55, screenHeight / 2 - 60, 110, 120);
                    drawPanel(graphics, screenWidth / 2 - 48, screenHeight / 2 - 25, 96, 71);
                    drawClippedImage(graphics, clearImage, screenWidth / 2 - 2, screenHeight / 2 - 43, 0, 0, 74, 22, 3, 3);

                    for (int i = 0; i < 3; i++) {
                        drawClippedImage(graphics, clearImage, screenWidth / 2 - 27, (screenHeight / 2 - 16) + i * 13, 0, 44 + i * 12, 37, 12, 3, 3);
                    }

                    graphics.setColor(0, 0, 0);
                    graphics.drawLine(screenWidth / 2 - 46, screenHeight / 2 + 16, screenWidth / 2 + 44, screenHeight / 2 + 16);

                    for (int i = 0; i < 2; i++) {
                        drawClippedImage(graphics, clearImage, screenWidth / 2 - 27, (screenHeight / 2 + 24) + i * 14, 38, 44 + i * 12, 37, 12, 3, 3);
                    }

                    // The mark moves 6 px left for each extra digit of the number that ends at
                    // +44. For example, a value under 10 puts it at +33 and 250 puts it at +21.
                    if (bonusScore < 10) {
                        drawClippedImage(graphics, clearImage, screenWidth / 2 + 33, screenHeight / 2 - 2, 38, 73, 5, 3, 3, 3);
                    } else if (bonusScore < 100) {
                        drawClippedImage(graphics, clearImage, screenWidth / 2 + 27, screenHeight / 2 - 2, 38, 73, 5, 3, 3, 3);
                    } else if (bonusScore < 1000) {
                        drawClippedImage(graphics, clearImage, screenWidth / 2 + 21, screenHeight / 2 - 2, 38, 73, 5, 3, 3, 3);
                    } else if (bonusScore < 10000) {
                        drawClippedImage(graphics, clearImage, screenWidth / 2 + 15, screenHeight / 2 - 2, 38, 73, 5, 3, 3, 3);
                    } else {
                        drawClippedImage(graphics, clearImage, screenWidth / 2 + 9, screenHeight / 2 - 5, 38, 73, 5, 3, 3, 3);
                    }

                    if (extraScore < 10) {
                        drawClippedImage(graphics, clearImage, screenWidth / 2 + 33, screenHeight / 2 + 11, 38, 73, 5, 3, 3, 3);
                    } else if (extraScore < 100) {
                        drawClippedImage(graphics, clearImage, screenWidth / 2 + 27, screenHeight / 2 + 11, 38, 73, 5, 3, 3, 3);
                    } else if (extraScore < 1000) {
                        drawClippedImage(graphics, clearImage, screenWidth / 2 + 21, screenHeight / 2 + 11, 38, 73, 5, 3, 3, 3);
                    } else if (extraScore < 10000) {
                        drawClippedImage(graphics, clearImage, screenWidth / 2 + 15, screenHeight / 2 + 11, 38, 73, 5, 3, 3, 3);
                    } else {
                        drawClippedImage(graphics, clearImage, screenWidth / 2 + 9, screenHeight / 2 + 5, 38, 73, 5, 3, 3, 3);
                    }

                    if (frame / 3 % 2 == 0) {
                        drawClippedImage(graphics, clearImage, screenWidth / 2, screenHeight / 2 + 50, 0, 22, 67, 9, 3, 3);
                    }

                    drawNumber(graphics, screenWidth / 2 + 44, screenHeight / 2 - 12, bonus, 7, 0);
                    drawNumber(graphics, screenWidth / 2 + 44, screenHeight / 2 + 2, bonusScore, 7, 0);
                    drawNumber(graphics, screenWidth / 2 + 44, screenHeight / 2 + 15, extraScore, 7, 0);
                    // diff and offset are drawn as magnitudes. The minus mark is drawn separately,
                    // and only when the value is negative.
                    drawNumber(graphics, screenWidth / 2 + 44, screenHeight / 2 + 28, Math.abs(diff), 7, 0);

                    if (diff < 0) {
                        if (Math.abs(diff) < 10) {
                            drawClippedImage(graphics, clearImage, screenWidth / 2 + 33, screenHeight / 2 + 20, 38, 63, 5, 3, 3, 3);
                        } else if (Math.abs(diff) < 100) {
                            drawClippedImage(graphics, clearImage, screenWidth / 2 + 27, screenHeight / 2 + 20, 38, 63, 5, 3, 3, 3);
                        } else if (Math.abs(diff) < 1000) {
                            drawClippedImage(graphics, clearImage, screenWidth / 2 + 21, screenHeight / 2 + 20, 38, 63, 5, 3, 3, 3);
                        } else if (Math.abs(diff) < 10000) {
                            drawClippedImage(graphics, clearImage, screenWidth / 2 + 15, screenHeight / 2 + 20, 38, 63, 5, 3, 3, 3);
                        } else if (Math.abs(diff) < 100000) {
                            drawClippedImage(graphics, clearImage, screenWidth / 2 + 9, screenHeight / 2 + 20, 38, 63, 5, 3, 3, 3);
                        } else {
                            drawClippedImage(graphics, clearImage, screenWidth / 2 + 3, screenHeight / 2 + 20, 38, 63, 5, 3, 3, 3);
                        }
                    }

                    drawNumber(graphics, screenWidth / 2 + 44, screenHeight / 2 + 42, Math.abs(offset), 7, 0);

                    if (offset < 0) {
                        if (Math.abs(offset) < 10) {
                            drawClippedImage(graphics, clearImage, screenWidth / 2 + 33, screenHeight / 2 + 30, 38, 63, 5, 3, 3, 3);
                        } else if (Math.abs(offset) < 100) {
                            drawClippedImage(graphics, clearImage, screenWidth / 2 + 27, screenHeight / 2 + 30, 38, 63, 5, 3, 3, 3);
                        } else if (Math.abs(offset) < 1000) {
                            drawClippedImage(graphics, clearImage, screenWidth / 2 + 21, screenHeight / 2 + 30, 38, 63, 5, 3, 3, 3);
                        } else if (Math.abs(offset) < 10000) {
                            drawClippedImage(graphics, clearImage, screenWidth / 2 + 15, screenHeight / 2 + 30, 38, 63, 5, 3, 3, 3);
                        } else if (Math.abs(offset) < 100000) {
                            drawClippedImage(graphics, clearImage, screenWidth / 2 + 9, screenHeight / 2 + 30, 38, 63, 5, 3, 3, 3);
                        } else {
                            drawClippedImage(graphics, clearImage, screenWidth / 2 + 3, screenHeight / 2 + 30, 38, 63, 5, 3, 3, 3);
                        }
                    }

                    // comboCount / 3 selects a 12-px cell on clearImage row 32; for example, 7
                    // gives x 24. Below 12, remainders 0 and 2 add a small mark and remainder 1
                    // adds none.
                    if (comboCount < 12) {
                        if (comboCount % 3 == 0) {
                            drawClippedImage(graphics, clearImage, screenWidth / 2 + 44, screenHeight / 2 - 44, 60, 32, 7, 7, 3, 3);
                        } else if (comboCount % 3 == 2) {
                            drawClippedImage(graphics, clearImage, screenWidth / 2 + 44, screenHeight / 2 - 44, 60, 41, 7, 3, 3, 3);
                        }
                    }

                    drawClippedImage(graphics, clearImage, screenWidth / 2 + 37, screenHeight / 2 - 39, comboCount / 3 * 12, 32, 12, 12, 3, 3);
                }
            }
        } else if (mode == 4) {
            // subState 0 asks the question and subState 1 only blinks the cursor above. Nothing is
            // drawn here for 2. subState 3 reports the hints left, with a different text at 0.
            if (subState == 0) {
                drawButton(graphics, screenWidth / 2 - 55, screenHeight / 2 - 40, 110, 80);
                graphics.setColor(0, 0, 0);
                drawAnchoredString(graphics, "向女神", screenWidth / 2, screenHeight / 2 - 34, 3);
                drawAnchoredString(graphics, "请求帮助", screenWidth / 2, screenHeight / 2 - 17, 3);
                drawAnchoredString(graphics, "吗？", screenWidth / 2, screenHeight / 2, 3);
                drawAnchoredString(graphics, "下.YES  上.NO", screenWidth / 2, screenHeight / 2 + 18, 3);
            } else if (subState != 1) {
                if (subState == 3) {
                    drawTextBackdrop(graphics, 0, screenHeight - 63, screenWidth, 63, true);

                    if (autoPlay == 0) {
                        drawInfoPanel(graphics, 4, 3, "提示用完了", "下次您需要按7购买", "");
                    } else {
                        drawInfoPanel(graphics, 4, 3, "看清楚了吗？", new StringBuffer().append("现在剩了").append(autoPlay).append("个提示了").toString(), "");
                    }

                    if (blinkTick % 2 == 0) {
                        drawAnchoredString(graphics, "按任意键继续", screenWidth / 2, screenHeight - 20, 3);
                    }
                }
            }
        } else if (mode == 5) {
            if (demoMode) {
                drawAnchored(graphics, aliceImage, 0, screenHeight - 63, 4, 1);
                drawTextBackdrop(graphics, 0, screenHeight - 63, screenWidth, 63, true);
                dialog.drawPage(graphics, 0xff, 0xff, 0xff);

                if (frame % 2 == 0) {
                    drawAnchored(graphics, backButton, screenWidth / 2 + 100, screenHeight - 15, 3, 3);
                }
            }
        }

        // Drawn last so it covers everything else; it never appears in mode 0.
        if (mode != 0 && confirmPending) {
            fillOrDrawRect(graphics, 248, 248, 248, screenWidth / 2 - 55, screenHeight / 2 - 28, 111, 66, 6);

            for (int i = 0; i < 10; i++) {
                drawClippedImage(graphics, floorImages[0], screenWidth / 2, (screenHeight / 2 - 22) + i * 6, 0, 24, 105, 6, 3, 3);
            }

            fillOrDrawRect(graphics, 200, 137, 31, screenWidth / 2 - 54, screenHeight / 2 - 27, 109, 64, 7);
            drawClippedImage(graphics, floorImages[0], screenWidth / 2 - 54, screenHeight / 2 - 27, 106, 23, 3, 3, 5, 1);
            drawClippedImage(graphics, floorImages[0], screenWidth / 2 + 55, screenHeight / 2 - 27, 110, 23, 3, 3, 5, 0);
            drawClippedImage(graphics, floorImages[0], screenWidth / 2 - 54, screenHeight / 2 + 37, 106, 27, 3, 3, 4, 1);
            drawClippedImage(graphics, floorImages[0], screenWidth / 2 + 55, screenHeight / 2 + 37, 110, 27, 3, 3, 4, 0);
            graphics.setColor(0, 0, 0);
            drawAnchoredString(graphics, "玩法演示", screenWidth / 2, screenHeight / 2 - 20, 3);
            drawAnchoredString(graphics, "想看吗？", screenWidth / 2, screenHeight / 2 - 1, 3);
            drawAnchoredString(graphics, "下.Yes  上.No", screenWidth / 2, screenHeight / 2 + 19, 3);
        }
    }
}
