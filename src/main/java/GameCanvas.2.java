import java.io.InputStream;
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameCanvas extends Canvas implements Runnable {

    /**
     * Frees the images of the scene named by the current state, so it must run before state is
     * changed. States not listed here free nothing.
     */
    private void releaseImages() {
        if (state == 0) {
            bgImage = null;
            bgOverlay = null;
        } else if (state == 1) {
            for (int i = 0; i < 3; i++) {
                arrowImages[i] = null;
            }
        } else if (state == 2) {
            for (int i = 0; i < 15; i++) {
                characterImages[i] = null;
            }

            exitImage = null;
            for (int i = 0; i < 4; i++) {
                doorImages[i] = null;
            }
            for (int i = 0; i < 2; i++) {
                menuManImages[i] = null;
                cellImages[i] = null;
            }

            pageArrow = null;
            gaugeImage = null;
            enemyImage = null;
            menuTitleImage = null;
            caption = null;
            menuPosImage = null;
            // Only slots 0 and 8 of cardFaces and slots 0 and 5 of badges are cleared for this
            // state. The other slots are freed in state 6.
            cardFaces[0] = null;
            cardFaces[8] = null;
            badges[0] = null;
            badges[5] = null;
            digitImage = null;
        } else if (state == 5) {
            deskImage = null;
            for (int i = 0; i < 16; i++) {
                animals[i] = null;
            }
            for (int i = 0; i < 2; i++) {
                cardFaces[24 + i] = null;
            }
            for (int i = 0; i < 3; i++) {
                arrowImages2[i] = null;
            }

            badges[5] = null;
        } else if (state == 9) {
            hudImage = null;
            coinImage = null;
            keyImage = null;
            cursor2 = null;
            aliceImage = null;
            bannerTwo = null;
            figure = null;
            bombImage = null;
            panelImage = null;
            for (int i = 0; i < 2; i++) {
                corners[i] = null;
                heroWalk[i] = null;
            }

        } else if (state == 10) {
            for (int i = 0; i < 4; i++) {
                banners[i] = null;
            }

            cart = null;
            for (int i = 0; i < 2; i++) {
                heroWalk[i] = null;
            }
            figure = null;
        } else if (state == 11) {
            for (int i = 0; i < 2; i++) {
                birds[i] = null;
                boxImages[i] = null;
                corners[i] = null;
                heroWalk[i] = null;
            }

            figure = null;
            boxImages[2] = null;
            arrow = null;
            ballImage = null;
            cursor2 = null;
            aliceImage = null;
            bannerTwo = null;
            bannerOne = null;
            catImage = null;
        } else if (state == 12) {
            for (int i = 0; i < 2; i++) {
                buttonImages[i] = null;
            }

        } else if (state == 6) {
            for (int i = 0; i < 40; i++) {
                cardFaces[i] = null;
            }

            for (int i = 0; i < 13; i++) {
                badges[i] = null;
            }

            for (int i = 0; i < 15; i++) {
                characterImages[i] = null;
            }

            deskImage = null;
            for (int i = 0; i < 16; i++) {
                animals[i] = null;
            }

            for (int i = 0; i < 3; i++) {
                arrowImages2[i] = null;
            }

            for (int i = 0; i < 2; i++) {
                for (int level = 0; level < 10; level++) {
                    animFrames[i][level] = null;
                }
                floorImages[i] = null;
                barImages[i] = null;
            }

        } else if (state == 15) {
            menuPosImage = null;
            menuBg = null;
            menuTitle1Image = null;
        }
        // Requests a collection so that the cleared images can be reclaimed before the next scene
        // loads its own.
        System.gc();
    }

    private void resetGame2() {
        autoPlay = 1;
        // The order matters. releaseImages frees by the old state, the new state is then set, and
        // only then are the stage-6 images and level data loaded.
        stopAutoPlay();
        releaseImages();
        state = 6;
        loadSceneImages();
        loadLevelData();
    }

    /**
     * The unsigned shift clears the sign bit, so the modulo is never negative. The result lies in
     * min .. min+range-1, and a range of 0 throws ArithmeticException.
     */
    private int randomInRange(int min, int range) {
        int result;
        return result = (random.nextInt() >>> 1) % range + min;
    }

    /**
     * Both tables hold 80 entries, so stageId must lie in 0..79.
     */
    private void loadLevelParams() {
       final int[] offsets = {
                40, 45, 43, 51, 51, 44, 46, 46, 79, 136,
                47, 55, 72, 51, 46, 43, 103, 63, 46, 111,
                56, 52, 41, 133, 78, 55, 59, 53, 59, 116,
                55, 47, 69, 54, 45, 99, 39, 52, 44, 53,
                68, 32, 36, 42, 30, 55, 50, 30, 58, 40,
                70, 124, 36, 50, 40, 57, 52, 42, 46, 75,
                69, 59, 53, 68, 106, 40, 96, 63, 62, 99,
                96, 36, 100, 150, 119, 45, 59, 40, 73, 50
        };
        final int[] flags = {
                0, 0, 0, 1, 0, 0, 3, 0, 2, 0,
                1, 0, 1, 3, 0, 2, 0, 1, 1000, 1,
                0, 0, 21, 0, 3, 0, 2, 0, 301, 0,
                0, 3, 0, 1000, 2, 320, 1, 2, 0, 21,
                1000, 1, 0, 1, 0, 0, 3, 1, 2, 3,
                1000, 0, 2, 301, 0, 21, 1, 0, 2, 1000,
                2, 0, 3, 2, 320, 1, 1000, 321, 2, 3,
                320, 2, 3, 1, 3, 2, 3, 1, 301, 321
        };
        // Stages 0..39 subtract 26 and stages 40..79 subtract 13. leftCurrent is always offsetX *
        // 4. For example, stage 0 has offset 40, giving offsetX 14 and leftCurrent 56. Stage 40
        // has offset 68, giving offsetX 55 and leftCurrent 220.
        if (stageId / 40 == 0) {
            offsetX = offsets[stageId] - 26;
            leftCurrent = (offsets[stageId] - 26) * 4;
        } else {
            offsetX = offsets[stageId] - 13;
            leftCurrent = (offsets[stageId] - 13) * 4;
        }
        if (cheatMode) {
            // loadLevelData treats 10000 the same as 0 when it sets dirty.
            elapsed = 10000;
        } else {
            elapsed = flags[stageId];
        }
        baseSize = offsets[stageId];
        scaledSize = offsets[stageId] * 4;
    }

    private void loadLevelData() {
        byte[] data = null;
        int index = 0;
        int level;
        // stages 0 and 1 take each other's data
        if (stageId == 0) level = 1;
        else if (stageId == 1) level = 0;
        else level = stageId;
        // Row 0 gives arrowY and row 1 gives arrowX. Both rows are indexed by level, not stageId,
        // and each has 80 entries.
        byte[][] arrStages = {
                {
                        4, 5, 4, 4, 4, 7, 5, 4, 6, 6,
                        2, 2, 6, 7, 2, 3, 2, 4, 5, 2,
                        5, 5, 5, 5, 5, 5, 5, 5, 5, 5,
                        5, 5, 5, 5, 5, 5, 5, 5, 5, 4,
                        4, 4, 4, 6, 6, 6, 4, 4, 7, 4,
                        4, 4, 4, 4, 5, 4, 5, 4, 5, 5,
                        5, 5, 5, 5, 5, 5, 5, 2, 2, 7,
                        4, 5, 8, 3, 7, 8, 7, 4, 2, 5},


                {
                        1, 1, 1, 1, 0, 4, 0, 1, 0, 0,
                        0, 0, 0, 0, 0, 0, 0, 0, 1, 0,
                        0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
                        0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
                        1, 0, 1, 1, 0, 0, 0, 0, 1, 0,
                        9, 0, 0, 0, 0, 0, 0, 0, 0, 0,
                        0, 0, 0, 0, 0, 0, 0, 0, 0, 1,
                        0, 0, 4, 0, 0, 5, 0, 0, 0, 0}
        };
        // This is indexed by stageId, while the data files below are indexed by the swapped level.
        loadLevelParams();
        // Each data file packs ten stages. level / 10 picks the file and level % 10 picks the
        // record. For example, level 23 reads record 3 of file 2. Any failure is only logged, so
        // the target array keeps the previous stage's values.
        try {
            // Each record is 92 bytes: 90 cell values, then cursorX, then cursorY. Only 90 of the
            // 100 cellValue slots are ever filled.
            data = new byte[920];
            InputStream in = getClass().getResourceAsStream("/dat/mb" + level / 10 + ".dat");
            in.read(data);
            in.close();
            for (int i = 0; i < 90; i++) {
                cellValue[i] = data[i + 92 * (level % 10)];
            }
            // Stage 24 alone shifts the stored cursorX one to the left.
            if (stageId == 24) {
                cursorX = data[90 + 92 * (level % 10)] - 1;
            } else {
                cursorX = data[90 + 92 * (level % 10)];
            }

            cursorY = data[91 + 92 * (level % 10)];
        } catch (Exception e) {
            System.out.println("[mb" + level / 10 + " file read error]" + e);
        }

        try {
            data = new byte[900];
            InputStream in = getClass().getResourceAsStream("/dat/sb" + level / 10 + ".dat");
            in.read(data);
            in.close();
            // Each record is 90 bytes, with no trailing cursor bytes.
            for (int i = 0; i < 90; i++) {
                cellHeight[i] = data[i + 90 * (level % 10)];
            }
        } catch (Exception e) {
            System.out.println("[sb" + level / 10 + " file read error]" + e);
        }

        try {
            data = new byte[900];
            InputStream in = getClass().getResourceAsStream("/dat/ob" + level / 10 + ".dat");
            in.read(data);
            in.close();
            for (int i = 0; i < 90; i++) {
                cellIndex[i] = data[i + 90 * (level % 10)];
            }
        } catch (Exception e) {
            System.out.println("[ob" + level / 10 + " file read error]" + e);
        }

        try {
            data = new byte[370];
            InputStream in = getClass().getResourceAsStream("/dat/m_b" + level / 10 + ".dat");
            in.read(data);
            in.close();
            // Each record is 37 bytes, matching the length of cellData.
            for (int i = 0; i < 37; i++) {
                cellData[i] = data[i + 37 * (level % 10)];
            }
        } catch (Exception e) {
            System.out.println("[m_b" + level / 10 + " file read error]" + e);
        }

        try {
            data = new byte[790];
            InputStream in = getClass().getResourceAsStream("/dat/m_b1" + level / 10 + ".dat");
            in.read(data);
            in.close();
            // Each record is 79 bytes, matching the length of ballData.
            for (int i = 0; i < 79; i++) {
                ballData[i] = data[i + 79 * (level % 10)];
            }
        } catch (Exception e) {
            System.out.println("[m_b1" + level / 10 + " file read error]" + e);
        }

        try {
            data = new byte[1400];
            InputStream in = getClass().getResourceAsStream("/dat/hint" + level / 10 + ".dat");
            in.read(data);
            in.close();
            // Each record is 140 bytes. Byte 0 gives boardMaxX, which is then incremented, and
            // bytes 1..139 fill bulletX from index 1, so bulletX[0] is left untouched. A stored
            // 125 becomes 137, a value a signed byte cannot hold.
            if (data[0 + 140 * (stageId % 10)] == 125) {
                boardMaxX = 137;
            } else {
                boardMaxX = data[0 + 140 * (level % 10)];
            }
            boardMaxX++;
            for (int i = 1; i < 140; i++) {
                bulletX[i] = data[i + 140 * (level % 10)];
            }
        } catch (Exception e) {
            System.out.println("[hint" + level / 10 + " file read error]" + e);
        }
        direction = 1;
        arrowX = arrStages[1][level];
        arrowY = arrStages[0][level];
        if (cheatMode) {
            autoPlay = 0;
        }
        mode = 0;
        frame = 0;
        cutsceneActive = true;
        dialogImage = null;
        actionCount = 0;
        // dirty is set when elapsed is 0 or 10000, the latter being the cheat-mode value.
        if (elapsed == 0 || elapsed == 10000) {
            dirty = true;
        } else {
            dirty = false;
        }
        animTick = 0;
    }

    public GameCanvas(Palice palice) {
        // A failed load is swallowed, so any of these images may stay null.
        try {
            popupBg = Image.createImage("/img/popbg.png");
            arrowImage = Image.createImage("/img/lr.png");
            backButton = Image.createImage("/img/ok.png");
            cloudImage = Image.createImage("/img/talkbox.png");
            contact = Image.createImage("/img/ver.png");
        } catch (Exception e) {
        }
        keyMap = new int[][]{
                {-6, -7, 10000},
                {-6, -7, -11},
                {-21, -22, 10000},
                {21, 21, 10000},
                {113, 112, 10000}
        };
        // The arguments are system face, plain style and small size.
        font = Font.getFont(0, 0, 8);
        setFullScreenMode(true);
        dialog = new TextWrapper();
        controller = SoundPlayer.create();
        game = palice;
        screenWidth = getWidth();
        screenHeight = getHeight();
        Runtime.getRuntime();
        random = new Random();
        loadSceneImages();
        startThread(100);
    }

    private void paintOverlay(Graphics g) {
        game.controller.paint(g);
    }

    private void paintMenu(Graphics g) {
        fillBackground(g, 0, 0, 0);
        drawButton(g, 0, 0, screenWidth, screenHeight);
        drawAnchored(g, menuTitle1Image, screenWidth / 2, 20, 5, 3);
        // boardMaxY is the selected row 0..2. Rows are 27 px apart on screen, and their source
        // slices in menuBg are 20 px apart. The selected row uses the slice at x 0 and the others
        // use the slice at x 87.
        drawPanel(g, screenWidth - 170, screenHeight - 220, 145, 150);
        for (int i = 0; i < 3; i++) {
            if (boardMaxY == i) {
                drawClippedImage(g, menuBg, screenWidth - 90, screenHeight - 203 + i * 27, 0, i * 20, 86, 19, 3, 3);
            } else {
                drawClippedImage(g, menuBg, screenWidth - 90, screenHeight - 203 + i * 27, 87, i * 20, 86, 19, 3, 3);
            }
        }

        // At 3 or more, no row is selected and the pointer is hidden.
        if (boardMaxY < 3) {
            // frame / 2 % 3 nudges the pointer left by 0, 0, 1, 1, 2, 2 px as frames advance.
            drawAnchored(g, menuPosImage, screenWidth - 150 - frame / 2 % 3, screenHeight - 203 + boardMaxY * 27, 3, 3);
        }
    }

    public Font font;

    public Image bgImage;
    public Image bgOverlay;
    public Image[] cardFaces = new Image[40];
    public Image[] badges = new Image[13];
    public Image deskImage;
    public Image[] animals = new Image[16];
    public Image[] arrowImages = new Image[3];
    public Image[] characterImages = new Image[15];
    public Image[] arrowImages2 = new Image[3];
    public Image[] buttonImages = new Image[2];
    public Image panelImage;
    public Image dialogImage;
    public Image aliceImage;
    public Image bannerOne;
    public Image bannerTwo;
    public Image catImage;
    public Image cloudImage;
    public Image[] banners = new Image[4];
    public Image cart;
    public Image hudImage;
    public Image coinImage;
    public Image keyImage;
    public Image cursor2;
    public Image arrow;
    public Image[] cellImages = new Image[2];
    public Image bombImage;
    public Image figure;
    public Image[] heroWalk = new Image[2];
    public Image[] corners = new Image[2];
    public Image ballImage;
    public Image[] birds = new Image[2];
    public Image[] boxImages = new Image[3];
    public Image popupBg;
    public Image menuTitleImage;
    public Image caption;
    public Image menuPosImage;
    public Image arrowImage;
    public Image backButton;
    public Image pageArrow;
    public Image[] menuManImages = new Image[2];
    public Image enemyImage;
    public Image gaugeImage;
    public Image digitImage;
    public Image[][] animFrames = new Image[2][10];
    public Image contact;
    public Image[] doorImages = new Image[4];
    public Image exitImage;
    public Image[] barImages = new Image[2];
    public Image[] floorImages = new Image[2];
    private Image menuBg;
    private Image menuTitle1Image;

    /**
     * y selects the horizontal anchor: 1 left, 3 centre, 0 right. x selects the vertical anchor: 5
     * top, 3 centre, 4 bottom. For example, y 3 with x 4 gives BOTTOM|HCENTER (33). Any other code
     * draws nothing.
     */
    private static void drawAnchored(Graphics g, Image image, int i, int j, int x, int y) {
        if (y == 1) {
            if (x == 5) {
                g.drawImage(image, i, j, 20);
                return;
            }
            if (x == 3) {
                g.drawImage(image, i, j, 6);
                return;
            }
            if (x == 4) {
                g.drawImage(image, i, j, 36);
            }
        } else if (y == 3) {
            if (x == 5) {
                g.drawImage(image, i, j, 17);
                return;
            }
            if (x == 3) {
                g.drawImage(image, i, j, 3);
                return;
            }
            if (x == 4) {
                g.drawImage(image, i, j, 33);
            }
        } else if (y == 0) {
            if (x == 5) {
                g.drawImage(image, i, j, 24);
                return;
            }
            if (x == 3) {
                g.drawImage(image, i, j, 10);
                return;
            }
            if (x == 4) {
                g.drawImage(image, i, j, 40);

            }
        }

    }

    /**
     * Uses the same anchor codes as drawAnchored. The whole image is drawn with transform f.
     */
    private static void drawRegionAnchored(Graphics g, Image image, int i, int j, int x, int y, int f) {
        if (y == 1) {
            if (x == 5) {
                g.drawRegion(image, 0, 0, image.getWidth(), image.getHeight(), f, i, j, 20);
                return;
            }
            if (x == 3) {
                g.drawRegion(image, 0, 0, image.getWidth(), image.getHeight(), f, i, j, 6);
                return;
            }
            if (x == 4) {
                g.drawRegion(image, 0, 0, image.getWidth(), image.getHeight(), f, i, j, 36);
            }
        } else if (y == 3) {
            if (x == 5) {
                g.drawRegion(image, 0, 0, image.getWidth(), image.getHeight(), f, i, j, 17);
                return;
            }
            if (x == 3) {
                g.drawRegion(image, 0, 0, image.getWidth(), image.getHeight(), f, i, j, 3);
                return;
            }
            if (x == 4) {
                g.drawRegion(image, 0, 0, image.getWidth(), image.getHeight(), f, i, j, 33);
            }
        } else if (y == 0) {
            if (x == 5) {
                g.drawRegion(image, 0, 0, image.getWidth(), image.getHeight(), f, i, j, 24);
                return;
            }
            if (x == 3) {
                g.drawRegion(image, 0, 0, image.getWidth(), image.getHeight(), f, i, j, 10);
                return;
            }
            if (x == 4) {
                g.drawRegion(image, 0, 0, image.getWidth(), image.getHeight(), f, i, j, 40);

            }
        }

    }

    /**
     * Draws only the width x height sub-rectangle at (k, l) of the image, anchored at (i, j). y is
     * the vertical code (5 top, 3 middle, 4 bottom) and x the horizontal code (1 left, 3 centre, 0
     * right). Any other code anchors at the top-left.
     */
    private void drawClippedImage(Graphics g, Image image, int i, int j, int k, int l, int width, int height, int y,
                                  int x) {
        int l1 = 0;
        int i2 = 0;
        if (x == 1) {
            l1 = 0;
        } else if (x == 3) {
            l1 = width / 2;
        } else if (x == 0) {
            l1 = width;
        }
        if (y == 5) {
            i2 = 0;
        } else if (y == 3) {
            i2 = height / 2;
        } else if (y == 4) {
            i2 = height;
        }

        g.setClip(i - l1, j - i2, width, height);
        g.drawImage(image, (i - l1) - k, (j - i2) - l, 20);
        // Resets the clip to the full screen, so any clip the caller had set is lost.
        g.setClip(0, 0, screenWidth, screenHeight);

    }

    /**
     * k selects the anchor: 3 gives top-centre, 1 top-left, 0 top-right. Any other value draws
     * nothing.
     */
    private static void drawAnchoredString(Graphics g, String s, int i, int j, int k) {
        if (k == 3) {
            g.drawString(s, i, j, 17);
            return;
        }
        if (k == 1) {
            g.drawString(s, i, j, 20);
            return;
        }
        if (k == 0) {
            g.drawString(s, i, j, 24);
        }

    }

    private void fillBackground(Graphics g, int i, int j, int k) {
        g.setColor(i, j, k);
        g.fillRect(0, 0, screenWidth, screenHeight);
    }

    /**
     * The three colour arguments go to setColor in that order. Style 6 fills and any other value
     * outlines. drawRect covers one pixel more than its size, so the outline subtracts 1 to cover
     * the same j x k area as the fill.
     */
    private static void fillOrDrawRect(Graphics g, int g1, int r1, int b1, int y1, int i,
                               int j, int k, int l) {
        g.setColor(g1, r1, b1);
        if (l == 6) {
            g.fillRect(y1, i, j, k);
            return;
        } else {
            g.drawRect(y1, i, j - 1, k - 1);
        }

    }

    private void drawFrame(Graphics g, int i, int j, int k, int l, boolean flag) {
        fillOrDrawRect(g, 222, 0, 0, i + 5, j, k - 10, 1, 6);
        fillOrDrawRect(g, 144, 0, 0, i + 5, (j + l) - 5, k - 10, 5, 6);
        fillOrDrawRect(g, 144, 0, 0, i, j + 3, 4, l - 5, 6);
        fillOrDrawRect(g, 144, 0, 0, (i + k) - 4, j + 3, 4, l - 5, 6);
        fillOrDrawRect(g, 222, 0, 0, i + 3, (j + l) - 5, k - 6, 3, 7);
        fillOrDrawRect(g, 222, 0, 0, i + 1, j + 3, 3, l - 5, 7);
        fillOrDrawRect(g, 222, 0, 0, (i + k) - 4, j + 3, 3, l - 5, 7);
        // The four corners are the 11 x 11 quadrants of cloudImage, at source offsets 0 and 12.
        drawClippedImage(g, cloudImage, i, j, 0, 0, 11, 11, 5, 1);
        drawClippedImage(g, cloudImage, i + k, j, 12, 0, 11, 11, 5, 0);
        drawClippedImage(g, cloudImage, i, j + l, 0, 12, 11, 11, 4, 1);
        drawClippedImage(g, cloudImage, i + k, j + l, 12, 12, 11, 11, 4, 0);
        // When flag is false only the border is drawn and the interior is left as it is.
        if (flag) {
            fillOrDrawRect(g, 74, 0, 0, i + 4, j + 1, k - 8, l - 6, 6);
        }
    }

    private void drawHeader(Graphics g, int j) {
        fillOrDrawRect(g, 74, 0, 82, 0, 0, screenWidth, j - 10, 6);
        // The two passes draw mirrored stripe groups on either side of the screen centre.
        for (int k = 0; k < 2; k++) {
            fillOrDrawRect(g, 97, 28, 104, screenWidth / 2 - 34 + 60 * k, 0, 8, j - 10, 6);
            fillOrDrawRect(g, 97, 28, 104, screenWidth / 2 - 25 + 49 * k, 0, 1, j - 10, 6);
            fillOrDrawRect(g, 123, 48, 123, screenWidth / 2 - 33 + 61 * k, 0, 5, j - 10, 6);
        }
        drawAnchored(g, panelImage, screenWidth / 2, j - 3, 4, 3);

    }

    /**
     * Handles 0..99. One digit is centred at i, and two digits are drawn at i-5 and i+4. Glyphs
     * are 10 px wide on an 11 px stride in digitImage.
     */
    private void drawNumber(Graphics g, int i, int j, int k) {
        if (k / 10 == 0) {
            drawClippedImage(g, digitImage, i, j, k * 11, 0, 10, 16, 3, 3);
        } else {
            drawClippedImage(g, digitImage, i - 5, j, (k / 10) * 11, 0, 10, 16, 3, 3);
            drawClippedImage(g, digitImage, i + 4, j, (k % 10) * 11, 0, 10, 16, 3, 3);
        }
    }

    public int[][] keyMap;

    public Palice game;

    public int screenWidth;
    public int screenHeight;
    public Random random;

    public int state;
    public int frame;
    public int tick;

    public TextWrapper dialog;
    public SoundPlayer controller;
    public boolean cheatMode;
    public int bar;

    public int actionCount;
    public boolean cutsceneActive;
    public int mode;
    public int stageId;
    public int cursorX;
    public int cursorY;
    public int arrowX, arrowY;
    public int direction;

    public int[] bulletX = new int[140];
    public int autoPlay;
    public int cursor;
    public int elapsed;
    public int[] cellData = new int[37];
    public int[] ballData = new int[79];
    public int[] cellHeight = new int[90];
    public int[] cellValue = new int[100];
    public int[] cellIndex = new int[90];

    public int baseSize;
    public int scaledSize;
    public boolean dirty;
    public int offsetX;
    public int animTick;
    public int leftCurrent;
    public int boardMaxX, boardMaxY;
}
