import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Draws several screens from shared public fields. Some draw methods also advance state while
 * painting (driftX, bossOffsets, bob and phase), so how often paint runs affects those values.
 */
public final class GameCanvas extends Canvas implements Runnable {

    public int phase;
    public int frame;
    public int tick;

    public int screenWidth;
    public int screenHeight;
    public Palice game;
    public Image[] cardFaces = new Image[40];
    public Image deskImage;
    public int cursor;
    public Image[] animals = new Image[16];
    public Image[] characterImages = new Image[15];
    public Image aliceImage;
    public Image bannerOne;
    public Image bannerTwo;
    public Image catImage;
    public Image[] banners = new Image[4];
    public Image cart;
    public Image[] arrowImages2 = new Image[3];
    public TextWrapper dialog;
    public Image hudImage;
    public Image coinImage;
    public Image keyImage;
    public Image cursor2;
    public Image arrow;
    public Image bombImage;
    public Image figure;
    public Image[] heroWalk = new Image[2];
    public Image[] corners = new Image[2];
    public Image ballImage;
    public Image[] birds = new Image[2];
    public Image[] boxImages = new Image[3];
    public Image altTitleImage;
    public Image caption;
    public Image arrowImage;
    public Image backButton;
    public int coins;
    public Image[] menuManImages = new Image[2];
    public Image contact;
    public Image[] badges = new Image[13];
    public int menuIndex;
    public int[] cloudX = new int[2];
    public int bob;
    public int[] driftX = new int[3];
    public int difficulty = 2;
    public int stageId;
    public int bar;
    public int bestStage;
    public int score;
    public int bonus2;
    public int checkpointX;
    public int checkpointScore;
    public int combo;
    public int dialogStep;
    public int blinkTick;
    public int[] bossOffsets = new int[7];

