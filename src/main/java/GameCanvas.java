import java.util.Calendar;
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameCanvas extends Canvas implements Runnable {
   public Palice midlet;
   public Dialog message;
   public Random random;
   public SoundPlayer soundPlayer;
   public boolean running;
   public Graphics bufferGraphics;
   public int width;
   public int height;
   public int state;
   public int countForLight;
   public int nextState;
   public int frameCount;
   public boolean keyLocked;
   public boolean paused;
   public boolean repaintNeeded;
   public int soundID = 1;
   public int FTopass = 2;
   public int downKey;
   public int maxLevel;
   public int speed;
   public int loadYear;
   public int loadMonth;
   public int loadDay;
   public int menuIndex;
   public int optionIndex;
   public int timer0;
   public int timer1;
   public int timer2;
   public int[] cursorPos = new int[2];
   public int carCount;
   public int selectIndex;
   public int stageIndex;
   public int[] posX = new int[3];
   public int[] introOffsets = new int[7];
   public boolean gameOver;
   public int score;
   public int level;
   public int[] spinTable = new int[37];
   public int[] moveTable = new int[79];
   public int[] pathX = new int[90];
   public int[] pathFlags = new int[100];
   public int[] pathY = new int[90];
   public int playerX;
   public int playerY;
   public int playerDir;
   public int playerFrame;
   public int targetX;
   public int targetY;
   public boolean moving;
   public int spinFrame;
   public int moveFrame;
   public int animTimer;
   public int effectX;
   public int effectY;
   public int effectTimer;
   public int timeLeft;
   public int timeMax;
   public int timeBarWidth;
   public int hintCount;
   public int combo;
   public int bonus;
   public int objectCount;
   public int[] objectStates = new int[140];
   public int objectIndex;
   public int levelType;
   public int stageTimer;
   public int[] selectCursor = {0, 0, 0};
   public int[] propFlag = {0, 0, 0, 0, 0};
   public int popupTimer;
   public int curtainY;
   public int storyPage;
   public int storyTimer;
   public int dialogTimer;
   public int loadCount;
   public boolean loading;
   public boolean showPopup;
   public int endTimer;
   public int bestYear;
   public int bestMonth;
   public int bestDay;
   public boolean cleared;
   public boolean failed;
   public int mapX;
   public int mapY;
   public int mapCursor;
   public int bossTimer;
   public int bossFrame;
   public int prestigeAmount;
   public int rank;
   public boolean bossActive;
   public int catFrame;
   public boolean catVisible;
   public int rabbitX;
   public int rabbitY;
   public int miningAmount;
   public int mineOf20tX;
   public int aliceX;
   public int aliceY;
   public int blinkTimer;
   public boolean helpUsed;
   public int keyRepeat;
   public int minTime = 10000;
   public int bestTime = 10000;
   public boolean soundOn = false;
   public int keyDelay = 0;
   public Image loadingImg;
   public Image bgImg;
   public Image snake;
   public Image[] spinImages = new Image[40];
   public Image[] moveImages = new Image[13];
   public Image stageBgImg;
   public Image[] objectImages = new Image[16];
   public Image[] titles = new Image[3];
   public Image[] selects = new Image[15];
   public Image[] endImages = new Image[3];
   public Image[] endingImages = new Image[2];
   public Image startCurtainImg;
   public Image popupImg;
   public Image arrowImg;
   public Image pauseImg;
   public Image aliceImg;
   public Image bossImg;
   public Image rabbitImg;
   public Image cat;
   public Image effectImg;
   public Image[] mapImages = new Image[4];
   public Image mapObjectImg;
   public Image boy;
   public Image woodImg;
   public Image worldMapImg;
   public Image skipImg;
   public Image cursor;
   public Image[] stageSelectImages = new Image[2];
   public Image storyImg;
   public Image smallAliceImg;
   public Image[] smallRabbitImages = new Image[2];
   public Image[] curtainImages = new Image[2];
   public Image kingBgImg;
   public Image[] queenImages = new Image[2];
   public Image[] kingImages = new Image[3];
   public Image helpImg;
   public Image menuTitleImg;
   public Image frameImg;
   public Image menuStrImg;
   public Image menuPosImg;
   public Image clearImg;
   public Image failImg;
   public Image selectImg;
   public Image[] menuManImages = new Image[2];
   public Image optionStrImg;
   public Image optionSoundImg;
   public Image soundOnImg;
   public Image soundOffImg;
   public Image stageNumImg;
   public Image[][] numberImages = new Image[2][10];
   public Image backImage;
   public Image overlayImg;
   public Image[] selectBgImages = new Image[4];
   public Image spopImg;
   public Image[] timeBarImages = new Image[2];
   public Image[] noHelpImages = new Image[2];
   public Font fonts;
   private Image kingdomImg;
   private Image menuTitle1Img;
   public int[][] mapData;

   private void saveProgress(int slot) {
      Calendar c = Calendar.getInstance();
      // Record layout, 39 bytes, must match loadProgress: 0 soundID, 1 FTopass, 2 downKey, 3
      // maxLevel, 4 level, 5 levelType, 6-9 speed, 10-13 carCount, 14-25 best year, month and day,
      // 26-29 rank, 30-33 prestigeAmount, 34-38 propFlag. Any change here must be mirrored in
      // loadProgress.
      byte[] data = new byte[39];
      RecordStorage gs = null;

      // 存档打不开时重置进度和日期
      try {
         // Opening the store here only probes it. If it cannot be opened, the saved level, type
         // and count are zeroed and the best date becomes today. Calendar field 2 is the
         // zero-based month, hence the +1.
         gs = new RecordStorage("alice0");
      } catch (Exception e) {
         this.loadYear = 0;
         this.loadMonth = 0;
         this.loadDay = 0;
         this.bestYear = c.get(1);
         this.bestMonth = c.get(2) + 1;
         this.bestDay = c.get(5);
      } finally {
         try {
            // When the open failed, gs is still null, so close() throws a NullPointerException,
            // which the empty catch swallows.
            gs.close();
            gs = null;
         } catch (Exception e) {
         }
      }

      // Only slot 0 snapshots the live game: it raises the maxLevel and speed high marks, then
      // copies the current values into the fields that get written. Any other slot writes the
      // fields as they already stand.
      if (slot == 0) {
         int bestScore = this.carCount;
         if (this.maxLevel < this.level) {
            this.maxLevel = this.level;
         }

         if (this.speed < bestScore) {
            this.speed = bestScore;
         }

         this.loadYear = this.level;
         this.loadMonth = this.levelType;
         this.loadDay = this.carCount;
         // These copies pair with loadProgress, which reads bytes 26-33 back into mineOf20tX and
         // miningAmount. This keeps the two fields round-tripping.
         this.prestigeAmount = this.miningAmount;
         this.rank = this.mineOf20tX;
      }

      // Single-byte fields keep only the low 8 bits and are read back signed. Only values from
      // -128 to 127 survive: for example 200 is read back as -56.
      data[0] = (byte)this.soundID;
      data[1] = (byte)this.FTopass;
      data[2] = (byte)this.downKey;
      data[3] = (byte)this.maxLevel;
      data[4] = (byte)this.loadYear;
      data[5] = (byte)this.loadMonth;
      byte[] t1 = intToBytes(this.speed);
      byte[] t2 = intToBytes(this.loadDay);
      byte[] t3 = intToBytes(this.bestYear);
      byte[] t4 = intToBytes(this.bestMonth);
      byte[] t5 = intToBytes(this.bestDay);
      byte[] t6 = intToBytes(this.rank);
      byte[] t7 = intToBytes(this.prestigeAmount);

      for(int i = 0; i < 4; ++i) {
         data[6 + i] = t1[i];
         data[10 + i] = t2[i];
         data[14 + i] = t3[i];
         data[18 + i] = t4[i];
         data[22 + i] = t5[i];
         data[26 + i] = t6[i];
         data[30 + i] = t7[i];
      }

      data[34] = (byte)this.propFlag[0];
      data[35] = (byte)this.propFlag[1];
      data[36] = (byte)this.propFlag[2];
      data[37] = (byte)this.propFlag[3];
      data[38] = (byte)this.propFlag[4];

      try {
         gs = new RecordStorage("alice0");
         // The whole 39-byte record is written in one call.
         gs.save(data, 0, data.length);
      } catch (Exception e) {
         System.out.println(new StringBuffer().append("[Save_Option Error]").append(e).toString());
      } finally {
         try {
            gs.close();
         } catch (Exception e) {
         }
      }
   }

   private void loadProgress(int slot) { // 读取存档，没有存档时写入默认值
      Calendar c = Calendar.getInstance();
      RecordStorage gs = null;
      boolean noSave = false;
      byte[] data = new byte[39];
      byte[] t1 = new byte[4];
      byte[] t2 = new byte[4];
      byte[] t3 = new byte[4];
      byte[] t4 = new byte[4];
      byte[] t5 = new byte[4];
      byte[] t6 = new byte[4];
      byte[] t7 = new byte[4];

      try {
         gs = new RecordStorage("alice0");
      } catch (Exception e) {
         // noSave is set only when the store cannot be opened. A store that opens but yields no
         // data falls through with an all-zero record.
         noSave = true;
      } finally {
         try {
            gs.close();
            gs = null;
         } catch (Exception e) {
         }
      }

      // With no store, the defaults are written at once through saveProgress(0), so the next load
      // finds a record. The early return skips parsing the empty buffer.
      if (noSave) {
         if (slot == 0) {
            // Sound resets only for slot 0, the same slot that restores it from byte 0.
            this.soundID = 1;
         }

         this.loadYear = 0;
         this.level = 0;
         this.loadMonth = 0;
         this.loadDay = 0;
         this.mineOf20tX = 0;
         this.miningAmount = 0;
         this.bestYear = c.get(1);
         this.bestMonth = c.get(2) + 1;
         this.bestDay = c.get(5);
         this.saveProgress(0);
         return;
      }

      try {
         byte[] loaded = (gs = new RecordStorage("alice0")).load();
         if (loaded != null) {
            // If load() returns null or throws, data stays all zeros, so every field below reads
            // as 0.
            data = loaded;
         }
      } catch (Exception e) {
      } finally {
         try {
            gs.close();
         } catch (Exception e) {
         }
      }

      if (slot == 0) {
         this.soundID = data[0];
      }

      this.FTopass = data[1];
      this.downKey = data[2];
      this.maxLevel = data[3];
      this.loadYear = data[4];
      this.level = data[4];
      this.loadMonth = data[5];

      // Offsets here must match the writer in saveProgress.
      for(int i = 0; i < 4; ++i) {
         t1[i] = data[6 + i];
         t2[i] = data[10 + i];
         t3[i] = data[14 + i];
         t4[i] = data[18 + i];
         t5[i] = data[22 + i];
         t6[i] = data[26 + i];
         t7[i] = data[30 + i];
      }

      this.speed = bytesToInt(t1);
      this.loadDay = bytesToInt(t2);
      this.bestYear = bytesToInt(t3);
      this.bestMonth = bytesToInt(t4);
      this.bestDay = bytesToInt(t5);
      this.mineOf20tX = bytesToInt(t6);
      this.miningAmount = bytesToInt(t7);
      // The live game state is restored from the saved snapshot fields, the reverse of the slot-0
      // copy in saveProgress.
      this.level = this.loadYear;
      this.levelType = this.loadMonth;
      this.carCount = this.loadDay;
      this.propFlag[0] = data[34];
      this.propFlag[1] = data[35];
      this.propFlag[2] = data[36];
      this.propFlag[3] = data[37];
      this.propFlag[4] = data[38];
   }

   /**
    * Big-endian split: 0x01020304 gives {1, 2, 3, 4}, and -1 gives {-1, -1, -1, -1}. The byte cast
    * keeps only the low 8 bits, so sign extension from the >> 24 does not matter.
    */
   private static byte[] intToBytes(int paramInt) {
      byte[] byte_src = new byte[4];
      byte_src[0] = (byte)((paramInt & -16777216) >> 24);
      byte_src[1] = (byte)((paramInt & 16711680) >> 16);
      byte_src[2] = (byte)((paramInt & '\uff00') >> 8);
      byte_src[3] = (byte)((paramInt & 255) >> 0);
      return byte_src;
   }

   /**
    * Big-endian join, the inverse of intToBytes for 4 bytes. For {0, 0, 1, 44} the result is 256 +
    * 44 = 300. Shifting the top byte into bit 24 restores negative values through int overflow.
    */
   private static int bytesToInt(byte[] paramArrayOfbyte) {
      int result = 0;
      int base = (paramArrayOfbyte.length - 1) * 8;

      for(int i = 0; i < paramArrayOfbyte.length; ++i) {
         // Masking with 255 stops a negative byte from sign-extending and corrupting the higher
         // bits.
         int tmp = paramArrayOfbyte[i] & 255;
         result += tmp << base;
         base -= 8;
      }

      return result;
   }

   /**
    * Returns null, rather than throwing, when the resource is missing or cannot be decoded.
    */
   private static Image loadImage(String name) {
      Image img = null;

      try {
         img = Image.createImage((new StringBuffer()).append("/img/").append(name).append(".png").toString());
      } catch (Exception e) {
      }

      return img;
   }

   /**
    * Loads only the images used by the current state. Any exception skips the rest of the branch,
    * leaves loading set to true, and is only logged.
    */
   private void loadSceneImages() { // 按当前画面状态加载所需图片
      try {
         this.loading = true;
         this.loadCount = 0;
         this.loadingImg = Image.createImage("/img/loading.png");
         if (this.state == 0) {
            this.bgImg = Image.createImage("/img/logo.png");
            this.snake = Image.createImage("/img/mobile.png");
            // The off-screen buffer is created only in state 0, so state 0 must load before
            // anything draws into bufferGraphics.
            this.backImage = Image.createImage(this.width, this.height);
            this.bufferGraphics = this.backImage.getGraphics();
            this.bufferGraphics.setFont(this.fonts);
         } else if (this.state == 1) {
            for(int i = 0; i < 3; ++i) {
               this.titles[i] = Image.createImage((new StringBuffer()).append("/img/title").append(i).append(".png").toString());
            }
         } else if (this.state == 2) {
            for(int i = 0; i < 15; ++i) {
               this.selects[i] = Image.createImage((new StringBuffer()).append("/img/cter0").append(i).append(".png").toString());
            }

            this.spopImg = Image.createImage("/img/spop.png");

            for(int i = 0; i < 4; ++i) {
               this.selectBgImages[i] = Image.createImage((new StringBuffer()).append("/img/sbg").append(i).append(".png").toString());
            }

            for(int i = 0; i < 2; ++i) {
               this.menuManImages[i] = Image.createImage((new StringBuffer()).append("/img/menuman").append(i).append(".png").toString());
               this.stageSelectImages[i] = Image.createImage((new StringBuffer()).append("/img/stageselect").append(i).append(".png").toString());
            }

            this.selectImg = Image.createImage("/img/select13.png");
            this.stageNumImg = Image.createImage("/img/stage_num.png");
            this.optionSoundImg = Image.createImage("/img/opsound.png");
            this.optionStrImg = Image.createImage("/img/opstr.png");
            this.menuTitleImg = Image.createImage("/img/menutitle.png");
            this.menuStrImg = Image.createImage("/img/menustr.png");
            this.menuPosImg = Image.createImage("/img/menupos.png");
         } else if (this.state == 5) {
            // level / 20 selects the kingdom, 0 to 3. For example level 45 gives 2 and loads
            // de2.png.
            this.stageBgImg = Image.createImage((new StringBuffer()).append("/img/de").append(this.level / 20).append(".png").toString());

            for(int i = 0; i < 16; ++i) {
               // Kingdom 3 fills all 16 object slots with the same image.
               if (this.level / 20 == 3) {
                  this.objectImages[i] = Image.createImage("/img/ob30.png");
               } else {
                  this.objectImages[i] = Image.createImage((new StringBuffer()).append("/img/ob0").append(i).append(".png").toString());
               }
            }

            for(int i = 0; i < 2; ++i) {
               // Image names are one-based: slots 24 and 25 come from spin0_25 and spin0_26.
               this.spinImages[24 + i] = Image.createImage((new StringBuffer()).append("/img/spin0_").append(25 + i).append(".png").toString());
            }

            for(int i = 0; i < 3; ++i) {
               this.endImages[i] = Image.createImage((new StringBuffer()).append("/img/end0").append(i).append(".png").toString());
            }

            this.moveImages[5] = Image.createImage("/img/move0_6.png");
         } else if (this.state == 9) { // 开场剧情
            this.boy = Image.createImage("/img/sea.png");
            this.woodImg = Image.createImage("/img/wood.png");
            this.worldMapImg = Image.createImage("/img/map1.png");
            this.skipImg = Image.createImage("/img/skip.png");
            this.aliceImg = Image.createImage("/img/alice.png");
            this.rabbitImg = Image.createImage("/img/rabbit.png");
            this.smallAliceImg = Image.createImage("/img/salice.png");
            this.storyImg = Image.createImage("/img/story.png");
            this.startCurtainImg = Image.createImage("/img/start_curtain.png");

            for(int i = 0; i < 2; ++i) {
               this.curtainImages[i] = Image.createImage((new StringBuffer()).append("/img/curtain").append(i).append(".png").toString());
               this.smallRabbitImages[i] = Image.createImage((new StringBuffer()).append("/img/srabbit").append(i).append(".png").toString());
            }

            this.message.setText("一天,在海上旅行的小美丽被龙卷风卷走,醒来发现自己躺在一个奇怪的山谷,并碰到了兔仙女。　", 0, 0, 100, 100);
         } else if (this.state == 10) { // 地图
            for(int i = 0; i < 4; ++i) {
               this.mapImages[i] = Image.createImage((new StringBuffer()).append("/img/map").append(i).append(".png").toString());
            }

            this.mapObjectImg = Image.createImage((new StringBuffer()).append("/img/mapobject").append(this.level / 20).append(".png").toString());

            for(int i = 0; i < 2; ++i) {
               this.smallRabbitImages[i] = Image.createImage((new StringBuffer()).append("/img/srabbit").append(2 + i).append(".png").toString());
            }

            this.smallAliceImg = Image.createImage("/img/salice.png");
            // Starting x offsets used by the map scene.
            this.posX[0] = 0;
            this.posX[1] = 50;
            this.posX[2] = -40;
         } else if (this.state == 11) { // 国王对话
            for(int i = 0; i < 2; ++i) {
               if (this.level / 20 == 1) {
                  this.queenImages[i] = Image.createImage((new StringBuffer()).append("/img/kingQ").append(i).append(".png").toString());
               } else if (this.level / 20 == 3) {
                  this.kingImages[i] = Image.createImage((new StringBuffer()).append("/img/kingA").append(i).append(".png").toString());
               }

               this.curtainImages[i] = Image.createImage((new StringBuffer()).append("/img/curtain").append(i).append(".png").toString());
               this.smallRabbitImages[i] = Image.createImage((new StringBuffer()).append("/img/srabbit").append(2 + i).append(".png").toString());
            }

            this.smallAliceImg = Image.createImage("/img/salice.png");
            this.kingImages[2] = Image.createImage("/img/kingA2.png");
            this.cursor = Image.createImage("/img/skip1.png");
            this.kingBgImg = Image.createImage((new StringBuffer()).append("/img/kingbg").append(this.level / 20).append(".png").toString());
            this.skipImg = Image.createImage("/img/skip.png");
            this.aliceImg = Image.createImage("/img/alice.png");
            this.rabbitImg = Image.createImage("/img/rabbit.png");
            this.bossImg = Image.createImage((new StringBuffer()).append("/img/boss").append(this.level / 20).append(".png").toString());
            this.cat = Image.createImage("/img/cat.png");
            this.countForLight = 0;
            this.timer0 = 0;
            // Fixed start offsets for the seven intro elements of the king scene.
            this.introOffsets[0] = -47;
            this.introOffsets[1] = -39;
            this.introOffsets[2] = -21;
            this.introOffsets[3] = 3;
            this.introOffsets[4] = 23;
            this.introOffsets[5] = 41;
            this.introOffsets[6] = 28;
            if (this.level / 20 == 0) {
               // The dialog box is 156 wide and centred: 78 is half of 156. It sits 68 above the
               // bottom edge. On a 176-wide screen, x is 10.
               this.message.setText("有什么事，来找朕了呢？", this.width / 2 - 78, this.height - 68, 156, 50);
            } else if (this.level / 20 == 1) {
               this.message.setText("你竟然能来到红心王国。我叫love女王。即使你能顺利地通过三叶草王国，但到这里就是你的终点了。", this.width / 2 - 78, this.height - 68, 156, 50);
            } else if (this.level / 20 == 2) {
               this.message.setText("通过三叶草王国和红心王国，能到这里来，实在佩服。", this.width / 2 - 78, this.height - 68, 156, 50);
            } else if (this.level / 20 == 3) {
               this.message.setText("哈哈哈。。。有多久没有人找到这里过了。下面王国的敌人们怎么这么容易地把人放走。。。蠢货们，我要把你们全干掉！", this.width / 2 - 78, this.height - 68, 156, 50);
            }
         } else if (this.state == 12) { // 结局
            String s = "小美丽得到仙女和女神的帮助，终于通过了三叶草，红心，方片，黑桃王国的难关。通过次元的门回到了现实世界。";

            for(int i = 0; i < 2; ++i) {
               this.endingImages[i] = Image.createImage((new StringBuffer()).append("/img/ending").append(i).append(".png").toString());
            }

            this.message.setText(s, 0, 0, 100, 100);
         } else if (this.state == 6) { // 游戏画面，分段加载并刷新载入画面
            // State 6 loads in chunks and forces a synchronous repaint between them. This lets the
            // loading screen update while loading is true, instead of freezing until the end.
            this.repaint(0, 0, this.width, this.height);
            this.serviceRepaints();

            for(int i = 0; i < 40; ++i) {
               // Only the first two frames of each group of eight are loaded, where i % 8 is below
               // 2. Files are named i + 1, so slot 8 comes from spin0_9.
               if (i == 0 || i == 1 || i == 8 || i == 9 || i == 16 || i == 17 || i == 24 || i == 25
                     || i == 32 || i == 33) {
                  this.spinImages[i] = Image.createImage((new StringBuffer()).append("/img/spin0_").append(i + 1).append(".png").toString());
               }
            }

            this.repaint(0, 0, this.width, this.height);
            this.serviceRepaints();

            for(int i = 0; i < 13; ++i) {
               this.moveImages[i] = Image.createImage((new StringBuffer()).append("/img/move0_").append(i + 1).append(".png").toString());
            }

            this.repaint(0, 0, this.width, this.height);
            this.serviceRepaints();
            this.stageBgImg = Image.createImage((new StringBuffer()).append("/img/de").append(this.level / 20).append(".png").toString());

            for(int i = 0; i < 16; ++i) {
               if (this.level / 20 == 3) {
                  this.objectImages[i] = Image.createImage("/img/ob30.png");
               } else {
                  this.objectImages[i] = Image.createImage((new StringBuffer()).append("/img/ob0").append(i).append(".png").toString());
               }
            }

            for(int i = 0; i < 15; ++i) {
               this.selects[i] = Image.createImage((new StringBuffer()).append("/img/cter0").append(i).append(".png").toString());
            }

            this.repaint(0, 0, this.width, this.height);
            this.serviceRepaints();

            for(int i = 0; i < 3; ++i) {
               // The file name joins the kingdom and the index: kingdom 2, index 1 gives
               // end21.png.
               this.endImages[i] = Image.createImage((new StringBuffer()).append("/img/end").append(this.level / 20).append("").append(i).append(".png").toString());
            }

            this.repaint(0, 0, this.width, this.height);
            this.serviceRepaints();

            for(int i = 0; i < 2; ++i) {
               for(int j = 0; j < 10; ++j) {
                  // Digit images for two styles: gamenum{style}{digit}, with style 0 or 1 and
                  // digit 0 to 9.
                  this.numberImages[i][j] = Image.createImage((new StringBuffer()).append("/img/gamenum").append(i).append("").append(j).append(".png").toString());
               }

               this.noHelpImages[i] = Image.createImage((new StringBuffer()).append("/img/nohelp").append(i).append(".png").toString());
               this.timeBarImages[i] = Image.createImage((new StringBuffer()).append("/img/time_bar").append(i).append(".png").toString());
            }

            this.repaint(0, 0, this.width, this.height);
            this.serviceRepaints();
         } else if (this.state == 15) {
            this.menuPosImg = Image.createImage("/img/menupos.png");
            this.kingdomImg = Image.createImage("/img/wangguo.png");
            this.menuTitle1Img = Image.createImage("/img/menutitle1.png");
         }

         this.loading = false;
      } catch (Exception e) {
         System.out.println((new StringBuffer()).append("[image_load error :").append(e).append("count = ").append(this.loadCount).append("]").toString());
      }

      // The loading image is dropped even when loading failed.
      this.loadingImg = null;
   }
}
