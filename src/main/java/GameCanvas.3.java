import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * 游戏画面类
 */
public final class GameCanvas extends Canvas implements Runnable
{
  public Palice display;
  public int screenWidth;
  public int screenHeight;
  public int frame;
  public int tick;
  public int state;
  public boolean confirmPending;
  /**
   * drawRecordScreen clamps values above 1 back to 1.
   */
  public int soundOn = 1;
  public int difficulty = 2;
  public int stage;
  public int bestStage;
  public int score;
  public int menuPage;
  public int menuIndex;
  public int cursor;
  public int chapter2;
  public Image loadingImage;
  public Image bgImage;
  public Image bgOverlay;
  public Image[] arrowImages = new Image[3];
  public Image[] characterImages = new Image[15];
  public Image aliceImage;
  public Image bannerOne;
  public Image bannerTwo;
  public Image catImage;
  public Image[] cellImages = new Image[2];
  public Image iconSheet;
  public Image menuTitleImage;
  public Image altTitleImage;
  public Image caption;
  public Image menuPosImage;
  public Image arrowImage;
  public Image backButton;
  public Image pageArrow;
  public Image[] menuManImages = new Image[2];
  public Image enemyImage;
  public Image gaugeImage;
  public Image currentImage;
  /**
   * Two digit styles of ten images each, indexed by digit value.
   */
  public Image[][] animFrames = new Image[2][10];
  public Image contact;
  /**
   * Indexed by chapter2, 0 to 3.
   */
  public Image[] doorImages = new Image[4];
  public Image exitImage;