    /**
     * sel 0 draws the caption strip, 1 the alternate title, and any other value no title. cursor
     * picks the page: 2 and 3 are animated demos, 6 is the key help text, and other values show
     * the current dialog page.
     */
    private void drawWheelPanel(Graphics g, int sel) {
        int set1x11 = 0, set1x12 = 0, set1x21 = 0, set1x22 = 0;
        fillBackground(g, 0, 0, 0);
        drawButton(g, 0, 0, this.screenWidth, this.screenHeight);
        drawAnchored(g, this.menuManImages[0], this.screenWidth - 5, 5, 5, 0);
        drawAnchored(g, this.menuManImages[1], 5, this.screenHeight - 5, 4, 1);
        if (sel == 0) {
            // menuIndex selects an 86x19 strip of the caption sheet, rows 20 px apart: menuIndex 2
            // reads from y 40.
            drawClippedImage(g, this.caption, this.screenWidth / 2, 25, 0, this.menuIndex * 20, 86, 19, 5, 3);
        } else if (sel == 1) {
            drawClippedImage(g, this.altTitleImage, this.screenWidth / 2, 25, 0, this.menuIndex * 20, 86, 19, 5, 3);
        }
        if (this.cursor == 2 || this.cursor == 3) {
            drawFrame(g, this.screenWidth / 2 - 59, this.screenHeight / 2 - 81, 118, 72, true);
            for (int rp = 0; rp < 3; rp++) {
                for (int rr = 0; rr < 5; rr++) {
                    drawClippedImage(g, this.deskImage, this.screenWidth / 2 - 55 + rr * 22, this.screenHeight / 2 - 80 + rp * 22, 115, 0, 22, 22, 5, 1);
                }
            }
            if (this.cursor == 2) {
                // The three tables are read at the same index, (tick/2) % 11, so each must keep
                // exactly 11 entries. set1 is the x offset, set2 the y offset and set3 the pose.
                // For example, tick 10 gives index 5: x +44, y +44, pose 3.
                int[] set1 = {0,0,0,11,22,44,66,77,88,88,88};
                int[] set2 = {22,33,44,44,44,44,44,44,44,33,22};
                int[] set3 = {1,1,1,3,3,3,3,3,3,0,0};
                set1x11 = set1[(this.tick / 2) % 11];
                set1x12 = set2[(this.tick / 2) % 11];
                set1x21 = set3[(this.tick / 2) % 11];
            } else if (this.cursor == 3) {
                // Same scheme with 13-entry tables and modulus 13. set4 is the x offset of
                // badges[5], which is drawn only while the index is below 6.
                int[] set1 = {0,0,0,11,22,33,44,55,66,77,88,88,88};
                int[] set2 = {22,33,44,44,44,44,44,44,44,44,44,33,22};
                int[] set3 = {1,1,1,3,3,3,3,3,3,3,3,0,0};
                int[] set4 = {0,0,0,11,22,33,44,55,0,0,0,0,0};
                set1x11 = set1[(this.tick / 2) % 13];
                set1x12 = set2[(this.tick / 2) % 13];
                set1x21 = set3[(this.tick / 2) % 13];
                set1x22 = set4[(this.tick / 2) % 13];
            }
            if (this.cursor == 2) {
                // Index 5 of the 11-step cycle swaps in cardFaces[25], drawn one pixel right of
                // and below cardFaces[24].
                if ((this.tick / 2) % 11 == 5) {
                    drawAnchored(g, this.cardFaces[25], this.screenWidth / 2 - 32, this.screenHeight / 2 - 79, 5, 1);
                } else {
                    drawAnchored(g, this.cardFaces[24], this.screenWidth / 2 - 33, this.screenHeight / 2 - 80, 5, 1);
                }
            } else if (this.cursor == 3) {
                drawAnchored(g, this.animals[11], this.screenWidth / 2 - 55 + 66, this.screenHeight / 2 - 80 + 0, 5, 1);
                if ((this.tick / 2) % 13 < 6) {
                    drawAnchored(g, this.animals[12], this.screenWidth / 2 - 55 + 66, this.screenHeight / 2 - 80 + 22, 5, 1);
                } else {
                    drawAnchored(g, this.animals[10], this.screenWidth / 2 - 55 + 66, this.screenHeight / 2 - 80 + 22, 5, 1);
                }
                if ((this.tick / 2) % 13 < 6) {
                    drawAnchored(g, this.animals[2], this.screenWidth / 2 - 55 + 66, this.screenHeight / 2 - 80 + 44, 5, 1);
                    drawAnchored(g, this.animals[9], this.screenWidth / 2 - 55 + 88, this.screenHeight / 2 - 80 + 44, 5, 1);
                    drawAnchored(g, this.badges[5], this.screenWidth / 2 - 33 + set1x22, this.screenHeight / 2 - 39, 5, 1);
                }
            }
            // (tick/2) cycles through image 0, 1, 2, 1 (odd values give 1, values ≡0 mod 4 give 0,
            // values ≡2 mod 4 give 2). Every value hits exactly one branch.
            if ((this.tick / 2) % 2 == 1) {
                drawAnchored(g, this.arrowImages2[1], this.screenWidth / 2 + 44, this.screenHeight / 2 - 36, 4, 3);
            } else if ((this.tick / 2) % 4 == 0) {
                drawAnchored(g, this.arrowImages2[0], this.screenWidth / 2 + 44, this.screenHeight / 2 - 36, 4, 3);
            } else if ((this.tick / 2) % 4 == 2) {
                drawAnchored(g, this.arrowImages2[2], this.screenWidth / 2 + 44, this.screenHeight / 2 - 36, 4, 3);
            }
            if (set1x21 == 0) {
                if ((this.tick / 2) % 2 == 1) {
                    drawAnchored(g, this.characterImages[1], this.screenWidth / 2 - 44 + set1x11, this.screenHeight / 2 - 62 + set1x12, 4, 3);
                } else if ((this.tick / 2) % 4 == 0) {
                    drawAnchored(g, this.characterImages[0], this.screenWidth / 2 - 44 + set1x11, this.screenHeight / 2 - 62 + set1x12, 4, 3);
                } else if ((this.tick / 2) % 4 == 2) {
                    drawAnchored(g, this.characterImages[2], this.screenWidth / 2 - 44 + set1x11, this.screenHeight / 2 - 62 + set1x12, 4, 3);
                }
            } else if (set1x21 == 1) {
                if ((this.tick / 2) % 2 == 1) {
                    drawAnchored(g, this.characterImages[4], this.screenWidth / 2 - 44 + set1x11, this.screenHeight / 2 - 62 + set1x12, 4, 3);
                } else if ((this.tick / 2) % 4 == 0) {
                    drawAnchored(g, this.characterImages[3], this.screenWidth / 2 - 44 + set1x11, this.screenHeight / 2 - 62 + set1x12, 4, 3);
                } else if ((this.tick / 2) % 4 == 2) {
                    drawAnchored(g, this.characterImages[5], this.screenWidth / 2 - 44 + set1x11, this.screenHeight / 2 - 62 + set1x12, 4, 3);
                }
            } else if (set1x21 == 2) {
                drawAnchored(g, this.characterImages[6 + (this.tick / 2) % 2], this.screenWidth / 2 - 44 + set1x11, this.screenHeight / 2 - 62 + set1x12, 4, 3);
            } else if (set1x21 == 3) {
                drawAnchored(g, this.characterImages[8 + (this.tick / 2) % 2], this.screenWidth / 2 - 44 + set1x11, this.screenHeight / 2 - 62 + set1x12, 4, 3);
            }
        }
        if (this.cursor == 6) {
            g.setColor(0, 0, 0);
            drawAnchoredString(g, "上下左右：移动", this.screenWidth / 2 - 80, this.screenHeight / 2 - 75, 1);
            drawAnchoredString(g, "触摸‘提示’ : 使用提示", this.screenWidth / 2 - 80, this.screenHeight / 2 - 35, 1);
            drawAnchoredString(g, "触摸‘菜单’ : 呼叫菜单", this.screenWidth / 2 - 80, this.screenHeight / 2 + 15, 1);
            drawAnchoredString(g, "触摸‘再来’ : 再来一次", this.screenWidth / 2 - 80, this.screenHeight / 2 + 55, 1);
            drawAnchoredString(g, "确认键 : 确认/暂停后返回", this.screenWidth / 2 - 80, this.screenHeight / 2 + 95, 1);
        } else {
            this.dialog.drawPage(g, 0, 0, 0);
        }
        drawAnchored(g, this.backButton, this.screenWidth / 2, this.screenHeight - 13, 3, 3);
        // The left arrow shows unless on the first page of the first cursor. The right arrow shows
        // until cursor 6, the last page.
        if (this.cursor > 0 || TextWrapper.currentPage > 0) {
            drawClippedImage(g, this.arrowImage, this.screenWidth / 2 - 80, this.screenHeight - 12, 0, 0, 4, 7, 3, 3);
        }
        if (this.cursor < 6) {
            drawClippedImage(g, this.arrowImage, this.screenWidth / 2 + 80, this.screenHeight - 12, 5, 0, 4, 7, 3, 3);
        }
    }

    private void drawContact(Graphics g) {
        fillBackground(g, 0, 0, 0);
        drawButton(g, 0, 0, this.screenWidth, this.screenHeight);
        drawAnchored(g, this.menuManImages[0], this.screenWidth - 5, 5, 5, 0);
        drawAnchored(g, this.menuManImages[1], 5, this.screenHeight - 5, 4, 1);
        drawClippedImage(g, this.caption, this.screenWidth / 2, 25, 0, this.menuIndex * 20, 86, 19, 5, 3);
        String[] str = {"", "", "客服EMAIL:", "", "service@support.example", "", ""};
        g.setColor(0, 0, 0);
        // The loop count must match the 7 entries in str. Rows are 25 px apart starting at half
        // height minus 85.
        for (int ty = 0; ty < 7; ty++) {
            drawAnchoredString(g, str[ty], this.screenWidth / 2, this.screenHeight / 2 - 85 + ty * 25, 3);
        }
        drawAnchored(g, this.contact, this.screenWidth / 2 + 60, this.screenHeight / 2 + 105, 3, 3);
        drawAnchored(g, this.backButton, this.screenWidth / 2, this.screenHeight - 13, 3, 3);
    }

    private void drawGameScene(Graphics g) {
        if (this.phase == 0 || this.phase == 1) {
            int vI = 0;
            fillBackground(g, 74, 0, 0);
            fillOrDrawRect(g, 128, 200, 248, 0, 10, this.screenWidth, 205, 6);
            drawAnchored(g, this.keyImage, this.screenWidth / 2, 3, 5, 3);
            if (this.phase == 0) {
                if ((this.frame / 3) % 2 == 1) {
                    vI = 0;
                } else if ((this.frame / 3) % 4 == 0) {
                    vI = -1;
                } else if ((this.frame / 3) % 4 == 2) {
                    vI = 1;
                }
                drawClippedImage(g, this.bombImage, this.screenWidth / 2 + 33 + vI, 70, 33, 63, 26, 14, 4, 3);
                drawClippedImage(g, this.bombImage, this.screenWidth / 2 - 36 + vI, 61, 33, 79, 24, 13, 4, 3);
                drawClippedImage(g, this.bombImage, this.screenWidth / 2 - 11 + vI, 75, 63, 85, 24, 15, 4, 3);
                if (this.frame > 60) {
                    // This image rides the leading edge of the black fill below. Both move left by
                    // screenWidth/20 per frame from frame 61. With width 240 that is 12 px per
                    // frame: at frame 70 x = 240 - 108 = 132 and the fill is 108 wide. From frame
                    // 81 the whole area is filled.
                    drawClippedImage(g, this.bombImage, this.screenWidth - (this.screenWidth / 20) * (this.frame - 61), 150, 52, 34, 17, 27, 4, 3);
                    if (this.frame > 80) {
                        fillOrDrawRect(g, 0, 0, 0, 0, 0, this.screenWidth, 205, 6);
                    } else {
                        fillOrDrawRect(g, 0, 0, 0, this.screenWidth - (this.screenWidth / 20) * (this.frame - 61), 0, (this.screenWidth / 20) * (this.frame - 61), 205, 6);
                    }
                }
                drawAnchored(g, this.hudImage, this.screenWidth / 2, 215, 4, 3);
                if ((this.frame / 3) % 2 == 0) {
                    drawClippedImage(g, this.bombImage, this.screenWidth / 2 - 30, 167 + vI, 1, 50, 29, 24, 4, 3);
                    drawClippedImage(g, this.bombImage, this.screenWidth / 2 - 42, 167 + vI, 23, 102, 21, 17, 4, 3);
                } else {
                    drawClippedImage(g, this.bombImage, this.screenWidth / 2 - 30, 167 + vI, 3, 78, 27, 24, 4, 3);
                    drawClippedImage(g, this.bombImage, this.screenWidth / 2 - 42 - 1, 168 + vI, 49, 105, 25, 14, 4, 3);
                }
                if (this.frame > 90) {
                    if (this.frame < 101) {
                        // Frames 91 to 100 slide in at the same speed. From frame 101 the image is
                        // pinned at the centre and the small overlay blinks on every third frame/3
                        // step.
                        drawClippedImage(g, this.bombImage, this.screenWidth - (this.screenWidth / 20) * (this.frame - 91), 134, 0, 0, 50, 42, 4, 3);
                    } else {
                        drawClippedImage(g, this.bombImage, this.screenWidth / 2, 134, 0, 0, 51, 42, 4, 3);
                        if ((this.frame / 3) % 3 == 0) {
                            drawClippedImage(g, this.bombImage, this.screenWidth / 2 - 11, 147, 72, 64, 14, 19, 4, 3);
                        }
                    }
                }
                for (int jj = 0; jj < 2; jj++) {
                    drawClippedImage(g, this.bombImage, this.cloudX[jj], 190 + randomInRange(0, 2), 51, 4, 35, 24, 4, 3);
                }
                // The panel holds at y 215 for frames 0 to 4, then rises 5 px per frame: frame 45
                // puts it at 215 - 200 = 15. It is not drawn from frame 46 on.
                if (this.frame < 46) {
                    if (this.frame < 5) {
                        drawPanel(g, 215);
                    } else {
                        drawPanel(g, 215 - (this.frame - 5) * 5);
                    }
                }
                if (this.frame > 115) {
                    if (this.frame <= 125) {
                        fillOrDrawRect(g, 0, 0, 0, 0, 0, this.screenWidth, 215, 6);
                    }
                    // The phase changes inside paint. This call has already taken the phase-0
                    // branch, so the phase-1 drawing first appears on the next paint.
                    if (this.frame == 126) {
                        this.phase = 1;
                    }
                }
            } else if (this.phase == 1) {
                drawAnchored(g, this.coinImage, this.screenWidth / 2, 215, 4, 3);
                // Frames up to 134 are blacked out and frame 135 is left uncovered. Frames 136 to
                // 144 drop the figure 18 px per frame from y 15, reaching 159 at frame 144. The
                // source x alternates 0 and 23 by frame parity.
                if (this.frame < 136) {
                    if (this.frame != 135) {
                        fillOrDrawRect(g, 0, 0, 0, 0, 0, this.screenWidth, 215, 6);
                    }
                } else if (this.frame < 145) {
                    drawClippedImage(g, this.figure, this.screenWidth / 2 - 25, 15 + (this.frame - 136) * 18, (this.frame % 2) * 23, 0, 22, 31, 3, 3);
                } else if (this.frame > 149) {
                    if (this.screenWidth - (this.frame - 150) * 5 < this.screenWidth / 2) {
                        drawClippedImage(g, this.figure, this.screenWidth / 2 - 25, 190, 23, 0, 22, 31, 4, 3);
                        drawAnchored(g, this.heroWalk[0], this.screenWidth / 2, 190, 4, 3);
                    } else {
                        drawClippedImage(g, this.figure, this.screenWidth / 2 - 25, 190, 69, 0, 32, 31, 4, 3);
                        drawAnchored(g, this.heroWalk[((this.frame - 150) / 3) % 2], this.screenWidth - (this.frame - 150) * 5, 190, 4, 3);
                    }
                } else {
                    drawClippedImage(g, this.figure, this.screenWidth / 2 - 25, 190, 69, 0, 32, 31, 4, 3);
                }
            }
            drawFrame(g, 0, 2, this.screenWidth, this.screenHeight - 3, false);
            drawAnchored(g, this.corners[0], 0, 0, 5, 1);
            drawAnchored(g, this.corners[1], this.screenWidth, 0, 5, 0);
            drawFrame(g, 0, 215, this.screenWidth, this.screenHeight - 216, true);
            // Each coin step moves the destination 34 px and the source cell 10 px.
            drawClippedImage(g, this.bombImage, this.blinkTick - 17 + this.coins * 34, this.screenHeight - 13, 31 + this.coins * 10, 43, 11, 18, 5, 3);
            drawAnchored(g, this.cursor2, this.blinkTick, this.screenHeight, 4, 3);
            g.setColor(255, 255, 255);
            // The clip confines the scrolling text to the strip starting at y 217, and the text
            // rises 1 px per frame. The clip must be reset afterwards or every later draw is cut
            // to this strip.
            g.setClip(0, 217, this.screenWidth, this.screenHeight - 231);
            TextWrapper.drawShadowedLines(g, this.screenWidth / 2, this.screenHeight / 2 + 140 - this.frame, 255, 255, 255, 0, 0, 0);
            g.setClip(0, 0, this.screenWidth, this.screenHeight);
        } else if (this.phase == 2) {
            fillBackground(g, 74, 0, 0);
            fillOrDrawRect(g, 128, 200, 248, 0, 10, this.screenWidth, 205, 6);
            drawAnchored(g, this.keyImage, this.screenWidth / 2, 3, 5, 3);
            drawAnchored(g, this.coinImage, this.screenWidth / 2, 215, 4, 3);
            drawClippedImage(g, this.figure, this.screenWidth / 2 - 25, 190, 23, 0, 22, 31, 4, 3);
            drawAnchored(g, this.heroWalk[0], this.screenWidth / 2, 190, 4, 3);
            drawFrame(g, 0, 2, this.screenWidth, this.screenHeight - 3, false);
            drawAnchored(g, this.corners[0], 0, 0, 5, 1);
            drawAnchored(g, this.corners[1], this.screenWidth, 0, 5, 0);
            drawFrame(g, 0, 215, this.screenWidth, this.screenHeight - 216, true);
            drawClippedImage(g, this.bombImage, this.blinkTick - 17 + this.coins * 34, this.screenHeight - 13, 31 + this.coins * 10, 43, 11, 18, 5, 3);
            drawAnchored(g, this.cursor2, this.blinkTick, this.screenHeight, 4, 3);
            // Even dialog steps show the left portrait and odd steps the right one.
            if (this.dialogStep % 2 == 0) {
                drawAnchored(g, this.aliceImage, 0, 215, 4, 1);
            } else {
                drawAnchored(g, this.bannerTwo, this.screenWidth, 215, 4, 0);
            }
            this.dialog.drawPage(g, 255, 255, 255);
        }
    }