  /** 显示情报屏部(数字) */
  private void drawNumber(Graphics graphics, int x, int y, int score, int number, int align)
  {
    int imageIndex = 0;
    int digitWidth = 0;
    if(number == 7)
    {
      imageIndex = 0;
      digitWidth = number;
    }
    else if(number == 12)
    {
      imageIndex = 1;
      digitWidth = number;
    }
    // The digit count is found by division. Neighbouring digits sit digitWidth - 1 apart, so they
    // overlap by one pixel. align 0 puts the last digit at x and steps leftwards. align 3 spreads
    // the digits around x. Any other align draws nothing.
    if(score / 10 == 0)
    {
      if(align == 3) drawAnchored(graphics, animFrames[imageIndex][score], x, y, 4, 3);
      else if(align == 0) drawAnchored(graphics, animFrames[imageIndex][score], x, y, 4, 0);
    }
    else if(score / 100 == 0)
    {
      if(align == 3)
      {
        // Even digit counts straddle x by half a width. With number 12, the two digits sit at x -
        // 6 and x + 6.
        drawAnchored(graphics, animFrames[imageIndex][score / 10], x - digitWidth / 2, y, 4, 3);
        drawAnchored(graphics, animFrames[imageIndex][score % 10], x + digitWidth / 2, y, 4, 3);
      }
      else if(align == 0)
      {
        drawAnchored(graphics, animFrames[imageIndex][score / 10], x - (digitWidth - 1), y, 4, 0);
        drawAnchored(graphics, animFrames[imageIndex][score % 10], x, y, 4, 0);
      }
    }
    else if(score / 1000 == 0)
    {
      if(align == 3)
      {
        drawAnchored(graphics, animFrames[imageIndex][score / 100], x - (digitWidth - 1), y, 4, 3);
        drawAnchored(graphics, animFrames[imageIndex][score / 10 % 10], x, y, 4, 3);
        drawAnchored(graphics, animFrames[imageIndex][score % 10], x + (digitWidth - 1), y, 4, 3);
      }
      else if(align == 0)
      {
        // Example: number 7, score 305, align 0 puts the digits at x - 12, x - 6 and x.
        drawAnchored(graphics, animFrames[imageIndex][score / 100], x - (digitWidth - 1) * 2, y, 4, 0);
        drawAnchored(graphics, animFrames[imageIndex][score / 10 % 10], x - (digitWidth - 1), y, 4, 0);
        drawAnchored(graphics, animFrames[imageIndex][score % 10], x, y, 4, 0);
      }
    }
    else if(score / 10000 == 0)
    {
      if(align == 3)
      {
        // Example: with number 7, digitWidth / 2 is 3, so four digits land at x - 9, x - 3, x + 3
        // and x + 9.
        drawAnchored(graphics, animFrames[imageIndex][score / 1000], x - digitWidth / 2 - (digitWidth - 1), y, 4, 3);
        drawAnchored(graphics, animFrames[imageIndex][score / 100 % 10], x - digitWidth / 2, y, 4, 3);
        drawAnchored(graphics, animFrames[imageIndex][score / 10 % 10], x + digitWidth / 2, y, 4, 3);
        drawAnchored(graphics, animFrames[imageIndex][score % 10], x + digitWidth / 2 + (digitWidth - 1), y, 4, 3);
      }
      else if(align == 0)
      {
        drawAnchored(graphics, animFrames[imageIndex][score / 1000], x - (digitWidth - 1) * 3, y, 4, 0);
        drawAnchored(graphics, animFrames[imageIndex][score / 100 % 10], x - (digitWidth - 1) * 2, y, 4, 0);
        drawAnchored(graphics, animFrames[imageIndex][score / 10 % 10], x - (digitWidth - 1), y, 4, 0);
        drawAnchored(graphics, animFrames[imageIndex][score % 10], x, y, 4, 0);
      }
    }
    else
    {
      if(align == 3)
      {
        drawAnchored(graphics, animFrames[imageIndex][score / 10000], x - (digitWidth * 2 - 2), y, 4, 3);
        drawAnchored(graphics, animFrames[imageIndex][score / 1000 % 10], x - (digitWidth - 1), y, 4, 3);
        drawAnchored(graphics, animFrames[imageIndex][score / 100 % 10], x, y, 4, 3);
        drawAnchored(graphics, animFrames[imageIndex][score / 10 % 10], x + (digitWidth - 1), y, 4, 3);
        drawAnchored(graphics, animFrames[imageIndex][score % 10], x + (digitWidth * 2 - 2), y, 4, 3);
      }
      else if(align == 0)
      {
        drawAnchored(graphics, animFrames[imageIndex][score / 10000], x - (digitWidth - 1) * 4, y, 4, 0);
        drawAnchored(graphics, animFrames[imageIndex][score / 1000 % 10], x - (digitWidth - 1) * 3, y, 4, 0);
        drawAnchored(graphics, animFrames[imageIndex][score / 100 % 10], x - (digitWidth - 1) * 2, y, 4, 0);
        drawAnchored(graphics, animFrames[imageIndex][score / 10 % 10], x - (digitWidth - 1), y, 4, 0);
        drawAnchored(graphics, animFrames[imageIndex][score % 10], x, y, 4, 0);
      }
    }
  }

  /** 显示情报屏面板 */
  private void drawInfoPanel(Graphics graphics, int alice, int banner, String line1, String line2, String line3)
  {
    // alice 0 shows the portrait and any other value hides it. banner 1 to 3 picks the right-hand
    // image, and other values show none. Everything sits in the bottom 63 pixels.
    if(alice == 0) drawAnchored(graphics, aliceImage, 0, screenHeight - 63, 4, 1);
    if(banner == 1) drawAnchored(graphics, bannerOne, screenWidth, screenHeight - 63, 4, 0);
    else if(banner == 2) drawAnchored(graphics, bannerTwo, screenWidth, screenHeight - 63, 4, 0);
    else if(banner == 3) drawAnchored(graphics, catImage, screenWidth, screenHeight - 63, 4, 0);
    graphics.setColor(255, 255, 255);
    drawAnchoredString(graphics, line1, 7, screenHeight - 60, 1);
    drawAnchoredString(graphics, line2, 7, screenHeight - 41, 1);
    drawAnchoredString(graphics, line3, 7, screenHeight - 30, 1);
  }