    private void drawKingdomSelect(Graphics g) {
        String[] kingdom = {"三叶草王国", "红心王国", "方片王国", "黑桃王国"};
        fillBackground(g, 128, 200, 248);
        drawAnchored(g, this.banners[1], this.screenWidth / 2, 0, 5, 3);
        // Every third frame each drift item moves 1 px left. Once it passes 9 px beyond the left
        // edge it re-enters 9 px beyond the right. With width 240 the wrap is below -129, back to
        // 129.
        if (this.frame % 3 == 0) {
            for (int ll = 0; ll < 3; ll++) {
                this.driftX[ll]--;
                if (this.driftX[ll] < -9 - this.screenWidth / 2) {
                    this.driftX[ll] = this.screenWidth / 2 + 9;
                }
            }
        }
        for (int ll = 0; ll < 3; ll++) {
            drawAnchored(g, this.banners[2], this.screenWidth / 2 + this.driftX[ll], 10 + ll * 4, 3, 3);
        }
        drawAnchored(g, this.banners[0], this.screenWidth / 2, this.screenHeight, 4, 3);
        if ((this.frame / 4) % 2 == 0) {
            if (this.stageId / 20 == 0) {
                drawAnchored(g, this.cart, this.screenWidth / 2 - 53, this.screenHeight, 4, 3);
            } else if (this.stageId / 20 == 1) {
                drawAnchored(g, this.cart, this.screenWidth / 2 - 11, this.screenHeight - 141, 4, 3);
            } else if (this.stageId / 20 == 2) {
                drawAnchored(g, this.cart, this.screenWidth / 2 + 63, this.screenHeight, 4, 3);
            } else if (this.stageId / 20 == 3) {
                drawAnchored(g, this.cart, this.screenWidth / 2 + 83, this.screenHeight - 184, 4, 3);
            }
        }
        drawAnchored(g, this.banners[3], this.screenWidth / 2 - 1, this.screenHeight - 148, 3, 3);
        drawFrame(g, this.screenWidth / 2 - 45, this.screenHeight - 22, 90, 21, true);
        g.setColor(255, 255, 255);
        drawAnchoredString(g, kingdom[this.stageId / 20], this.screenWidth / 2, this.screenHeight - 20, 3);
        // Column k is kingdom k. Row 0 of xx and eat is x, row 1 is y. The walker starts at xx and
        // moves by eat each frame from frame 10 to 20, so it ends at xx + 10*eat. For kingdom 1
        // that is (-88+50, -36-100) = (-38, -136), which is kingdom 2's start. Kingdom 2 likewise
        // ends at (62, -36), kingdom 3's start.
        int[][] xx = { { -132, -88, -38, 62 }, { -36, -36, -136, -36 } };
        int[][] eat = { { 4, 5, 10, 2 }, { 0, -10, 10, -11 } };
        int cr = 0;
        int cl = 0;
        if (this.frame < 10) {
            cr = xx[0][this.stageId / 20];
            cl = xx[1][this.stageId / 20];
        } else if (this.frame > 9 && this.frame < 21) {
            cr = xx[0][this.stageId / 20] + eat[0][this.stageId / 20] * (this.frame - 10);
            cl = xx[1][this.stageId / 20] + eat[1][this.stageId / 20] * (this.frame - 10);
        } else {
            cr = xx[0][this.stageId / 20] + eat[0][this.stageId / 20] * 10;
            cl = xx[1][this.stageId / 20] + eat[1][this.stageId / 20] * 10;
        }
        drawAnchored(g, this.heroWalk[(this.frame / 3) % 2], this.screenWidth / 2 + 11 + cr, this.screenHeight - 51 + cl, 4, 3);
        // Source x is 23 or 46, alternating every three frames in step with heroWalk.
        drawClippedImage(g, this.figure, this.screenWidth / 2 + 1 + cr, this.screenHeight - 46 + cl, ((this.frame / 3) % 2 + 1) * 23, 0, 22, 31, 4, 3);
    }

    /**
     * Chooses the portrait for the current dialog step. aliceImage is anchored at the left edge,
     * the others at the right edge.
     */
    private void drawStageSideA(Graphics g) {
        if (this.dialogStep == 1) {
            drawAnchored(g, this.bannerTwo, this.screenWidth, 215, 4, 0);
        } else if (this.dialogStep == 3 || this.dialogStep == 5 || this.dialogStep == 7) {
            drawAnchored(g, this.aliceImage, 0, 215, 4, 1);
        } else {
            drawAnchored(g, this.bannerOne, this.screenWidth, 215, 4, 0);
        }
    }

    private void drawStageSideB(Graphics g) {
        if (this.dialogStep == 1 || this.dialogStep == 3 || this.dialogStep == 5 || this.dialogStep == 7 || this.dialogStep == 18) {
            drawAnchored(g, this.aliceImage, 0, 215, 4, 1);
        } else if (this.dialogStep == 6) {
            drawAnchored(g, this.bannerTwo, this.screenWidth, 215, 4, 0);
        } else if (this.dialogStep == 8 || this.dialogStep == 10 || this.dialogStep == 12 || this.dialogStep == 14 || this.dialogStep == 16 || this.dialogStep == 19) {
            drawAnchored(g, this.catImage, this.screenWidth, 215, 4, 0);
        } else {
            drawAnchored(g, this.bannerOne, this.screenWidth, 215, 4, 0);
        }
    }