  /** 显示 情报屏人物 */
  private void drawStatusIcon(Graphics graphics, int status, int liftHeight, int id, int clickTime)
  {
    // Icons sit on a 22-pixel grid, with column id and row clickTime, so each 23-pixel sprite
    // overlaps its neighbour by one. liftHeight raises the sprite and trims the same amount from
    // its clip height. Status values outside 0 to 3 draw nothing.
    if(status == 0)
    {
      // frame / 2 advances every two frames, and odd phases use the middle image. Status 0
      // therefore cycles images 0, 1, 2, 1, and status 1 cycles 3, 4, 5, 4.
      if(frame / 2 % 2 == 1) drawClippedImage(graphics, characterImages[1], screenWidth / 2 - 100 + id * 22, screenHeight - 219 + clickTime * 22 - liftHeight, 0, 0, 23, 32 - liftHeight, 4, 3);
      else if(frame / 2 % 4 == 0) drawClippedImage(graphics, characterImages[0], screenWidth / 2 - 100 + id * 22, screenHeight - 219 + clickTime * 22 - liftHeight, 0, 0, 23, 32 - liftHeight, 4, 3);
      else if(frame / 2 % 4 == 2) drawClippedImage(graphics, characterImages[2], screenWidth / 2 - 100 + id * 22, screenHeight - 219 + clickTime * 22 - liftHeight, 0, 0, 23, 32 - liftHeight, 4, 3);
    }
    else if(status == 1)
    {
      if(frame / 2 % 2 == 1) drawClippedImage(graphics, characterImages[4], screenWidth / 2 - 100 + id * 22, screenHeight - 219 + clickTime * 22 - liftHeight, 0, 0, 23, 32 - liftHeight, 4, 3);
      else if(frame / 2 % 4 == 0) drawClippedImage(graphics, characterImages[3], screenWidth / 2 - 100 + id * 22, screenHeight - 219 + clickTime * 22 - liftHeight, 0, 0, 23, 32 - liftHeight, 4, 3);
      else if(frame / 2 % 4 == 2) drawClippedImage(graphics, characterImages[5], screenWidth / 2 - 100 + id * 22, screenHeight - 219 + clickTime * 22 - liftHeight, 0, 0, 23, 32 - liftHeight, 4, 3);
    }
    else if(status == 2) drawClippedImage(graphics, characterImages[6 + frame / 2 % 2], screenWidth / 2 - 100 + id * 22, screenHeight - 219 + clickTime * 22 - liftHeight, 0, 0, 23, 32 - liftHeight, 4, 3);
    else if(status == 3) drawClippedImage(graphics, characterImages[8 + frame / 2 % 2], screenWidth / 2 - 100 + id * 22, screenHeight - 219 + clickTime * 22 - liftHeight, 0, 0, 23, 32 - liftHeight, 4, 3);
  }

  /** 绘制金色边框 */
  private void drawFrame(Graphics graphics, int x, int y, int width, int height)
  {
    // Eight rings are drawn from the outside in, each inset one pixel and two pixels smaller than
    // the last. Width and height must be at least 14, or the inner sizes go negative.
    fillOrDrawRect(graphics, 74, 0, 0, x, y, width, height, 6);
    fillOrDrawRect(graphics, 255, 160, 0, x + 1, y + 1, width - 2, height - 2, 6);
    fillOrDrawRect(graphics, 255, 248, 0, x + 2, y + 2, width - 4, height - 4, 6);
    fillOrDrawRect(graphics, 255, 160, 0, x + 3, y + 3, width - 6, height - 6, 6);
    fillOrDrawRect(graphics, 255, 108, 0, x + 4, y + 4, width - 8, height - 8, 6);
    fillOrDrawRect(graphics, 109, 63, 12, x + 5, y + 5, width - 10, height - 10, 6);
    fillOrDrawRect(graphics, 74, 0, 0, x + 6, y + 6, width - 12, height - 12, 6);
    fillOrDrawRect(graphics, 0, 0, 0, x + 7, y + 7, width - 14, height - 14, 6);
    // The corners are drawn last so they cover the ring ends. Each sits 3 pixels outside the box.
    drawClippedImage(graphics, currentImage, x - 3, y - 3, 0, 0, 19, 19, 5, 1);
    drawClippedImage(graphics, currentImage, width + x + 3, y - 3, 20, 0, 19, 19, 5, 0);
    drawClippedImage(graphics, currentImage, x - 3, height + y + 3, 0, 20, 20, 19, 4, 1);
    drawClippedImage(graphics, currentImage, width + x + 3, height + y + 3, 20, 20, 19, 19, 4, 0);
  }

  /** 绘制浅色面板 */
  private void drawPanel(Graphics graphics, int x, int y, int width, int height)
  {
    fillOrDrawRect(graphics, 198, 192, 198, x, y, width, height, 7);
    fillOrDrawRect(graphics, 239, 232, 239, x, y, width - 1, height - 1, 6);
    drawClippedImage(graphics, iconSheet, x, y, 16, 13, 6, 6, 5, 1);
    drawClippedImage(graphics, iconSheet, width + x, y, 23, 13, 6, 6, 5, 0);
    drawClippedImage(graphics, iconSheet, x, height + y, 16, 20, 6, 6, 4, 1);
    drawClippedImage(graphics, iconSheet, width + x, height + y, 23, 20, 6, 6, 4, 0);
  }

  /** 绘制黑底小框 */
  private void drawSmallFrame(Graphics graphics, int x, int y, int width, int height)
  {
    fillOrDrawRect(graphics, 120, 120, 128, x, y, width, height, 7);
    fillOrDrawRect(graphics, 239, 232, 239, x + 1, y + 1, width - 2, height - 2, 6);
    fillOrDrawRect(graphics, 0, 0, 0, x + 2, y + 2, width - 4, height - 4, 7);
    drawClippedImage(graphics, exitImage, x, y, 0, 0, 5, 5, 5, 1);
    drawClippedImage(graphics, exitImage, width + x, y, 6, 0, 5, 5, 5, 0);
    drawClippedImage(graphics, exitImage, x, height + y, 0, 6, 5, 5, 4, 1);
    drawClippedImage(graphics, exitImage, width + x, height + y, 6, 6, 5, 5, 4, 0);
  }

  /** 绘制对话框背景 */
  public final void drawButton(Graphics graphics, int x, int y, int width, int height)
  {
    fillOrDrawRect(graphics, 0, 0, 0, x, y, width, height, 6);
    fillOrDrawRect(graphics, 232, 232, 232, x + 1, y + 1, width - 2, height - 3, 7);
    fillOrDrawRect(graphics, 255, 255, 255, x + 3, y + 3, width - 6, height - 7, 6);
    fillOrDrawRect(graphics, 192, 192, 192, x + 3, y + 3, width - 6, height - 7, 7);
    drawClippedImage(graphics, iconSheet, x, y, 16, 0, 5, 5, 5, 1);
    drawClippedImage(graphics, iconSheet, width + x, y, 22, 0, 5, 5, 5, 0);
    drawClippedImage(graphics, iconSheet, x, height + y, 16, 7, 5, 5, 4, 1);
    drawClippedImage(graphics, iconSheet, width + x, height + y, 22, 7, 5, 5, 4, 0);
    drawClippedImage(graphics, iconSheet, x + 8, y + 8, 0, 0, 7, 43, 5, 1);
    drawClippedImage(graphics, iconSheet, width + x - 8, height + y - 8, 8, 0, 7, 43, 4, 0);
  }

  /** 显示加载屏面 */
  private void drawSplash(Graphics graphics)
  {
    fillBackground(graphics, 0, 0, 0);
    drawAnchored(graphics, loadingImage, screenWidth / 2, screenHeight / 2, 3, 3);
  }

  /** 显示白底过场画面 */
  private void drawCountdown(Graphics graphics)
  {
    fillBackground(graphics, 255, 255, 255);
    // Frame 0 and negative frames show plain white. Frames 1 to 9 show bgImage, and frame 10
    // onwards shows bgOverlay.
    if(frame > 0 && frame < 10) graphics.drawImage(bgImage, screenWidth / 2, screenHeight / 2, 3);
    if(frame >= 10) graphics.drawImage(bgOverlay, screenWidth / 2, screenHeight / 2, 3);
  }

  /** 显示游戏屏面 */
  private void drawPlayScreen(Graphics graphics)
  {
    fillBackground(graphics, 85, 160, 237);
    drawAnchored(graphics, arrowImages[0], screenWidth / 2, screenHeight, 4, 3);
    drawAnchored(graphics, arrowImages[2], 2, 2, 5, 1);
    // Visible on frames 11 to 19 of every 20, so the prompt blinks.
    if(frame % 20 > 10) drawAnchored(graphics, arrowImages[1], screenWidth / 2, screenHeight - 10, 4, 3);
    drawAnchored(graphics, contact, screenWidth - 2, screenHeight - 2, 4, 0);
  }