    private void drawStageSideC(Graphics g) {
        if (this.dialogStep % 2 == 1) {
            drawAnchored(g, this.aliceImage, 0, 215, 4, 1);
        } else if (this.dialogStep == 6 || this.dialogStep == 8) {
            drawAnchored(g, this.bannerTwo, this.screenWidth, 215, 4, 0);
        } else {
            drawAnchored(g, this.bannerOne, this.screenWidth, 215, 4, 0);
        }
    }

    private void drawStageSideD(Graphics g) {
        if (this.dialogStep == 1 || this.dialogStep == 3 || this.dialogStep == 5 || this.dialogStep == 8 || this.dialogStep == 11) {
            drawAnchored(g, this.aliceImage, 0, 215, 4, 1);
        } else if (this.dialogStep == 2 || this.dialogStep == 7 || this.dialogStep == 9) {
            drawAnchored(g, this.bannerTwo, this.screenWidth, 215, 4, 0);
        } else {
            drawAnchored(g, this.bannerOne, this.screenWidth, 215, 4, 0);
        }
    }

    private void drawRunScene(Graphics g) {
        fillBackground(g, 74, 0, 0);
        fillOrDrawRect(g, 41, 152, 255, 0, 30, this.screenWidth, 185, 6);
        drawAnchored(g, this.ballImage, this.screenWidth / 2, 215, 4, 3);
        if (this.stageId / 20 == 1) {
            if (this.frame % 3 == 0) {
                // bob is re-rolled every third frame and lifts the sprite by a small random
                // amount.
                this.bob = randomInRange(0, 2);
            }
            drawAnchored(g, this.birds[0], this.screenWidth / 2 + 70, 179 - bob, 4, 3);
            drawAnchored(g, this.birds[1], this.screenWidth / 2 + 45, 187, 4, 3);
        } else if (this.stageId / 20 == 3) {
            int[] gy = { 42, 58, 29, 65, 18, 59, 79 };
            if (this.frame % 3 == 0) {
                for (int o = 0; o < 7; o++) {
                    // Even items move 3 px and odd items 4 px every third frame, wrapping like
                    // driftX.
                    this.bossOffsets[o] -= o % 2 + 3;
                    if (this.bossOffsets[o] < -9 - this.screenWidth / 2) {
                        this.bossOffsets[o] = this.screenWidth / 2 + 9;
                    }
                }
            }
            if (this.frame % 3 == 0) {
                this.bob = randomInRange(0, 2);
            }
            for (int o = 0; o < 7; o++) {
                // o % 4 * 12 picks one of four 11-pixel cells spaced 12 px apart in the sheet.
                drawClippedImage(g, this.boxImages[2], this.screenWidth / 2 + this.bossOffsets[o], gy[o] + 60, o % 4 * 12, 0, 11, 13, 5, 1);
            }
            drawAnchored(g, this.boxImages[(this.frame / 3) % 2], this.screenWidth / 2 + 35, 166 - this.bob, 4, 3);
        }
        // The hero walks in from the left at 5 px per frame until frame*5 reaches half the width
        // (frame 24 for width 240), then stands at centre.
        if (this.frame * 5 < this.screenWidth / 2) {
            drawClippedImage(g, this.figure, -15 + this.frame * 5, 187, (this.frame % 2 + 1) * 23, 0, 22, 31, 4, 3);
            drawAnchored(g, this.heroWalk[this.frame % 2], 0 + this.frame * 5, 187, 4, 3);
        } else {
            drawClippedImage(g, this.figure, this.screenWidth / 2 - 15, 187, 23, 0, 22, 31, 4, 3);
            drawAnchored(g, this.heroWalk[0], this.screenWidth / 2, 187, 4, 3);
        }
        drawFrame(g, 0, 2, this.screenWidth, this.screenHeight - 3, false);
        drawAnchored(g, this.corners[0], 0, 0, 5, 1);
        drawAnchored(g, this.corners[1], this.screenWidth, 0, 5, 0);
        drawFrame(g, 0, 215, this.screenWidth, this.screenHeight - 216, true);
        // Same placement as the coin marker, but the source cells in this sheet are 12 px apart.
        drawClippedImage(g, this.arrow, this.blinkTick - 17 + this.coins * 34, this.screenHeight - 13, this.coins * 12, 0, 11, 18, 5, 3);
        drawAnchored(g, this.cursor2, this.blinkTick, this.screenHeight, 4, 3);
        // Strictly greater than, so at frame*5 == screenWidth/2 the hero already stands but no
        // dialog is drawn yet.
        if (this.frame * 5 > this.screenWidth / 2) {
            if (this.stageId / 20 == 0) {
                drawStageSideA(g);
            } else if (this.stageId / 20 == 1) {
                drawStageSideB(g);
            } else if (stageId / 20 == 2) {
                drawStageSideC(g);
            } else if (stageId / 20 == 3) {
                drawStageSideD(g);
            }
            this.dialog.drawPage(g, 255, 255, 255);
        }
    }
}