  /** 显示游戏菜单屏面 */
  private void drawMainMenu(Graphics graphics)
  {
    fillBackground(graphics, 0, 0, 0);
    drawButton(graphics, 0, 0, screenWidth, screenHeight);
    drawAnchored(graphics, menuTitleImage, screenWidth / 2, 20, 5, 3);
    drawAnchored(graphics, menuManImages[0], screenWidth - 5, 5, 5, 0);
    if(menuPage < 2) drawAnchored(graphics, menuManImages[1], 5, screenHeight - 5, 4, 1);
    if(menuPage == 0) {
      drawPanel(graphics, screenWidth - 170, screenHeight - 220, 145, 150);
      for(int i = 0; i < 5; ++i) {
        // Caption rows are 20 pixels tall. The 86-pixel column at x 0 holds the highlighted label,
        // and the column at x 87 holds the plain one.
        if(menuIndex == i) drawClippedImage(graphics, caption, screenWidth - 90, screenHeight - 203 + i * 27, 0, i * 20, 86, 19, 3, 3);
        else drawClippedImage(graphics, caption, screenWidth - 90, screenHeight - 203 + i * 27, 87, i * 20, 86, 19, 3, 3);
      }
      // The pointer shifts 0 to 2 pixels left, changing every two frames.
      drawAnchored(graphics, menuPosImage, screenWidth - 150 - frame / 2 % 3, screenHeight - 203 + menuIndex * 27, 3, 3);
    } else {
      if(menuPage == 1) {
        drawPanel(graphics, screenWidth - 170, screenHeight - 162, 145, 138);
        for(int i = 0; i < 3; ++i) {
          // Page 1 uses caption rows 7 to 9, spaced 50 pixels apart.
          if(menuIndex == i) drawClippedImage(graphics, caption, screenWidth - 90, screenHeight - 145 + i * 50, 0, (i + 7) * 20, 86, 19, 3, 3);
          else drawClippedImage(graphics, caption, screenWidth - 90, screenHeight - 145 + i * 50, 87, (i + 7) * 20, 86, 19, 3, 3);
        }
        drawAnchored(graphics, menuPosImage, screenWidth - 150 - frame / 2 % 3, screenHeight - 145 + menuIndex * 50, 3, 3);
        if(confirmPending) {
          drawButton(graphics, screenWidth / 2 - 60, screenHeight / 2 - 40, 120, 80);
          graphics.setColor(0, 0, 0);
          drawAnchoredString(graphics, "现有记录", screenWidth / 2, screenHeight / 2 - 27, 3);
          drawAnchoredString(graphics, "初始化", screenWidth / 2, screenHeight / 2 - 7, 3);
          drawAnchoredString(graphics, "下.YES   上.NO", screenWidth / 2, screenHeight / 2 + 14, 3);
        }
      } else if(menuPage == 2) {
        drawSmallFrame(graphics, screenWidth / 2 - 85, screenHeight / 2 - 65, 170, 131);
        for(int i = 0; i < 20; ++i) {
          // With no stage cleared, every cell is drawn, the cursor does not blink, and a notice
          // box is drawn over the grid further down.
          if(bestStage == 0) {
            // Twenty cells in 5 columns by 4 rows, on a 35-pixel pitch.
            drawAnchored(graphics, cellImages[0], screenWidth / 2 - 70 + i % 5 * 35, screenHeight / 2 - 52 + i / 5 * 35, 3, 3);
          } else if(cursor == i) {
            if(frame / 2 % 2 == 0) drawAnchored(graphics, cellImages[0], screenWidth / 2 - 70 + i % 5 * 35, screenHeight / 2 - 52 + i / 5 * 35, 3, 3);
          } else if(bestStage - 1 - chapter2 * 20 < i) drawAnchored(graphics, cellImages[0], screenWidth / 2 - 70 + i % 5 * 35, screenHeight / 2 - 52 + i / 5 * 35, 3, 3);
        }
        if(chapter2 > 0) drawClippedImage(graphics, pageArrow, screenWidth / 2 - 100, screenHeight / 2, 0, 0, 12, 11, 3, 3);
        // The right arrow shows only when a stage past this page has been reached. With chapter2 0
        // it needs bestStage above 20. chapter2 must stay within 0 to 3 to index doorImages.
        if(chapter2 < 3 && (chapter2 + 1) * 20 < bestStage) drawClippedImage(graphics, pageArrow, screenWidth / 2 + 100, screenHeight / 2, 13, 0, 12, 11, 3, 3);
        drawAnchored(graphics, doorImages[chapter2], 15, screenHeight - 6, 4, 1);
        drawAnchored(graphics, menuManImages[1], 23, screenHeight - 8, 4, 1);
        // cellImages[1] holds one 30-pixel-wide tile per chapter.
        drawClippedImage(graphics, cellImages[1], 78, screenHeight - 28, chapter2 * 30, 0, 29, 30, 3, 3);
        drawNumber(graphics, 107, screenHeight - 21, cursor + 1);
        drawAnchored(graphics, backButton, screenWidth / 2 + 50, screenHeight - 13, 3, 3);
        if(bestStage == 0) {
          drawButton(graphics, screenWidth / 2 - 58, screenHeight / 2 - 40, 116, 80);
          graphics.setColor(0, 0, 0);
          drawAnchoredString(graphics, "在过的关卡里", screenWidth / 2, screenHeight / 2 - 27, 3);
          drawAnchoredString(graphics, "选择", screenWidth / 2, screenHeight / 2 - 7, 3);
          drawAnchoredString(graphics, "", screenWidth / 2, screenHeight / 2 + 14, 3);
        }
      }
    }
  }

  /** 显示移动确认画面 */
  private void drawConfirmScreen(Graphics graphics)
  {
    fillBackground(graphics, 0, 0, 0);
    drawButton(graphics, 0, 0, screenWidth, screenHeight);
    drawAnchored(graphics, menuManImages[0], screenWidth - 5, 5, 5, 0);
    drawAnchored(graphics, menuManImages[1], 5, screenHeight - 5, 4, 1);
    drawClippedImage(graphics, caption, screenWidth / 2, 25, 0, menuIndex * 20, 86, 19, 5, 3);
    graphics.setColor(0, 0, 0);
    drawAnchoredString(graphics, "1. 确认    2. 取消", screenWidth / 2, screenHeight / 2 + 60, 3);
    // Only menuIndex 4 and 5 have their own text. Every other index shares the last message.
    if(menuIndex == 4) {
      drawAnchoredString(graphics, "登录排行榜", screenWidth / 2, screenHeight / 2 - 70, 3);
      drawAnchoredString(graphics, "进行吗？", screenWidth / 2, screenHeight / 2 - 40, 3);
      drawAnchoredString(graphics, "POINT : " + score, screenWidth / 2, screenHeight / 2 - 10, 3);
      graphics.setColor(255, 0, 0);
      drawAnchoredString(graphics, "电话费不够", screenWidth / 2, screenHeight / 2 + 20, 3);
    } else if(menuIndex == 5) {
      drawAnchoredString(graphics, "送礼物菜单", screenWidth / 2, screenHeight / 2 - 60, 3);
      drawAnchoredString(graphics, "移动吗？", screenWidth / 2, screenHeight / 2 - 20, 3);
      graphics.setColor(255, 0, 0);
      drawAnchoredString(graphics, "电话费不够", screenWidth / 2, screenHeight / 2 + 20, 3);
    } else {
      drawAnchoredString(graphics, "游戏地带菜单", screenWidth / 2, screenHeight / 2 - 60, 3);
      drawAnchoredString(graphics, "移动吗？", screenWidth / 2, screenHeight / 2 - 20, 3);
      graphics.setColor(255, 0, 0);
      drawAnchoredString(graphics, "电话费不够", screenWidth / 2, screenHeight / 2 + 20, 3);
    }
  }

  /** 显示设置画面 */
  private void drawRecordScreen(Graphics graphics, int type)
  {
    int iconIndex = 8;
    // Types other than 0 omit the third row. This pushes every row down 16 pixels, and the panel
    // is shortened by 16 and moved down 8. Example: type 1 gives a panel at screenHeight - 184
    // that is 144 tall.
    int offset = type * 16;
    fillBackground(graphics, 0, 0, 0);
    drawButton(graphics, 0, 0, screenWidth, screenHeight);
    drawAnchored(graphics, menuManImages[0], screenWidth - 5, 5, 5, 0);
    drawAnchored(graphics, menuManImages[1], 5, screenHeight - 5, 4, 1);
    if(type == 0) {
      drawClippedImage(graphics, caption, screenWidth / 2, 25, 0, menuIndex * 20, 86, 19, 5, 3);
    } else {
      drawClippedImage(graphics, altTitleImage, screenWidth / 2, 25, 0, menuIndex * 20, 86, 19, 5, 3);
    }
    drawPanel(graphics, screenWidth - 167, screenHeight - 192 + offset / 2, 140, 160 - offset);
    for(int i = 0; i < 2; ++i) {
      if(cursor == i) drawClippedImage(graphics, enemyImage, screenWidth - 115, screenHeight - 172 + i * 40 + offset, 0, i * 20, 41, 19, 3, 3);
      else drawClippedImage(graphics, enemyImage, screenWidth - 115, screenHeight - 172 + i * 40 + offset, 42, i * 20, 41, 19, 3, 3);
    }
    if(type == 0) {
      // The third row exists only for type 0 and is highlighted when cursor is 3.
      if(cursor == 3) drawClippedImage(graphics, enemyImage, screenWidth - 85, screenHeight - 52, 0, 60, 82, 20, 3, 3);
      else drawClippedImage(graphics, enemyImage, screenWidth - 85, screenHeight - 52, 0, 81, 82, 20, 3, 3);
    }
    // Clamped here so the gauge column is 0 or 39. Painting therefore writes the field.
    if(soundOn > 1) soundOn = 1;
    drawClippedImage(graphics, gaugeImage, screenWidth - 59, screenHeight - 173 + offset, soundOn * 39, 0, 38, 30, 3, 3);
    // One icon per difficulty step, 9 pixels apart. The default difficulty of 2 shows three icons.
    for(int i = 0; i < difficulty + 1; ++i) {
      fillOrDrawRect(graphics, 239, 232, 239, screenWidth - 78, screenHeight - 150 + offset, 40, 32, 6);
      // iconIndex is never reset, but difficulty == i holds only on the last pass, so only the
      // rightmost icon alternates between characterImages[8] and [9] as tick advances; the others
      // always use [8].
      if(difficulty == i && cursor == 1) iconIndex += tick / 2 % 2;
      drawAnchored(graphics, characterImages[iconIndex], screenWidth - 67 + i * 9, screenHeight - 118 + offset, 4, 3);
    }
    // This screen animates from tick rather than frame.
    drawAnchored(graphics, menuPosImage, screenWidth - 150 - tick / 2 % 3, screenHeight - 172 + cursor * 40 + offset, 3, 3);
    // The side arrows appear only on the first two rows and bob by one pixel with tick.
    if(cursor < 2) {
      drawClippedImage(graphics, arrowImage, screenWidth - 83 - tick / 2 % 2, screenHeight - 172 + cursor * 40 + offset, 0, 0, 4, 7, 3, 3);
      drawClippedImage(graphics, arrowImage, screenWidth - 34 + tick / 2 % 2, screenHeight - 172 + cursor * 40 + offset, 5, 0, 4, 7, 3, 3);
    }
    if(confirmPending) {
      drawButton(graphics, screenWidth / 2 - 60, screenHeight / 2 - 40, 120, 80);
      graphics.setColor(0, 0, 0);
      drawAnchoredString(graphics, "所有的记录", screenWidth / 2, screenHeight / 2 - 27, 3);
      drawAnchoredString(graphics, "初始化", screenWidth / 2, screenHeight / 2 - 7, 3);
      drawAnchoredString(graphics, "下.YES   上.NO", screenWidth / 2, screenHeight / 2 + 14, 3);
    }
    drawAnchored(graphics, backButton, screenWidth / 2, screenHeight - 13, 3, 3);
  }

}
