import java.io.IOException;
import java.io.InputStream;
import java.util.Calendar;
import java.util.Random;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public final class GameCanvas extends Canvas implements Runnable {
   public Palice midlet;
   public TextWrapper message;
   public Random random;
   public SoundPlayer soundPlayer;
   public boolean running;
   public Graphics bufferGraphics;
   public int width;
   public int height;
   public int state;
   public int sceneFrame;
   public int menuTick;
   public int pausePage;
   public boolean confirmPending;
   public boolean paused;
   public boolean stageSelectMode;
   public int soundSetting = 1;
   public int difficulty = 2;
   public int unusedOption;
   public int maxLevel;
   public int highScore;
   public int savedLevel;
   public int savedHints;
   public int savedScore;
   public int menuDepth;
   public int storyPhase;
   public int dialogLine;
   public int skipX;
   public int skipDir;
   public int[] cloudX = new int[2];
   public int totalScore;
   public int stepCount;
   public int bobOffset;
   public int[] mapDriftX = new int[3];
   public int[] kingDriftX = new int[7];
   public boolean boardDirty;
   public int playMode;
   public int level;
   public int[] spinTable = new int[37];
   public int[] moveTable = new int[79];
   public int[] floorTiles = new int[90];
   public int[] boardCells = new int[100];
   public int[] trapShapes = new int[90];
   public int hintPhase;
   public int playerCol;
   public int playerRow;
   public int goalCol;
   public int goalRow;
   public int moveDir;
   public boolean moving;
   public int actionType;
   public int canPlace;
   public int spinIndex;
   public int spinDir;
   public int blockX;
   public int blockY;
   public int pieceWidth;
   public int pieceHeight;
   public int pieceIndex;
   public int pieceLength;
   public int offTrapCount;
   public int scriptStep;
   public int hintLength;
   public int[] hintScript = new int[140];
   public int hintTicks;
   public int hintsLeft;
   public int kingdomCursor;
   public int[] kingdomLocked = {0, 0, 0};
   public int[] itemFlags = {0, 0, 0, 0, 0};
   public int billingDeclined;
   public int pendingKey;
   public int menuCursor;
   public int subCursor;
   public int selectKingdom;
   public int tickDelay;
   public boolean loading;
   public boolean loopSound;
   public int endTimer;
   public int createdYear;
   public int createdMonth;
   public int createdDay;
   public boolean keyHeld;
   public boolean keyRepeating;
   public int lastKey;
   public int repeatCount;
   public int stageRules;
   public int stepLimit;
   public int timeLimit;
   public int savedHintPenalty;
   public int savedRetryPenalty;
   public boolean autoStart;
   public int stageTicks;
   public boolean limitReached;
   public int parTicks;
   public int parSteps;
   public int hintPenalty;
   public int retryPenalty;
   public int scoreGain;
   public int clearRank;
   public int stageBonus;
   public boolean showingTip;
   public int tipCount;
   public int pointerX = 10000;
   public int pointerY = 10000;
   public boolean pointerDown = false;
   public int highlightTimer = 0;
   public Image loadingImg;
   public Image logoImg;
   public Image mobileImg;
   public Image[] spinImages = new Image[40];
   public Image[] moveImages = new Image[13];
   public Image stageBgImg;
   public Image[] objectImages = new Image[16];
   public Image[] titleImages = new Image[3];
   public Image[] characterImages = new Image[15];
   public Image[] endImages = new Image[3];
   public Image[] endingImages = new Image[2];
   public Image startCurtainImg;
   public Image portalImg;
   public Image clearImg;
   public Image failImg;
   public Image aliceImg;
   public Image bossImg;
   public Image rabbitImg;
   public Image catImg;
   public Image talkBoxImg;
   public Image[] mapImages = new Image[4];
   public Image mapObjectImg;
   public Image seaImg;
   public Image woodImg;
   public Image map1Img;
   public Image skipImg;
   public Image skipMarkerImg;
   public Image[] stageSelectImages = new Image[2];
   public Image storyImg;
   public Image smallAliceImg;
   public Image[] smallRabbitImages = new Image[2];
   public Image[] curtainImages = new Image[2];
   public Image kingBgImg;
   public Image[] queenImages = new Image[2];
   public Image[] kingImages = new Image[3];
   public Image popBgImg;
   public Image menuTitleImg;
   public Image subMenuImg;
   public Image menuStrImg;
   public Image menuPosImg;
   public Image arrowImg;
   public Image okImg;
   public Image selectImg;
   public Image[] menuManImages = new Image[2];
   public Image optionStrImg;
   public Image optionSoundImg;
   public Image scratchImg;
   public Image smenuImg;
   public Image stageNumImg;
   public Image[][] numberImages = new Image[2][10];
   public Image bufferImg;
   public Image versionImg;
   public Image[] selectBgImages = new Image[4];
   public Image spopImg;
   public Image[] timeBarImages = new Image[2];
   public Image[] noHelpImages = new Image[2];
   public Font font;
   private Image kingdomImg;
   private Image menuTitle1Img;
   public int[][] softKeys;

   private void saveProgress(int scope) {
      Calendar c = Calendar.getInstance();
      // Record layout, 39 bytes, must match loadProgress: 0 soundSetting, 1 difficulty, 2 unusedOption, 3
      // maxLevel, 4 level, 5 hintsLeft, 6-9 highScore, 10-13 totalScore, 14-25 created year, month and day,
      // 26-29 retryPenalty, 30-33 savedHintPenalty, 34-38 itemFlags. Any change here must be mirrored in
      // loadProgress.
      byte[] data = new byte[39];
      RecordStorage gs = null;

      // 存档打不开时重置进度和日期
      try {
         // Opening the store here only probes it. If it cannot be opened, the saved level, hints
         // and score are zeroed and the created date becomes today. Calendar.MONTH is the
         // zero-based month, hence the +1.
         gs = new RecordStorage("alice0");
      } catch (Exception e) {
         this.savedLevel = 0;
         this.savedHints = 0;
         this.savedScore = 0;
         this.createdYear = c.get(Calendar.YEAR);
         this.createdMonth = c.get(Calendar.MONTH) + 1;
         this.createdDay = c.get(Calendar.DAY_OF_MONTH);
      } finally {
         try {
            // When the open failed, gs is still null, so close() throws a NullPointerException,
            // which the empty catch swallows.
            gs.close();
            gs = null;
         } catch (Exception e) {
         }
      }

      // Only scope 0 snapshots the live game: it raises the maxLevel and highScore high marks, then
      // copies the current values into the fields that get written. Any other scope writes the
      // fields as they already stand.
      if (scope == 0) {
         int bestScore = this.totalScore;
         if (this.maxLevel < this.level) {
            this.maxLevel = this.level;
         }

         if (this.highScore < bestScore) {
            this.highScore = bestScore;
         }

         this.savedLevel = this.level;
         this.savedHints = this.hintsLeft;
         this.savedScore = this.totalScore;
         // These copies pair with loadProgress, which reads bytes 26-33 back into retryPenalty and
         // hintPenalty. This keeps the two fields round-tripping.
         this.savedHintPenalty = this.hintPenalty;
         this.savedRetryPenalty = this.retryPenalty;
      }

      // Single-byte fields keep only the low 8 bits and are read back signed. Only values from
      // -128 to 127 survive: for example 200 is read back as -56.
      data[0] = (byte)this.soundSetting;
      data[1] = (byte)this.difficulty;
      data[2] = (byte)this.unusedOption;
      data[3] = (byte)this.maxLevel;
      data[4] = (byte)this.savedLevel;
      data[5] = (byte)this.savedHints;
      byte[] t1 = intToBytes(this.highScore);
      byte[] t2 = intToBytes(this.savedScore);
      byte[] t3 = intToBytes(this.createdYear);
      byte[] t4 = intToBytes(this.createdMonth);
      byte[] t5 = intToBytes(this.createdDay);
      byte[] t6 = intToBytes(this.savedRetryPenalty);
      byte[] t7 = intToBytes(this.savedHintPenalty);

      for(int i = 0; i < 4; ++i) {
         data[6 + i] = t1[i];
         data[10 + i] = t2[i];
         data[14 + i] = t3[i];
         data[18 + i] = t4[i];
         data[22 + i] = t5[i];
         data[26 + i] = t6[i];
         data[30 + i] = t7[i];
      }

      data[34] = (byte)this.itemFlags[0];
      data[35] = (byte)this.itemFlags[1];
      data[36] = (byte)this.itemFlags[2];
      data[37] = (byte)this.itemFlags[3];
      data[38] = (byte)this.itemFlags[4];

      try {
         gs = new RecordStorage("alice0");
         // The whole 39-byte record is written in one call.
         gs.save(data, 0, data.length);
      } catch (Exception e) {
         System.out.println("[Save_Option Error]" + e);
      } finally {
         try {
            gs.close();
         } catch (Exception e) {
         }
      }
   }

   private void loadProgress(int scope) { // 读取存档，没有存档时写入默认值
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
         if (scope == 0) {
            // Sound resets only for scope 0, the same scope that restores it from byte 0.
            this.soundSetting = 1;
         }

         this.savedLevel = 0;
         this.level = 0;
         this.savedHints = 0;
         this.savedScore = 0;
         this.retryPenalty = 0;
         this.hintPenalty = 0;
         this.createdYear = c.get(Calendar.YEAR);
         this.createdMonth = c.get(Calendar.MONTH) + 1;
         this.createdDay = c.get(Calendar.DAY_OF_MONTH);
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

      if (scope == 0) {
         this.soundSetting = data[0];
      }

      this.difficulty = data[1];
      this.unusedOption = data[2];
      this.maxLevel = data[3];
      this.savedLevel = data[4];
      this.level = data[4];
      this.savedHints = data[5];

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

      this.highScore = bytesToInt(t1);
      this.savedScore = bytesToInt(t2);
      this.createdYear = bytesToInt(t3);
      this.createdMonth = bytesToInt(t4);
      this.createdDay = bytesToInt(t5);
      this.retryPenalty = bytesToInt(t6);
      this.hintPenalty = bytesToInt(t7);
      // The live game state is restored from the saved snapshot fields, the reverse of the slot-0
      // copy in saveProgress.
      this.level = this.savedLevel;
      this.hintsLeft = this.savedHints;
      this.totalScore = this.savedScore;
      this.itemFlags[0] = data[34];
      this.itemFlags[1] = data[35];
      this.itemFlags[2] = data[36];
      this.itemFlags[3] = data[37];
      this.itemFlags[4] = data[38];
   }

   /**
    * Big-endian split: 0x01020304 gives {1, 2, 3, 4}, and -1 gives {-1, -1, -1, -1}. The byte cast
    * keeps only the low 8 bits, so sign extension from the >> 24 does not matter.
    */
   private static byte[] intToBytes(int value) {
      byte[] bytes = new byte[4];
      bytes[0] = (byte)((value & 0xff000000) >> 24);
      bytes[1] = (byte)((value & 0xff0000) >> 16);
      bytes[2] = (byte)((value & 0xff00) >> 8);
      bytes[3] = (byte)(value & 0xff);
      return bytes;
   }

   /**
    * Big-endian join, the inverse of intToBytes for 4 bytes. For {0, 0, 1, 44} the result is 256 +
    * 44 = 300. Shifting the top byte into bit 24 restores negative values through int overflow.
    */
   private static int bytesToInt(byte[] bytes) {
      int result = 0;
      int base = (bytes.length - 1) * 8;

      for(int i = 0; i < bytes.length; ++i) {
         // Masking with 255 stops a negative byte from sign-extending and corrupting the higher
         // bits.
         result += (bytes[i] & 255) << base;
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
         img = Image.createImage("/img/" + name + ".png");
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
         this.tickDelay = 0;
         this.loadingImg = Image.createImage("/img/loading.png");
         if (this.state == 0) {
            this.logoImg = Image.createImage("/img/logo.png");
            this.mobileImg = Image.createImage("/img/mobile.png");
            // The off-screen buffer is created only in state 0, so state 0 must load before
            // anything draws into bufferGraphics.
            this.bufferImg = Image.createImage(this.width, this.height);
            this.bufferGraphics = this.bufferImg.getGraphics();
            this.bufferGraphics.setFont(this.font);
         } else if (this.state == STATE_TITLE) {
            for(int i = 0; i < 3; ++i) {
               this.titleImages[i] = Image.createImage("/img/title" + i + ".png");
            }
         } else if (this.state == STATE_MAIN_MENU) {
            for(int i = 0; i < 15; ++i) {
               this.characterImages[i] = Image.createImage("/img/cter0" + i + ".png");
            }

            this.spopImg = Image.createImage("/img/spop.png");

            for(int i = 0; i < 4; ++i) {
               this.selectBgImages[i] = Image.createImage("/img/sbg" + i + ".png");
            }

            for(int i = 0; i < 2; ++i) {
               this.menuManImages[i] = Image.createImage("/img/menuman" + i + ".png");
               this.stageSelectImages[i] = Image.createImage("/img/stageselect" + i + ".png");
            }

            this.selectImg = Image.createImage("/img/select13.png");
            this.stageNumImg = Image.createImage("/img/stage_num.png");
            this.optionSoundImg = Image.createImage("/img/opsound.png");
            this.optionStrImg = Image.createImage("/img/opstr.png");
            this.menuTitleImg = Image.createImage("/img/menutitle.png");
            this.menuStrImg = Image.createImage("/img/menustr.png");
            this.menuPosImg = Image.createImage("/img/menupos.png");
         } else if (this.state == STATE_HELP) {
            // level / 20 selects the kingdom, 0 to 3. For example level 45 gives 2 and loads
            // de2.png.
            this.stageBgImg = Image.createImage("/img/de" + this.level / 20 + ".png");

            for(int i = 0; i < 16; ++i) {
               // Kingdom 3 fills all 16 object slots with the same image.
               if (this.level / 20 == 3) {
                  this.objectImages[i] = Image.createImage("/img/ob30.png");
               } else {
                  this.objectImages[i] = Image.createImage("/img/ob0" + i + ".png");
               }
            }

            for(int i = 0; i < 2; ++i) {
               // Image names are one-based: slots 24 and 25 come from spin0_25 and spin0_26.
               this.spinImages[24 + i] = Image.createImage("/img/spin0_" + (25 + i) + ".png");
            }

            for(int i = 0; i < 3; ++i) {
               this.endImages[i] = Image.createImage("/img/end" + this.level / 20 + i + ".png");
            }

            this.moveImages[5] = Image.createImage("/img/move0_6.png");
         } else if (this.state == STATE_STORY) { // 开场剧情
            this.seaImg = Image.createImage("/img/sea.png");
            this.woodImg = Image.createImage("/img/wood.png");
            this.map1Img = Image.createImage("/img/map1.png");
            this.skipImg = Image.createImage("/img/skip.png");
            this.aliceImg = Image.createImage("/img/alice.png");
            this.rabbitImg = Image.createImage("/img/rabbit.png");
            this.smallAliceImg = Image.createImage("/img/salice.png");
            this.storyImg = Image.createImage("/img/story.png");
            this.startCurtainImg = Image.createImage("/img/start_curtain.png");

            for(int i = 0; i < 2; ++i) {
               this.curtainImages[i] = Image.createImage("/img/curtain" + i + ".png");
               this.smallRabbitImages[i] = Image.createImage("/img/srabbit" + i + ".png");
            }

            this.message.wrap("一天,在海上旅行的小美丽被龙卷风卷走,醒来发现自己躺在一个奇怪的山谷,并碰到了兔仙女。　", 0, 0, 100, 100);
         } else if (this.state == 10) { // 地图
            for(int i = 0; i < 4; ++i) {
               this.mapImages[i] = Image.createImage("/img/map" + i + ".png");
            }

            this.mapObjectImg = Image.createImage("/img/mapobject" + this.level / 20 + ".png");

            for(int i = 0; i < 2; ++i) {
               this.smallRabbitImages[i] = Image.createImage("/img/srabbit" + (2 + i) + ".png");
            }

            this.smallAliceImg = Image.createImage("/img/salice.png");
            // Starting x offsets used by the map scene.
            this.mapDriftX[0] = 0;
            this.mapDriftX[1] = 50;
            this.mapDriftX[2] = -40;
         } else if (this.state == 11) { // 国王对话
            for(int i = 0; i < 2; ++i) {
               if (this.level / 20 == 1) {
                  this.queenImages[i] = Image.createImage("/img/kingQ" + i + ".png");
               } else if (this.level / 20 == 3) {
                  this.kingImages[i] = Image.createImage("/img/kingA" + i + ".png");
               }

               this.curtainImages[i] = Image.createImage("/img/curtain" + i + ".png");
               this.smallRabbitImages[i] = Image.createImage("/img/srabbit" + (2 + i) + ".png");
            }

            this.smallAliceImg = Image.createImage("/img/salice.png");
            this.kingImages[2] = Image.createImage("/img/kingA2.png");
            this.skipMarkerImg = Image.createImage("/img/skip1.png");
            this.kingBgImg = Image.createImage("/img/kingbg" + this.level / 20 + ".png");
            this.skipImg = Image.createImage("/img/skip.png");
            this.aliceImg = Image.createImage("/img/alice.png");
            this.rabbitImg = Image.createImage("/img/rabbit.png");
            this.bossImg = Image.createImage("/img/boss" + this.level / 20 + ".png");
            this.catImg = Image.createImage("/img/cat.png");
            this.sceneFrame = 0;
            this.dialogLine = 0;
            // Fixed start offsets for the seven intro elements of the king scene.
            this.kingDriftX[0] = -47;
            this.kingDriftX[1] = -39;
            this.kingDriftX[2] = -21;
            this.kingDriftX[3] = 3;
            this.kingDriftX[4] = 23;
            this.kingDriftX[5] = 41;
            this.kingDriftX[6] = 28;
            if (this.level / 20 == 0) {
               // The dialog box is 156 wide and centred: 78 is half of 156. It sits 68 above the
               // bottom edge. On a 176-wide screen, x is 10.
               this.message.wrap("有什么事，来找朕了呢？", this.width / 2 - 78, this.height - 68, 156, 50);
            } else if (this.level / 20 == 1) {
               this.message.wrap("你竟然能来到红心王国。我叫love女王。即使你能顺利地通过三叶草王国，但到这里就是你的终点了。", this.width / 2 - 78, this.height - 68, 156, 50);
            } else if (this.level / 20 == 2) {
               this.message.wrap("通过三叶草王国和红心王国，能到这里来，实在佩服。", this.width / 2 - 78, this.height - 68, 156, 50);
            } else if (this.level / 20 == 3) {
               this.message.wrap("哈哈哈。。。有多久没有人找到这里过了。下面王国的敌人们怎么这么容易地把人放走。。。蠢货们，我要把你们全干掉！", this.width / 2 - 78, this.height - 68, 156, 50);
            }
         } else if (this.state == 12) { // 结局
            String s = "小美丽得到仙女和女神的帮助，终于通过了三叶草，红心，方片，黑桃王国的难关。通过次元的门回到了现实世界。";

            for(int i = 0; i < 2; ++i) {
               this.endingImages[i] = Image.createImage("/img/ending" + i + ".png");
            }

            this.message.wrap(s, 0, 0, 100, 100);
         } else if (this.state == STATE_PLAY) { // 游戏画面，分段加载并刷新载入画面
            // State 6 loads in chunks and forces a synchronous repaint between them. This lets the
            // loading screen update while loading is true, instead of freezing until the end.
            this.repaint(0, 0, this.width, this.height);
            this.serviceRepaints();

            for(int i = 0; i < 40; ++i) {
               // Only the first two frames of each group of eight are loaded, where i % 8 is below
               // 2. Files are named i + 1, so slot 8 comes from spin0_9.
               if (i == 0 || i == 1 || i == 8 || i == 9 || i == 16 || i == 17 || i == 24 || i == 25
                     || i == 32 || i == 33) {
                  this.spinImages[i] = Image.createImage("/img/spin0_" + (i + 1) + ".png");
               }
            }

            this.repaint(0, 0, this.width, this.height);
            this.serviceRepaints();

            for(int i = 0; i < 13; ++i) {
               this.moveImages[i] = Image.createImage("/img/move0_" + (i + 1) + ".png");
            }

            this.repaint(0, 0, this.width, this.height);
            this.serviceRepaints();
            this.stageBgImg = Image.createImage("/img/de" + this.level / 20 + ".png");

            for(int i = 0; i < 16; ++i) {
               if (this.level / 20 == 3) {
                  this.objectImages[i] = Image.createImage("/img/ob30.png");
               } else {
                  this.objectImages[i] = Image.createImage("/img/ob0" + i + ".png");
               }
            }

            for(int i = 0; i < 15; ++i) {
               this.characterImages[i] = Image.createImage("/img/cter0" + i + ".png");
            }

            this.repaint(0, 0, this.width, this.height);
            this.serviceRepaints();

            for(int i = 0; i < 3; ++i) {
               // The file name joins the kingdom and the index: kingdom 2, index 1 gives
               // end21.png.
               this.endImages[i] = Image.createImage("/img/end" + this.level / 20 + i + ".png");
            }

            this.repaint(0, 0, this.width, this.height);
            this.serviceRepaints();

            for(int i = 0; i < 2; ++i) {
               for(int j = 0; j < 10; ++j) {
                  // Digit images for two styles: gamenum{style}{digit}, with style 0 or 1 and
                  // digit 0 to 9.
                  this.numberImages[i][j] = Image.createImage("/img/gamenum" + i + j + ".png");
               }

               this.noHelpImages[i] = Image.createImage("/img/nohelp" + i + ".png");
               this.timeBarImages[i] = Image.createImage("/img/time_bar" + i + ".png");
            }

            this.repaint(0, 0, this.width, this.height);
            this.serviceRepaints();
         } else if (this.state == STATE_KINGDOM_JUMP) {
            this.menuPosImg = Image.createImage("/img/menupos.png");
            this.kingdomImg = Image.createImage("/img/wangguo.png");
            this.menuTitle1Img = Image.createImage("/img/menutitle1.png");
         }

         this.loading = false;
      } catch (Exception e) {
         System.out.println("[image_load error :" + e + "count = " + this.tickDelay + "]");
      }

      // The loading image is dropped even when loading failed.
      this.loadingImg = null;
   }


    /**
     * Frees the images of the scene named by the current state, so it must run before state is
     * changed. States not listed here free nothing.
     */
    private void releaseImages() {
        if (state == 0) {
            logoImg = null;
            mobileImg = null;
        } else if (state == STATE_TITLE) {
            for (int i = 0; i < 3; i++) {
                titleImages[i] = null;
            }
        } else if (state == STATE_MAIN_MENU) {
            for (int i = 0; i < 15; i++) {
                characterImages[i] = null;
            }

            spopImg = null;
            for (int i = 0; i < 4; i++) {
                selectBgImages[i] = null;
            }
            for (int i = 0; i < 2; i++) {
                menuManImages[i] = null;
                stageSelectImages[i] = null;
            }

            selectImg = null;
            optionSoundImg = null;
            optionStrImg = null;
            menuTitleImg = null;
            menuStrImg = null;
            menuPosImg = null;
            // Only slots 0 and 8 of spinImages and slots 0 and 5 of moveImages are cleared for this
            // state. The other slots are freed in state 6.
            spinImages[0] = null;
            spinImages[8] = null;
            moveImages[0] = null;
            moveImages[5] = null;
            stageNumImg = null;
        } else if (state == STATE_HELP) {
            stageBgImg = null;
            for (int i = 0; i < 16; i++) {
                objectImages[i] = null;
            }
            for (int i = 0; i < 2; i++) {
                spinImages[24 + i] = null;
            }
            for (int i = 0; i < 3; i++) {
                endImages[i] = null;
            }

            moveImages[5] = null;
        } else if (state == STATE_STORY) {
            seaImg = null;
            woodImg = null;
            map1Img = null;
            skipImg = null;
            aliceImg = null;
            rabbitImg = null;
            smallAliceImg = null;
            storyImg = null;
            startCurtainImg = null;
            for (int i = 0; i < 2; i++) {
                curtainImages[i] = null;
                smallRabbitImages[i] = null;
            }

        } else if (state == 10) {
            for (int i = 0; i < 4; i++) {
                mapImages[i] = null;
            }

            mapObjectImg = null;
            for (int i = 0; i < 2; i++) {
                smallRabbitImages[i] = null;
            }
            smallAliceImg = null;
        } else if (state == 11) {
            for (int i = 0; i < 2; i++) {
                queenImages[i] = null;
                kingImages[i] = null;
                curtainImages[i] = null;
                smallRabbitImages[i] = null;
            }

            smallAliceImg = null;
            kingImages[2] = null;
            skipMarkerImg = null;
            kingBgImg = null;
            skipImg = null;
            aliceImg = null;
            rabbitImg = null;
            bossImg = null;
            catImg = null;
        } else if (state == 12) {
            for (int i = 0; i < 2; i++) {
                endingImages[i] = null;
            }

        } else if (state == STATE_PLAY) {
            for (int i = 0; i < 40; i++) {
                spinImages[i] = null;
            }

            for (int i = 0; i < 13; i++) {
                moveImages[i] = null;
            }

            for (int i = 0; i < 15; i++) {
                characterImages[i] = null;
            }

            stageBgImg = null;
            for (int i = 0; i < 16; i++) {
                objectImages[i] = null;
            }

            for (int i = 0; i < 3; i++) {
                endImages[i] = null;
            }

            for (int i = 0; i < 2; i++) {
                for (int level = 0; level < 10; level++) {
                    numberImages[i][level] = null;
                }
                noHelpImages[i] = null;
                timeBarImages[i] = null;
            }

        } else if (state == STATE_KINGDOM_JUMP) {
            menuPosImg = null;
            kingdomImg = null;
            menuTitle1Img = null;
        }
        // Requests a collection so that the cleared images can be reclaimed before the next scene
        // loads its own.
        System.gc();
    }

    private void startNewGame() {
        hintsLeft = 1;
        // The order matters. releaseImages frees by the old state, the new state is then set, and
        // only then are the story's images loaded. The story starts from its first phase.
        stopSound();
        releaseImages();
        state = STATE_STORY;
        storyPhase = 0;
        sceneFrame = 0;
        loadSceneImages();
        playSound(2);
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
     * Both tables hold 80 entries, so level must lie in 0..79.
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
        // Stages 0..39 subtract 26 and stages 40..79 subtract 13. parTicks is always parSteps *
        // 4. For example, stage 0 has offset 40, giving parSteps 14 and parTicks 56. Stage 40
        // has offset 68, giving parSteps 55 and parTicks 220.
        if (level / 40 == 0) {
            parSteps = offsets[level] - 26;
            parTicks = (offsets[level] - 26) * 4;
        } else {
            parSteps = offsets[level] - 13;
            parTicks = (offsets[level] - 13) * 4;
        }
        if (stageSelectMode) {
            // loadLevelData treats 10000 the same as 0 when it sets autoStart.
            stageRules = 10000;
        } else {
            stageRules = flags[level];
        }
        stepLimit = offsets[level];
        timeLimit = offsets[level] * 4;
    }

    private void loadLevelData() {
        byte[] data = null;
        int index = 0;
        int dataLevel;
        // stages 0 and 1 take each other's data
        if (level == 0) dataLevel = 1;
        else if (level == 1) dataLevel = 0;
        else dataLevel = level;
        // Row 0 gives goalRow and row 1 gives goalCol. Both rows are indexed by dataLevel, not level,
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
        // This is indexed by level, while the data files below are indexed by the swapped level.
        loadLevelParams();
        // Each data file packs ten stages. dataLevel / 10 picks the file and dataLevel % 10 picks the
        // record. For example, level 23 reads record 3 of file 2. Any failure is only logged, so
        // the target array keeps the previous stage's values.
        try {
            // Each record is 92 bytes: 90 cell values, then playerCol, then playerRow. Only 90 of the
            // 100 boardCells slots are ever filled.
            data = new byte[920];
            InputStream in = getClass().getResourceAsStream("/dat/mb" + dataLevel / 10 + ".dat");
            in.read(data);
            in.close();
            for (int i = 0; i < 90; i++) {
                boardCells[i] = data[i + 92 * (dataLevel % 10)];
            }
            // Stage 24 alone shifts the stored playerCol one to the left.
            if (level == 24) {
                playerCol = data[90 + 92 * (dataLevel % 10)] - 1;
            } else {
                playerCol = data[90 + 92 * (dataLevel % 10)];
            }

            playerRow = data[91 + 92 * (dataLevel % 10)];
        } catch (Exception e) {
            System.out.println("[mb" + dataLevel / 10 + " file read error]" + e);
        }

        try {
            data = new byte[900];
            InputStream in = getClass().getResourceAsStream("/dat/sb" + dataLevel / 10 + ".dat");
            in.read(data);
            in.close();
            // Each record is 90 bytes, with no trailing cursor bytes.
            for (int i = 0; i < 90; i++) {
                floorTiles[i] = data[i + 90 * (dataLevel % 10)];
            }
        } catch (Exception e) {
            System.out.println("[sb" + dataLevel / 10 + " file read error]" + e);
        }

        try {
            data = new byte[900];
            InputStream in = getClass().getResourceAsStream("/dat/ob" + dataLevel / 10 + ".dat");
            in.read(data);
            in.close();
            for (int i = 0; i < 90; i++) {
                trapShapes[i] = data[i + 90 * (dataLevel % 10)];
            }
        } catch (Exception e) {
            System.out.println("[ob" + dataLevel / 10 + " file read error]" + e);
        }

        try {
            data = new byte[370];
            InputStream in = getClass().getResourceAsStream("/dat/m_b" + dataLevel / 10 + ".dat");
            in.read(data);
            in.close();
            // Each record is 37 bytes, matching the length of spinTable.
            for (int i = 0; i < 37; i++) {
                spinTable[i] = data[i + 37 * (dataLevel % 10)];
            }
        } catch (Exception e) {
            System.out.println("[m_b" + dataLevel / 10 + " file read error]" + e);
        }

        try {
            data = new byte[790];
            InputStream in = getClass().getResourceAsStream("/dat/m_b1" + dataLevel / 10 + ".dat");
            in.read(data);
            in.close();
            // Each record is 79 bytes, matching the length of moveTable.
            for (int i = 0; i < 79; i++) {
                moveTable[i] = data[i + 79 * (dataLevel % 10)];
            }
        } catch (Exception e) {
            System.out.println("[m_b1" + dataLevel / 10 + " file read error]" + e);
        }

        try {
            data = new byte[1400];
            InputStream in = getClass().getResourceAsStream("/dat/hint" + dataLevel / 10 + ".dat");
            in.read(data);
            in.close();
            // Each record is 140 bytes. Byte 0 gives hintLength, which is then incremented, and
            // bytes 1..139 fill hintScript from index 1, so hintScript[0] is left untouched. A stored
            // 125 becomes 137, a value a signed byte cannot hold.
            if (data[0 + 140 * (level % 10)] == 125) {
                hintLength = 137;
            } else {
                hintLength = data[0 + 140 * (dataLevel % 10)];
            }
            hintLength++;
            for (int i = 1; i < 140; i++) {
                hintScript[i] = data[i + 140 * (dataLevel % 10)];
            }
        } catch (Exception e) {
            System.out.println("[hint" + dataLevel / 10 + " file read error]" + e);
        }
        moveDir = 1;
        goalCol = arrStages[1][dataLevel];
        goalRow = arrStages[0][dataLevel];
        if (stageSelectMode) {
            hintsLeft = 0;
        }
        playMode = 0;
        sceneFrame = 0;
        boardDirty = true;
        failImg = null;
        stepCount = 0;
        // autoStart is set when stageRules is 0 or 10000, the latter being the stageSelectMode value.
        if (stageRules == 0 || stageRules == 10000) {
            autoStart = true;
        } else {
            autoStart = false;
        }
        stageTicks = 0;
    }

    public GameCanvas(Palice palice) {
        // A failed load is swallowed, so any of these images may stay null.
        try {
            popBgImg = Image.createImage("/img/popbg.png");
            arrowImg = Image.createImage("/img/lr.png");
            okImg = Image.createImage("/img/ok.png");
            talkBoxImg = Image.createImage("/img/talkbox.png");
            versionImg = Image.createImage("/img/ver.png");
        } catch (Exception e) {
        }
        softKeys = new int[][]{
                {-6, -7, 10000},
                {-6, -7, -11},
                {-21, -22, 10000},
                {21, 21, 10000},
                {113, 112, 10000}
        };
        // The arguments are system face, plain style and small size.
        font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
        setFullScreenMode(true);
        message = new TextWrapper();
        soundPlayer = SoundPlayer.create();
        midlet = palice;
        width = getWidth();
        height = getHeight();
        Runtime.getRuntime();
        random = new Random();
        loadSceneImages();
        startThread(100);
    }

    private void paintOverlay(Graphics g) {
        midlet.controller.paint(g);
    }

    private void drawKingdomJump(Graphics g) {
        fillBackground(g, 0, 0, 0);
        drawDialogBox(g, 0, 0, width, height);
        drawAnchored(g, menuTitle1Img, width / 2, 20, 5, 3);
        // kingdomCursor is the selected row 0..2. Rows are 27 px apart on screen, and their source
        // slices in kingdomImg are 20 px apart. The selected row uses the slice at x 0 and the others
        // use the slice at x 87.
        drawPanel(g, width - 170, height - 220, 145, 150);
        for (int i = 0; i < 3; i++) {
            if (kingdomCursor == i) {
                drawClippedImage(g, kingdomImg, width - 90, height - 203 + i * 27, 0, i * 20, 86, 19, 3, 3);
            } else {
                drawClippedImage(g, kingdomImg, width - 90, height - 203 + i * 27, 87, i * 20, 86, 19, 3, 3);
            }
        }

        // At 3 or more, no row is selected and the pointer is hidden.
        if (kingdomCursor < 3) {
            // sceneFrame / 2 % 3 nudges the pointer left by 0, 0, 1, 1, 2, 2 px as frames advance.
            drawAnchored(g, menuPosImg, width - 150 - sceneFrame / 2 % 3, height - 203 + kingdomCursor * 27, 3, 3);
        }
    }

    /**
     * hAnchor selects the horizontal anchor: 1 left, 3 centre, 0 right. vAnchor selects the
     * vertical anchor: 5 top, 3 centre, 4 bottom. For example, hAnchor 3 with vAnchor 4 gives
     * BOTTOM|HCENTER. Any other code draws nothing.
     */
    private static void drawAnchored(Graphics g, Image image, int x, int y, int vAnchor, int hAnchor) {
        if (hAnchor == 1) {
            if (vAnchor == 5) {
                g.drawImage(image, x, y, Graphics.TOP | Graphics.LEFT);
                return;
            }
            if (vAnchor == 3) {
                g.drawImage(image, x, y, Graphics.VCENTER | Graphics.LEFT);
                return;
            }
            if (vAnchor == 4) {
                g.drawImage(image, x, y, Graphics.BOTTOM | Graphics.LEFT);
            }
        } else if (hAnchor == 3) {
            if (vAnchor == 5) {
                g.drawImage(image, x, y, Graphics.TOP | Graphics.HCENTER);
                return;
            }
            if (vAnchor == 3) {
                g.drawImage(image, x, y, Graphics.VCENTER | Graphics.HCENTER);
                return;
            }
            if (vAnchor == 4) {
                g.drawImage(image, x, y, Graphics.BOTTOM | Graphics.HCENTER);
            }
        } else if (hAnchor == 0) {
            if (vAnchor == 5) {
                g.drawImage(image, x, y, Graphics.TOP | Graphics.RIGHT);
                return;
            }
            if (vAnchor == 3) {
                g.drawImage(image, x, y, Graphics.VCENTER | Graphics.RIGHT);
                return;
            }
            if (vAnchor == 4) {
                g.drawImage(image, x, y, Graphics.BOTTOM | Graphics.RIGHT);

            }
        }

    }

    /**
     * Uses the same anchor codes as drawAnchored. The whole image is drawn with transform.
     */
    private static void drawRegionAnchored(Graphics g, Image image, int x, int y, int vAnchor, int hAnchor, int transform) {
        if (hAnchor == 1) {
            if (vAnchor == 5) {
                g.drawRegion(image, 0, 0, image.getWidth(), image.getHeight(), transform, x, y, Graphics.TOP | Graphics.LEFT);
                return;
            }
            if (vAnchor == 3) {
                g.drawRegion(image, 0, 0, image.getWidth(), image.getHeight(), transform, x, y, Graphics.VCENTER | Graphics.LEFT);
                return;
            }
            if (vAnchor == 4) {
                g.drawRegion(image, 0, 0, image.getWidth(), image.getHeight(), transform, x, y, Graphics.BOTTOM | Graphics.LEFT);
            }
        } else if (hAnchor == 3) {
            if (vAnchor == 5) {
                g.drawRegion(image, 0, 0, image.getWidth(), image.getHeight(), transform, x, y, Graphics.TOP | Graphics.HCENTER);
                return;
            }
            if (vAnchor == 3) {
                g.drawRegion(image, 0, 0, image.getWidth(), image.getHeight(), transform, x, y, Graphics.VCENTER | Graphics.HCENTER);
                return;
            }
            if (vAnchor == 4) {
                g.drawRegion(image, 0, 0, image.getWidth(), image.getHeight(), transform, x, y, Graphics.BOTTOM | Graphics.HCENTER);
            }
        } else if (hAnchor == 0) {
            if (vAnchor == 5) {
                g.drawRegion(image, 0, 0, image.getWidth(), image.getHeight(), transform, x, y, Graphics.TOP | Graphics.RIGHT);
                return;
            }
            if (vAnchor == 3) {
                g.drawRegion(image, 0, 0, image.getWidth(), image.getHeight(), transform, x, y, Graphics.VCENTER | Graphics.RIGHT);
                return;
            }
            if (vAnchor == 4) {
                g.drawRegion(image, 0, 0, image.getWidth(), image.getHeight(), transform, x, y, Graphics.BOTTOM | Graphics.RIGHT);

            }
        }

    }

    /**
     * Draws only the clipWidth x clipHeight sub-rectangle at (srcX, srcY) of the image, anchored at
     * (x, y). vAnchor is the vertical code (5 top, 3 middle, 4 bottom) and hAnchor the horizontal
     * code (1 left, 3 centre, 0 right). Any other code anchors at the top-left.
     */
    private void drawClippedImage(Graphics g, Image image, int x, int y, int srcX, int srcY, int clipWidth, int clipHeight, int vAnchor,
                                  int hAnchor) {
        int offsetX = 0;
        int offsetY = 0;
        if (hAnchor == 1) {
            offsetX = 0;
        } else if (hAnchor == 3) {
            offsetX = clipWidth / 2;
        } else if (hAnchor == 0) {
            offsetX = clipWidth;
        }
        if (vAnchor == 5) {
            offsetY = 0;
        } else if (vAnchor == 3) {
            offsetY = clipHeight / 2;
        } else if (vAnchor == 4) {
            offsetY = clipHeight;
        }

        g.setClip(x - offsetX, y - offsetY, clipWidth, clipHeight);
        g.drawImage(image, (x - offsetX) - srcX, (y - offsetY) - srcY, Graphics.TOP | Graphics.LEFT);
        // Resets the clip to the full screen, so any clip the caller had set is lost.
        g.setClip(0, 0, width, height);

    }

    /**
     * hAnchor selects the anchor: 3 gives top-centre, 1 top-left, 0 top-right. Any other value draws
     * nothing.
     */
    private static void drawAnchoredString(Graphics g, String s, int x, int y, int hAnchor) {
        if (hAnchor == 3) {
            g.drawString(s, x, y, Graphics.TOP | Graphics.HCENTER);
            return;
        }
        if (hAnchor == 1) {
            g.drawString(s, x, y, Graphics.TOP | Graphics.LEFT);
            return;
        }
        if (hAnchor == 0) {
            g.drawString(s, x, y, Graphics.TOP | Graphics.RIGHT);
        }

    }

    private void fillBackground(Graphics g, int red, int green, int blue) {
        g.setColor(red, green, blue);
        g.fillRect(0, 0, width, height);
    }

    /**
     * The three colour arguments go to setColor in that order. Style 6 fills and any other value
     * outlines. drawRect covers one pixel more than its size, so the outline subtracts 1 to cover
     * the same w x h area as the fill.
     */
    private static void fillOrDrawRect(Graphics g, int red, int green, int blue, int x, int y,
                               int w, int h, int style) {
        g.setColor(red, green, blue);
        if (style == 6) {
            g.fillRect(x, y, w, h);
            return;
        } else {
            g.drawRect(x, y, w - 1, h - 1);
        }

    }

    private void drawFrame(Graphics g, int x, int y, int w, int h, boolean filled) {
        fillOrDrawRect(g, 222, 0, 0, x + 5, y, w - 10, 1, 6);
        fillOrDrawRect(g, 144, 0, 0, x + 5, (y + h) - 5, w - 10, 5, 6);
        fillOrDrawRect(g, 144, 0, 0, x, y + 3, 4, h - 5, 6);
        fillOrDrawRect(g, 144, 0, 0, (x + w) - 4, y + 3, 4, h - 5, 6);
        fillOrDrawRect(g, 222, 0, 0, x + 3, (y + h) - 5, w - 6, 3, 7);
        fillOrDrawRect(g, 222, 0, 0, x + 1, y + 3, 3, h - 5, 7);
        fillOrDrawRect(g, 222, 0, 0, (x + w) - 4, y + 3, 3, h - 5, 7);
        // The four corners are the 11 x 11 quadrants of talkBoxImg, at source offsets 0 and 12.
        drawClippedImage(g, talkBoxImg, x, y, 0, 0, 11, 11, 5, 1);
        drawClippedImage(g, talkBoxImg, x + w, y, 12, 0, 11, 11, 5, 0);
        drawClippedImage(g, talkBoxImg, x, y + h, 0, 12, 11, 11, 4, 1);
        drawClippedImage(g, talkBoxImg, x + w, y + h, 12, 12, 11, 11, 4, 0);
        // When filled is false only the border is drawn and the interior is left as it is.
        if (filled) {
            fillOrDrawRect(g, 74, 0, 0, x + 4, y + 1, w - 8, h - 6, 6);
        }
    }

    private void drawCurtain(Graphics g, int bottom) {
        fillOrDrawRect(g, 74, 0, 82, 0, 0, width, bottom - 10, 6);
        // The two passes draw mirrored stripe groups on either side of the screen centre.
        for (int k = 0; k < 2; k++) {
            fillOrDrawRect(g, 97, 28, 104, width / 2 - 34 + 60 * k, 0, 8, bottom - 10, 6);
            fillOrDrawRect(g, 97, 28, 104, width / 2 - 25 + 49 * k, 0, 1, bottom - 10, 6);
            fillOrDrawRect(g, 123, 48, 123, width / 2 - 33 + 61 * k, 0, 5, bottom - 10, 6);
        }
        drawAnchored(g, startCurtainImg, width / 2, bottom - 3, 4, 3);

    }

    /**
     * Handles 0..99. One digit is centred at x, and two digits are drawn at x-5 and x+4. Glyphs
     * are 10 px wide on an 11 px stride in stageNumImg.
     */
    private void drawStageNumber(Graphics g, int x, int y, int value) {
        if (value / 10 == 0) {
            drawClippedImage(g, stageNumImg, x, y, value * 11, 0, 10, 16, 3, 3);
        } else {
            drawClippedImage(g, stageNumImg, x - 5, y, (value / 10) * 11, 0, 10, 16, 3, 3);
            drawClippedImage(g, stageNumImg, x + 4, y, (value % 10) * 11, 0, 10, 16, 3, 3);
        }
    }


  /** 显示情报屏部(数字) */
  private void drawNumber(Graphics graphics, int x, int y, int value, int digitSize, int align)
  {
    int imageIndex = 0;
    int digitWidth = 0;
    if(digitSize == 7)
    {
      imageIndex = 0;
      digitWidth = digitSize;
    }
    else if(digitSize == 12)
    {
      imageIndex = 1;
      digitWidth = digitSize;
    }
    // The digit count is found by division. Neighbouring digits sit digitWidth - 1 apart, so they
    // overlap by one pixel. align 0 puts the last digit at x and steps leftwards. align 3 spreads
    // the digits around x. Any other align draws nothing.
    if(value / 10 == 0)
    {
      if(align == 3) drawAnchored(graphics, numberImages[imageIndex][value], x, y, 4, 3);
      else if(align == 0) drawAnchored(graphics, numberImages[imageIndex][value], x, y, 4, 0);
    }
    else if(value / 100 == 0)
    {
      if(align == 3)
      {
        // Even digit counts straddle x by half a width. With digitSize 12, the two digits sit at x -
        // 6 and x + 6.
        drawAnchored(graphics, numberImages[imageIndex][value / 10], x - digitWidth / 2, y, 4, 3);
        drawAnchored(graphics, numberImages[imageIndex][value % 10], x + digitWidth / 2, y, 4, 3);
      }
      else if(align == 0)
      {
        drawAnchored(graphics, numberImages[imageIndex][value / 10], x - (digitWidth - 1), y, 4, 0);
        drawAnchored(graphics, numberImages[imageIndex][value % 10], x, y, 4, 0);
      }
    }
    else if(value / 1000 == 0)
    {
      if(align == 3)
      {
        drawAnchored(graphics, numberImages[imageIndex][value / 100], x - (digitWidth - 1), y, 4, 3);
        drawAnchored(graphics, numberImages[imageIndex][value / 10 % 10], x, y, 4, 3);
        drawAnchored(graphics, numberImages[imageIndex][value % 10], x + (digitWidth - 1), y, 4, 3);
      }
      else if(align == 0)
      {
        // Example: digitSize 7, value 305, align 0 puts the digits at x - 12, x - 6 and x.
        drawAnchored(graphics, numberImages[imageIndex][value / 100], x - (digitWidth - 1) * 2, y, 4, 0);
        drawAnchored(graphics, numberImages[imageIndex][value / 10 % 10], x - (digitWidth - 1), y, 4, 0);
        drawAnchored(graphics, numberImages[imageIndex][value % 10], x, y, 4, 0);
      }
    }
    else if(value / 10000 == 0)
    {
      if(align == 3)
      {
        // Example: with digitSize 7, digitWidth / 2 is 3, so four digits land at x - 9, x - 3, x + 3
        // and x + 9.
        drawAnchored(graphics, numberImages[imageIndex][value / 1000], x - digitWidth / 2 - (digitWidth - 1), y, 4, 3);
        drawAnchored(graphics, numberImages[imageIndex][value / 100 % 10], x - digitWidth / 2, y, 4, 3);
        drawAnchored(graphics, numberImages[imageIndex][value / 10 % 10], x + digitWidth / 2, y, 4, 3);
        drawAnchored(graphics, numberImages[imageIndex][value % 10], x + digitWidth / 2 + (digitWidth - 1), y, 4, 3);
      }
      else if(align == 0)
      {
        drawAnchored(graphics, numberImages[imageIndex][value / 1000], x - (digitWidth - 1) * 3, y, 4, 0);
        drawAnchored(graphics, numberImages[imageIndex][value / 100 % 10], x - (digitWidth - 1) * 2, y, 4, 0);
        drawAnchored(graphics, numberImages[imageIndex][value / 10 % 10], x - (digitWidth - 1), y, 4, 0);
        drawAnchored(graphics, numberImages[imageIndex][value % 10], x, y, 4, 0);
      }
    }
    else
    {
      if(align == 3)
      {
        drawAnchored(graphics, numberImages[imageIndex][value / 10000], x - (digitWidth * 2 - 2), y, 4, 3);
        drawAnchored(graphics, numberImages[imageIndex][value / 1000 % 10], x - (digitWidth - 1), y, 4, 3);
        drawAnchored(graphics, numberImages[imageIndex][value / 100 % 10], x, y, 4, 3);
        drawAnchored(graphics, numberImages[imageIndex][value / 10 % 10], x + (digitWidth - 1), y, 4, 3);
        drawAnchored(graphics, numberImages[imageIndex][value % 10], x + (digitWidth * 2 - 2), y, 4, 3);
      }
      else if(align == 0)
      {
        drawAnchored(graphics, numberImages[imageIndex][value / 10000], x - (digitWidth - 1) * 4, y, 4, 0);
        drawAnchored(graphics, numberImages[imageIndex][value / 1000 % 10], x - (digitWidth - 1) * 3, y, 4, 0);
        drawAnchored(graphics, numberImages[imageIndex][value / 100 % 10], x - (digitWidth - 1) * 2, y, 4, 0);
        drawAnchored(graphics, numberImages[imageIndex][value / 10 % 10], x - (digitWidth - 1), y, 4, 0);
        drawAnchored(graphics, numberImages[imageIndex][value % 10], x, y, 4, 0);
      }
    }
  }

  /** 显示情报屏面板 */
  private void drawInfoPanel(Graphics graphics, int leftPortrait, int rightPortrait, String line1, String line2, String line3)
  {
    // leftPortrait 0 shows Alice and any other value hides her. rightPortrait 1 to 3 picks the right-hand
    // image, and other values show none. Everything sits in the bottom 63 pixels.
    if(leftPortrait == 0) drawAnchored(graphics, aliceImg, 0, height - 63, 4, 1);
    if(rightPortrait == 1) drawAnchored(graphics, bossImg, width, height - 63, 4, 0);
    else if(rightPortrait == 2) drawAnchored(graphics, rabbitImg, width, height - 63, 4, 0);
    else if(rightPortrait == 3) drawAnchored(graphics, catImg, width, height - 63, 4, 0);
    graphics.setColor(255, 255, 255);
    drawAnchoredString(graphics, line1, 7, height - 60, 1);
    drawAnchoredString(graphics, line2, 7, height - 41, 1);
    drawAnchoredString(graphics, line3, 7, height - 30, 1);
  }

  /** 显示 情报屏人物 */
  private void drawPlayer(Graphics graphics, int facing, int liftHeight, int gridX, int gridY)
  {
    // Icons sit on a 22-pixel grid, with column gridX and row gridY, so each 23-pixel sprite
    // overlaps its neighbour by one. liftHeight raises the sprite and trims the same amount from
    // its clip height. facing values outside 0 to 3 draw nothing.
    if(facing == 0)
    {
      // sceneFrame / 2 advances every two frames, and odd phases use the middle image. facing 0
      // therefore cycles images 0, 1, 2, 1, and facing 1 cycles 3, 4, 5, 4.
      if(sceneFrame / 2 % 2 == 1) drawClippedImage(graphics, characterImages[1], width / 2 - 100 + gridX * 22, height - 219 + gridY * 22 - liftHeight, 0, 0, 23, 32 - liftHeight, 4, 3);
      else if(sceneFrame / 2 % 4 == 0) drawClippedImage(graphics, characterImages[0], width / 2 - 100 + gridX * 22, height - 219 + gridY * 22 - liftHeight, 0, 0, 23, 32 - liftHeight, 4, 3);
      else if(sceneFrame / 2 % 4 == 2) drawClippedImage(graphics, characterImages[2], width / 2 - 100 + gridX * 22, height - 219 + gridY * 22 - liftHeight, 0, 0, 23, 32 - liftHeight, 4, 3);
    }
    else if(facing == 1)
    {
      if(sceneFrame / 2 % 2 == 1) drawClippedImage(graphics, characterImages[4], width / 2 - 100 + gridX * 22, height - 219 + gridY * 22 - liftHeight, 0, 0, 23, 32 - liftHeight, 4, 3);
      else if(sceneFrame / 2 % 4 == 0) drawClippedImage(graphics, characterImages[3], width / 2 - 100 + gridX * 22, height - 219 + gridY * 22 - liftHeight, 0, 0, 23, 32 - liftHeight, 4, 3);
      else if(sceneFrame / 2 % 4 == 2) drawClippedImage(graphics, characterImages[5], width / 2 - 100 + gridX * 22, height - 219 + gridY * 22 - liftHeight, 0, 0, 23, 32 - liftHeight, 4, 3);
    }
    else if(facing == 2) drawClippedImage(graphics, characterImages[6 + sceneFrame / 2 % 2], width / 2 - 100 + gridX * 22, height - 219 + gridY * 22 - liftHeight, 0, 0, 23, 32 - liftHeight, 4, 3);
    else if(facing == 3) drawClippedImage(graphics, characterImages[8 + sceneFrame / 2 % 2], width / 2 - 100 + gridX * 22, height - 219 + gridY * 22 - liftHeight, 0, 0, 23, 32 - liftHeight, 4, 3);
  }

  /** 绘制金色边框 */
  private void drawBoardFrame(Graphics graphics, int x, int y, int width, int height)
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
    drawClippedImage(graphics, scratchImg, x - 3, y - 3, 0, 0, 19, 19, 5, 1);
    drawClippedImage(graphics, scratchImg, width + x + 3, y - 3, 20, 0, 19, 19, 5, 0);
    drawClippedImage(graphics, scratchImg, x - 3, height + y + 3, 0, 20, 20, 19, 4, 1);
    drawClippedImage(graphics, scratchImg, width + x + 3, height + y + 3, 20, 20, 19, 19, 4, 0);
  }

  /** 绘制浅色面板 */
  private void drawPanel(Graphics graphics, int x, int y, int width, int height)
  {
    fillOrDrawRect(graphics, 198, 192, 198, x, y, width, height, 7);
    fillOrDrawRect(graphics, 239, 232, 239, x, y, width - 1, height - 1, 6);
    drawClippedImage(graphics, popBgImg, x, y, 16, 13, 6, 6, 5, 1);
    drawClippedImage(graphics, popBgImg, width + x, y, 23, 13, 6, 6, 5, 0);
    drawClippedImage(graphics, popBgImg, x, height + y, 16, 20, 6, 6, 4, 1);
    drawClippedImage(graphics, popBgImg, width + x, height + y, 23, 20, 6, 6, 4, 0);
  }

  /** 绘制黑底小框 */
  private void drawSmallFrame(Graphics graphics, int x, int y, int width, int height)
  {
    fillOrDrawRect(graphics, 120, 120, 128, x, y, width, height, 7);
    fillOrDrawRect(graphics, 239, 232, 239, x + 1, y + 1, width - 2, height - 2, 6);
    fillOrDrawRect(graphics, 0, 0, 0, x + 2, y + 2, width - 4, height - 4, 7);
    drawClippedImage(graphics, spopImg, x, y, 0, 0, 5, 5, 5, 1);
    drawClippedImage(graphics, spopImg, width + x, y, 6, 0, 5, 5, 5, 0);
    drawClippedImage(graphics, spopImg, x, height + y, 0, 6, 5, 5, 4, 1);
    drawClippedImage(graphics, spopImg, width + x, height + y, 6, 6, 5, 5, 4, 0);
  }

  /** 绘制对话框背景 */
  public final void drawDialogBox(Graphics graphics, int x, int y, int width, int height)
  {
    fillOrDrawRect(graphics, 0, 0, 0, x, y, width, height, 6);
    fillOrDrawRect(graphics, 232, 232, 232, x + 1, y + 1, width - 2, height - 3, 7);
    fillOrDrawRect(graphics, 255, 255, 255, x + 3, y + 3, width - 6, height - 7, 6);
    fillOrDrawRect(graphics, 192, 192, 192, x + 3, y + 3, width - 6, height - 7, 7);
    drawClippedImage(graphics, popBgImg, x, y, 16, 0, 5, 5, 5, 1);
    drawClippedImage(graphics, popBgImg, width + x, y, 22, 0, 5, 5, 5, 0);
    drawClippedImage(graphics, popBgImg, x, height + y, 16, 7, 5, 5, 4, 1);
    drawClippedImage(graphics, popBgImg, width + x, height + y, 22, 7, 5, 5, 4, 0);
    drawClippedImage(graphics, popBgImg, x + 8, y + 8, 0, 0, 7, 43, 5, 1);
    drawClippedImage(graphics, popBgImg, width + x - 8, height + y - 8, 8, 0, 7, 43, 4, 0);
  }

  /** 显示加载屏面 */
  private void drawLoading(Graphics graphics)
  {
    fillBackground(graphics, 0, 0, 0);
    drawAnchored(graphics, loadingImg, width / 2, height / 2, 3, 3);
  }

  /** 显示白底过场画面 */
  private void drawLogo(Graphics graphics)
  {
    fillBackground(graphics, 255, 255, 255);
    // Frame 0 and negative frames show plain white. Frames 1 to 9 show logoImg, and frame 10
    // onwards shows mobileImg.
    if(sceneFrame > 0 && sceneFrame < 10) graphics.drawImage(logoImg, width / 2, height / 2, Graphics.VCENTER | Graphics.HCENTER);
    if(sceneFrame >= 10) graphics.drawImage(mobileImg, width / 2, height / 2, Graphics.VCENTER | Graphics.HCENTER);
  }

  /** 显示游戏屏面 */
  private void drawTitle(Graphics graphics)
  {
    fillBackground(graphics, 85, 160, 237);
    drawAnchored(graphics, titleImages[0], width / 2, height, 4, 3);
    drawAnchored(graphics, titleImages[2], 2, 2, 5, 1);
    // Visible on frames 11 to 19 of every 20, so the prompt blinks.
    if(sceneFrame % 20 > 10) drawAnchored(graphics, titleImages[1], width / 2, height - 10, 4, 3);
    drawAnchored(graphics, versionImg, width - 2, height - 2, 4, 0);
  }

  /** 显示游戏菜单屏面 */
  private void drawMainMenu(Graphics graphics)
  {
    fillBackground(graphics, 0, 0, 0);
    drawDialogBox(graphics, 0, 0, width, height);
    drawAnchored(graphics, menuTitleImg, width / 2, 20, 5, 3);
    drawAnchored(graphics, menuManImages[0], width - 5, 5, 5, 0);
    if(menuDepth < 2) drawAnchored(graphics, menuManImages[1], 5, height - 5, 4, 1);
    if(menuDepth == 0) {
      drawPanel(graphics, width - 170, height - 220, 145, 150);
      for(int i = 0; i < 5; ++i) {
        // Caption rows are 20 pixels tall. The 86-pixel column at x 0 holds the highlighted label,
        // and the column at x 87 holds the plain one.
        if(menuCursor == i) drawClippedImage(graphics, menuStrImg, width - 90, height - 203 + i * 27, 0, i * 20, 86, 19, 3, 3);
        else drawClippedImage(graphics, menuStrImg, width - 90, height - 203 + i * 27, 87, i * 20, 86, 19, 3, 3);
      }
      // The pointer shifts 0 to 2 pixels left, changing every two frames.
      drawAnchored(graphics, menuPosImg, width - 150 - sceneFrame / 2 % 3, height - 203 + menuCursor * 27, 3, 3);
    } else {
      if(menuDepth == 1) {
        drawPanel(graphics, width - 170, height - 162, 145, 138);
        for(int i = 0; i < 3; ++i) {
          // Page 1 uses caption rows 7 to 9, spaced 50 pixels apart.
          if(menuCursor == i) drawClippedImage(graphics, menuStrImg, width - 90, height - 145 + i * 50, 0, (i + 7) * 20, 86, 19, 3, 3);
          else drawClippedImage(graphics, menuStrImg, width - 90, height - 145 + i * 50, 87, (i + 7) * 20, 86, 19, 3, 3);
        }
        drawAnchored(graphics, menuPosImg, width - 150 - sceneFrame / 2 % 3, height - 145 + menuCursor * 50, 3, 3);
        if(confirmPending) {
          drawDialogBox(graphics, width / 2 - 60, height / 2 - 40, 120, 80);
          graphics.setColor(0, 0, 0);
          drawAnchoredString(graphics, "现有记录", width / 2, height / 2 - 27, 3);
          drawAnchoredString(graphics, "初始化", width / 2, height / 2 - 7, 3);
          drawAnchoredString(graphics, "下.YES   上.NO", width / 2, height / 2 + 14, 3);
        }
      } else if(menuDepth == 2) {
        drawSmallFrame(graphics, width / 2 - 85, height / 2 - 65, 170, 131);
        for(int i = 0; i < 20; ++i) {
          // With no stage cleared, every cell is drawn, the cursor does not blink, and a notice
          // box is drawn over the grid further down.
          if(maxLevel == 0) {
            // Twenty cells in 5 columns by 4 rows, on a 35-pixel pitch.
            drawAnchored(graphics, stageSelectImages[0], width / 2 - 70 + i % 5 * 35, height / 2 - 52 + i / 5 * 35, 3, 3);
          } else if(subCursor == i) {
            if(sceneFrame / 2 % 2 == 0) drawAnchored(graphics, stageSelectImages[0], width / 2 - 70 + i % 5 * 35, height / 2 - 52 + i / 5 * 35, 3, 3);
          } else if(maxLevel - 1 - selectKingdom * 20 < i) drawAnchored(graphics, stageSelectImages[0], width / 2 - 70 + i % 5 * 35, height / 2 - 52 + i / 5 * 35, 3, 3);
        }
        if(selectKingdom > 0) drawClippedImage(graphics, selectImg, width / 2 - 100, height / 2, 0, 0, 12, 11, 3, 3);
        // The right arrow shows only when a stage past this page has been reached. With selectKingdom 0
        // it needs maxLevel above 20. selectKingdom must stay within 0 to 3 to index selectBgImages.
        if(selectKingdom < 3 && (selectKingdom + 1) * 20 < maxLevel) drawClippedImage(graphics, selectImg, width / 2 + 100, height / 2, 13, 0, 12, 11, 3, 3);
        drawAnchored(graphics, selectBgImages[selectKingdom], 15, height - 6, 4, 1);
        drawAnchored(graphics, menuManImages[1], 23, height - 8, 4, 1);
        // stageSelectImages[1] holds one 30-pixel-wide tile per chapter.
        drawClippedImage(graphics, stageSelectImages[1], 78, height - 28, selectKingdom * 30, 0, 29, 30, 3, 3);
        drawStageNumber(graphics, 107, height - 21, subCursor + 1);
        drawAnchored(graphics, okImg, width / 2 + 50, height - 13, 3, 3);
        if(maxLevel == 0) {
          drawDialogBox(graphics, width / 2 - 58, height / 2 - 40, 116, 80);
          graphics.setColor(0, 0, 0);
          drawAnchoredString(graphics, "在过的关卡里", width / 2, height / 2 - 27, 3);
          drawAnchoredString(graphics, "选择", width / 2, height / 2 - 7, 3);
          drawAnchoredString(graphics, "", width / 2, height / 2 + 14, 3);
        }
      }
    }
  }

  /** 显示移动确认画面 */
  private void drawConfirmScreen(Graphics graphics)
  {
    fillBackground(graphics, 0, 0, 0);
    drawDialogBox(graphics, 0, 0, width, height);
    drawAnchored(graphics, menuManImages[0], width - 5, 5, 5, 0);
    drawAnchored(graphics, menuManImages[1], 5, height - 5, 4, 1);
    drawClippedImage(graphics, menuStrImg, width / 2, 25, 0, menuCursor * 20, 86, 19, 5, 3);
    graphics.setColor(0, 0, 0);
    drawAnchoredString(graphics, "1. 确认    2. 取消", width / 2, height / 2 + 60, 3);
    // Only menuCursor 4 and 5 have their own text. Every other index shares the last message.
    if(menuCursor == 4) {
      drawAnchoredString(graphics, "登录排行榜", width / 2, height / 2 - 70, 3);
      drawAnchoredString(graphics, "进行吗？", width / 2, height / 2 - 40, 3);
      drawAnchoredString(graphics, "POINT : " + highScore, width / 2, height / 2 - 10, 3);
      graphics.setColor(255, 0, 0);
      drawAnchoredString(graphics, "电话费不够", width / 2, height / 2 + 20, 3);
    } else if(menuCursor == 5) {
      drawAnchoredString(graphics, "送礼物菜单", width / 2, height / 2 - 60, 3);
      drawAnchoredString(graphics, "移动吗？", width / 2, height / 2 - 20, 3);
      graphics.setColor(255, 0, 0);
      drawAnchoredString(graphics, "电话费不够", width / 2, height / 2 + 20, 3);
    } else {
      drawAnchoredString(graphics, "游戏地带菜单", width / 2, height / 2 - 60, 3);
      drawAnchoredString(graphics, "移动吗？", width / 2, height / 2 - 20, 3);
      graphics.setColor(255, 0, 0);
      drawAnchoredString(graphics, "电话费不够", width / 2, height / 2 + 20, 3);
    }
  }

  /** 显示设置画面 */
  private void drawOptions(Graphics graphics, int origin)
  {
    int iconIndex = 8;
    // Origins other than 0 omit the third row. This pushes every row down 16 pixels, and the panel
    // is shortened by 16 and moved down 8. Example: origin 1 gives a panel at height - 184
    // that is 144 tall.
    int offset = origin * 16;
    fillBackground(graphics, 0, 0, 0);
    drawDialogBox(graphics, 0, 0, width, height);
    drawAnchored(graphics, menuManImages[0], width - 5, 5, 5, 0);
    drawAnchored(graphics, menuManImages[1], 5, height - 5, 4, 1);
    if(origin == 0) {
      drawClippedImage(graphics, menuStrImg, width / 2, 25, 0, menuCursor * 20, 86, 19, 5, 3);
    } else {
      drawClippedImage(graphics, subMenuImg, width / 2, 25, 0, menuCursor * 20, 86, 19, 5, 3);
    }
    drawPanel(graphics, width - 167, height - 192 + offset / 2, 140, 160 - offset);
    for(int i = 0; i < 2; ++i) {
      if(subCursor == i) drawClippedImage(graphics, optionStrImg, width - 115, height - 172 + i * 40 + offset, 0, i * 20, 41, 19, 3, 3);
      else drawClippedImage(graphics, optionStrImg, width - 115, height - 172 + i * 40 + offset, 42, i * 20, 41, 19, 3, 3);
    }
    if(origin == 0) {
      // The third row exists only for origin 0 and is highlighted when subCursor is 3.
      if(subCursor == 3) drawClippedImage(graphics, optionStrImg, width - 85, height - 52, 0, 60, 82, 20, 3, 3);
      else drawClippedImage(graphics, optionStrImg, width - 85, height - 52, 0, 81, 82, 20, 3, 3);
    }
    // Clamped here so the gauge column is 0 or 39. Painting therefore writes the field.
    if(soundSetting > 1) soundSetting = 1;
    drawClippedImage(graphics, optionSoundImg, width - 59, height - 173 + offset, soundSetting * 39, 0, 38, 30, 3, 3);
    // One icon per difficulty step, 9 pixels apart. The default difficulty of 2 shows three icons.
    for(int i = 0; i < difficulty + 1; ++i) {
      fillOrDrawRect(graphics, 239, 232, 239, width - 78, height - 150 + offset, 40, 32, 6);
      // iconIndex is never reset, but difficulty == i holds only on the last pass, so only the
      // rightmost icon alternates between characterImages[8] and [9] as menuTick advances; the others
      // always use [8].
      if(difficulty == i && subCursor == 1) iconIndex += menuTick / 2 % 2;
      drawAnchored(graphics, characterImages[iconIndex], width - 67 + i * 9, height - 118 + offset, 4, 3);
    }
    // This screen animates from menuTick rather than sceneFrame.
    drawAnchored(graphics, menuPosImg, width - 150 - menuTick / 2 % 3, height - 172 + subCursor * 40 + offset, 3, 3);
    // The side arrows appear only on the first two rows and bob by one pixel with menuTick.
    if(subCursor < 2) {
      drawClippedImage(graphics, arrowImg, width - 83 - menuTick / 2 % 2, height - 172 + subCursor * 40 + offset, 0, 0, 4, 7, 3, 3);
      drawClippedImage(graphics, arrowImg, width - 34 + menuTick / 2 % 2, height - 172 + subCursor * 40 + offset, 5, 0, 4, 7, 3, 3);
    }
    if(confirmPending) {
      drawDialogBox(graphics, width / 2 - 60, height / 2 - 40, 120, 80);
      graphics.setColor(0, 0, 0);
      drawAnchoredString(graphics, "所有的记录", width / 2, height / 2 - 27, 3);
      drawAnchoredString(graphics, "初始化", width / 2, height / 2 - 7, 3);
      drawAnchoredString(graphics, "下.YES   上.NO", width / 2, height / 2 + 14, 3);
    }
    drawAnchored(graphics, okImg, width / 2, height - 13, 3, 3);
  }


    /**
     * origin 0 draws the caption strip, 1 the alternate title, and any other value no title. subCursor
     * picks the page: 2 and 3 are animated demos, 6 is the key help text, and other values show
     * the current dialog page.
     */
    private void drawHelp(Graphics g, int origin) {
        int demoX = 0, demoY = 0, demoPose = 0, demoPieceX = 0;
        fillBackground(g, 0, 0, 0);
        drawDialogBox(g, 0, 0, this.width, this.height);
        drawAnchored(g, this.menuManImages[0], this.width - 5, 5, 5, 0);
        drawAnchored(g, this.menuManImages[1], 5, this.height - 5, 4, 1);
        if (origin == 0) {
            // menuCursor selects an 86x19 strip of the caption sheet, rows 20 px apart: menuCursor 2
            // reads from y 40.
            drawClippedImage(g, this.menuStrImg, this.width / 2, 25, 0, this.menuCursor * 20, 86, 19, 5, 3);
        } else if (origin == 1) {
            drawClippedImage(g, this.subMenuImg, this.width / 2, 25, 0, this.menuCursor * 20, 86, 19, 5, 3);
        }
        if (this.subCursor == 2 || this.subCursor == 3) {
            drawFrame(g, this.width / 2 - 59, this.height / 2 - 81, 118, 72, true);
            for (int tileRow = 0; tileRow < 3; tileRow++) {
                for (int tileCol = 0; tileCol < 5; tileCol++) {
                    drawClippedImage(g, this.stageBgImg, this.width / 2 - 55 + tileCol * 22, this.height / 2 - 80 + tileRow * 22, 115, 0, 22, 22, 5, 1);
                }
            }
            if (this.subCursor == 2) {
                // The three tables are read at the same index, (menuTick/2) % 11, so each must keep
                // exactly 11 entries. xs is the x offset, ys the y offset and poses the pose.
                // For example, menuTick 10 gives index 5: x +44, y +44, pose 3.
                int[] xs = {0,0,0,11,22,44,66,77,88,88,88};
                int[] ys = {22,33,44,44,44,44,44,44,44,33,22};
                int[] poses = {1,1,1,3,3,3,3,3,3,0,0};
                demoX = xs[(this.menuTick / 2) % 11];
                demoY = ys[(this.menuTick / 2) % 11];
                demoPose = poses[(this.menuTick / 2) % 11];
            } else if (this.subCursor == 3) {
                // Same scheme with 13-entry tables and modulus 13. pieceXs is the x offset of
                // moveImages[5], which is drawn only while the index is below 6.
                int[] xs = {0,0,0,11,22,33,44,55,66,77,88,88,88};
                int[] ys = {22,33,44,44,44,44,44,44,44,44,44,33,22};
                int[] poses = {1,1,1,3,3,3,3,3,3,3,3,0,0};
                int[] pieceXs = {0,0,0,11,22,33,44,55,0,0,0,0,0};
                demoX = xs[(this.menuTick / 2) % 13];
                demoY = ys[(this.menuTick / 2) % 13];
                demoPose = poses[(this.menuTick / 2) % 13];
                demoPieceX = pieceXs[(this.menuTick / 2) % 13];
            }
            if (this.subCursor == 2) {
                // Index 5 of the 11-step cycle swaps in spinImages[25], drawn one pixel right of
                // and below spinImages[24].
                if ((this.menuTick / 2) % 11 == 5) {
                    drawAnchored(g, this.spinImages[25], this.width / 2 - 32, this.height / 2 - 79, 5, 1);
                } else {
                    drawAnchored(g, this.spinImages[24], this.width / 2 - 33, this.height / 2 - 80, 5, 1);
                }
            } else if (this.subCursor == 3) {
                drawAnchored(g, this.objectImages[11], this.width / 2 - 55 + 66, this.height / 2 - 80 + 0, 5, 1);
                if ((this.menuTick / 2) % 13 < 6) {
                    drawAnchored(g, this.objectImages[12], this.width / 2 - 55 + 66, this.height / 2 - 80 + 22, 5, 1);
                } else {
                    drawAnchored(g, this.objectImages[10], this.width / 2 - 55 + 66, this.height / 2 - 80 + 22, 5, 1);
                }
                if ((this.menuTick / 2) % 13 < 6) {
                    drawAnchored(g, this.objectImages[2], this.width / 2 - 55 + 66, this.height / 2 - 80 + 44, 5, 1);
                    drawAnchored(g, this.objectImages[9], this.width / 2 - 55 + 88, this.height / 2 - 80 + 44, 5, 1);
                    drawAnchored(g, this.moveImages[5], this.width / 2 - 33 + demoPieceX, this.height / 2 - 39, 5, 1);
                }
            }
            // (menuTick/2) cycles through image 0, 1, 2, 1 (odd values give 1, values ≡0 mod 4 give 0,
            // values ≡2 mod 4 give 2). Every value hits exactly one branch.
            if ((this.menuTick / 2) % 2 == 1) {
                drawAnchored(g, this.endImages[1], this.width / 2 + 44, this.height / 2 - 36, 4, 3);
            } else if ((this.menuTick / 2) % 4 == 0) {
                drawAnchored(g, this.endImages[0], this.width / 2 + 44, this.height / 2 - 36, 4, 3);
            } else if ((this.menuTick / 2) % 4 == 2) {
                drawAnchored(g, this.endImages[2], this.width / 2 + 44, this.height / 2 - 36, 4, 3);
            }
            if (demoPose == 0) {
                if ((this.menuTick / 2) % 2 == 1) {
                    drawAnchored(g, this.characterImages[1], this.width / 2 - 44 + demoX, this.height / 2 - 62 + demoY, 4, 3);
                } else if ((this.menuTick / 2) % 4 == 0) {
                    drawAnchored(g, this.characterImages[0], this.width / 2 - 44 + demoX, this.height / 2 - 62 + demoY, 4, 3);
                } else if ((this.menuTick / 2) % 4 == 2) {
                    drawAnchored(g, this.characterImages[2], this.width / 2 - 44 + demoX, this.height / 2 - 62 + demoY, 4, 3);
                }
            } else if (demoPose == 1) {
                if ((this.menuTick / 2) % 2 == 1) {
                    drawAnchored(g, this.characterImages[4], this.width / 2 - 44 + demoX, this.height / 2 - 62 + demoY, 4, 3);
                } else if ((this.menuTick / 2) % 4 == 0) {
                    drawAnchored(g, this.characterImages[3], this.width / 2 - 44 + demoX, this.height / 2 - 62 + demoY, 4, 3);
                } else if ((this.menuTick / 2) % 4 == 2) {
                    drawAnchored(g, this.characterImages[5], this.width / 2 - 44 + demoX, this.height / 2 - 62 + demoY, 4, 3);
                }
            } else if (demoPose == 2) {
                drawAnchored(g, this.characterImages[6 + (this.menuTick / 2) % 2], this.width / 2 - 44 + demoX, this.height / 2 - 62 + demoY, 4, 3);
            } else if (demoPose == 3) {
                drawAnchored(g, this.characterImages[8 + (this.menuTick / 2) % 2], this.width / 2 - 44 + demoX, this.height / 2 - 62 + demoY, 4, 3);
            }
        }
        if (this.subCursor == 6) {
            g.setColor(0, 0, 0);
            drawAnchoredString(g, "上下左右：移动", this.width / 2 - 80, this.height / 2 - 75, 1);
            drawAnchoredString(g, "触摸‘提示’ : 使用提示", this.width / 2 - 80, this.height / 2 - 35, 1);
            drawAnchoredString(g, "触摸‘菜单’ : 呼叫菜单", this.width / 2 - 80, this.height / 2 + 15, 1);
            drawAnchoredString(g, "触摸‘再来’ : 再来一次", this.width / 2 - 80, this.height / 2 + 55, 1);
            drawAnchoredString(g, "确认键 : 确认/暂停后返回", this.width / 2 - 80, this.height / 2 + 95, 1);
        } else {
            this.message.drawPage(g, 0, 0, 0);
        }
        drawAnchored(g, this.okImg, this.width / 2, this.height - 13, 3, 3);
        // The left arrow shows unless on the first page of the first subCursor. The right arrow shows
        // until subCursor 6, the last page.
        if (this.subCursor > 0 || TextWrapper.currentPage > 0) {
            drawClippedImage(g, this.arrowImg, this.width / 2 - 80, this.height - 12, 0, 0, 4, 7, 3, 3);
        }
        if (this.subCursor < 6) {
            drawClippedImage(g, this.arrowImg, this.width / 2 + 80, this.height - 12, 5, 0, 4, 7, 3, 3);
        }
    }

    private void drawContact(Graphics g) {
        fillBackground(g, 0, 0, 0);
        drawDialogBox(g, 0, 0, this.width, this.height);
        drawAnchored(g, this.menuManImages[0], this.width - 5, 5, 5, 0);
        drawAnchored(g, this.menuManImages[1], 5, this.height - 5, 4, 1);
        drawClippedImage(g, this.menuStrImg, this.width / 2, 25, 0, this.menuCursor * 20, 86, 19, 5, 3);
        String[] str = {"", "", "客服EMAIL:", "", "service@support.example", "", ""};
        g.setColor(0, 0, 0);
        // The loop count must match the 7 entries in str. Rows are 25 px apart starting at half
        // height minus 85.
        for (int ty = 0; ty < 7; ty++) {
            drawAnchoredString(g, str[ty], this.width / 2, this.height / 2 - 85 + ty * 25, 3);
        }
        drawAnchored(g, this.versionImg, this.width / 2 + 60, this.height / 2 + 105, 3, 3);
        drawAnchored(g, this.okImg, this.width / 2, this.height - 13, 3, 3);
    }

    private void drawStory(Graphics g) {
        if (this.storyPhase == 0 || this.storyPhase == 1) {
            int wobble = 0;
            fillBackground(g, 74, 0, 0);
            fillOrDrawRect(g, 128, 200, 248, 0, 10, this.width, 205, 6);
            drawAnchored(g, this.map1Img, this.width / 2, 3, 5, 3);
            if (this.storyPhase == 0) {
                if ((this.sceneFrame / 3) % 2 == 1) {
                    wobble = 0;
                } else if ((this.sceneFrame / 3) % 4 == 0) {
                    wobble = -1;
                } else if ((this.sceneFrame / 3) % 4 == 2) {
                    wobble = 1;
                }
                drawClippedImage(g, this.storyImg, this.width / 2 + 33 + wobble, 70, 33, 63, 26, 14, 4, 3);
                drawClippedImage(g, this.storyImg, this.width / 2 - 36 + wobble, 61, 33, 79, 24, 13, 4, 3);
                drawClippedImage(g, this.storyImg, this.width / 2 - 11 + wobble, 75, 63, 85, 24, 15, 4, 3);
                if (this.sceneFrame > 60) {
                    // This image rides the leading edge of the black fill below. Both move left by
                    // width/20 per frame from frame 61. With width 240 that is 12 px per
                    // frame: at frame 70 x = 240 - 108 = 132 and the fill is 108 wide. From frame
                    // 81 the whole area is filled.
                    drawClippedImage(g, this.storyImg, this.width - (this.width / 20) * (this.sceneFrame - 61), 150, 52, 34, 17, 27, 4, 3);
                    if (this.sceneFrame > 80) {
                        fillOrDrawRect(g, 0, 0, 0, 0, 0, this.width, 205, 6);
                    } else {
                        fillOrDrawRect(g, 0, 0, 0, this.width - (this.width / 20) * (this.sceneFrame - 61), 0, (this.width / 20) * (this.sceneFrame - 61), 205, 6);
                    }
                }
                drawAnchored(g, this.seaImg, this.width / 2, 215, 4, 3);
                if ((this.sceneFrame / 3) % 2 == 0) {
                    drawClippedImage(g, this.storyImg, this.width / 2 - 30, 167 + wobble, 1, 50, 29, 24, 4, 3);
                    drawClippedImage(g, this.storyImg, this.width / 2 - 42, 167 + wobble, 23, 102, 21, 17, 4, 3);
                } else {
                    drawClippedImage(g, this.storyImg, this.width / 2 - 30, 167 + wobble, 3, 78, 27, 24, 4, 3);
                    drawClippedImage(g, this.storyImg, this.width / 2 - 42 - 1, 168 + wobble, 49, 105, 25, 14, 4, 3);
                }
                if (this.sceneFrame > 90) {
                    if (this.sceneFrame < 101) {
                        // Frames 91 to 100 slide in at the same speed. From frame 101 the image is
                        // pinned at the centre and the small overlay blinks on every third sceneFrame/3
                        // step.
                        drawClippedImage(g, this.storyImg, this.width - (this.width / 20) * (this.sceneFrame - 91), 134, 0, 0, 50, 42, 4, 3);
                    } else {
                        drawClippedImage(g, this.storyImg, this.width / 2, 134, 0, 0, 51, 42, 4, 3);
                        if ((this.sceneFrame / 3) % 3 == 0) {
                            drawClippedImage(g, this.storyImg, this.width / 2 - 11, 147, 72, 64, 14, 19, 4, 3);
                        }
                    }
                }
                for (int jj = 0; jj < 2; jj++) {
                    drawClippedImage(g, this.storyImg, this.cloudX[jj], 190 + randomInRange(0, 2), 51, 4, 35, 24, 4, 3);
                }
                // The panel holds at y 215 for frames 0 to 4, then rises 5 px per frame: frame 45
                // puts it at 215 - 200 = 15. It is not drawn from frame 46 on.
                if (this.sceneFrame < 46) {
                    if (this.sceneFrame < 5) {
                        drawCurtain(g, 215);
                    } else {
                        drawCurtain(g, 215 - (this.sceneFrame - 5) * 5);
                    }
                }
                if (this.sceneFrame > 115) {
                    if (this.sceneFrame <= 125) {
                        fillOrDrawRect(g, 0, 0, 0, 0, 0, this.width, 215, 6);
                    }
                    // The phase changes inside paint. This call has already taken the phase-0
                    // branch, so the phase-1 drawing first appears on the next paint.
                    if (this.sceneFrame == 126) {
                        this.storyPhase = 1;
                    }
                }
            } else if (this.storyPhase == 1) {
                drawAnchored(g, this.woodImg, this.width / 2, 215, 4, 3);
                // Frames up to 134 are blacked out and frame 135 is left uncovered. Frames 136 to
                // 144 drop the figure 18 px per frame from y 15, reaching 159 at frame 144. The
                // source x alternates 0 and 23 by frame parity.
                if (this.sceneFrame < 136) {
                    if (this.sceneFrame != 135) {
                        fillOrDrawRect(g, 0, 0, 0, 0, 0, this.width, 215, 6);
                    }
                } else if (this.sceneFrame < 145) {
                    drawClippedImage(g, this.smallAliceImg, this.width / 2 - 25, 15 + (this.sceneFrame - 136) * 18, (this.sceneFrame % 2) * 23, 0, 22, 31, 3, 3);
                } else if (this.sceneFrame > 149) {
                    if (this.width - (this.sceneFrame - 150) * 5 < this.width / 2) {
                        drawClippedImage(g, this.smallAliceImg, this.width / 2 - 25, 190, 23, 0, 22, 31, 4, 3);
                        drawAnchored(g, this.smallRabbitImages[0], this.width / 2, 190, 4, 3);
                    } else {
                        drawClippedImage(g, this.smallAliceImg, this.width / 2 - 25, 190, 69, 0, 32, 31, 4, 3);
                        drawAnchored(g, this.smallRabbitImages[((this.sceneFrame - 150) / 3) % 2], this.width - (this.sceneFrame - 150) * 5, 190, 4, 3);
                    }
                } else {
                    drawClippedImage(g, this.smallAliceImg, this.width / 2 - 25, 190, 69, 0, 32, 31, 4, 3);
                }
            }
            drawFrame(g, 0, 2, this.width, this.height - 3, false);
            drawAnchored(g, this.curtainImages[0], 0, 0, 5, 1);
            drawAnchored(g, this.curtainImages[1], this.width, 0, 5, 0);
            drawFrame(g, 0, 215, this.width, this.height - 216, true);
            // Each coin step moves the destination 34 px and the source cell 10 px.
            drawClippedImage(g, this.storyImg, this.skipX - 17 + this.skipDir * 34, this.height - 13, 31 + this.skipDir * 10, 43, 11, 18, 5, 3);
            drawAnchored(g, this.skipImg, this.skipX, this.height, 4, 3);
            g.setColor(255, 255, 255);
            // The clip confines the scrolling text to the strip starting at y 217, and the text
            // rises 1 px per frame. The clip must be reset afterwards or every later draw is cut
            // to this strip.
            g.setClip(0, 217, this.width, this.height - 231);
            TextWrapper.drawShadowedLines(g, this.width / 2, this.height / 2 + 140 - this.sceneFrame, 255, 255, 255, 0, 0, 0);
            g.setClip(0, 0, this.width, this.height);
        } else if (this.storyPhase == 2) {
            fillBackground(g, 74, 0, 0);
            fillOrDrawRect(g, 128, 200, 248, 0, 10, this.width, 205, 6);
            drawAnchored(g, this.map1Img, this.width / 2, 3, 5, 3);
            drawAnchored(g, this.woodImg, this.width / 2, 215, 4, 3);
            drawClippedImage(g, this.smallAliceImg, this.width / 2 - 25, 190, 23, 0, 22, 31, 4, 3);
            drawAnchored(g, this.smallRabbitImages[0], this.width / 2, 190, 4, 3);
            drawFrame(g, 0, 2, this.width, this.height - 3, false);
            drawAnchored(g, this.curtainImages[0], 0, 0, 5, 1);
            drawAnchored(g, this.curtainImages[1], this.width, 0, 5, 0);
            drawFrame(g, 0, 215, this.width, this.height - 216, true);
            drawClippedImage(g, this.storyImg, this.skipX - 17 + this.skipDir * 34, this.height - 13, 31 + this.skipDir * 10, 43, 11, 18, 5, 3);
            drawAnchored(g, this.skipImg, this.skipX, this.height, 4, 3);
            // Even dialog steps show the left portrait and odd steps the right one.
            if (this.dialogLine % 2 == 0) {
                drawAnchored(g, this.aliceImg, 0, 215, 4, 1);
            } else {
                drawAnchored(g, this.rabbitImg, this.width, 215, 4, 0);
            }
            this.message.drawPage(g, 255, 255, 255);
        }
    }

    private void drawKingdomMap(Graphics g) {
        String[] kingdom = {"三叶草王国", "红心王国", "方片王国", "黑桃王国"};
        fillBackground(g, 128, 200, 248);
        drawAnchored(g, this.mapImages[1], this.width / 2, 0, 5, 3);
        // Every third frame each drift item moves 1 px left. Once it passes 9 px beyond the left
        // edge it re-enters 9 px beyond the right. With width 240 the wrap is below -129, back to
        // 129.
        if (this.sceneFrame % 3 == 0) {
            for (int ll = 0; ll < 3; ll++) {
                this.mapDriftX[ll]--;
                if (this.mapDriftX[ll] < -9 - this.width / 2) {
                    this.mapDriftX[ll] = this.width / 2 + 9;
                }
            }
        }
        for (int ll = 0; ll < 3; ll++) {
            drawAnchored(g, this.mapImages[2], this.width / 2 + this.mapDriftX[ll], 10 + ll * 4, 3, 3);
        }
        drawAnchored(g, this.mapImages[0], this.width / 2, this.height, 4, 3);
        if ((this.sceneFrame / 4) % 2 == 0) {
            if (this.level / 20 == 0) {
                drawAnchored(g, this.mapObjectImg, this.width / 2 - 53, this.height, 4, 3);
            } else if (this.level / 20 == 1) {
                drawAnchored(g, this.mapObjectImg, this.width / 2 - 11, this.height - 141, 4, 3);
            } else if (this.level / 20 == 2) {
                drawAnchored(g, this.mapObjectImg, this.width / 2 + 63, this.height, 4, 3);
            } else if (this.level / 20 == 3) {
                drawAnchored(g, this.mapObjectImg, this.width / 2 + 83, this.height - 184, 4, 3);
            }
        }
        drawAnchored(g, this.mapImages[3], this.width / 2 - 1, this.height - 148, 3, 3);
        drawFrame(g, this.width / 2 - 45, this.height - 22, 90, 21, true);
        g.setColor(255, 255, 255);
        drawAnchoredString(g, kingdom[this.level / 20], this.width / 2, this.height - 20, 3);
        // Column k is kingdom k. Row 0 of walkStart and walkStep is x, row 1 is y. The walker starts
        // at walkStart and moves by walkStep each frame from frame 10 to 20, so it ends at
        // walkStart + 10*walkStep. For kingdom 1
        // that is (-88+50, -36-100) = (-38, -136), which is kingdom 2's start. Kingdom 2 likewise
        // ends at (62, -36), kingdom 3's start.
        int[][] walkStart = { { -132, -88, -38, 62 }, { -36, -36, -136, -36 } };
        int[][] walkStep = { { 4, 5, 10, 2 }, { 0, -10, 10, -11 } };
        int dx = 0;
        int dy = 0;
        if (this.sceneFrame < 10) {
            dx = walkStart[0][this.level / 20];
            dy = walkStart[1][this.level / 20];
        } else if (this.sceneFrame > 9 && this.sceneFrame < 21) {
            dx = walkStart[0][this.level / 20] + walkStep[0][this.level / 20] * (this.sceneFrame - 10);
            dy = walkStart[1][this.level / 20] + walkStep[1][this.level / 20] * (this.sceneFrame - 10);
        } else {
            dx = walkStart[0][this.level / 20] + walkStep[0][this.level / 20] * 10;
            dy = walkStart[1][this.level / 20] + walkStep[1][this.level / 20] * 10;
        }
        drawAnchored(g, this.smallRabbitImages[(this.sceneFrame / 3) % 2], this.width / 2 + 11 + dx, this.height - 51 + dy, 4, 3);
        // Source x is 23 or 46, alternating every three frames in step with smallRabbitImages.
        drawClippedImage(g, this.smallAliceImg, this.width / 2 + 1 + dx, this.height - 46 + dy, ((this.sceneFrame / 3) % 2 + 1) * 23, 0, 22, 31, 4, 3);
    }

    /**
     * Chooses the portrait for the current dialog step. aliceImg is anchored at the left edge,
     * the others at the right edge.
     */
    private void drawWorld1Portrait(Graphics g) {
        if (this.dialogLine == 1) {
            drawAnchored(g, this.rabbitImg, this.width, 215, 4, 0);
        } else if (this.dialogLine == 3 || this.dialogLine == 5 || this.dialogLine == 7) {
            drawAnchored(g, this.aliceImg, 0, 215, 4, 1);
        } else {
            drawAnchored(g, this.bossImg, this.width, 215, 4, 0);
        }
    }

    private void drawWorld2Portrait(Graphics g) {
        if (this.dialogLine == 1 || this.dialogLine == 3 || this.dialogLine == 5 || this.dialogLine == 7 || this.dialogLine == 18) {
            drawAnchored(g, this.aliceImg, 0, 215, 4, 1);
        } else if (this.dialogLine == 6) {
            drawAnchored(g, this.rabbitImg, this.width, 215, 4, 0);
        } else if (this.dialogLine == 8 || this.dialogLine == 10 || this.dialogLine == 12 || this.dialogLine == 14 || this.dialogLine == 16 || this.dialogLine == 19) {
            drawAnchored(g, this.catImg, this.width, 215, 4, 0);
        } else {
            drawAnchored(g, this.bossImg, this.width, 215, 4, 0);
        }
    }

    private void drawWorld3Portrait(Graphics g) {
        if (this.dialogLine % 2 == 1) {
            drawAnchored(g, this.aliceImg, 0, 215, 4, 1);
        } else if (this.dialogLine == 6 || this.dialogLine == 8) {
            drawAnchored(g, this.rabbitImg, this.width, 215, 4, 0);
        } else {
            drawAnchored(g, this.bossImg, this.width, 215, 4, 0);
        }
    }

    private void drawWorld4Portrait(Graphics g) {
        if (this.dialogLine == 1 || this.dialogLine == 3 || this.dialogLine == 5 || this.dialogLine == 8 || this.dialogLine == 11) {
            drawAnchored(g, this.aliceImg, 0, 215, 4, 1);
        } else if (this.dialogLine == 2 || this.dialogLine == 7 || this.dialogLine == 9) {
            drawAnchored(g, this.rabbitImg, this.width, 215, 4, 0);
        } else {
            drawAnchored(g, this.bossImg, this.width, 215, 4, 0);
        }
    }

    private void drawKingScene(Graphics g) {
        fillBackground(g, 74, 0, 0);
        fillOrDrawRect(g, 41, 152, 255, 0, 30, this.width, 185, 6);
        drawAnchored(g, this.kingBgImg, this.width / 2, 215, 4, 3);
        if (this.level / 20 == 1) {
            if (this.sceneFrame % 3 == 0) {
                // bobOffset is re-rolled every third frame and lifts the sprite by a small random
                // amount.
                this.bobOffset = randomInRange(0, 2);
            }
            drawAnchored(g, this.queenImages[0], this.width / 2 + 70, 179 - bobOffset, 4, 3);
            drawAnchored(g, this.queenImages[1], this.width / 2 + 45, 187, 4, 3);
        } else if (this.level / 20 == 3) {
            int[] driftY = { 42, 58, 29, 65, 18, 59, 79 };
            if (this.sceneFrame % 3 == 0) {
                for (int o = 0; o < 7; o++) {
                    // Even items move 3 px and odd items 4 px every third frame, wrapping like
                    // mapDriftX.
                    this.kingDriftX[o] -= o % 2 + 3;
                    if (this.kingDriftX[o] < -9 - this.width / 2) {
                        this.kingDriftX[o] = this.width / 2 + 9;
                    }
                }
            }
            if (this.sceneFrame % 3 == 0) {
                this.bobOffset = randomInRange(0, 2);
            }
            for (int o = 0; o < 7; o++) {
                // o % 4 * 12 picks one of four 11-pixel cells spaced 12 px apart in the sheet.
                drawClippedImage(g, this.kingImages[2], this.width / 2 + this.kingDriftX[o], driftY[o] + 60, o % 4 * 12, 0, 11, 13, 5, 1);
            }
            drawAnchored(g, this.kingImages[(this.sceneFrame / 3) % 2], this.width / 2 + 35, 166 - this.bobOffset, 4, 3);
        }
        // The hero walks in from the left at 5 px per frame until sceneFrame*5 reaches half the width
        // (frame 24 for width 240), then stands at centre.
        if (this.sceneFrame * 5 < this.width / 2) {
            drawClippedImage(g, this.smallAliceImg, -15 + this.sceneFrame * 5, 187, (this.sceneFrame % 2 + 1) * 23, 0, 22, 31, 4, 3);
            drawAnchored(g, this.smallRabbitImages[this.sceneFrame % 2], 0 + this.sceneFrame * 5, 187, 4, 3);
        } else {
            drawClippedImage(g, this.smallAliceImg, this.width / 2 - 15, 187, 23, 0, 22, 31, 4, 3);
            drawAnchored(g, this.smallRabbitImages[0], this.width / 2, 187, 4, 3);
        }
        drawFrame(g, 0, 2, this.width, this.height - 3, false);
        drawAnchored(g, this.curtainImages[0], 0, 0, 5, 1);
        drawAnchored(g, this.curtainImages[1], this.width, 0, 5, 0);
        drawFrame(g, 0, 215, this.width, this.height - 216, true);
        // Same placement as the coin marker, but the source cells in this sheet are 12 px apart.
        drawClippedImage(g, this.skipMarkerImg, this.skipX - 17 + this.skipDir * 34, this.height - 13, this.skipDir * 12, 0, 11, 18, 5, 3);
        drawAnchored(g, this.skipImg, this.skipX, this.height, 4, 3);
        // Strictly greater than, so at sceneFrame*5 == width/2 the hero already stands but no
        // dialog is drawn yet.
        if (this.sceneFrame * 5 > this.width / 2) {
            if (this.level / 20 == 0) {
                drawWorld1Portrait(g);
            } else if (this.level / 20 == 1) {
                drawWorld2Portrait(g);
            } else if (level / 20 == 2) {
                drawWorld3Portrait(g);
            } else if (level / 20 == 3) {
                drawWorld4Portrait(g);
            }
            this.message.drawPage(g, 255, 255, 255);
        }
    }


    /**
     * Frame phases: up to 10 shows endingImages[0], 11–18 are black, 19–999 scroll text, 1000–1006
     * are black, and from 1007 on endingImages[1] shows with a blinking back button.
     */
    private void drawEnding(Graphics graphics) {
        fillBackground(graphics, 0, 0, 0);
        drawAnchored(graphics, endingImages[0], width / 2, height / 2, 3, 3);

                if (sceneFrame > 10 && sceneFrame < 19) {
                    fillBackground(graphics, 0, 0, 0);
                    return;
                }

                if (sceneFrame > 18 && sceneFrame < 1000) {
                    fillBackground(graphics, 0, 0, 0);
                    // Text starts at center + 75 - sceneFrame and rises 1 px per frame through an 80-px
                    // band. It enters the band at frame 35. The clip is restored afterwards so
                    // later drawing isn't cut off.
                    graphics.setClip(0, height / 2 - 40, width, 80);
                    TextWrapper.drawShadowedLines(graphics, width / 2, (height / 2 + 75) - sceneFrame, 255, 255, 255, 0, 0, 0);
                    graphics.setClip(0, 0, width, height);
                    return;
                }

                if (sceneFrame > 999) {
                    if (sceneFrame < 1007) {
                        fillBackground(graphics, 0, 0, 0);
                        return;
                    }

                    fillBackground(graphics, 0, 0, 0);
                    drawAnchored(graphics, endingImages[1], width / 2, height / 2, 3, 3);

                    // Blinks 3 frames on and 3 frames off.
                    if (sceneFrame / 3 % 2 == 0) {
                        drawAnchored(graphics, okImg, width / 2, height - 3, 4, 3);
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
        // Paused screens return early, so the board is never drawn beneath them. A pausePage
        // other than 0–2 draws nothing.
        if (paused) {
            if (pausePage == 0) {
                fillBackground(graphics, 0, 0, 0);
                drawDialogBox(graphics, 0, 0, width, height);
                drawAnchored(graphics, menuTitleImg, width / 2, 20, 5, 3);
                drawPanel(graphics, width - 170, height - 162, 145, 138);

                // Four items 34 px apart. subMenuImg holds labels in rows 20 px apart, with the
                // selected one taken from x 0 and the others from x 87.
                for (int i = 0; i < 4; i++) {
                    if (menuCursor == i) {
                        drawClippedImage(graphics, subMenuImg, width - 79, (height - 144) + i * 34, 0, i * 20, 86, 19, 3, 3);
                    } else {
                        drawClippedImage(graphics, subMenuImg, width - 79, (height - 144) + i * 34, 87, i * 20, 86, 19, 3, 3);
                    }
                }

                // The pointer bobs 0–2 px with menuTick / 2 % 3.
                drawAnchored(graphics, menuPosImg, (width - 148) - menuTick / 2 % 3, (height - 144) + menuCursor * 34, 3, 3);
                return;
            }

            if (pausePage == 1) {
                drawHelp(graphics, 1);
                return;
            }

            if (pausePage == 2) {
                drawOptions(graphics, 1);
            }
            return;
        }

        // Renders into bufferGraphics rather than graphics, then clears boardDirty, so this block runs
        // once each time the flag is set. The random floor variants chosen below stay fixed until
        // the next run.
        if (boardDirty) {
            // level / 20 selects a set and level % 20 + 1 gives the level 1..20 within it. For
            // example, 43 gives level 4 and the s_stage column at x 32.
            int stageLevel = level % 20 + 1;
            fillBackground(bufferGraphics, 128 + 20, 0, 0);

            // 2-px stripes every 4 px; the + 1 covers the leftover width.
            for (int i = 0; i < width / 4 + 1; i++) {
                fillOrDrawRect(bufferGraphics, 161 + 20, 0, 0, 2 + i * 4, 0, 2, height - 20, 6);
            }

            scratchImg = loadImage("gpop");

            drawBoardFrame(bufferGraphics, width / 2 - 117, height - 244, 234, 212);
            fillOrDrawRect(bufferGraphics, 0, 0, 0, 0, height - 1, width, height, 6);
            scratchImg = loadImage("gamebg");

            // The extra copy covers the partial tile at the right edge.
            for (int i = 0; i < width / scratchImg.getWidth() + 1; i++) {
                drawAnchored(bufferGraphics, scratchImg, 0 + scratchImg.getWidth() * i, height - 2, 4, 1);
            }

            scratchImg = loadImage("gamebg1");
            drawAnchored(bufferGraphics, scratchImg, width / 2, (height - 245) / 2, 3, 3);
            scratchImg = loadImage("stage");
            drawAnchored(bufferGraphics, scratchImg, width / 2, (height - 245) / 2 - 9, 3, 3);
            drawNumber(bufferGraphics, width / 2 + 10, (height - 245) / 2 + 18, stageLevel, 12, 3);
            scratchImg = loadImage("s_stage");
            drawClippedImage(bufferGraphics, scratchImg, width / 2 - 20, (height - 245) / 2 + 18, level / 20 * 16, 0, 15, 16, 4, 3);
            fillOrDrawRect(bufferGraphics, 74, 0, 0, 0, 0, width, height - 1, 7);
            smenuImg = loadImage("smenu");
            drawClippedImage(bufferGraphics, smenuImg, width / 2 - 77, (height - 245) / 2 - 9, 0, 0, 57, 16, 3, 3);
            drawClippedImage(bufferGraphics, smenuImg, width / 2 + 77, (height - 245) / 2 - 9, 58, 0, 56, 16, 3, 3);
            drawClippedImage(bufferGraphics, smenuImg, width / 2 - 89, (height - 245) / 2 + 11, 115, 0, 10, 16, 3, 3);

            // Timer-rule stages show the timer icon. Others show buttons, with the first one only
            // while hintsLeft > 0 and stageRules < 10000.
            if (stageRules % 10 == 1 || stageRules == 1) {
                scratchImg = loadImage("timer");
                drawAnchored(bufferGraphics, scratchImg, width / 2 - 113, height - 2, 4, 1);
            } else {
                scratchImg = loadImage("gmenu");
                Image image = null;
                try {
                    image = Image.createImage("/img/xuan.png");
                } catch (IOException e) {
                    e.printStackTrace();
                }
                if (stageRules < 10000 && hintsLeft > 0) {
                    drawClippedImage(bufferGraphics, scratchImg, width / 2, height - 7, 0, 0, 44, 17, 4, 3);
                }

                drawClippedImage(bufferGraphics, scratchImg, width / 2 + 115, height - 7, 45, 0, 53, 17, 4, 0);
                drawClippedImage(bufferGraphics, image, 7, height - 7, 0, 0, 53, 17, 4, 1);
            }

            // The floor is a 9 x 10 grid indexed row * 10 + col. Values 0–5 pick a column 23 px
            // apart, of which 22 px are drawn. Value 6 picks column 6 + randomInRange(0, 2).
            // Values of 7 or more leave the cell empty.
            for (int i = 0; i < 9; i++) {
                for (int j = 0; j < 10; j++) {
                    if (floorTiles[i * 10 + j] < 7) {
                        if (floorTiles[i * 10 + j] == 6) {
                            drawClippedImage(bufferGraphics, stageBgImg, width / 2 - 110 + j * 22, height - 237 + i * 22, (6 + randomInRange(0, 2)) * 23, 0, 22, 22, 5, 1);
                        } else {
                            drawClippedImage(bufferGraphics, stageBgImg, width / 2 - 110 + j * 22, height - 237 + i * 22, floorTiles[i * 10 + j] * 23, 0, 22, 22, 5, 1);
                        }
                    }
                }
            }
            boardDirty = false;
        }


        drawAnchored(graphics, bufferImg, width / 2, height / 2, 3, 3);

        for (int i = 0; i < 9; i++) {
            for (int j = 0; j < 10; j++) {
                // Only the first 90 entries of boardCells are read. Cells valued 11 or above 90
                // show objectImages[trapShapes], so their trapShapes must be 0..15.
                if (boardCells[i * 10 + j] == 11 || boardCells[i * 10 + j] > 90) {
                    drawAnchored(graphics, objectImages[trapShapes[i * 10 + j]], width / 2 - 110 + j * 22, height - 237 + i * 22, 5, 1);
                }
            }
        }

        // sort all sprites by row so that lower ones are drawn over upper ones
        int count = spinTable[0] + moveTable[0] + 1 + 1;
        // The two extra slots hold the arrow (count - 2) and the cursor (count - 1). spinTable[0]
        // and moveTable[0] are entry counts. Cells take 4 ints each from index 1 and balls take 3,
        // so the array sizes cap them at 9 and 26 entries.
        int[] sortValues = new int[count];
        int[] sortIndex = new int[count];
        int[] sortKind = new int[count];

        for (int i = 0; i < spinTable[0]; i++) {
            sortValues[i] = spinTable[2 + i * 4];
            sortIndex[i] = i;
            sortKind[i] = 0;
        }

        for (int i = 0; i < moveTable[0]; i++) {
            sortValues[i + spinTable[0]] = moveTable[2 + i * 3];
            sortIndex[i + spinTable[0]] = i;
            sortKind[i + spinTable[0]] = 1;
        }

        sortValues[count - 2] = goalRow;
        sortIndex[count - 2] = 0;
        sortKind[count - 2] = 3;
        sortValues[count - 1] = playerRow;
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
                // 40 spinImages, so type must stay in 0..4 and variant in 0..7.
                int cellTile = spinTable[3 + sortIndex[i] * 4] * 8 + spinTable[4 + sortIndex[i] * 4];
                int transform = Sprite.TRANS_NONE;
                if (cellTile != 2 && cellTile != 3 && cellTile != 10 && cellTile != 11 && cellTile != 34 && cellTile != 35) {
                    if (cellTile == 4 || cellTile == 5 || cellTile == 12 || cellTile == 13 || cellTile == 36 || cellTile == 37) {
                        transform = Sprite.TRANS_ROT180;
                    } else if (cellTile == 6 || cellTile == 7 || cellTile == 14 || cellTile == 15 || cellTile == 18 || cellTile == 19 || cellTile == 38 || cellTile == 39) {
                        transform = Sprite.TRANS_ROT90;
                    }
                } else {
                    transform = Sprite.TRANS_ROT270;
                }

                // Folds each tile back to the base slot of its group, so one image serves several
                // tiles and only the last drawRegionAnchored argument differs. For example, type 1
                // variant 4 is tile 12, which gets TRANS_ROT180 and draws spinImages[8].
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

                // Base position is width/2 - 110 + x*22 and height - 237 + y*22, the
                // same grid as the floor. Variants nudge the card by 1 to 3 px, and some move it a
                // whole 22-px cell left and/or up. A variant not listed for its type draws
                // nothing.
                if (spinTable[3 + sortIndex[i] * 4] == 0) {
                    if (spinTable[4 + sortIndex[i] * 4] == 0) {
                        drawRegionAnchored(graphics, spinImages[cellTile], (width / 2 - 80) - 30 + spinTable[1 + sortIndex[i] * 4] * 22, (height - 212) - 25 + spinTable[2 + sortIndex[i] * 4] * 22, 5, 1, transform);
                    } else if (spinTable[4 + sortIndex[i] * 4] == 1) {
                        drawRegionAnchored(graphics, spinImages[cellTile], (width / 2 - 82) - 30 + spinTable[1 + sortIndex[i] * 4] * 22, (height - 214) - 25 + spinTable[2 + sortIndex[i] * 4] * 22, 5, 1, transform);
                    } else if (spinTable[4 + sortIndex[i] * 4] == 2) {
                        drawRegionAnchored(graphics, spinImages[cellTile], (width / 2 - 80) - 30 + spinTable[1 + sortIndex[i] * 4] * 22, (height - 212) - 25 + spinTable[2 + sortIndex[i] * 4] * 22, 5, 1, transform);
                    } else if (spinTable[4 + sortIndex[i] * 4] == 3) {
                        drawRegionAnchored(graphics, spinImages[cellTile], (width / 2 - 82) - 30 + spinTable[1 + sortIndex[i] * 4] * 22, (height - 211) - 25 - 22 + spinTable[2 + sortIndex[i] * 4] * 22, 5, 1, transform);
                    } else if (spinTable[4 + sortIndex[i] * 4] == 4) {
                        drawRegionAnchored(graphics, spinImages[cellTile], (width / 2 - 80) - 30 + spinTable[1 + sortIndex[i] * 4] * 22, (height - 212) - 25 - 22 + spinTable[2 + sortIndex[i] * 4] * 22, 5, 1, transform);
                    } else if (spinTable[4 + sortIndex[i] * 4] == 5) {
                        drawRegionAnchored(graphics, spinImages[cellTile], (width / 2 - 79) - 30 - 22 + spinTable[1 + sortIndex[i] * 4] * 22, (height - 211) - 25 - 22 + spinTable[2 + sortIndex[i] * 4] * 22, 5, 1, transform);
                    } else if (spinTable[4 + sortIndex[i] * 4] == 6) {
                        drawRegionAnchored(graphics, spinImages[cellTile], (width / 2 - 80) - 30 - 22 + spinTable[1 + sortIndex[i] * 4] * 22, (height - 212) - 25 + spinTable[2 + sortIndex[i] * 4] * 22, 5, 1, transform);
                    } else if (spinTable[4 + sortIndex[i] * 4] == 7) {
                        drawRegionAnchored(graphics, spinImages[cellTile], (width / 2 - 79) - 30 - 22 + spinTable[1 + sortIndex[i] * 4] * 22, (height - 214) - 25 + spinTable[2 + sortIndex[i] * 4] * 22, 5, 1, transform);
                    }
                } else if (spinTable[3 + sortIndex[i] * 4] == 1) {
                    if (spinTable[4 + sortIndex[i] * 4] == 0) {
                        drawRegionAnchored(graphics, spinImages[cellTile], (width / 2 - 80) - 30 + spinTable[1 + sortIndex[i] * 4] * 22, (height - 212) - 25 + spinTable[2 + sortIndex[i] * 4] * 22, 5, 1, transform);
                    } else if (spinTable[4 + sortIndex[i] * 4] == 1) {
                        drawRegionAnchored(graphics, spinImages[cellTile], (width / 2 - 82) - 30 + spinTable[1 + sortIndex[i] * 4] * 22, (height - 211) - 25 - 22 + spinTable[2 + sortIndex[i] * 4] * 22, 5, 1, transform);
                    } else if (spinTable[4 + sortIndex[i] * 4] == 2) {
                        drawRegionAnchored(graphics, spinImages[cellTile], (width / 2 - 80) - 30 + spinTable[1 + sortIndex[i] * 4] * 22, (height - 212) - 25 - 22 + spinTable[2 + sortIndex[i] * 4] * 22, 5, 1, transform);
                    } else if (spinTable[4 + sortIndex[i] * 4] == 3) {
                        drawRegionAnchored(graphics, spinImages[cellTile], (width / 2 - 80) - 30 - 22 + spinTable[1 + sortIndex[i] * 4] * 22, (height - 211) - 25 - 22 + spinTable[2 + sortIndex[i] * 4] * 22, 5, 1, transform);
                    } else if (spinTable[4 + sortIndex[i] * 4] == 4) {
                        drawRegionAnchored(graphics, spinImages[cellTile], (width / 2 - 80) - 30 - 22 + spinTable[1 + sortIndex[i] * 4] * 22, (height - 212) - 25 - 22 + spinTable[2 + sortIndex[i] * 4] * 22, 5, 1, transform);
                    } else if (spinTable[4 + sortIndex[i] * 4] == 5) {
                        drawRegionAnchored(graphics, spinImages[cellTile], (width / 2 - 79) - 30 - 22 + spinTable[1 + sortIndex[i] * 4] * 22, (height - 211) - 25 - 22 + spinTable[2 + sortIndex[i] * 4] * 22, 5, 1, transform);
                    } else if (spinTable[4 + sortIndex[i] * 4] == 6) {
                        drawRegionAnchored(graphics, spinImages[cellTile], (width / 2 - 80) - 30 - 22 + spinTable[1 + sortIndex[i] * 4] * 22, (height - 212) - 25 + spinTable[2 + sortIndex[i] * 4] * 22, 5, 1, transform);
                    } else if (spinTable[4 + sortIndex[i] * 4] == 7) {
                        drawRegionAnchored(graphics, spinImages[cellTile], (width / 2 - 79) - 30 - 22 + spinTable[1 + sortIndex[i] * 4] * 22, (height - 214) - 25 + spinTable[2 + sortIndex[i] * 4] * 22, 5, 1, transform);
                    }
                } else if (spinTable[3 + sortIndex[i] * 4] == 2) {
                    if (spinTable[4 + sortIndex[i] * 4] == 0) {
                        drawRegionAnchored(graphics, spinImages[cellTile], (width / 2 - 80) - 30 + spinTable[1 + sortIndex[i] * 4] * 22, (height - 212) - 25 - 22 + spinTable[2 + sortIndex[i] * 4] * 22, 5, 1, transform);
                    } else if (spinTable[4 + sortIndex[i] * 4] == 1) {
                        drawRegionAnchored(graphics, spinImages[cellTile], (width / 2 - 79) - 30 - 22 + spinTable[1 + sortIndex[i] * 4] * 22, (height - 211) - 25 - 22 + spinTable[2 + sortIndex[i] * 4] * 22, 5, 1, transform);
                    } else if (spinTable[4 + sortIndex[i] * 4] == 2) {
                        drawRegionAnchored(graphics, spinImages[cellTile], (width / 2 - 80) - 30 - 22 + spinTable[1 + sortIndex[i] * 4] * 22, (height - 212) - 25 + spinTable[2 + sortIndex[i] * 4] * 22, 5, 1, transform);
                    } else if (spinTable[4 + sortIndex[i] * 4] == 3) {
                        drawRegionAnchored(graphics, spinImages[cellTile], (width / 2 - 79) - 30 - 22 + spinTable[1 + sortIndex[i] * 4] * 22, (height - 211) - 25 - 22 + spinTable[2 + sortIndex[i] * 4] * 22, 5, 1, transform);
                    }
                } else if (spinTable[3 + sortIndex[i] * 4] == 3) {
                    // Type 3 looks only at whether the variant is odd or even.
                    if (spinTable[4 + sortIndex[i] * 4] % 2 == 0) {
                        drawRegionAnchored(graphics, spinImages[cellTile], (width / 2 - 80) - 30 - 22 + spinTable[1 + sortIndex[i] * 4] * 22, (height - 212) - 25 - 22 + spinTable[2 + sortIndex[i] * 4] * 22, 5, 1, transform);
                    } else {
                        drawRegionAnchored(graphics, spinImages[cellTile], (width / 2 - 79) - 30 - 22 + spinTable[1 + sortIndex[i] * 4] * 22, (height - 211) - 25 - 22 + spinTable[2 + sortIndex[i] * 4] * 22, 5, 1, transform);
                    }
                } else if (spinTable[3 + sortIndex[i] * 4] == 4) {
                    if (spinTable[4 + sortIndex[i] * 4] == 0) {
                        drawRegionAnchored(graphics, spinImages[cellTile], (width / 2 - 80) - 30 + spinTable[1 + sortIndex[i] * 4] * 22, (height - 212) - 25 - 22 + spinTable[2 + sortIndex[i] * 4] * 22, 5, 1, transform);
                    } else if (spinTable[4 + sortIndex[i] * 4] == 1) {
                        drawRegionAnchored(graphics, spinImages[cellTile], (width / 2 - 79) - 30 - 22 + spinTable[1 + sortIndex[i] * 4] * 22, (height - 211) - 25 - 22 + spinTable[2 + sortIndex[i] * 4] * 22, 5, 1, transform);
                    } else if (spinTable[4 + sortIndex[i] * 4] == 2) {
                        drawRegionAnchored(graphics, spinImages[cellTile], (width / 2 - 80) - 30 - 22 + spinTable[1 + sortIndex[i] * 4] * 22, (height - 212) - 25 - 22 + spinTable[2 + sortIndex[i] * 4] * 22, 5, 1, transform);
                    } else if (spinTable[4 + sortIndex[i] * 4] == 3) {
                        drawRegionAnchored(graphics, spinImages[cellTile], (width / 2 - 79) - 30 - 22 + spinTable[1 + sortIndex[i] * 4] * 22, (height - 211) - 25 - 22 + spinTable[2 + sortIndex[i] * 4] * 22, 5, 1, transform);
                    } else if (spinTable[4 + sortIndex[i] * 4] == 4) {
                        drawRegionAnchored(graphics, spinImages[cellTile], (width / 2 - 80) - 30 - 22 + spinTable[1 + sortIndex[i] * 4] * 22, (height - 212) - 25 - 22 + spinTable[2 + sortIndex[i] * 4] * 22, 5, 1, transform);
                    } else if (spinTable[4 + sortIndex[i] * 4] == 5) {
                        drawRegionAnchored(graphics, spinImages[cellTile], (width / 2 - 79) - 30 - 22 + spinTable[1 + sortIndex[i] * 4] * 22, (height - 211) - 25 - 22 + spinTable[2 + sortIndex[i] * 4] * 22, 5, 1, transform);
                    } else if (spinTable[4 + sortIndex[i] * 4] == 6) {
                        drawRegionAnchored(graphics, spinImages[cellTile], (width / 2 - 80) - 30 - 22 + spinTable[1 + sortIndex[i] * 4] * 22, (height - 212) - 25 + spinTable[2 + sortIndex[i] * 4] * 22, 5, 1, transform);
                    } else if (spinTable[4 + sortIndex[i] * 4] == 7) {
                        drawRegionAnchored(graphics, spinImages[cellTile], (width / 2 - 79) - 30 - 22 + spinTable[1 + sortIndex[i] * 4] * 22, (height - 211) - 25 - 22 + spinTable[2 + sortIndex[i] * 4] * 22, 5, 1, transform);
                    }
                }
            } else if (sortKind[i] == 1) {
                // The ball at (blockX, blockY) is drawn 11 px, half a cell, off its square during
                // actionType 2. Direction 0 moves it up, 1 down, 2 left and 3 right. That ball is
                // drawn whatever its x.
                if (moving && actionType == 2) {
                    if (blockX == moveTable[1 + sortIndex[i] * 3] && blockY == moveTable[2 + sortIndex[i] * 3]) {
                        if (moveDir == 0) {
                            drawAnchored(graphics, moveImages[moveTable[3 + sortIndex[i] * 3]], width / 2 - 110 + moveTable[1 + sortIndex[i] * 3] * 22, height - 240 - 11 + moveTable[2 + sortIndex[i] * 3] * 22, 5, 1);
                        } else if (moveDir == 1) {
                            drawAnchored(graphics, moveImages[moveTable[3 + sortIndex[i] * 3]], width / 2 - 110 + moveTable[1 + sortIndex[i] * 3] * 22, height - 240 + 11 + moveTable[2 + sortIndex[i] * 3] * 22, 5, 1);
                        } else if (moveDir == 2) {
                            drawAnchored(graphics, moveImages[moveTable[3 + sortIndex[i] * 3]], width / 2 - 11 - 110 + moveTable[1 + sortIndex[i] * 3] * 22, height - 240 + moveTable[2 + sortIndex[i] * 3] * 22, 5, 1);
                        } else if (moveDir == 3) {
                            drawAnchored(graphics, moveImages[moveTable[3 + sortIndex[i] * 3]], width / 2 + 11 - 110 + moveTable[1 + sortIndex[i] * 3] * 22, height - 240 + moveTable[2 + sortIndex[i] * 3] * 22, 5, 1);
                        }
                    } else if (moveTable[1 + sortIndex[i] * 3] < 12) {
                        drawAnchored(graphics, moveImages[moveTable[3 + sortIndex[i] * 3]], width / 2 - 110 + moveTable[1 + sortIndex[i] * 3] * 22, height - 240 + moveTable[2 + sortIndex[i] * 3] * 22, 5, 1);
                    }
                } else if (moveTable[1 + sortIndex[i] * 3] < 12) {
                    drawAnchored(graphics, moveImages[moveTable[3 + sortIndex[i] * 3]], width / 2 - 110 + moveTable[1 + sortIndex[i] * 3] * 22, height - 240 + moveTable[2 + sortIndex[i] * 3] * 22, 5, 1);
                }
            } else if (sortKind[i] == 2) {
                if (moving) {
                    if (actionType == 0) {
                        // actionType 0 and 2 shift the sprite 11 px according to direction.
                        // actionType 1 keeps it at the plain -100/-219 base.
                        if (moveDir == 0) {
                            // A new step every 2 frames. Odd steps show the middle image and even
                            // steps alternate the other two, so frames 0–7 show images
                            // 0,0,1,1,2,2,1,1.
                            if (sceneFrame / 2 % 2 == 1) {
                                drawAnchored(graphics, characterImages[1], width / 2 - 100 + playerCol * 22, height - 208 + playerRow * 22, 4, 3);
                            } else if (sceneFrame / 2 % 4 == 0) {
                                drawAnchored(graphics, characterImages[0], width / 2 - 100 + playerCol * 22, height - 208 + playerRow * 22, 4, 3);
                            } else if (sceneFrame / 2 % 4 == 2) {
                                drawAnchored(graphics, characterImages[2], width / 2 - 100 + playerCol * 22, height - 208 + playerRow * 22, 4, 3);
                            }
                        } else if (moveDir == 1) {
                            if (sceneFrame / 2 % 2 == 1) {
                                drawAnchored(graphics, characterImages[4], width / 2 - 100 + playerCol * 22, height - 230 + playerRow * 22, 4, 3);
                            } else if (sceneFrame / 2 % 4 == 0) {
                                drawAnchored(graphics, characterImages[3], width / 2 - 100 + playerCol * 22, height - 230 + playerRow * 22, 4, 3);
                            } else if (sceneFrame / 2 % 4 == 2) {
                                drawAnchored(graphics, characterImages[5], width / 2 - 100 + playerCol * 22, height - 230 + playerRow * 22, 4, 3);
                            }
                        } else if (moveDir == 2) {
                            drawAnchored(graphics, characterImages[6 + sceneFrame / 2 % 2], width / 2 - 89 + playerCol * 22, height - 219 + playerRow * 22, 4, 3);
                        } else if (moveDir == 3) {
                            drawAnchored(graphics, characterImages[8 + sceneFrame / 2 % 2], width / 2 - 111 + playerCol * 22, height - 219 + playerRow * 22, 4, 3);
                        }
                    } else if (actionType == 1) {
                        if (moveDir == 0) {
                            if (sceneFrame / 2 % 2 == 1) {
                                drawAnchored(graphics, characterImages[1], width / 2 - 100 + playerCol * 22, height - 219 + playerRow * 22, 4, 3);
                            } else if (sceneFrame / 2 % 4 == 0) {
                                drawAnchored(graphics, characterImages[0], width / 2 - 100 + playerCol * 22, height - 219 + playerRow * 22, 4, 3);
                            } else if (sceneFrame / 2 % 4 == 2) {
                                drawAnchored(graphics, characterImages[2], width / 2 - 100 + playerCol * 22, height - 219 + playerRow * 22, 4, 3);
                            }
                        } else if (moveDir == 1) {
                            if (sceneFrame / 2 % 2 == 1) {
                                drawAnchored(graphics, characterImages[4], width / 2 - 100 + playerCol * 22, height - 219 + playerRow * 22, 4, 3);
                            } else if (sceneFrame / 2 % 4 == 0) {
                                drawAnchored(graphics, characterImages[3], width / 2 - 100 + playerCol * 22, height - 219 + playerRow * 22, 4, 3);
                            } else if (sceneFrame / 2 % 4 == 2) {
                                drawAnchored(graphics, characterImages[5], width / 2 - 100 + playerCol * 22, height - 219 + playerRow * 22, 4, 3);
                            }
                        } else if (moveDir == 2) {
                            drawAnchored(graphics, characterImages[6 + sceneFrame / 2 % 2], width / 2 - 100 + playerCol * 22, height - 219 + playerRow * 22, 4, 3);
                        } else if (moveDir == 3) {
                            drawAnchored(graphics, characterImages[8 + sceneFrame / 2 % 2], width / 2 - 100 + playerCol * 22, height - 219 + playerRow * 22, 4, 3);
                        }
                    } else if (actionType == 2) {
                        if (moveDir == 0) {
                            if (sceneFrame / 2 % 2 == 1) {
                                drawAnchored(graphics, characterImages[1], width / 2 - 100 + playerCol * 22, height - 208 + playerRow * 22, 4, 3);
                            } else if (sceneFrame / 2 % 4 == 0) {
                                drawAnchored(graphics, characterImages[0], width / 2 - 100 + playerCol * 22, height - 208 + playerRow * 22, 4, 3);
                            } else if (sceneFrame / 2 % 4 == 2) {
                                drawAnchored(graphics, characterImages[2], width / 2 - 100 + playerCol * 22, height - 208 + playerRow * 22, 4, 3);
                            }
                        } else if (moveDir == 1) {
                            if (sceneFrame / 2 % 2 == 1) {
                                drawAnchored(graphics, characterImages[4], width / 2 - 100 + playerCol * 22, height - 230 + playerRow * 22, 4, 3);
                            } else if (sceneFrame / 2 % 4 == 0) {
                                drawAnchored(graphics, characterImages[3], width / 2 - 100 + playerCol * 22, height - 230 + playerRow * 22, 4, 3);
                            } else if (sceneFrame / 2 % 4 == 2) {
                                drawAnchored(graphics, characterImages[5], width / 2 - 100 + playerCol * 22, height - 230 + playerRow * 22, 4, 3);
                            }
                        } else if (moveDir == 2) {
                            drawAnchored(graphics, characterImages[6 + sceneFrame / 2 % 2], width / 2 - 89 + playerCol * 22, height - 219 + playerRow * 22, 4, 3);
                        } else if (moveDir == 3) {
                            drawAnchored(graphics, characterImages[8 + sceneFrame / 2 % 2], width / 2 - 111 + playerCol * 22, height - 219 + playerRow * 22, 4, 3);
                        }
                    }
                } else if (playMode == 3) {
                    // Cheer frames show only through frame 20; the clear panel takes over from
                    // frame 21.
                    if (sceneFrame < 21) {
                        if (sceneFrame / 2 % 2 == 1) {
                            drawAnchored(graphics, characterImages[11], width / 2 - 100 + playerCol * 22, height - 219 + playerRow * 22, 4, 3);
                        } else if (sceneFrame / 2 % 4 == 0) {
                            drawAnchored(graphics, characterImages[10], width / 2 - 100 + playerCol * 22, height - 219 + playerRow * 22, 4, 3);
                        } else if (sceneFrame / 2 % 4 == 2) {
                            drawAnchored(graphics, characterImages[12], width / 2 - 100 + playerCol * 22, height - 219 + playerRow * 22, 4, 3);
                        }
                    }
                } else if (playMode == 4 && hintPhase == 1) {
                    if (hintTicks % 2 == 0) {
                        drawPlayer(graphics, moveDir, 0, playerCol, playerRow);
                    }
                } else if (playMode != 2) {
                    // In mode 0 the icon appears only after frame 16; from frame 6 the intro below
                    // draws it itself.
                    if (playMode == 0) {
                        if (sceneFrame > 16) {
                            drawPlayer(graphics, moveDir, 0, playerCol, playerRow);
                        }
                    } else {
                        drawPlayer(graphics, moveDir, 0, playerCol, playerRow);
                    }
                }
            } else if (sortKind[i] == 3) {
                // The arrow is hidden while playMode is 3.
                if (playMode != 3) {
                    if (sceneFrame / 2 % 2 == 1) {
                        drawAnchored(graphics, endImages[1], width / 2 - 99 + goalCol * 22, height - 215 + goalRow * 22, 4, 3);
                    } else if (sceneFrame / 2 % 4 == 0) {
                        drawAnchored(graphics, endImages[0], width / 2 - 99 + goalCol * 22, height - 215 + goalRow * 22, 4, 3);
                    } else if (sceneFrame / 2 % 4 == 2) {
                        drawAnchored(graphics, endImages[2], width / 2 - 99 + goalCol * 22, height - 215 + goalRow * 22, 4, 3);
                    }
                }
            }
        }

        // The hint count flashes on odd frames once mode 4 is past hintPhase 0.
        if (playMode != 4 || hintPhase <= 0 || sceneFrame % 2 == 0) {
            drawNumber(graphics, width / 2 - 68, (height - 245) / 2 + 18, hintsLeft, 12, 3);
        }

        // stageRules packs the stage rules into decimal digits. A ones digit of 1 turns on the timer
        // bar, a tens digit of 2 the step countdown, and a hundreds digit of 3 this icon. Plain 2
        // and 3 need their own equality test because their higher digits are 0. For example, 321
        // sets all three rules and 301 sets the timer and the icon.
        if (stageRules / 100 % 10 == 3 || stageRules == 3) {
            drawAnchored(graphics, noHelpImages[1], width / 2 - 77, (height - 245) / 2, 3, 3);
        }

        if (stageRules / 10 % 10 == 2 || stageRules == 2) {
            // Shows steps left as stepLimit - stepCount. Below 5 the number flashes every other
            // frame, below 10 every 3 frames. For example, 30 and 26 leave 4, which flashes fast.
            // Without the step rule the count of actions taken is shown instead.
            if (stepLimit - stepCount < 5) {
                if (sceneFrame % 2 == 0) {
                    drawNumber(graphics, width / 2 + 77, (height - 245) / 2 + 18, stepLimit - stepCount, 12, 3);
                }
            } else if (stepLimit - stepCount < 10) {
                if (sceneFrame / 3 % 2 == 0) {
                    drawNumber(graphics, width / 2 + 77, (height - 245) / 2 + 18, stepLimit - stepCount, 12, 3);
                }
            } else {
                drawNumber(graphics, width / 2 + 77, (height - 245) / 2 + 18, stepLimit - stepCount, 12, 3);
            }
        } else {
            drawNumber(graphics, width / 2 + 77, (height - 245) / 2 + 18, stepCount, 12, 3);
        }

        if (stageRules % 10 == 1 || stageRules == 1) {
            // Bar width is 190 - stageTicks * 190 / timeLimit pixels, shrinking linearly from 190.
            // For example, timeLimit 600 and stageTicks 300 give 95. timeLimit must be nonzero
            // whenever the timer rule is on, or the integer division throws. The bar is hidden at
            // 0 or less, flashes every frame below 45 and every 3 frames below 80.
            if (190 - stageTicks * 190 / timeLimit > 0) {
                if (190 - stageTicks * 190 / timeLimit < 45) {
                    drawClippedImage(graphics, timeBarImages[sceneFrame % 2], width / 2 - 79, height - 10, 0, 0, 190 - stageTicks * 190 / timeLimit, 11, 4, 1);
                } else if (190 - stageTicks * 190 / timeLimit < 80) {
                    drawClippedImage(graphics, timeBarImages[sceneFrame / 3 % 2], width / 2 - 79, height - 10, 0, 0, 190 - stageTicks * 190 / timeLimit, 11, 4, 1);
                } else {
                    drawClippedImage(graphics, timeBarImages[0], width / 2 - 79, height - 10, 0, 0, 190 - stageTicks * 190 / timeLimit, 11, 4, 1);
                }
            }
        }

        if (playMode == 0) {
            // The intro lasts frames 1–16, and playSound(5) runs only on frame 1. The portal
            // image is loaded on first use and then kept.
            if (sceneFrame < 17) {
                if (sceneFrame == 1) {
                    playSound(5);
                }

                if (portalImg == null) {
                    portalImg = loadImage("portal");
                }

                // Before frame 6 the portal rows, 32 px apart, advance every 2 frames, together
                // with a beam slice 9, 17 or 19 px wide. After that the rows change every frame
                // and the status icon spins through directions 0–3.
                if (sceneFrame < 6) {
                    drawClippedImage(graphics, portalImg, width / 2 - 100 + playerCol * 22, (height - 216) + playerRow * 22 + 5, 48, sceneFrame / 2 % 3 * 32, 47, 31, 4, 3);

                    if (sceneFrame / 2 % 3 == 0) {
                        drawClippedImage(graphics, portalImg, width / 2 - 100 + playerCol * 22, (height - 216) + playerRow * 22 - 5, 38, 0, 9, 98, 4, 3);
                    } else if (sceneFrame / 2 % 3 == 1) {
                        drawClippedImage(graphics, portalImg, width / 2 - 100 + playerCol * 22, (height - 216) + playerRow * 22 - 5, 20, 0, 17, 98, 4, 3);
                    } else if (sceneFrame / 2 % 3 == 2) {
                        drawClippedImage(graphics, portalImg, width / 2 - 100 + playerCol * 22, (height - 216) + playerRow * 22 - 5, 0, 0, 19, 98, 4, 3);
                    }
                } else {
                    drawClippedImage(graphics, portalImg, width / 2 - 100 + playerCol * 22, (height - 216) + playerRow * 22 + 5, 48, sceneFrame % 3 * 32, 47, 31, 4, 3);
                    drawPlayer(graphics, sceneFrame % 4, 0, playerCol, playerRow);
                }
            } else {
                // Rule card: a 111 x 96 light box, fifteen 6-px strips filling 90 px, a border,
                // then four 3 x 3 corners.
                fillOrDrawRect(graphics, 248, 248, 248, width / 2 - 55, height / 2 - 48, 111, 96, 6);

                for (int i = 0; i < 15; i++) {
                    drawClippedImage(graphics, noHelpImages[0], width / 2, (height / 2 - 42) + i * 6, 0, 24, 105, 6, 3, 3);
                }

                fillOrDrawRect(graphics, 200, 137, 31, width / 2 - 54, height / 2 - 47, 109, 94, 7);
                drawClippedImage(graphics, noHelpImages[0], width / 2 - 54, height / 2 - 47, 106, 23, 3, 3, 5, 1);
                drawClippedImage(graphics, noHelpImages[0], width / 2 + 55, height / 2 - 47, 110, 23, 3, 3, 5, 0);
                drawClippedImage(graphics, noHelpImages[0], width / 2 - 54, height / 2 + 47, 106, 27, 3, 3, 4, 1);
                drawClippedImage(graphics, noHelpImages[0], width / 2 + 55, height / 2 + 47, 110, 27, 3, 3, 4, 0);
                graphics.setColor(0, 0, 0);

                // Each listed stageRules value has its own icons and text. Icon columns at source x
                // 0, 24 and 48 line up with the ones, tens and hundreds rules. Any other value
                // shows an empty card.
                if (stageRules == 1) {
                    drawClippedImage(graphics, noHelpImages[0], width / 2, height / 2 - 30, 0, 0, 23, 23, 3, 3);
                    drawAnchoredString(graphics, "在限定时间内", width / 2, height / 2 - 12, 3);
                    drawAnchoredString(graphics, "过关", width / 2, height / 2 + 3, 3);
                } else if (stageRules == 2) {
                    drawClippedImage(graphics, noHelpImages[0], width / 2, height / 2 - 30, 24, 0, 23, 23, 3, 3);
                    drawAnchoredString(graphics, "在限定的脚步内", width / 2, height / 2 - 12, 3);
                    drawAnchoredString(graphics, "过关", width / 2, height / 2 + 3, 3);
                } else if (stageRules == 3) {
                    drawClippedImage(graphics, noHelpImages[0], width / 2, height / 2 - 30, 48, 0, 23, 23, 3, 3);
                    drawAnchoredString(graphics, "不能使用 ", width / 2, height / 2 - 12, 3);
                    drawAnchoredString(graphics, "不能做", width / 2, height / 2 + 3, 3);
                } else if (stageRules == 1000) {
                    drawClippedImage(graphics, noHelpImages[0], width / 2, height / 2 - 30, 72, 0, 23, 23, 3, 3);
                    drawAnchoredString(graphics, "Ｂ＋以上", width / 2, height / 2 - 12, 3);
                    drawAnchoredString(graphics, "过关时", width / 2, height / 2 + 3, 3);
                    drawAnchoredString(graphics, "加一帮助", width / 2, height / 2 + 18, 3);
                } else if (stageRules == 21) {
                    drawClippedImage(graphics, noHelpImages[0], width / 2 - 14, height / 2 - 30, 0, 0, 23, 23, 3, 3);
                    drawClippedImage(graphics, noHelpImages[0], width / 2 + 14, height / 2 - 30, 24, 0, 23, 23, 3, 3);
                    drawAnchoredString(graphics, "限制时间和", width / 2, height / 2 - 12, 3);
                    drawAnchoredString(graphics, "限定的脚步内", width / 2, height / 2 + 3, 3);
                    drawAnchoredString(graphics, "过关", width / 2, height / 2 + 18, 3);
                } else if (stageRules == 301) {
                    drawClippedImage(graphics, noHelpImages[0], width / 2 - 14, height / 2 - 30, 0, 0, 23, 23, 3, 3);
                    drawClippedImage(graphics, noHelpImages[0], width / 2 + 14, height / 2 - 30, 48, 0, 23, 23, 3, 3);
                    drawAnchoredString(graphics, "在限制时间内", width / 2, height / 2 - 12, 3);
                    drawAnchoredString(graphics, "过关", width / 2, height / 2 + 3, 3);
                    drawAnchoredString(graphics, "不能使用帮助", width / 2, height / 2 + 18, 3);
                } else if (stageRules == 320) {
                    drawClippedImage(graphics, noHelpImages[0], width / 2 - 14, height / 2 - 30, 24, 0, 23, 23, 3, 3);
                    drawClippedImage(graphics, noHelpImages[0], width / 2 + 14, height / 2 - 30, 48, 0, 23, 23, 3, 3);
                    drawAnchoredString(graphics, "限定的脚步内", width / 2, height / 2 - 12, 3);
                    drawAnchoredString(graphics, "过关", width / 2, height / 2 + 3, 3);
                    drawAnchoredString(graphics, "不能使用帮助", width / 2, height / 2 + 18, 3);
                } else if (stageRules == 321) {
                    drawClippedImage(graphics, noHelpImages[0], width / 2 - 28, height / 2 - 30, 0, 0, 23, 23, 3, 3);
                    drawClippedImage(graphics, noHelpImages[0], width / 2, height / 2 - 30, 24, 0, 23, 23, 3, 3);
                    drawClippedImage(graphics, noHelpImages[0], width / 2 + 28, height / 2 - 30, 48, 0, 23, 23, 3, 3);
                    drawAnchoredString(graphics, "限定的脚步内", width / 2, height / 2 - 12, 3);
                    drawAnchoredString(graphics, "过关", width / 2, height / 2 + 3, 3);
                    drawAnchoredString(graphics, "不能使用帮助", width / 2, height / 2 + 18, 3);
                }

                drawAnchored(graphics, okImg, width / 2, height / 2 + 40, 3, 3);
            }
        } else if (playMode == 2) {
            // The fail image is loaded on first use and drawn only through frame 22.
            if (sceneFrame < 22) {
                if (failImg == null) {
                    failImg = loadImage("fail");
                }
            }

            if (sceneFrame < 23) {
                drawAnchored(graphics, characterImages[13 + sceneFrame / 2 % 2], width / 2 - 100 + playerCol * 22, height - 219 + playerRow * 22, 4, 3);
                // The fail graphic moves left by (width + 107) / 20 px per frame. For
                // example, a width of 240 gives 17 px, putting it at x -100 by frame 20.
                drawClippedImage(graphics, failImg, width - ((width + 107) / 20) * sceneFrame, height / 2 - 5, 0, 0, 107, 28, 3, 1);
            }
        } else if (playMode == 3) {
            // The clear image is loaded on first use; the stageSelectMode panel is shorter and has no
            // score rows.
            if (sceneFrame > 20) {
                if (clearImg == null) {
                    clearImg = loadImage("clear");
                }

                if (stageSelectMode) {
                    drawDialogBox(graphics, width / 2 - 55, height / 2 - 40, 110, 80);
                    drawClippedImage(graphics, clearImg, width / 2, height / 2 - 20, 0, 0, 81, 24, 3, 3);

                    if (sceneFrame / 3 % 2 == 0) {
                        drawClippedImage(graphics, clearImg, width / 2, height / 2 + 28, 0, 24, 67, 8, 3, 3);
                    }
                } else {
                    drawDialogBox(graphics, width / 2 - 55, height / 2 - 60, 110, 120);
                    drawPanel(graphics, width / 2 - 48, height / 2 - 25, 96, 71);
                    drawClippedImage(graphics, clearImg, width / 2 - 2, height / 2 - 43, 0, 0, 74, 22, 3, 3);

                    for (int i = 0; i < 3; i++) {
                        drawClippedImage(graphics, clearImg, width / 2 - 27, (height / 2 - 16) + i * 13, 0, 44 + i * 12, 37, 12, 3, 3);
                    }

                    graphics.setColor(0, 0, 0);
                    graphics.drawLine(width / 2 - 46, height / 2 + 16, width / 2 + 44, height / 2 + 16);

                    for (int i = 0; i < 2; i++) {
                        drawClippedImage(graphics, clearImg, width / 2 - 27, (height / 2 + 24) + i * 14, 38, 44 + i * 12, 37, 12, 3, 3);
                    }

                    // The mark moves 6 px left for each extra digit of the number that ends at
                    // +44. For example, a value under 10 puts it at +33 and 250 puts it at +21.
                    if (hintPenalty < 10) {
                        drawClippedImage(graphics, clearImg, width / 2 + 33, height / 2 - 2, 38, 73, 5, 3, 3, 3);
                    } else if (hintPenalty < 100) {
                        drawClippedImage(graphics, clearImg, width / 2 + 27, height / 2 - 2, 38, 73, 5, 3, 3, 3);
                    } else if (hintPenalty < 1000) {
                        drawClippedImage(graphics, clearImg, width / 2 + 21, height / 2 - 2, 38, 73, 5, 3, 3, 3);
                    } else if (hintPenalty < 10000) {
                        drawClippedImage(graphics, clearImg, width / 2 + 15, height / 2 - 2, 38, 73, 5, 3, 3, 3);
                    } else {
                        drawClippedImage(graphics, clearImg, width / 2 + 9, height / 2 - 5, 38, 73, 5, 3, 3, 3);
                    }

                    if (retryPenalty < 10) {
                        drawClippedImage(graphics, clearImg, width / 2 + 33, height / 2 + 11, 38, 73, 5, 3, 3, 3);
                    } else if (retryPenalty < 100) {
                        drawClippedImage(graphics, clearImg, width / 2 + 27, height / 2 + 11, 38, 73, 5, 3, 3, 3);
                    } else if (retryPenalty < 1000) {
                        drawClippedImage(graphics, clearImg, width / 2 + 21, height / 2 + 11, 38, 73, 5, 3, 3, 3);
                    } else if (retryPenalty < 10000) {
                        drawClippedImage(graphics, clearImg, width / 2 + 15, height / 2 + 11, 38, 73, 5, 3, 3, 3);
                    } else {
                        drawClippedImage(graphics, clearImg, width / 2 + 9, height / 2 + 5, 38, 73, 5, 3, 3, 3);
                    }

                    if (sceneFrame / 3 % 2 == 0) {
                        drawClippedImage(graphics, clearImg, width / 2, height / 2 + 50, 0, 22, 67, 9, 3, 3);
                    }

                    drawNumber(graphics, width / 2 + 44, height / 2 - 12, stageBonus, 7, 0);
                    drawNumber(graphics, width / 2 + 44, height / 2 + 2, hintPenalty, 7, 0);
                    drawNumber(graphics, width / 2 + 44, height / 2 + 15, retryPenalty, 7, 0);
                    // scoreGain and totalScore are drawn as magnitudes. The minus mark is drawn separately,
                    // and only when the value is negative.
                    drawNumber(graphics, width / 2 + 44, height / 2 + 28, Math.abs(scoreGain), 7, 0);

                    if (scoreGain < 0) {
                        if (Math.abs(scoreGain) < 10) {
                            drawClippedImage(graphics, clearImg, width / 2 + 33, height / 2 + 20, 38, 63, 5, 3, 3, 3);
                        } else if (Math.abs(scoreGain) < 100) {
                            drawClippedImage(graphics, clearImg, width / 2 + 27, height / 2 + 20, 38, 63, 5, 3, 3, 3);
                        } else if (Math.abs(scoreGain) < 1000) {
                            drawClippedImage(graphics, clearImg, width / 2 + 21, height / 2 + 20, 38, 63, 5, 3, 3, 3);
                        } else if (Math.abs(scoreGain) < 10000) {
                            drawClippedImage(graphics, clearImg, width / 2 + 15, height / 2 + 20, 38, 63, 5, 3, 3, 3);
                        } else if (Math.abs(scoreGain) < 100000) {
                            drawClippedImage(graphics, clearImg, width / 2 + 9, height / 2 + 20, 38, 63, 5, 3, 3, 3);
                        } else {
                            drawClippedImage(graphics, clearImg, width / 2 + 3, height / 2 + 20, 38, 63, 5, 3, 3, 3);
                        }
                    }

                    drawNumber(graphics, width / 2 + 44, height / 2 + 42, Math.abs(totalScore), 7, 0);

                    if (totalScore < 0) {
                        if (Math.abs(totalScore) < 10) {
                            drawClippedImage(graphics, clearImg, width / 2 + 33, height / 2 + 30, 38, 63, 5, 3, 3, 3);
                        } else if (Math.abs(totalScore) < 100) {
                            drawClippedImage(graphics, clearImg, width / 2 + 27, height / 2 + 30, 38, 63, 5, 3, 3, 3);
                        } else if (Math.abs(totalScore) < 1000) {
                            drawClippedImage(graphics, clearImg, width / 2 + 21, height / 2 + 30, 38, 63, 5, 3, 3, 3);
                        } else if (Math.abs(totalScore) < 10000) {
                            drawClippedImage(graphics, clearImg, width / 2 + 15, height / 2 + 30, 38, 63, 5, 3, 3, 3);
                        } else if (Math.abs(totalScore) < 100000) {
                            drawClippedImage(graphics, clearImg, width / 2 + 9, height / 2 + 30, 38, 63, 5, 3, 3, 3);
                        } else {
                            drawClippedImage(graphics, clearImg, width / 2 + 3, height / 2 + 30, 38, 63, 5, 3, 3, 3);
                        }
                    }

                    // clearRank / 3 selects a 12-px cell on clearImg row 32; for example, 7
                    // gives x 24. Below 12, remainders 0 and 2 add a small mark and remainder 1
                    // adds none.
                    if (clearRank < 12) {
                        if (clearRank % 3 == 0) {
                            drawClippedImage(graphics, clearImg, width / 2 + 44, height / 2 - 44, 60, 32, 7, 7, 3, 3);
                        } else if (clearRank % 3 == 2) {
                            drawClippedImage(graphics, clearImg, width / 2 + 44, height / 2 - 44, 60, 41, 7, 3, 3, 3);
                        }
                    }

                    drawClippedImage(graphics, clearImg, width / 2 + 37, height / 2 - 39, clearRank / 3 * 12, 32, 12, 12, 3, 3);
                }
            }
        } else if (playMode == 4) {
            // hintPhase 0 asks the question and hintPhase 1 only blinks the cursor above. Nothing is
            // drawn here for 2. hintPhase 3 reports the hints left, with a different text at 0.
            if (hintPhase == 0) {
                drawDialogBox(graphics, width / 2 - 55, height / 2 - 40, 110, 80);
                graphics.setColor(0, 0, 0);
                drawAnchoredString(graphics, "向女神", width / 2, height / 2 - 34, 3);
                drawAnchoredString(graphics, "请求帮助", width / 2, height / 2 - 17, 3);
                drawAnchoredString(graphics, "吗？", width / 2, height / 2, 3);
                drawAnchoredString(graphics, "下.YES  上.NO", width / 2, height / 2 + 18, 3);
            } else if (hintPhase != 1) {
                if (hintPhase == 3) {
                    drawFrame(graphics, 0, height - 63, width, 63, true);

                    if (hintsLeft == 0) {
                        drawInfoPanel(graphics, 4, 3, "提示用完了", "下次您需要按7购买", "");
                    } else {
                        drawInfoPanel(graphics, 4, 3, "看清楚了吗？", "现在剩了" + hintsLeft + "个提示了", "");
                    }

                    if (hintTicks % 2 == 0) {
                        drawAnchoredString(graphics, "按任意键继续", width / 2, height - 20, 3);
                    }
                }
            }
        } else if (playMode == 5) {
            if (showingTip) {
                drawAnchored(graphics, aliceImg, 0, height - 63, 4, 1);
                drawFrame(graphics, 0, height - 63, width, 63, true);
                message.drawPage(graphics, 0xff, 0xff, 0xff);

                if (sceneFrame % 2 == 0) {
                    drawAnchored(graphics, okImg, width / 2 + 100, height - 15, 3, 3);
                }
            }
        }

        // Drawn last so it covers everything else; it never appears in mode 0.
        if (playMode != 0 && confirmPending) {
            fillOrDrawRect(graphics, 248, 248, 248, width / 2 - 55, height / 2 - 28, 111, 66, 6);

            for (int i = 0; i < 10; i++) {
                drawClippedImage(graphics, noHelpImages[0], width / 2, (height / 2 - 22) + i * 6, 0, 24, 105, 6, 3, 3);
            }

            fillOrDrawRect(graphics, 200, 137, 31, width / 2 - 54, height / 2 - 27, 109, 64, 7);
            drawClippedImage(graphics, noHelpImages[0], width / 2 - 54, height / 2 - 27, 106, 23, 3, 3, 5, 1);
            drawClippedImage(graphics, noHelpImages[0], width / 2 + 55, height / 2 - 27, 110, 23, 3, 3, 5, 0);
            drawClippedImage(graphics, noHelpImages[0], width / 2 - 54, height / 2 + 37, 106, 27, 3, 3, 4, 1);
            drawClippedImage(graphics, noHelpImages[0], width / 2 + 55, height / 2 + 37, 110, 27, 3, 3, 4, 0);
            graphics.setColor(0, 0, 0);
            drawAnchoredString(graphics, "玩法演示", width / 2, height / 2 - 20, 3);
            drawAnchoredString(graphics, "想看吗？", width / 2, height / 2 - 1, 3);
            drawAnchoredString(graphics, "下.Yes  上.No", width / 2, height / 2 + 19, 3);
        }
    }


    public final void paint(Graphics g)
    {
        System.out.println(itemFlags);

        g.setFont(font);
        // The loading splash takes precedence over any state. Each state value selects one screen.
        if (loading) {
            drawLoading(g);
        } else if (state == 0) {
            drawLogo(g);
        } else if (state == STATE_TITLE) {
            drawTitle(g);
        } else if (state == STATE_MAIN_MENU) {
            drawMainMenu(g);
        } else if (state == 3) {
            drawConfirmScreen(g);
        } else if (state == 7) {
            drawOptions(g, 0);
        } else if (state == STATE_HELP) {
            drawHelp(g, 0);
        } else if (state == 4) {
            drawContact(g);
        } else if (state == STATE_STORY) {
            drawStory(g);
        } else if (state == 10) {
            drawKingdomMap(g);
        } else if (state == 11) {
            drawKingScene(g);
        } else if (state == 12) {
            drawEnding(g);
        } else if (state == STATE_PLAY) {
            drawGame(g);
        } else if (state == STATE_PAUSED) {
            drawPaused(g);
        } else if (state == STATE_KINGDOM_JUMP) {
            drawKingdomJump(g);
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
        releaseImages();
        menuCursor = 0;
        menuDepth = 0;
        state = STATE_MAIN_MENU;
        loadSceneImages();
    }

    private void handleMainMenuKey()
    {
        // menuDepth is the menu depth: 0 is the five-entry main menu, 1 is the three-entry submenu,
        // and 2 is the stage-select grid.
        if (menuDepth == 0) { // 主菜单
            if (pendingKey == KEY_FIRE) {
                switch (menuCursor) {
                case 0:
                    // The submenu starts on entry 1 (continue) unless savedLevel, retryPenalty and
                    // hintPenalty are all zero.
                    if (savedLevel == 0 && retryPenalty == 0 && hintPenalty == 0)
                        menuCursor = 0;
                    else
                        menuCursor = 1;
                    menuDepth = 1;
                    return;
                case 1:
                    subCursor = 0;
                    state = STATE_HELP;
                    message.wrap("智闯冒险谷(小美丽版) 是一款冒险类游戏。由八十个迷路来构成的。", width / 2 - 100,
                            height / 2 - 80, 200, 150);
                    loadSceneImages();
                    return;
                case 2:
                    subCursor = 0;
                    state = 7;
                    loadSceneImages();
                    return;
                case 3:
                    state = 4;
                    return;
                case 4:
                    midlet.notifyDestroyed();
                    return;
                default:
                    break;
                }
            } else if (pendingKey == KEY_UP) {
                // Up and down wrap around the five entries 0 to 4.
                if (menuCursor == 0) {
                    menuCursor = 4;
                    return;
                }
                menuCursor--;
                return;
            } else if (pendingKey == KEY_DOWN) {
                if (menuCursor == 4) {
                    menuCursor = 0;
                    return;
                }
                menuCursor++;
                return;
            }
        } else if (menuDepth == 1) {
            // The new-game choice was confirmed over existing progress. The saved position is
            // cleared and written back before the run restarts.
            if (confirmPending) {
                if (pendingKey == 114 || pendingKey == KEY_DOWN) {
                    confirmPending = false;
                    retryPenalty = 0;
                    hintPenalty = 0;
                    savedLevel = 0;
                    savedHints = 0;
                    level = 0;
                    totalScore = 0;
                    startNewGame();
                    saveProgress(0);
                    return;
                }
                if (pendingKey == KEY_UP) {
                    confirmPending = false;
                    return;
                }
            } else {
                if (pendingKey == KEY_SOFT_LEFT) {
                    menuCursor = 0;
                    menuDepth = 0;
                    return;
                } else if (pendingKey == KEY_FIRE) {
                    // Progress is reloaded before acting, so the checkpoint fields used below are
                    // current.
                    loadProgress(1);
                    switch (menuCursor) {
                    case 0:
                        stageSelectMode = false;
                        if (savedLevel == 0 && retryPenalty == 0 && hintPenalty == 0) {
                            level = 0;
                            startNewGame();
                        } else {
                            confirmPending = true;
                        }
                        return;
                    case 1:
                        stageSelectMode = false;
                        // Continue restores the run score, bonus and stage from the stored
                        // checkpoint.
                        totalScore = savedScore;
                        hintsLeft = savedHints;
                        level = savedLevel;
                        if (savedLevel == 0 && retryPenalty == 0 && hintPenalty == 0) {
                            startNewGame();
                        } else if (savedLevel != 20 && savedLevel != 40 && savedLevel != 60) {
                            // A checkpoint of 80 is past the last stage, so it opens state 12
                            // instead of loading a level.
                            if (savedLevel == 80) {
                                releaseImages();
                                state = 12;
                                loadSceneImages();
                                sceneFrame = 0;
                                playSound(12);
                            } else {
                                stopSound();
                                level = savedLevel;
                                releaseImages();
                                state = STATE_PLAY;
                                loadSceneImages();
                                loadLevelData();
                            }
                        } else {
                            stopSound();
                            level = savedLevel;
                            releaseImages();
                            state = STATE_PLAY;
                            loadSceneImages();
                            loadLevelData();
                        }
                        return;
                    case 2:
                        subCursor = 0;
                        bobOffset = 0;
                        selectKingdom = 0;
                        menuDepth = 2;
                        stageSelectMode = true;
                        return;
                    default:
                        return;
                    }
                } else if (pendingKey == KEY_UP) {
                    // The submenu has three entries, 0 to 2, and wraps the same way.
                    if (menuCursor == 0) {
                        menuCursor = 2;
                        return;
                    }
                    menuCursor--;
                    return;
                } else if (pendingKey == KEY_DOWN) {
                    if (menuCursor == 2) {
                        menuCursor = 0;
                        return;
                    }
                    menuCursor++;
                    return;
                }
            }
        } else if (menuDepth == 2) {
            if (pendingKey == KEY_SOFT_LEFT) {
                menuDepth = 1;
                subCursor = 0;
            } else if (pendingKey == KEY_FIRE) {
                // With nothing cleared there is no stage to pick, so select just returns to the
                // submenu.
                if (maxLevel == 0) {
                    menuDepth = 1;
                    subCursor = 0;
                    return;
                }
                stopSound();
                // Stages are numbered selectKingdom * 20 + cursor, so four chapters of 20 cover stages
                // 0 to 79. For example, chapter 2 with cursor 7 gives stage 47.
                level = selectKingdom * 20 + subCursor;
                loadLevelData();
                releaseImages();
                state = STATE_PLAY;
                loadSceneImages();
                sceneFrame = 0;
            } else if (pendingKey == KEY_UP) {
                // The grid is 5 columns by 4 rows, so up and down move the cursor by 5. Down also
                // stays within unlocked cells.
                if (subCursor > 4)
                    subCursor -= 5;
            } else if (pendingKey == KEY_DOWN) {
                if (subCursor < 15) {
                    // count is the highest selectable grid index in this chapter. For example,
                    // maxLevel 23 in chapter 1 gives 2, so only cells 0 to 2 can be reached.
                    int count = maxLevel - 1 - selectKingdom * 20;
                    if (count >= subCursor + 5)
                        subCursor += 5;
                }
            } else if (pendingKey == KEY_LEFT) {
                if (subCursor > 0)
                    subCursor--;
            } else if (pendingKey == KEY_RIGHT) {
                if (subCursor < 19) {
                    int count = maxLevel - 1 - selectKingdom * 20;
                    if (count >= subCursor + 1)
                        subCursor++;
                }
            } else if (pendingKey == 114) {
                if (selectKingdom > 0) {
                    subCursor = 0;
                    selectKingdom--;
                }
            } else if (pendingKey == 117 && selectKingdom < 3) {
                // The next chapter opens only once its first cell is selectable. From chapter 0
                // this needs a maxLevel of at least 21.
                int count = maxLevel - 1 - (selectKingdom + 1) * 20;
                if (count >= 0) {
                    subCursor = 0;
                    selectKingdom++;
                }
            }
        }
    }

    private void handleTitleKey() {
        if (pendingKey == 114 || pendingKey == KEY_DOWN) {
            if (menuCursor == 4)
                return;
            if (menuCursor == 5)
                return;
        } else if (pendingKey == KEY_UP || pendingKey == KEY_FIRE)
            openMainMenu();
    }

    private void handleSelectBack() {
        if (pendingKey == KEY_FIRE)
            state = STATE_MAIN_MENU;
    }

    private void handleHelpKey() {
        int dir = 0;
        // Left goes back a page, or to the previous topic once on its first page.
        if (pendingKey == KEY_LEFT) {
            if (TextWrapper.currentPage > 0)
                TextWrapper.currentPage--;
            else if (subCursor > 0) {
                dir = 1;
                subCursor--;
            }
        } else if (pendingKey == KEY_RIGHT) {
            // Right goes forward a page, and moves to the next topic from the last page.
            if (TextWrapper.currentPage == TextWrapper.lastPage) {
                if (subCursor < 5) {
                    subCursor++;
                    dir = 2;
                } else if (subCursor == 5) {
                    TextWrapper.currentPage = 0;
                    subCursor++;
                }
            } else
                TextWrapper.currentPage++;
        } else if (pendingKey == KEY_FIRE || pendingKey == KEY_SOFT_LEFT) {
            // In state 5 this leaves to the main menu. Elsewhere it only resets pausePage.
            if (state == STATE_HELP)
                state = STATE_MAIN_MENU;
            else
                pausePage = 0;
        }
        if (dir > 0) {
            // Topics 2 and 3 are placed at mid-screen in a 100-high box. The others start 80 above
            // mid-screen in a 150-high box.
            if (subCursor == 0)
                message.wrap("智闯冒险谷(小美丽版) 是一款冒险类游戏。由八十个迷路来构成的。", width / 2 - 100,
                        height / 2 - 80, 200, 150);
            else if (subCursor == 1)
                message.wrap("迷路时，利用好障碍物到达目的地，可以通过迷路。", width / 2 - 100, height / 2 - 80, 200,
                        150);
            else if (subCursor == 2)
                message.wrap("当小美丽推开的积木回转方向上没有障碍物时，积木将会回转90度。", width / 2 - 100,
                        height / 2, 200, 100);
            else if (subCursor == 3)
                message.wrap("当小美丽推开的方向上没有障碍物时，推开移动积木，可以填补陷阱。", width / 2 - 100,
                        height / 2, 200, 100);
            else if (subCursor == 4)
                message.wrap("在特定的关卡里，有时间限制、脚步限制、提示使用限制的关卡应在限定时间内过关。还有在B+以上时，可以增加提示的个数。",
                        width / 2 - 100, height / 2 - 80, 200, 150);
            else if (subCursor == 5)
                message.wrap("分数是把相应的（过关分数）、（重玩时，减分100分）、（使用帮助时，减200分）等合算起来。", width / 2 - 100,
                        height / 2 - 80, 200, 150);
            // When stepping back to an earlier topic, this has to come after wrap so that it uses
            // the new text's lastPage.
            if (dir == 1)
                TextWrapper.currentPage = TextWrapper.lastPage;
            // menuTick restarts for each newly wrapped text.
            menuTick = 0;
        }
    }

    private void handleOptionsKey() {
        if (confirmPending) {
            // Confirming wipes every progress field, including maxLevel. This is saved only
            // when the screen is left through key 92 or key 8.
            if (pendingKey == 114 || pendingKey == KEY_DOWN) {
                savedLevel = 0;
                savedHints = 0;
                savedScore = 0;
                level = 0;
                hintsLeft = 0;
                totalScore = 0;
                bobOffset = 0;
                highScore = 0;
                maxLevel = 0;
                hintPenalty = 0;
                retryPenalty = 0;
                confirmPending = false;
                return;
            }
            if (pendingKey == KEY_UP) {
                confirmPending = false;
                return;
            }
        } else {
            if (pendingKey == KEY_SOFT_LEFT) {
                subCursor = 0;
                releaseImages();
                state = STATE_MAIN_MENU;
                saveProgress(1);
                return;
            }
            if (pendingKey == KEY_UP) {
                if (subCursor == 0)
                    subCursor = 3;
                else
                    subCursor--;
                // Entry 2 is skipped in both directions, so up and down only ever land on entries
                // 0, 1 and 3.
                if (subCursor == 2) {
                    subCursor = 1;
                    return;
                }
                return;
            }
            if (pendingKey == KEY_DOWN) {
                if (subCursor == 3)
                    subCursor = 0;
                else
                    subCursor++;

                if (subCursor == 2) {
                    subCursor = 3;
                    return;
                }
                return;
            }
            if (pendingKey != KEY_FIRE) {
                if (pendingKey != KEY_LEFT) {
                    if (pendingKey != KEY_RIGHT)
                        return;
                    if (subCursor == 0) {
                        // Sound can be toggled with either left or right. playSound(1) follows
                        // every toggle.
                        soundSetting = soundSetting == 0 ? 1 : 0;
                        playSound(1);
                        return;
                    }
                    if (subCursor == 1) {
                        // Difficulty cycles through 0 to 2. Right goes upward and wraps to 0,
                        // while left goes downward and wraps to 2.
                        if (difficulty == 2) {
                            difficulty = 0;
                            return;
                        }
                        difficulty++;
                        return;
                    }
                    if (subCursor == 2) {
                        unusedOption = unusedOption == 0 ? 1 : 0;
                        if (unusedOption == 0)
                            return;
                        return;
                    } else if (subCursor == 3 && pendingKey == KEY_FIRE) {
                        confirmPending = true;
                        return;
                    }

                } else if (subCursor == 0) {
                    soundSetting = soundSetting == 0 ? 1 : 0;
                    playSound(1);
                    return;
                } else if (subCursor == 1) {
                    if (difficulty == 0) {
                        difficulty = 2;
                        return;
                    }
                    difficulty--;
                    return;
                } else if (subCursor == 2) {
                    unusedOption = unusedOption == 0 ? 1 : 0;
                    if (unusedOption == 0)
                        return;
                    return;
                }
                return;
            }
            // Key 8 on entry 3 asks for confirmation first. On any other entry it leaves to the
            // main menu and saves.
            if (subCursor == 3) {
                if (pendingKey == KEY_FIRE) {
                    confirmPending = true;
                    return;
                }

            } else {
                subCursor = 0;
                state = STATE_MAIN_MENU;
                saveProgress(1);
                return;
            }
            return;
        }
    }

    private void handleStoryKey() {
        int dir = 0;
        if (storyPhase == 0 || storyPhase == 1) {
            // Key 109 jumps from the intro to the dialogue phase and shows its first line.
            if (pendingKey == 109) {
                storyPhase = 2;
                sceneFrame = 0;
                dialogLine = 0;
                message.wrap("啊～！头疼啊，这是哪里啊？？我本来在船里的。。", width / 2 - 78, height - 68, 156, 50);
            }
        } else if (storyPhase == 2) {
            if (pendingKey == KEY_FIRE) {
                // Key 8 pages through the current line before advancing to the next one.
                if (TextWrapper.currentPage == TextWrapper.lastPage) {
                    if (dialogLine < 17) {
                        dialogLine++;
                        dir = 1;
                    }
                } else
                    TextWrapper.currentPage++;
                // dialogLine is the index into storyLines. Checking it after the increment
                // keeps the index within 0 to 16 for the 17 lines.
                if (dir == 1 && dialogLine < 17) {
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
                    message.wrap(storyLines[dialogLine], width / 2 - 78, height - 68, 156, 50);
                }
            }
            // Reaching 17 ends the dialogue. Key 109 skips it at any point in phase 2, and both
            // lead to kingdom select (state 10).
            if (dialogLine == 17 || pendingKey == 109) {
                dialogLine = 0;
                releaseImages();
                state = 10;
                loadSceneImages();
                sceneFrame = 0;
                playSound(11);
            }
        }
    }
    
    private void showWorld1Line() {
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
        // dialogLine must be 0 to 8 here. A larger value throws ArrayIndexOutOfBoundsException.
        message.wrap(storyLine[dialogLine], width / 2 - 78, height - 68, 156, 50);
    }


    // level / 20 selects the world; each world's dialog has its own number of lines
    private void advanceDialog() {
        // Key 8 is ignored until sceneFrame * 5 exceeds half the screen width, e.g. sceneFrame must pass 24
        // on a 240-pixel-wide screen.
        if (pendingKey == KEY_FIRE && sceneFrame * 5 > width / 2) {
            // While the wrapped text has more pages, the key only turns the page; dialogLine moves
            // on only from the last page.
            if(TextWrapper.currentPage == TextWrapper.lastPage){
                boolean nextDialog = false;
                // Each limit equals the length of that world's lines array (20, 11 and 15 for the
                // later worlds), so a drawn index stays in range.
                if (level/20 == 0 && dialogLine < 9) {
                    dialogLine++;
                    nextDialog = true;
                }else if (level/20 == 1 && dialogLine < 20) {
                    dialogLine++;
                    nextDialog = true;
                }else if (level/20 == 2 && dialogLine < 11) {
                    dialogLine++;
                    nextDialog = true;
                }else if (level/20 == 3 && dialogLine < 15) {
                    dialogLine++;
                    nextDialog = true;
                }
                // Re-checks the bound after the increment, so when dialogLine reaches a world's
                // line count nothing is drawn and the lines array is never indexed past its end.
                if(nextDialog){
                if (level/20 == 0 && dialogLine < 9) {
                    showWorld1Line();
                }else if (level/20 == 1 && dialogLine < 20) {
                    showWorld2Line();
                }else if (level/20 == 2 && dialogLine < 11) {
                    showWorld3Line();
                }else if (level/20 == 3 && dialogLine < 15) {
                    showWorld4Line();
                }
                }
            }else{
                TextWrapper.currentPage++;
            }
        }
        // Key 109 leaves the dialog at any line; images are released before the state change and
        // the new scene and level loads.
        if ((level/20 == 0 && dialogLine == 9) || (level/20 == 1 && dialogLine == 20) || (level/20 == 2 && dialogLine == 11) ||
            (level/20 == 3 && dialogLine == 15) || pendingKey == 109) {
            stopSound();
            releaseImages();
            state = STATE_PLAY;
            loadSceneImages();
            loadLevelData();
            if(level/20 == 0){
                // Only the first world sets the confirmation flag.
                confirmPending = true;
            }
        }
    }

    
    private void handleEndingKey() {
        // Key 8 restarts only after sceneFrame passes 1007.
        if (pendingKey == KEY_FIRE && sceneFrame > 1007) {
            saveProgress(0);
            releaseImages();
            state = STATE_MAIN_MENU;
            menuCursor = 0;
            subCursor = 0;
            menuDepth = 0;
            loadSceneImages();
            playSound(1);
        }
    }

    
    private void countMoves() {
        if (playMode == 1) {
            stepCount++;
            // Clamps the count at 99999.
            if (stepCount > 99999) stepCount = 99999;
            // Tests the tens digit of stageRules, e.g. 23 or 125, or stageRules exactly 2.
            if (stageRules / 10 % 10 == 2 || stageRules == 2) {
                // Fires only when the count equals stepLimit exactly, not when it passes it.
                if (stepLimit == stepCount) limitReached = true;
            }
        }
    }

    
    private void showWorld2Line() {
        String[] lines = {
            "你竟然能来到红心王国。我叫love女王。即使你能顺利地通过三叶草王国，但到这里就是你的终点了。",
            "请允许我到空间的门吧～！",
            "不行～！从来没有让外部的人通过过。",
            "无论什么事，我都会去做。请让我通过吧。",
            "这是我们王国的传统，绝对不能通过。",
            "仙女，请说服一下女王吧，帮帮我。已经到这里了，不能就此放弃，求求你～！～！",
            "对不起。love女王一向是遵守原则的人，所以再怎么请求也没用的。",
            "怎么办啊～！呜呜...",
            "等一会~~！",
            "谁呀？谁敢在我的王宫里大喊大叫～！",
            "是我，女神。依然没有变化啊～！",
            "噢，是女神。。快来吧～！",
            "听情况蛮可怜的。这次能不能通融一下，不守原则啊？讲究原则到什么时候啊？",
            "岂有此理！女神。。你现在是训诫我吗？",
            "姐姐总是固守原则，让别人受苦。正是不喜欢这点，我才离开的。时间流逝，还是没变啊。",
            "哦。。。。",
            "我求你也绝对不可能的吗？",
            "你要是能重新回到这里的话，我这次就允许她到空间的门。但是，即使在迷路里永远也钻不出来，也不要后悔～！",
            "恩，知道了～！谢谢您，女神～",
            "不用谢。要从迷路里钻出去，就得靠你自己了～那快往迷路里出发吧～！"
        };
        // Centers a 156-pixel-wide, 50-pixel-tall box 68 pixels above the bottom; dialogLine must
        // be below 20.
        message.wrap(lines[dialogLine], width / 2 - 78, height - 68, 156, 50);
    }

    
    private void showWorld3Line() {
        String[] lines = {
            "通过三叶草王国和红心王国，能到这里来，实在佩服。",
            "您也清楚我来这里的目的吧。请打开这里的通往空间的门的路吧。",
            "在纸牌世界里，各王国之前的通路是由迷路来形成的。我想放你走，但是不能通过迷路的话，还是出不去的。既然有着通过三叶草王国和红心王国的实力，那就相信你一次吧。但不会很容易的。",
            "好的，知道了。让我到迷路上吧。",
            "知道了。不能钻出迷路，你得要跟三叶草王子过一辈子。这就是我跟你谈的条件。",
            "什么？？？？",
            "对了，蒙德肯德儿子就是格鲁扎尼。有其父必有其子啊～！怎么办呢？小美丽～～",
            "要是不能通过空间的门，就得留在这里和他儿子过一辈子。。。但为了回家，我还要试试！",
            "知道了。你的脾气也真固执啊。",
            "陛下，请把我移动到迷路上吧。不能通过的话，我会遵守诺言，跟格鲁扎尼共度余生。",
            "既然接受了我的条件。我就让你移动吧，走吧～！"
        };
        message.wrap(lines[dialogLine], width / 2 - 78, height - 68, 156, 50);
    }

    
    private void showWorld4Line() {
        String[] lines = {
            "哈哈哈。。。有多久没有人找到这里过了。下面王国的敌人们怎么这么容易地把人放走。。。蠢货们，我要把你们全干掉！",
            "仙女，这里好像跟别的王国不太一样，好害怕啊。。。",
            "我也是头一次来这里。传闻中，那位黑桃国王要统治整个世界。到这一看，果然不是传闻。要小心点才是啊。",
            "恩。。。幸亏你在旁边，给我很多帮助。",
            "两个人在谈论着什么呢？不想去空间的门吗？想放弃的话，现在就放弃吧。那我会带你到原来的地方。",
            "不是的～！一定要去空间的门。",
            "真是个顽固的家伙！不过你若能帮我统治世界的话，我可以从下面的王国中给你一个王国，让你去统治。但是，依旧想那样做，要是不能通过王国的话，我就让你的灵魂将会永远徘徊在黑暗当中的。好好给我想清楚！",
            "小美丽，帮他统治世界，放弃去空间的门吧，在这里统治着王国，舒服地生活不是很好吗？",
            "不行，不想当这种残酷的人的部下。我想回家。即使失败，永远徘徊在黑暗里，那我也愿意去尝试。",
            "你的执着我很欣赏，凭着你的力量向前吧。",
            "罗唆！决定了吗？快给我个答复！",
            "我宁愿失去灵魂，也要去空间的门。请把我带到迷路上吧。",
            "不识抬举的家伙。我统治这地方",
            "后，没有一个人通过过空间的门。",
            "你的灵魂将永远在黑暗中徘徊，哈哈哈哈～～。"
        };
        message.wrap(lines[dialogLine], width / 2 - 78, height - 68, 156, 50);
    }

	
	// Moves the cursor one cell for a direction key (0 up, 1 down, 2 left, 3 right),
	// pushing a block or piece along when the cells behind it are free.
	private void handleBoardKey()
{
    // 1, 6, 2 and 5 are Canvas.UP, DOWN, LEFT and RIGHT; each direction also accepts one other key
    // code.
    if (this.pendingKey == KEY_UP || this.pendingKey == 116)
    {
        // floorTiles has 90 entries, so the index must stay within 0 to 89 before any read. In row
        // 0 the index here is x - 10, which is negative, so nothing happens.
        if (this.playerCol + (this.playerRow - 1) * 10 < 90 && this.playerCol + (this.playerRow - 1) * 10 > -1)
        {
            // A plain step needs height 5 or 6 and a value of exactly 10. A value of 11 accepts a
            // pushed piece but still stops the cursor.
            if ((this.floorTiles[this.playerCol + (this.playerRow - 1) * 10] == 5 || this.floorTiles[this.playerCol + (this.playerRow - 1) * 10] == 6) && this.boardCells[this.playerCol + (this.playerRow - 1) * 10] == 10 && this.playerRow - 1 > -1)
            {
                this.moveDir = 0;
                --this.playerRow;
                // actionType 0 marks a plain step, 1 a block push and 2 a piece push.
                this.actionType = 0;
                this.moving = true;
                this.countMoves();
            }
            else if (this.boardCells[this.playerCol + (this.playerRow - 1) * 10] > 50 && this.boardCells[this.playerCol + (this.playerRow - 1) * 10] < 60)
            {
                // Pushing a block needs a fresh press, not a held-key repeat.
                if (!this.keyRepeating)
                {
                    // For an upward push the partner is looked for on the left first, then on the
                    // right. A left partner sets spinDir to 2, a right one to 1.
                    if (this.boardCells[this.playerCol - 1 + (this.playerRow - 1) * 10] == this.boardCells[this.playerCol + (this.playerRow - 1) * 10] - 50)
                    {
                        // A marker cell holds 50 plus the block number, and its partner cell holds
                        // the number itself. For example, marker 53 next to a 3 gives spinIndex
                        // 2, so x, y and orientation are read from spinTable[9], [10] and [11].
                        // Block 9 is the highest that fits, with its orientation at spinTable[35].
                        this.spinIndex = this.boardCells[this.playerCol - 1 + (this.playerRow - 1) * 10] - 1;
                        this.spinDir = 2;
                        this.blockX = this.spinTable[1 + 4 * this.spinIndex];
                        this.blockY = this.spinTable[2 + 4 * this.spinIndex];
                        // Orientation 0 needs (x, y-1) and (x+1, y-1) to hold values 10 to 49 with
                        // height above 4; (x+1, y-1) must also be below 7.
                        if (this.spinTable[3 + this.spinIndex * 4] == 0)
                        {
                            if (this.boardCells[this.blockX + (this.blockY - 1) * 10] > 9 && this.boardCells[this.blockX + 1 + (this.blockY - 1) * 10] > 9 && this.boardCells[this.blockX + (this.blockY - 1) * 10] < 50 && this.boardCells[this.blockX + 1 + (this.blockY - 1) * 10] < 50 && this.floorTiles[this.blockX + (this.blockY - 1) * 10] > 4 && this.floorTiles[this.blockX + 1 + (this.blockY - 1) * 10] > 4 && this.floorTiles[this.blockX + 1 + (this.blockY - 1) * 10] < 7)
                            {
                                this.canPlace = 1;
                            }
                        }
                        else if (this.spinTable[3 + this.spinIndex * 4] == 1)
                        {
                            // Orientations 1 and 4 use checkPlaceable instead. The push below
                            // still goes ahead only if canPlace ends at 1.
                            this.checkPlaceable();
                        }
                        else if (this.spinTable[3 + this.spinIndex * 4] == 2)
                        {
                            // Orientation 2 tests (x, y-1), (x+1, y-1), (x-1, y+1) and (x, y+1).
                            // Each needs a value of 10 to 49 and height above 4, and (x, y+1) must
                            // also be below 7.
                            if (this.boardCells[this.blockX + (this.blockY - 1) * 10] > 9 && this.boardCells[this.blockX + 1 + (this.blockY - 1) * 10] > 9 && this.boardCells[this.blockX - 1 + (this.blockY + 1) * 10] > 9 && this.boardCells[this.blockX + (this.blockY + 1) * 10] > 9 && this.boardCells[this.blockX + 1 + (this.blockY - 1) * 10] < 50 && this.boardCells[this.blockX + (this.blockY - 1) * 10] < 50 && this.boardCells[this.blockX - 1 + (this.blockY + 1) * 10] < 50 && this.boardCells[this.blockX + (this.blockY + 1) * 10] < 50 && this.floorTiles[this.blockX + 1 + (this.blockY - 1) * 10] > 4 && this.floorTiles[this.blockX + (this.blockY - 1) * 10] > 4 && this.floorTiles[this.blockX - 1 + (this.blockY + 1) * 10] > 4 && this.floorTiles[this.blockX + (this.blockY + 1) * 10] > 4 && this.floorTiles[this.blockX + (this.blockY + 1) * 10] < 7)
                            {
                                this.canPlace = 1;
                            }
                        }
                        else if (this.spinTable[3 + this.spinIndex * 4] == 3)
                        {
                            // Orientation 3 tests the four diagonal neighbours of (x, y). The same
                            // four cells are used for every direction and for both partner sides.
                            if (this.boardCells[this.blockX - 1 + (this.blockY - 1) * 10] > 9 && this.boardCells[this.blockX + 1 + (this.blockY - 1) * 10] > 9 && this.boardCells[this.blockX - 1 + (this.blockY + 1) * 10] > 9 && this.boardCells[this.blockX + 1 + (this.blockY + 1) * 10] > 9 && this.boardCells[this.blockX - 1 + (this.blockY - 1) * 10] < 50 && this.boardCells[this.blockX + 1 + (this.blockY - 1) * 10] < 50 && this.boardCells[this.blockX - 1 + (this.blockY + 1) * 10] < 50 && this.boardCells[this.blockX + 1 + (this.blockY + 1) * 10] < 50 && this.floorTiles[this.blockX - 1 + (this.blockY - 1) * 10] > 4 && this.floorTiles[this.blockX + 1 + (this.blockY - 1) * 10] > 4 && this.floorTiles[this.blockX - 1 + (this.blockY + 1) * 10] > 4 && this.floorTiles[this.blockX + 1 + (this.blockY + 1) * 10] > 4 && this.floorTiles[this.blockX + 1 + (this.blockY + 1) * 10] < 7)
                            {
                                this.canPlace = 1;
                            }
                        }
                        else if (this.spinTable[3 + this.spinIndex * 4] == 4)
                        {
                            this.checkPlaceable();
                        }
                    }
                    else if (this.boardCells[this.playerCol + 1 + (this.playerRow - 1) * 10] == this.boardCells[this.playerCol + (this.playerRow - 1) * 10] - 50)
                    {
                        this.spinIndex = this.boardCells[this.playerCol + 1 + (this.playerRow - 1) * 10] - 1;
                        this.spinDir = 1;
                        this.blockX = this.spinTable[1 + 4 * this.spinIndex];
                        this.blockY = this.spinTable[2 + 4 * this.spinIndex];
                        if (this.spinTable[3 + this.spinIndex * 4] == 0)
                        {
                            // With the partner on the right, orientation 0 tests (x, y-1) and
                            // (x-1, y-1) instead.
                            if (this.boardCells[this.blockX + (this.blockY - 1) * 10] > 9 && this.boardCells[this.blockX - 1 + (this.blockY - 1) * 10] > 9 && this.boardCells[this.blockX + (this.blockY - 1) * 10] < 50 && this.boardCells[this.blockX - 1 + (this.blockY - 1) * 10] < 50 && this.floorTiles[this.blockX + (this.blockY - 1) * 10] > 4 && this.floorTiles[this.blockX - 1 + (this.blockY - 1) * 10] > 4 && this.floorTiles[this.blockX - 1 + (this.blockY - 1) * 10] < 7)
                            {
                                this.canPlace = 1;
                            }
                        }
                        else if (this.spinTable[3 + this.spinIndex * 4] == 1)
                        {
                            this.checkPlaceable();
                        }
                        else if (this.spinTable[3 + this.spinIndex * 4] == 2)
                        {
                            // Orientation 2 here tests (x-1, y-1), (x, y-1), (x, y+1) and (x+1,
                            // y+1).
                            if (this.boardCells[this.blockX - 1 + (this.blockY - 1) * 10] > 9 && this.boardCells[this.blockX + (this.blockY - 1) * 10] > 9 && this.boardCells[this.blockX + (this.blockY + 1) * 10] > 9 && this.boardCells[this.blockX + 1 + (this.blockY + 1) * 10] > 9 && this.boardCells[this.blockX - 1 + (this.blockY - 1) * 10] < 50 && this.boardCells[this.blockX + (this.blockY - 1) * 10] < 50 && this.boardCells[this.blockX + (this.blockY + 1) * 10] < 50 && this.boardCells[this.blockX + 1 + (this.blockY + 1) * 10] < 50 && this.floorTiles[this.blockX - 1 + (this.blockY - 1) * 10] > 4 && this.floorTiles[this.blockX + (this.blockY - 1) * 10] > 4 && this.floorTiles[this.blockX + (this.blockY + 1) * 10] > 4 && this.floorTiles[this.blockX + 1 + (this.blockY + 1) * 10] > 4 && this.floorTiles[this.blockX + 1 + (this.blockY + 1) * 10] < 7)
                            {
                                this.canPlace = 1;
                            }
                        }
                        else if (this.spinTable[3 + this.spinIndex * 4] == 3)
                        {
                            if (this.boardCells[this.blockX - 1 + (this.blockY - 1) * 10] > 9 && this.boardCells[this.blockX + 1 + (this.blockY - 1) * 10] > 9 && this.boardCells[this.blockX - 1 + (this.blockY + 1) * 10] > 9 && this.boardCells[this.blockX + 1 + (this.blockY + 1) * 10] > 9 && this.boardCells[this.blockX - 1 + (this.blockY - 1) * 10] < 50 && this.boardCells[this.blockX + 1 + (this.blockY - 1) * 10] < 50 && this.boardCells[this.blockX - 1 + (this.blockY + 1) * 10] < 50 && this.boardCells[this.blockX + 1 + (this.blockY + 1) * 10] < 50 && this.floorTiles[this.blockX - 1 + (this.blockY - 1) * 10] > 4 && this.floorTiles[this.blockX + 1 + (this.blockY - 1) * 10] > 4 && this.floorTiles[this.blockX - 1 + (this.blockY + 1) * 10] > 4 && this.floorTiles[this.blockX + 1 + (this.blockY + 1) * 10] > 4 && this.floorTiles[this.blockX + 1 + (this.blockY + 1) * 10] < 7)
                            {
                                this.canPlace = 1;
                            }
                        }
                        else if (this.spinTable[3 + this.spinIndex * 4] == 4)
                        {
                            this.checkPlaceable();
                        }
                    }
                    // Both conditions must hold: a partner cell was matched, and the cell test for
                    // its orientation passed.
                    if (this.spinDir > 0 && this.canPlace == 1)
                    {
                        // The move is dispatched before the cursor steps, so playerCol and playerRow
                        // still hold the old position when playSound runs. 8 is used for block
                        // pushes, 7 for piece pushes.
                        this.playSound(8);
                        // The tests only ever raise canPlace to 1, so it has to be cleared after
                        // each push. A leftover 1 would let the next push through even if its
                        // cells fail.
                        this.canPlace = 0;
                        this.moveDir = 0;
                        --this.playerRow;
                        this.moving = true;
                        this.actionType = 1;
                        this.countMoves();
                    }
                }
            }
            else if (this.boardCells[this.playerCol + (this.playerRow - 1) * 10] > 60 && this.boardCells[this.playerCol + (this.playerRow - 1) * 10] < 90 && !this.keyRepeating)
            {
                // Cells 61 to 89 hold a piece number plus 60, and anything past 26 is brought back
                // by 26. So 63 gives slot 3, and 88 gives 28 and then 2. The slot is one-based:
                // piece 1 reads moveTable[1] to [3] and piece 26 reads moveTable[76] to [78], the
                // last entries of the 79-long array.
                this.pieceIndex = this.boardCells[this.playerCol + (this.playerRow - 1) * 10] - 60;
                if (this.pieceIndex > 26)
                {
                    this.pieceIndex -= 26;
                }
                // The piece's anchor cell. Every footprint test below counts columns and rows from
                // it.
                this.blockX = this.moveTable[1 + (this.pieceIndex - 1) * 3];
                this.blockY = this.moveTable[2 + (this.pieceIndex - 1) * 3];
                // The third entry is the shape, and it fixes which cells are tested. Shapes 0 to 4
                // are a single column 1 to 5 cells tall, and 5 and 6 are a single row 2 and 3
                // wide. Shape 9 is 2 by 2, 12 is 2 wide by 3 tall, and 11 is 3 by 3. Any shape not
                // handled leaves canPlace at 0, so the piece does not move.
                if (this.moveTable[3 + (this.pieceIndex - 1) * 3] < 5)
                {
                    // Any shape from 0 to 4 only needs the cell directly above the anchor. The
                    // index must be above -1 so that a piece in row 0 cannot read before the
                    // array.
                    if (this.blockX + (this.blockY - 1) * 10 > -1 && this.floorTiles[this.blockX + (this.blockY - 1) * 10] == 6 && (this.boardCells[this.blockX + (this.blockY - 1) * 10] == 10 || this.boardCells[this.blockX + (this.blockY - 1) * 10] == 11))
                    {
                        this.canPlace = 1;
                    }
                }
                else if (this.moveTable[3 + (this.pieceIndex - 1) * 3] == 5)
                {
                    // Shape 5 is two cells wide, so both cells above it must have height 6 and a
                    // value of 10 or 11.
                    if (this.blockX + (this.blockY - 1) * 10 > -1 && this.blockX + 1 + (this.blockY - 1) * 10 > -1 && this.floorTiles[this.blockX + (this.blockY - 1) * 10] == 6 && this.floorTiles[this.blockX + 1 + (this.blockY - 1) * 10] == 6 && (this.boardCells[this.blockX + (this.blockY - 1) * 10] == 10 || this.boardCells[this.blockX + (this.blockY - 1) * 10] == 11) && (this.boardCells[this.blockX + 1 + (this.blockY - 1) * 10] == 10 || this.boardCells[this.blockX + 1 + (this.blockY - 1) * 10] == 11))
                    {
                        this.canPlace = 1;
                    }
                }
                else if (this.moveTable[3 + (this.pieceIndex - 1) * 3] == 6)
                {
                    // Shape 6 is three cells wide, so three cells above are tested.
                    if (this.blockX + (this.blockY - 1) * 10 > -1 && this.blockX + 1 + (this.blockY - 1) * 10 > -1 && this.blockX + 2 + (this.blockY - 1) * 10 > -1 && this.floorTiles[this.blockX + (this.blockY - 1) * 10] == 6 && this.floorTiles[this.blockX + 1 + (this.blockY - 1) * 10] == 6 && this.floorTiles[this.blockX + 2 + (this.blockY - 1) * 10] == 6 && (this.boardCells[this.blockX + (this.blockY - 1) * 10] == 10 || this.boardCells[this.blockX + (this.blockY - 1) * 10] == 11) && (this.boardCells[this.blockX + 1 + (this.blockY - 1) * 10] == 10 || this.boardCells[this.blockX + 1 + (this.blockY - 1) * 10] == 11) && (this.boardCells[this.blockX + 2 + (this.blockY - 1) * 10] == 10 || this.boardCells[this.blockX + 2 + (this.blockY - 1) * 10] == 11))
                    {
                        this.canPlace = 1;
                    }
                }
                else if (this.moveTable[3 + (this.pieceIndex - 1) * 3] == 9 || this.moveTable[3 + (this.pieceIndex - 1) * 3] == 12)
                {
                    // Shapes 9 and 12 are both two wide, so they share the two-cell test above the
                    // top row.
                    if (this.blockX + (this.blockY - 1) * 10 > -1 && this.blockX + 1 + (this.blockY - 1) * 10 > -1 && this.floorTiles[this.blockX + (this.blockY - 1) * 10] == 6 && this.floorTiles[this.blockX + 1 + (this.blockY - 1) * 10] == 6 && (this.boardCells[this.blockX + (this.blockY - 1) * 10] == 10 || this.boardCells[this.blockX + (this.blockY - 1) * 10] == 11) && (this.boardCells[this.blockX + 1 + (this.blockY - 1) * 10] == 10 || this.boardCells[this.blockX + 1 + (this.blockY - 1) * 10] == 11))
                    {
                        this.canPlace = 1;
                    }
                }
                else if (this.moveTable[3 + (this.pieceIndex - 1) * 3] == 11)
                {
                    // Shape 11 is three wide and gets the same three-cell test as shape 6.
                    if (this.blockX + (this.blockY - 1) * 10 > -1 && this.blockX + 1 + (this.blockY - 1) * 10 > -1 && this.blockX + 2 + (this.blockY - 1) * 10 > -1 && this.floorTiles[this.blockX + (this.blockY - 1) * 10] == 6 && this.floorTiles[this.blockX + 1 + (this.blockY - 1) * 10] == 6 && this.floorTiles[this.blockX + 2 + (this.blockY - 1) * 10] == 6 && (this.boardCells[this.blockX + (this.blockY - 1) * 10] == 10 || this.boardCells[this.blockX + (this.blockY - 1) * 10] == 11) && (this.boardCells[this.blockX + 1 + (this.blockY - 1) * 10] == 10 || this.boardCells[this.blockX + 1 + (this.blockY - 1) * 10] == 11) && (this.boardCells[this.blockX + 2 + (this.blockY - 1) * 10] == 10 || this.boardCells[this.blockX + 2 + (this.blockY - 1) * 10] == 11))
                    {
                        this.canPlace = 1;
                    }
                }
                if (this.canPlace == 1)
                {
                    // 7 is the dispatch code for a piece push.
                    this.playSound(7);
                    this.canPlace = 0;
                    this.moveDir = 0;
                    --this.playerRow;
                    this.moving = true;
                    this.actionType = 2;
                    this.countMoves();
                }
            }
        }
    }
    else if (this.pendingKey == KEY_DOWN || this.pendingKey == 98)
    {
        // The target must stay inside the 90-entry height array before it is read.
        if (this.playerCol + (this.playerRow + 1) * 10 < 90 && this.playerCol + (this.playerRow + 1) * 10 > -1)
        {
            // playerRow + 1 below 9 keeps the cursor on rows 0 to 8.
            if ((this.floorTiles[this.playerCol + (this.playerRow + 1) * 10] == 6 || this.floorTiles[this.playerCol + (this.playerRow + 1) * 10] == 5) && this.boardCells[this.playerCol + (this.playerRow + 1) * 10] == 10 && this.playerRow + 1 < 9)
            {
                this.moveDir = 1;
                ++this.playerRow;
                this.moving = true;
                this.actionType = 0;
                this.countMoves();
            }
            else if (this.boardCells[this.playerCol + (this.playerRow + 1) * 10] > 50 && this.boardCells[this.playerCol + (this.playerRow + 1) * 10] < 60)
            {
                if (!this.keyRepeating)
                {
                    // For a downward push the partner is looked for on the right first, then on
                    // the left. A right partner sets spinDir to 2, a left one to 1.
                    if (this.boardCells[this.playerCol + 1 + (this.playerRow + 1) * 10] == this.boardCells[this.playerCol + (this.playerRow + 1) * 10] - 50)
                    {
                        this.spinIndex = this.boardCells[this.playerCol + 1 + (this.playerRow + 1) * 10] - 1;
                        this.spinDir = 2;
                        this.blockX = this.spinTable[1 + 4 * this.spinIndex];
                        this.blockY = this.spinTable[2 + 4 * this.spinIndex];
                        if (this.spinTable[3 + this.spinIndex * 4] == 0)
                        {
                            // Orientation 0 tests (x, y+1) and (x-1, y+1).
                            if (this.boardCells[this.blockX + (this.blockY + 1) * 10] > 9 && this.boardCells[this.blockX - 1 + (this.blockY + 1) * 10] > 9 && this.boardCells[this.blockX + (this.blockY + 1) * 10] < 50 && this.boardCells[this.blockX - 1 + (this.blockY + 1) * 10] < 50 && this.floorTiles[this.blockX + (this.blockY + 1) * 10] > 4 && this.floorTiles[this.blockX - 1 + (this.blockY + 1) * 10] > 4 && this.floorTiles[this.blockX - 1 + (this.blockY + 1) * 10] < 7)
                            {
                                this.canPlace = 1;
                            }
                        }
                        else if (this.spinTable[3 + this.spinIndex * 4] == 1)
                        {
                            this.checkPlaceable();
                        }
                        else if (this.spinTable[3 + this.spinIndex * 4] == 2)
                        {
                            // This is the same four-cell set as the upward push with a left
                            // partner: (x+1, y-1), (x, y-1), (x, y+1) and (x-1, y+1).
                            if (this.boardCells[this.blockX + 1 + (this.blockY - 1) * 10] > 9 && this.boardCells[this.blockX + (this.blockY - 1) * 10] > 9 && this.boardCells[this.blockX + (this.blockY + 1) * 10] > 9 && this.boardCells[this.blockX - 1 + (this.blockY + 1) * 10] > 9 && this.boardCells[this.blockX + 1 + (this.blockY - 1) * 10] < 50 && this.boardCells[this.blockX + (this.blockY - 1) * 10] < 50 && this.boardCells[this.blockX + (this.blockY + 1) * 10] < 50 && this.boardCells[this.blockX - 1 + (this.blockY + 1) * 10] < 50 && this.floorTiles[this.blockX + 1 + (this.blockY - 1) * 10] > 4 && this.floorTiles[this.blockX + (this.blockY - 1) * 10] > 4 && this.floorTiles[this.blockX + (this.blockY + 1) * 10] > 4 && this.floorTiles[this.blockX - 1 + (this.blockY + 1) * 10] > 4 && this.floorTiles[this.blockX - 1 + (this.blockY + 1) * 10] < 7)
                            {
                                this.canPlace = 1;
                            }
                        }
                        else if (this.spinTable[3 + this.spinIndex * 4] == 3)
                        {
                            if (this.boardCells[this.blockX - 1 + (this.blockY - 1) * 10] > 9 && this.boardCells[this.blockX + 1 + (this.blockY - 1) * 10] > 9 && this.boardCells[this.blockX - 1 + (this.blockY + 1) * 10] > 9 && this.boardCells[this.blockX + 1 + (this.blockY + 1) * 10] > 9 && this.boardCells[this.blockX - 1 + (this.blockY - 1) * 10] < 50 && this.boardCells[this.blockX + 1 + (this.blockY - 1) * 10] < 50 && this.boardCells[this.blockX - 1 + (this.blockY + 1) * 10] < 50 && this.boardCells[this.blockX + 1 + (this.blockY + 1) * 10] < 50 && this.floorTiles[this.blockX - 1 + (this.blockY - 1) * 10] > 4 && this.floorTiles[this.blockX + 1 + (this.blockY - 1) * 10] > 4 && this.floorTiles[this.blockX - 1 + (this.blockY + 1) * 10] > 4 && this.floorTiles[this.blockX + 1 + (this.blockY + 1) * 10] > 4 && this.floorTiles[this.blockX + 1 + (this.blockY + 1) * 10] < 7)
                            {
                                this.canPlace = 1;
                            }
                        }
                        else if (this.spinTable[3 + this.spinIndex * 4] == 4)
                        {
                            this.checkPlaceable();
                        }
                    }
                    else if (this.boardCells[this.playerCol - 1 + (this.playerRow + 1) * 10] == this.boardCells[this.playerCol + (this.playerRow + 1) * 10] - 50)
                    {
                        this.spinIndex = this.boardCells[this.playerCol - 1 + (this.playerRow + 1) * 10] - 1;
                        this.spinDir = 1;
                        this.blockX = this.spinTable[1 + 4 * this.spinIndex];
                        this.blockY = this.spinTable[2 + 4 * this.spinIndex];
                        if (this.spinTable[3 + this.spinIndex * 4] == 0)
                        {
                            // With the partner on the left, orientation 0 tests (x, y+1) and (x+1,
                            // y+1).
                            if (this.boardCells[this.blockX + (this.blockY + 1) * 10] > 9 && this.boardCells[this.blockX + 1 + (this.blockY + 1) * 10] > 9 && this.boardCells[this.blockX + (this.blockY + 1) * 10] < 50 && this.boardCells[this.blockX + 1 + (this.blockY + 1) * 10] < 50 && this.floorTiles[this.blockX + (this.blockY + 1) * 10] > 4 && this.floorTiles[this.blockX + 1 + (this.blockY + 1) * 10] > 4 && this.floorTiles[this.blockX + 1 + (this.blockY + 1) * 10] < 7)
                            {
                                this.canPlace = 1;
                            }
                        }
                        else if (this.spinTable[3 + this.spinIndex * 4] == 1)
                        {
                            this.checkPlaceable();
                        }
                        else if (this.spinTable[3 + this.spinIndex * 4] == 2)
                        {
                            // This is the same four-cell set as the upward push with a right
                            // partner.
                            if (this.boardCells[this.blockX - 1 + (this.blockY - 1) * 10] > 9 && this.boardCells[this.blockX + (this.blockY - 1) * 10] > 9 && this.boardCells[this.blockX + (this.blockY + 1) * 10] > 9 && this.boardCells[this.blockX + 1 + (this.blockY + 1) * 10] > 9 && this.boardCells[this.blockX - 1 + (this.blockY - 1) * 10] < 50 && this.boardCells[this.blockX + (this.blockY - 1) * 10] < 50 && this.boardCells[this.blockX + (this.blockY + 1) * 10] < 50 && this.boardCells[this.blockX + 1 + (this.blockY + 1) * 10] < 50 && this.floorTiles[this.blockX - 1 + (this.blockY - 1) * 10] > 4 && this.floorTiles[this.blockX + (this.blockY - 1) * 10] > 4 && this.floorTiles[this.blockX + (this.blockY + 1) * 10] > 4 && this.floorTiles[this.blockX + 1 + (this.blockY + 1) * 10] > 4 && this.floorTiles[this.blockX + 1 + (this.blockY + 1) * 10] < 7)
                            {
                                this.canPlace = 1;
                            }
                        }
                        else if (this.spinTable[3 + this.spinIndex * 4] == 3)
                        {
                            if (this.boardCells[this.blockX - 1 + (this.blockY - 1) * 10] > 9 && this.boardCells[this.blockX + 1 + (this.blockY - 1) * 10] > 9 && this.boardCells[this.blockX - 1 + (this.blockY + 1) * 10] > 9 && this.boardCells[this.blockX + 1 + (this.blockY + 1) * 10] > 9 && this.boardCells[this.blockX - 1 + (this.blockY - 1) * 10] < 50 && this.boardCells[this.blockX + 1 + (this.blockY - 1) * 10] < 50 && this.boardCells[this.blockX - 1 + (this.blockY + 1) * 10] < 50 && this.boardCells[this.blockX + 1 + (this.blockY + 1) * 10] < 50 && this.floorTiles[this.blockX - 1 + (this.blockY - 1) * 10] > 4 && this.floorTiles[this.blockX + 1 + (this.blockY - 1) * 10] > 4 && this.floorTiles[this.blockX - 1 + (this.blockY + 1) * 10] > 4 && this.floorTiles[this.blockX + 1 + (this.blockY + 1) * 10] > 4 && this.floorTiles[this.blockX + 1 + (this.blockY + 1) * 10] < 7)
                            {
                                this.canPlace = 1;
                            }
                        }
                        else if (this.spinTable[3 + this.spinIndex * 4] == 4)
                        {
                            this.checkPlaceable();
                        }
                    }
                    if (this.spinDir > 0 && this.canPlace == 1)
                    {
                        this.playSound(8);
                        this.canPlace = 0;
                        this.moveDir = 1;
                        ++this.playerRow;
                        this.moving = true;
                        this.actionType = 1;
                        this.countMoves();
                    }
                }
            }
            else if (this.boardCells[this.playerCol + (this.playerRow + 1) * 10] > 60 && this.boardCells[this.playerCol + (this.playerRow + 1) * 10] < 90 && !this.keyRepeating)
            {
                this.pieceIndex = this.boardCells[this.playerCol + (this.playerRow + 1) * 10] - 60;
                if (this.pieceIndex > 26)
                {
                    this.pieceIndex -= 26;
                }
                this.blockX = this.moveTable[1 + (this.pieceIndex - 1) * 3];
                this.blockY = this.moveTable[2 + (this.pieceIndex - 1) * 3];
                // For shapes 0 to 4 the cell tested is directly below the bottom cell of the
                // column. For example, shape 2 is three tall at row y, so row y+3 is read.
                if (this.moveTable[3 + (this.pieceIndex - 1) * 3] == 0)
                {
                    // The index must be below 90 so that a piece touching the bottom row is never
                    // moved off the board.
                    if (this.blockX + (this.blockY + 1) * 10 < 90 && this.floorTiles[this.blockX + (this.blockY + 1) * 10] == 6 && (this.boardCells[this.blockX + (this.blockY + 1) * 10] == 10 || this.boardCells[this.blockX + (this.blockY + 1) * 10] == 11))
                    {
                        this.canPlace = 1;
                    }
                }
                else if (this.moveTable[3 + (this.pieceIndex - 1) * 3] == 1)
                {
                    if (this.blockX + (this.blockY + 2) * 10 < 90 && this.floorTiles[this.blockX + (this.blockY + 2) * 10] == 6 && (this.boardCells[this.blockX + (this.blockY + 2) * 10] == 10 || this.boardCells[this.blockX + (this.blockY + 2) * 10] == 11))
                    {
                        this.canPlace = 1;
                    }
                }
                else if (this.moveTable[3 + (this.pieceIndex - 1) * 3] == 2)
                {
                    if (this.blockX + (this.blockY + 3) * 10 < 90 && this.floorTiles[this.blockX + (this.blockY + 3) * 10] == 6 && (this.boardCells[this.blockX + (this.blockY + 3) * 10] == 10 || this.boardCells[this.blockX + (this.blockY + 3) * 10] == 11))
                    {
                        this.canPlace = 1;
                    }
                }
                else if (this.moveTable[3 + (this.pieceIndex - 1) * 3] == 3)
                {
                    if (this.blockX + (this.blockY + 4) * 10 < 90 && this.floorTiles[this.blockX + (this.blockY + 4) * 10] == 6 && (this.boardCells[this.blockX + (this.blockY + 4) * 10] == 10 || this.boardCells[this.blockX + (this.blockY + 4) * 10] == 11))
                    {
                        this.canPlace = 1;
                    }
                }
                else if (this.moveTable[3 + (this.pieceIndex - 1) * 3] == 4)
                {
                    if (this.blockX + (this.blockY + 5) * 10 < 90 && this.floorTiles[this.blockX + (this.blockY + 5) * 10] == 6 && (this.boardCells[this.blockX + (this.blockY + 5) * 10] == 10 || this.boardCells[this.blockX + (this.blockY + 5) * 10] == 11))
                    {
                        this.canPlace = 1;
                    }
                }
                else if (this.moveTable[3 + (this.pieceIndex - 1) * 3] == 5)
                {
                    // Shapes 5 and 6 are one row tall, so only row y+1 is tested across their
                    // width.
                    if (this.blockX + (this.blockY + 1) * 10 < 90 && this.blockX + 1 + (this.blockY + 1) * 10 < 90 && this.floorTiles[this.blockX + (this.blockY + 1) * 10] == 6 && this.floorTiles[this.blockX + 1 + (this.blockY + 1) * 10] == 6 && (this.boardCells[this.blockX + (this.blockY + 1) * 10] == 10 || this.boardCells[this.blockX + (this.blockY + 1) * 10] == 11) && (this.boardCells[this.blockX + 1 + (this.blockY + 1) * 10] == 10 || this.boardCells[this.blockX + 1 + (this.blockY + 1) * 10] == 11))
                    {
                        this.canPlace = 1;
                    }
                }
                else if (this.moveTable[3 + (this.pieceIndex - 1) * 3] == 6)
                {
                    if (this.blockX + (this.blockY + 1) * 10 < 90 && this.blockX + 1 + (this.blockY + 1) * 10 < 90 && this.blockX + 2 + (this.blockY + 1) * 10 < 90 && this.floorTiles[this.blockX + (this.blockY + 1) * 10] == 6 && this.floorTiles[this.blockX + 1 + (this.blockY + 1) * 10] == 6 && this.floorTiles[this.blockX + 2 + (this.blockY + 1) * 10] == 6 && (this.boardCells[this.blockX + (this.blockY + 1) * 10] == 10 || this.boardCells[this.blockX + (this.blockY + 1) * 10] == 11) && (this.boardCells[this.blockX + 1 + (this.blockY + 1) * 10] == 10 || this.boardCells[this.blockX + 1 + (this.blockY + 1) * 10] == 11) && (this.boardCells[this.blockX + 2 + (this.blockY + 1) * 10] == 10 || this.boardCells[this.blockX + 2 + (this.blockY + 1) * 10] == 11))
                    {
                        this.canPlace = 1;
                    }
                }
                else if (this.moveTable[3 + (this.pieceIndex - 1) * 3] == 9)
                {
                    if (this.blockX + (this.blockY + 2) * 10 < 90 && this.blockX + 1 + (this.blockY + 2) < 90 && this.floorTiles[this.blockX + (this.blockY + 2) * 10] == 6 && this.floorTiles[this.blockX + 1 + (this.blockY + 2) * 10] == 6 && (this.boardCells[this.blockX + (this.blockY + 2) * 10] == 10 || this.boardCells[this.blockX + (this.blockY + 2) * 10] == 11) && (this.boardCells[this.blockX + 1 + (this.blockY + 2) * 10] == 10 || this.boardCells[this.blockX + 1 + (this.blockY + 2) * 10] == 11))
                    {
                        this.canPlace = 1;
                    }
                }
                else if (this.moveTable[3 + (this.pieceIndex - 1) * 3] == 11)
                {
                    // Shape 11 is three tall and three wide, so row y+3 at x to x+2 is tested.
                    if (this.blockX + (this.blockY + 3) * 10 < 90 && this.blockX + 1 + (this.blockY + 3) * 10 < 90 && this.blockX + 2 + (this.blockY + 3) * 10 < 90 && this.floorTiles[this.blockX + (this.blockY + 3) * 10] == 6 && this.floorTiles[this.blockX + 1 + (this.blockY + 3) * 10] == 6 && this.floorTiles[this.blockX + 2 + (this.blockY + 3) * 10] == 6 && (this.boardCells[this.blockX + (this.blockY + 3) * 10] == 10 || this.boardCells[this.blockX + (this.blockY + 3) * 10] == 11) && (this.boardCells[this.blockX + 1 + (this.blockY + 3) * 10] == 10 || this.boardCells[this.blockX + 1 + (this.blockY + 3) * 10] == 11) && (this.boardCells[this.blockX + 2 + (this.blockY + 3) * 10] == 10 || this.boardCells[this.blockX + 2 + (this.blockY + 3) * 10] == 11))
                    {
                        this.canPlace = 1;
                    }
                }
                else if (this.moveTable[3 + (this.pieceIndex - 1) * 3] == 12)
                {
                    // Shape 12 is three tall and two wide, so row y+3 at x and x+1 is tested.
                    if (this.blockX + (this.blockY + 3) * 10 < 90 && this.blockX + 1 + (this.blockY + 3) * 10 < 90 && this.floorTiles[this.blockX + (this.blockY + 3) * 10] == 6 && this.floorTiles[this.blockX + 1 + (this.blockY + 3) * 10] == 6 && (this.boardCells[this.blockX + (this.blockY + 3) * 10] == 10 || this.boardCells[this.blockX + (this.blockY + 3) * 10] == 11) && (this.boardCells[this.blockX + 1 + (this.blockY + 3) * 10] == 10 || this.boardCells[this.blockX + 1 + (this.blockY + 3) * 10] == 11))
                    {
                        this.canPlace = 1;
                    }
                }
                if (this.canPlace == 1)
                {
                    this.playSound(7);
                    this.canPlace = 0;
                    this.moveDir = 1;
                    ++this.playerRow;
                    this.moving = true;
                    this.actionType = 2;
                    this.countMoves();
                }
            }
        }
    }
    else if (this.pendingKey == KEY_LEFT || this.pendingKey == 102)
    {
        if (this.playerCol - 1 + this.playerRow * 10 < 90 && this.playerCol - 1 + this.playerRow * 10 > -1)
        {
            // The flat index check alone would let a step from column 0 wrap to column 9 of the
            // row above: (0, 3) is index 29, which is (9, 2). Requiring playerCol - 1 above -1 stops
            // that.
            if ((this.floorTiles[this.playerCol - 1 + this.playerRow * 10] == 6 || this.floorTiles[this.playerCol - 1 + this.playerRow * 10] == 5) && this.boardCells[this.playerCol - 1 + this.playerRow * 10] == 10 && this.playerCol - 1 > -1)
            {
                this.moveDir = 2;
                --this.playerCol;
                this.moving = true;
                this.actionType = 0;
                this.countMoves();
            }
            else if (this.boardCells[this.playerCol - 1 + this.playerRow * 10] > 50 && this.boardCells[this.playerCol - 1 + this.playerRow * 10] < 60)
            {
                if (!this.keyRepeating)
                {
                    // For a leftward push the partner is looked for below first, then above. A
                    // partner below sets spinDir to 2, one above sets it to 1.
                    if (this.boardCells[this.playerCol - 1 + (this.playerRow + 1) * 10] == this.boardCells[this.playerCol - 1 + this.playerRow * 10] - 50)
                    {
                        this.spinIndex = this.boardCells[this.playerCol - 1 + (this.playerRow + 1) * 10] - 1;
                        this.spinDir = 2;
                        this.blockX = this.spinTable[1 + 4 * this.spinIndex];
                        this.blockY = this.spinTable[2 + 4 * this.spinIndex];
                        if (this.spinTable[3 + this.spinIndex * 4] == 0)
                        {
                            // Orientation 0 tests (x-1, y) and (x-1, y-1).
                            if (this.boardCells[this.blockX - 1 + this.blockY * 10] > 9 && this.boardCells[this.blockX - 1 + (this.blockY - 1) * 10] > 9 && this.boardCells[this.blockX - 1 + this.blockY * 10] < 50 && this.boardCells[this.blockX - 1 + (this.blockY - 1) * 10] < 50 && this.floorTiles[this.blockX - 1 + this.blockY * 10] > 4 && this.floorTiles[this.blockX - 1 + this.blockY * 10] > 4 && this.floorTiles[this.blockX - 1 + this.blockY * 10] < 7)
                            {
                                this.canPlace = 1;
                            }
                        }
                        else if (this.spinTable[3 + this.spinIndex * 4] == 1)
                        {
                            this.checkPlaceable();
                        }
                        else if (this.spinTable[3 + this.spinIndex * 4] == 2)
                        {
                            // Orientation 2 tests (x-1, y), (x-1, y-1), (x+1, y) and (x+1, y+1).
                            if (this.boardCells[this.blockX - 1 + this.blockY * 10] > 9 && this.boardCells[this.blockX - 1 + (this.blockY - 1) * 10] > 9 && this.boardCells[this.blockX + 1 + this.blockY * 10] > 9 && this.boardCells[this.blockX + 1 + (this.blockY + 1) * 10] > 9 && this.boardCells[this.blockX - 1 + this.blockY * 10] < 50 && this.boardCells[this.blockX - 1 + (this.blockY - 1) * 10] < 50 && this.boardCells[this.blockX + 1 + this.blockY * 10] < 50 && this.boardCells[this.blockX + 1 + (this.blockY + 1) * 10] < 50 && this.floorTiles[this.blockX - 1 + this.blockY * 10] > 4 && this.floorTiles[this.blockX - 1 + (this.blockY - 1) * 10] > 4 && this.floorTiles[this.blockX + 1 + this.blockY * 10] > 4 && this.floorTiles[this.blockX + 1 + (this.blockY + 1) * 10] > 4 && this.floorTiles[this.blockX + 1 + (this.blockY + 1) * 10] < 7)
                            {
                                this.canPlace = 1;
                            }
                        }
                        else if (this.spinTable[3 + this.spinIndex * 4] == 3)
                        {
                            if (this.boardCells[this.blockX - 1 + (this.blockY - 1) * 10] > 9 && this.boardCells[this.blockX + 1 + (this.blockY - 1) * 10] > 9 && this.boardCells[this.blockX - 1 + (this.blockY + 1) * 10] > 9 && this.boardCells[this.blockX + 1 + (this.blockY + 1) * 10] > 9 && this.boardCells[this.blockX - 1 + (this.blockY - 1) * 10] < 50 && this.boardCells[this.blockX + 1 + (this.blockY - 1) * 10] < 50 && this.boardCells[this.blockX - 1 + (this.blockY + 1) * 10] < 50 && this.boardCells[this.blockX + 1 + (this.blockY + 1) * 10] < 50 && this.floorTiles[this.blockX - 1 + (this.blockY - 1) * 10] > 4 && this.floorTiles[this.blockX + 1 + (this.blockY - 1) * 10] > 4 && this.floorTiles[this.blockX - 1 + (this.blockY + 1) * 10] > 4 && this.floorTiles[this.blockX + 1 + (this.blockY + 1) * 10] > 4 && this.floorTiles[this.blockX + 1 + (this.blockY + 1) * 10] < 7)
                            {
                                this.canPlace = 1;
                            }
                        }
                        else if (this.spinTable[3 + this.spinIndex * 4] == 4)
                        {
                            this.checkPlaceable();
                        }
                    }
                    else if (this.boardCells[this.playerCol - 1 + (this.playerRow - 1) * 10] == this.boardCells[this.playerCol - 1 + this.playerRow * 10] - 50)
                    {
                        this.spinIndex = this.boardCells[this.playerCol - 1 + (this.playerRow - 1) * 10] - 1;
                        this.spinDir = 1;
                        this.blockX = this.spinTable[1 + 4 * this.spinIndex];
                        this.blockY = this.spinTable[2 + 4 * this.spinIndex];
                        if (this.spinTable[3 + this.spinIndex * 4] == 0)
                        {
                            // With the partner above, orientation 0 tests (x-1, y) and (x-1, y+1).
                            if (this.boardCells[this.blockX - 1 + this.blockY * 10] > 9 && this.boardCells[this.blockX - 1 + (this.blockY + 1) * 10] > 9 && this.boardCells[this.blockX - 1 + this.blockY * 10] < 50 && this.boardCells[this.blockX - 1 + (this.blockY + 1) * 10] < 50 && this.floorTiles[this.blockX - 1 + this.blockY * 10] > 4 && this.floorTiles[this.blockX - 1 + (this.blockY + 1) * 10] > 4 && this.floorTiles[this.blockX - 1 + (this.blockY + 1) * 10] < 7)
                            {
                                this.canPlace = 1;
                            }
                        }
                        else if (this.spinTable[3 + this.spinIndex * 4] == 1)
                        {
                            this.checkPlaceable();
                        }
                        else if (this.spinTable[3 + this.spinIndex * 4] == 2)
                        {
                            // Orientation 2 here tests (x-1, y), (x-1, y+1), (x+1, y) and (x+1,
                            // y-1).
                            if (this.boardCells[this.blockX - 1 + this.blockY * 10] > 9 && this.boardCells[this.blockX - 1 + (this.blockY + 1) * 10] > 9 && this.boardCells[this.blockX + 1 + this.blockY * 10] > 9 && this.boardCells[this.blockX + 1 + (this.blockY - 1) * 10] > 9 && this.boardCells[this.blockX - 1 + this.blockY * 10] < 50 && this.boardCells[this.blockX - 1 + (this.blockY + 1) * 10] < 50 && this.boardCells[this.blockX + 1 + this.blockY * 10] < 50 && this.boardCells[this.blockX + 1 + (this.blockY - 1) * 10] < 50 && this.floorTiles[this.blockX - 1 + this.blockY * 10] > 4 && this.floorTiles[this.blockX - 1 + (this.blockY + 1) * 10] > 4 && this.floorTiles[this.blockX + 1 + this.blockY * 10] > 4 && this.floorTiles[this.blockX + 1 + (this.blockY - 1) * 10] > 4 && this.floorTiles[this.blockX + 1 + (this.blockY - 1) * 10] < 7)
                            {
                                this.canPlace = 1;
                            }
                        }
                        else if (this.spinTable[3 + this.spinIndex * 4] == 3)
                        {
                            if (this.boardCells[this.blockX - 1 + (this.blockY - 1) * 10] > 9 && this.boardCells[this.blockX + 1 + (this.blockY - 1) * 10] > 9 && this.boardCells[this.blockX - 1 + (this.blockY + 1) * 10] > 9 && this.boardCells[this.blockX + 1 + (this.blockY + 1) * 10] > 9 && this.boardCells[this.blockX - 1 + (this.blockY - 1) * 10] < 50 && this.boardCells[this.blockX + 1 + (this.blockY - 1) * 10] < 50 && this.boardCells[this.blockX - 1 + (this.blockY + 1) * 10] < 50 && this.boardCells[this.blockX + 1 + (this.blockY + 1) * 10] < 50 && this.floorTiles[this.blockX - 1 + (this.blockY - 1) * 10] > 4 && this.floorTiles[this.blockX + 1 + (this.blockY - 1) * 10] > 4 && this.floorTiles[this.blockX - 1 + (this.blockY + 1) * 10] > 4 && this.floorTiles[this.blockX + 1 + (this.blockY + 1) * 10] > 4 && this.floorTiles[this.blockX + 1 + (this.blockY + 1) * 10] < 7)
                            {
                                this.canPlace = 1;
                            }
                        }
                        else if (this.spinTable[3 + this.spinIndex * 4] == 4)
                        {
                            this.checkPlaceable();
                        }
                    }
                    if (this.spinDir > 0 && this.canPlace == 1)
                    {
                        this.playSound(8);
                        this.canPlace = 0;
                        this.moveDir = 2;
                        --this.playerCol;
                        this.moving = true;
                        this.actionType = 1;
                        this.countMoves();
                    }
                }
            }
            else if (this.boardCells[this.playerCol - 1 + this.playerRow * 10] > 60 && this.boardCells[this.playerCol - 1 + this.playerRow * 10] < 90 && !this.keyRepeating)
            {
                this.pieceIndex = this.boardCells[this.playerCol - 1 + this.playerRow * 10] - 60;
                if (this.pieceIndex > 26)
                {
                    this.pieceIndex -= 26;
                }
                this.blockX = this.moveTable[1 + (this.pieceIndex - 1) * 3];
                this.blockY = this.moveTable[2 + (this.pieceIndex - 1) * 3];
                // The column left of the piece must be on the board. A piece anchored in column 0
                // never moves left.
                if (this.blockX - 1 > -1)
                {
                    // Shapes 0, 5 and 6 are one row tall, so only (x-1, y) is tested.
                    if (this.moveTable[3 + (this.pieceIndex - 1) * 3] == 0 || this.moveTable[3 + (this.pieceIndex - 1) * 3] == 5 || this.moveTable[3 + (this.pieceIndex - 1) * 3] == 6)
                    {
                        if (this.floorTiles[this.blockX - 1 + this.blockY * 10] == 6 && (this.boardCells[this.blockX - 1 + this.blockY * 10] == 10 || this.boardCells[this.blockX - 1 + this.blockY * 10] == 11))
                        {
                            this.canPlace = 1;
                        }
                    }
                    else if (this.moveTable[3 + (this.pieceIndex - 1) * 3] == 2 || this.moveTable[3 + (this.pieceIndex - 1) * 3] == 12)
                    {
                        // Shapes 2 and 12 are three rows tall, so rows y to y+2 of column x-1 are
                        // tested.
                        if (this.floorTiles[this.blockX - 1 + this.blockY * 10] == 6 && this.floorTiles[this.blockX - 1 + (this.blockY + 1) * 10] == 6 && this.floorTiles[this.blockX - 1 + (this.blockY + 2) * 10] == 6 && (this.boardCells[this.blockX - 1 + this.blockY * 10] == 10 || this.boardCells[this.blockX - 1 + this.blockY * 10] == 11) && (this.boardCells[this.blockX - 1 + (this.blockY + 1) * 10] == 10 || this.boardCells[this.blockX - 1 + (this.blockY + 1) * 10] == 11) && (this.boardCells[this.blockX - 1 + (this.blockY + 2) * 10] == 10 || this.boardCells[this.blockX - 1 + (this.blockY + 2) * 10] == 11))
                        {
                            this.canPlace = 1;
                        }
                    }
                    else if (this.moveTable[3 + (this.pieceIndex - 1) * 3] == 3)
                    {
                        // Shape 3 is four rows tall.
                        if (this.floorTiles[this.blockX - 1 + this.blockY * 10] == 6 && this.floorTiles[this.blockX - 1 + (this.blockY + 1) * 10] == 6 && this.floorTiles[this.blockX - 1 + (this.blockY + 2) * 10] == 6 && this.floorTiles[this.blockX - 1 + (this.blockY + 3) * 10] == 6 && (this.boardCells[this.blockX - 1 + this.blockY * 10] == 10 || this.boardCells[this.blockX - 1 + this.blockY * 10] == 11) && (this.boardCells[this.blockX - 1 + (this.blockY + 1) * 10] == 10 || this.boardCells[this.blockX - 1 + (this.blockY + 1) * 10] == 11) && (this.boardCells[this.blockX - 1 + (this.blockY + 2) * 10] == 10 || this.boardCells[this.blockX - 1 + (this.blockY + 2) * 10] == 11) && (this.boardCells[this.blockX - 1 + (this.blockY + 3) * 10] == 10 || this.boardCells[this.blockX - 1 + (this.blockY + 3) * 10] == 11))
                        {
                            this.canPlace = 1;
                        }
                    }
                    else if (this.moveTable[3 + (this.pieceIndex - 1) * 3] == 4)
                    {
                        // Shape 4 is five rows tall.
                        if (this.floorTiles[this.blockX - 1 + this.blockY * 10] == 6 && this.floorTiles[this.blockX - 1 + (this.blockY + 1) * 10] == 6 && this.floorTiles[this.blockX - 1 + (this.blockY + 2) * 10] == 6 && this.floorTiles[this.blockX - 1 + (this.blockY + 3) * 10] == 6 && this.floorTiles[this.blockX - 1 + (this.blockY + 4) * 10] == 6 && (this.boardCells[this.blockX - 1 + this.blockY * 10] == 10 || this.boardCells[this.blockX - 1 + this.blockY * 10] == 11) && (this.boardCells[this.blockX - 1 + (this.blockY + 1) * 10] == 10 || this.boardCells[this.blockX - 1 + (this.blockY + 1) * 10] == 11) && (this.boardCells[this.blockX - 1 + (this.blockY + 2) * 10] == 10 || this.boardCells[this.blockX - 1 + (this.blockY + 2) * 10] == 11) && (this.boardCells[this.blockX - 1 + (this.blockY + 3) * 10] == 10 || this.boardCells[this.blockX - 1 + (this.blockY + 3) * 10] == 11) && (this.boardCells[this.blockX - 1 + (this.blockY + 4) * 10] == 10 || this.boardCells[this.blockX - 1 + (this.blockY + 4) * 10] == 11))
                        {
                            this.canPlace = 1;
                        }
                    }
                    else if (this.moveTable[3 + (this.pieceIndex - 1) * 3] == 1 || this.moveTable[3 + (this.pieceIndex - 1) * 3] == 9)
                    {
                        // Shapes 1 and 9 are two rows tall.
                        if (this.floorTiles[this.blockX - 1 + this.blockY * 10] == 6 && this.floorTiles[this.blockX - 1 + (this.blockY + 1) * 10] == 6 && (this.boardCells[this.blockX - 1 + this.blockY * 10] == 10 || this.boardCells[this.blockX - 1 + this.blockY * 10] == 11) && (this.boardCells[this.blockX - 1 + (this.blockY + 1) * 10] == 10 || this.boardCells[this.blockX - 1 + (this.blockY + 1) * 10] == 11))
                        {
                            this.canPlace = 1;
                        }
                    }
                    else if (this.moveTable[3 + (this.pieceIndex - 1) * 3] == 11)
                    {
                        // Shape 11 is three rows tall.
                        if (this.floorTiles[this.blockX - 1 + this.blockY * 10] == 6 && this.floorTiles[this.blockX - 1 + (this.blockY + 1) * 10] == 6 && this.floorTiles[this.blockX - 1 + (this.blockY + 2) * 10] == 6 && (this.boardCells[this.blockX - 1 + this.blockY * 10] == 10 || this.boardCells[this.blockX - 1 + this.blockY * 10] == 11) && (this.boardCells[this.blockX - 1 + (this.blockY + 1) * 10] == 10 || this.boardCells[this.blockX - 1 + (this.blockY + 1) * 10] == 11) && (this.boardCells[this.blockX - 1 + (this.blockY + 2) * 10] == 10 || this.boardCells[this.blockX - 1 + (this.blockY + 2) * 10] == 11))
                        {
                            this.canPlace = 1;
                        }
                    }
                }
                if (this.canPlace == 1)
                {
                    this.playSound(7);
                    this.canPlace = 0;
                    this.moveDir = 2;
                    --this.playerCol;
                    this.moving = true;
                    this.actionType = 2;
                    this.countMoves();
                }
            }
        }
    }
    else if (this.pendingKey == KEY_RIGHT || this.pendingKey == 106)
    {
        if (this.playerCol + 1 + this.playerRow * 10 < 90 && this.playerCol + 1 + this.playerRow * 10 > -1)
        {
            // playerCol + 1 below 10 stops a step from column 9 wrapping to column 0 of the next
            // row: (9, 2) + 1 is index 30, which is (0, 3).
            if ((this.floorTiles[this.playerCol + 1 + this.playerRow * 10] == 6 || this.floorTiles[this.playerCol + 1 + this.playerRow * 10] == 5) && this.boardCells[this.playerCol + 1 + this.playerRow * 10] == 10 && this.playerCol + 1 < 10)
            {
                this.moveDir = 3;
                ++this.playerCol;
                this.actionType = 0;
                this.moving = true;
                this.countMoves();
            }
            else if (this.boardCells[this.playerCol + 1 + this.playerRow * 10] > 50 && this.boardCells[this.playerCol + 1 + this.playerRow * 10] < 60)
            {
                if (!this.keyRepeating)
                {
                    // For a rightward push the partner is looked for below first, which sets
                    // spinDir to 1. Otherwise it is looked for above, which sets it to 2. The
                    // cell above is only read when its index is above 0, so nothing above row 0 is
                    // read.
                    if (this.boardCells[this.playerCol + 1 + (this.playerRow + 1) * 10] == this.boardCells[this.playerCol + 1 + this.playerRow * 10] - 50)
                    {
                        this.spinIndex = this.boardCells[this.playerCol + 1 + (this.playerRow + 1) * 10] - 1;
                        this.spinDir = 1;
                        this.blockX = this.spinTable[1 + 4 * this.spinIndex];
                        this.blockY = this.spinTable[2 + 4 * this.spinIndex];
                        if (this.spinTable[3 + this.spinIndex * 4] == 0)
                        {
                            // Orientation 0 tests (x+1, y) and (x+1, y-1).
                            if (this.boardCells[this.blockX + 1 + this.blockY * 10] > 9 && this.boardCells[this.blockX + 1 + (this.blockY - 1) * 10] > 9 && this.boardCells[this.blockX + 1 + this.blockY * 10] < 50 && this.boardCells[this.blockX + 1 + (this.blockY - 1) * 10] < 50 && this.floorTiles[this.blockX + 1 + this.blockY * 10] > 4 && this.floorTiles[this.blockX + 1 + (this.blockY - 1) * 10] > 4 && this.floorTiles[this.blockX + 1 + (this.blockY - 1) * 10] < 7)
                            {
                                this.canPlace = 1;
                            }
                        }
                        else if (this.spinTable[3 + this.spinIndex * 4] == 1)
                        {
                            this.checkPlaceable();
                        }
                        else if (this.spinTable[3 + this.spinIndex * 4] == 2)
                        {
                            // This is the same four-cell set as the leftward push with a partner
                            // above.
                            if (this.boardCells[this.blockX - 1 + this.blockY * 10] > 9 && this.boardCells[this.blockX - 1 + (this.blockY + 1) * 10] > 9 && this.boardCells[this.blockX + 1 + this.blockY * 10] > 9 && this.boardCells[this.blockX + 1 + (this.blockY - 1) * 10] > 9 && this.boardCells[this.blockX - 1 + this.blockY * 10] < 50 && this.boardCells[this.blockX - 1 + (this.blockY + 1) * 10] < 50 && this.boardCells[this.blockX + 1 + this.blockY * 10] < 50 && this.boardCells[this.blockX + 1 + (this.blockY - 1) * 10] < 50 && this.floorTiles[this.blockX - 1 + this.blockY * 10] > 4 && this.floorTiles[this.blockX - 1 + (this.blockY + 1) * 10] > 4 && this.floorTiles[this.blockX + 1 + this.blockY * 10] > 4 && this.floorTiles[this.blockX + 1 + (this.blockY - 1) * 10] > 4 && this.floorTiles[this.blockX + 1 + (this.blockY - 1) * 10] < 7)
                            {
                                this.canPlace = 1;
                            }
                        }
                        else if (this.spinTable[3 + this.spinIndex * 4] == 3)
                        {
                            if (this.boardCells[this.blockX - 1 + (this.blockY - 1) * 10] > 9 && this.boardCells[this.blockX + 1 + (this.blockY - 1) * 10] > 9 && this.boardCells[this.blockX - 1 + (this.blockY + 1) * 10] > 9 && this.boardCells[this.blockX + 1 + (this.blockY + 1) * 10] > 9 && this.boardCells[this.blockX - 1 + (this.blockY - 1) * 10] < 50 && this.boardCells[this.blockX + 1 + (this.blockY - 1) * 10] < 50 && this.boardCells[this.blockX - 1 + (this.blockY + 1) * 10] < 50 && this.boardCells[this.blockX + 1 + (this.blockY + 1) * 10] < 50 && this.floorTiles[this.blockX - 1 + (this.blockY - 1) * 10] > 4 && this.floorTiles[this.blockX + 1 + (this.blockY - 1) * 10] > 4 && this.floorTiles[this.blockX - 1 + (this.blockY + 1) * 10] > 4 && this.floorTiles[this.blockX + 1 + (this.blockY + 1) * 10] > 4 && this.floorTiles[this.blockX + 1 + (this.blockY + 1) * 10] < 7)
                            {
                                this.canPlace = 1;
                            }
                        }
                        else if (this.spinTable[3 + this.spinIndex * 4] == 4)
                        {
                            this.checkPlaceable();
                        }
                    }
                    else if (this.playerCol + 1 + (this.playerRow - 1) * 10 > 0 && this.boardCells[this.playerCol + 1 + (this.playerRow - 1) * 10] == this.boardCells[this.playerCol + 1 + this.playerRow * 10] - 50)
                    {
                        this.spinIndex = this.boardCells[this.playerCol + 1 + (this.playerRow - 1) * 10] - 1;
                        this.spinDir = 2;
                        this.blockX = this.spinTable[1 + 4 * this.spinIndex];
                        this.blockY = this.spinTable[2 + 4 * this.spinIndex];
                        if (this.spinTable[3 + this.spinIndex * 4] == 0)
                        {
                            // With the partner above, orientation 0 tests (x+1, y) and (x+1, y+1).
                            if (this.boardCells[this.blockX + 1 + this.blockY * 10] > 9 && this.boardCells[this.blockX + 1 + (this.blockY + 1) * 10] > 9 && this.boardCells[this.blockX + 1 + this.blockY * 10] < 50 && this.boardCells[this.blockX + 1 + (this.blockY + 1) * 10] < 50 && this.floorTiles[this.blockX + 1 + this.blockY * 10] > 4 && this.floorTiles[this.blockX + 1 + (this.blockY + 1) * 10] > 4 && this.floorTiles[this.blockX + 1 + (this.blockY + 1) * 10] < 7)
                            {
                                this.canPlace = 1;
                            }
                        }
                        else if (this.spinTable[3 + this.spinIndex * 4] == 1)
                        {
                            this.checkPlaceable();
                        }
                        else if (this.spinTable[3 + this.spinIndex * 4] == 2)
                        {
                            // This is the same four-cell set as the leftward push with a partner
                            // below.
                            if (this.boardCells[this.blockX - 1 + this.blockY * 10] > 9 && this.boardCells[this.blockX - 1 + (this.blockY - 1) * 10] > 9 && this.boardCells[this.blockX + 1 + this.blockY * 10] > 9 && this.boardCells[this.blockX + 1 + (this.blockY + 1) * 10] > 9 && this.boardCells[this.blockX - 1 + this.blockY * 10] < 50 && this.boardCells[this.blockX - 1 + (this.blockY - 1) * 10] < 50 && this.boardCells[this.blockX + 1 + this.blockY * 10] < 50 && this.boardCells[this.blockX + 1 + (this.blockY + 1) * 10] < 50 && this.floorTiles[this.blockX - 1 + this.blockY * 10] > 4 && this.floorTiles[this.blockX - 1 + (this.blockY - 1) * 10] > 4 && this.floorTiles[this.blockX + 1 + this.blockY * 10] > 4 && this.floorTiles[this.blockX + 1 + (this.blockY + 1) * 10] > 4 && this.floorTiles[this.blockX + 1 + (this.blockY + 1) * 10] < 7)
                            {
                                this.canPlace = 1;
                            }
                        }
                        else if (this.spinTable[3 + this.spinIndex * 4] == 3)
                        {
                            if (this.boardCells[this.blockX - 1 + (this.blockY - 1) * 10] > 9 && this.boardCells[this.blockX + 1 + (this.blockY - 1) * 10] > 9 && this.boardCells[this.blockX - 1 + (this.blockY + 1) * 10] > 9 && this.boardCells[this.blockX + 1 + (this.blockY + 1) * 10] > 9 && this.boardCells[this.blockX - 1 + (this.blockY - 1) * 10] < 50 && this.boardCells[this.blockX + 1 + (this.blockY - 1) * 10] < 50 && this.boardCells[this.blockX - 1 + (this.blockY + 1) * 10] < 50 && this.boardCells[this.blockX + 1 + (this.blockY + 1) * 10] < 50 && this.floorTiles[this.blockX - 1 + (this.blockY - 1) * 10] > 4 && this.floorTiles[this.blockX + 1 + (this.blockY - 1) * 10] > 4 && this.floorTiles[this.blockX - 1 + (this.blockY + 1) * 10] > 4 && this.floorTiles[this.blockX + 1 + (this.blockY + 1) * 10] > 4 && this.floorTiles[this.blockX + 1 + (this.blockY + 1) * 10] < 7)
                            {
                                this.canPlace = 1;
                            }
                        }
                        else if (this.spinTable[3 + this.spinIndex * 4] == 4)
                        {
                            this.checkPlaceable();
                        }
                    }
                    if (this.spinDir > 0 && this.canPlace == 1)
                    {
                        this.playSound(8);
                        this.canPlace = 0;
                        this.moveDir = 3;
                        ++this.playerCol;
                        this.moving = true;
                        this.actionType = 1;
                        this.countMoves();
                    }
                }
            }
            else if (this.boardCells[this.playerCol + 1 + this.playerRow * 10] > 60 && this.boardCells[this.playerCol + 1 + this.playerRow * 10] < 90)
            {
                // As in the other directions, a held-key repeat never pushes a piece.
                if (!this.keyRepeating)
                {
                    this.pieceIndex = this.boardCells[this.playerCol + 1 + this.playerRow * 10] - 60;
                    if (this.pieceIndex > 26)
                    {
                        this.pieceIndex -= 26;
                    }
                    this.blockX = this.moveTable[1 + (this.pieceIndex - 1) * 3];
                    this.blockY = this.moveTable[2 + (this.pieceIndex - 1) * 3];
                    if (this.moveTable[3 + (this.pieceIndex - 1) * 3] == 0)
                    {
                        // (blockX + 1) % 10 is 0 only when blockX is 9, since 10 % 10 = 0. A piece
                        // whose left column is 9 therefore never moves right.
                        if ((this.blockX + 1) % 10 > 0 && this.floorTiles[this.blockX + 1 + this.blockY * 10] == 6 && (this.boardCells[this.blockX + 1 + this.blockY * 10] == 10 || this.boardCells[this.blockX + 1 + this.blockY * 10] == 11))
                        {
                            this.canPlace = 1;
                        }
                    }
                    else if (this.moveTable[3 + (this.pieceIndex - 1) * 3] == 1)
                    {
                        // Shape 1 is two rows tall, so column x+1 is tested at rows y and y+1.
                        if ((this.blockX + 1) % 10 > 0 && this.floorTiles[this.blockX + 1 + this.blockY * 10] == 6 && this.floorTiles[this.blockX + 1 + (this.blockY + 1) * 10] == 6 && (this.boardCells[this.blockX + 1 + this.blockY * 10] == 10 || this.boardCells[this.blockX + 1 + this.blockY * 10] == 11) && (this.boardCells[this.blockX + 1 + (this.blockY + 1) * 10] == 10 || this.boardCells[this.blockX + 1 + (this.blockY + 1) * 10] == 11))
                        {
                            this.canPlace = 1;
                        }
                    }
                    else if (this.moveTable[3 + (this.pieceIndex - 1) * 3] == 2)
                    {
                        if ((this.blockX + 1) % 10 > 0 && this.floorTiles[this.blockX + 1 + this.blockY * 10] == 6 && this.floorTiles[this.blockX + 1 + (this.blockY + 1) * 10] == 6 && this.floorTiles[this.blockX + 1 + (this.blockY + 2) * 10] == 6 && (this.boardCells[this.blockX + 1 + this.blockY * 10] == 10 || this.boardCells[this.blockX + 1 + this.blockY * 10] == 11) && (this.boardCells[this.blockX + 1 + (this.blockY + 1) * 10] == 10 || this.boardCells[this.blockX + 1 + (this.blockY + 1) * 10] == 11) && (this.boardCells[this.blockX + 1 + (this.blockY + 2) * 10] == 10 || this.boardCells[this.blockX + 1 + (this.blockY + 2) * 10] == 11))
                        {
                            this.canPlace = 1;
                        }
                    }
                    else if (this.moveTable[3 + (this.pieceIndex - 1) * 3] == 3)
                    {
                        if ((this.blockX + 1) % 10 > 0 && this.floorTiles[this.blockX + 1 + this.blockY * 10] == 6 && this.floorTiles[this.blockX + 1 + (this.blockY + 1) * 10] == 6 && this.floorTiles[this.blockX + 1 + (this.blockY + 2) * 10] == 6 && this.floorTiles[this.blockX + 1 + (this.blockY + 3) * 10] == 6 && (this.boardCells[this.blockX + 1 + this.blockY * 10] == 10 || this.boardCells[this.blockX + 1 + this.blockY * 10] == 11) && (this.boardCells[this.blockX + 1 + (this.blockY + 1) * 10] == 10 || this.boardCells[this.blockX + 1 + (this.blockY + 1) * 10] == 11) && (this.boardCells[this.blockX + 1 + (this.blockY + 2) * 10] == 10 || this.boardCells[this.blockX + 1 + (this.blockY + 2) * 10] == 11) && (this.boardCells[this.blockX + 1 + (this.blockY + 3) * 10] == 10 || this.boardCells[this.blockX + 1 + (this.blockY + 3) * 10] == 11))
                        {
                            this.canPlace = 1;
                        }
                    }
                    else if (this.moveTable[3 + (this.pieceIndex - 1) * 3] == 4)
                    {
                        if ((this.blockX + 1) % 10 > 0 && this.floorTiles[this.blockX + 1 + this.blockY * 10] == 6 && this.floorTiles[this.blockX + 1 + (this.blockY + 1) * 10] == 6 && this.floorTiles[this.blockX + 1 + (this.blockY + 2) * 10] == 6 && this.floorTiles[this.blockX + 1 + (this.blockY + 3) * 10] == 6 && this.floorTiles[this.blockX + 1 + (this.blockY + 4) * 10] == 6 && (this.boardCells[this.blockX + 1 + this.blockY * 10] == 10 || this.boardCells[this.blockX + 1 + this.blockY * 10] == 11) && (this.boardCells[this.blockX + 1 + (this.blockY + 1) * 10] == 10 || this.boardCells[this.blockX + 1 + (this.blockY + 1) * 10] == 11) && (this.boardCells[this.blockX + 1 + (this.blockY + 2) * 10] == 10 || this.boardCells[this.blockX + 1 + (this.blockY + 2) * 10] == 11) && (this.boardCells[this.blockX + 1 + (this.blockY + 3) * 10] == 10 || this.boardCells[this.blockX + 1 + (this.blockY + 3) * 10] == 11) && (this.boardCells[this.blockX + 1 + (this.blockY + 4) * 10] == 10 || this.boardCells[this.blockX + 1 + (this.blockY + 4) * 10] == 11))
                        {
                            this.canPlace = 1;
                        }
                    }
                    else if (this.moveTable[3 + (this.pieceIndex - 1) * 3] == 5)
                    {
                        // Shape 5 is two wide, so the cell ahead of it is x+2.
                        if ((this.blockX + 1) % 10 > 0 && this.floorTiles[this.blockX + 2 + this.blockY * 10] == 6 && (this.boardCells[this.blockX + 2 + this.blockY * 10] == 10 || this.boardCells[this.blockX + 2 + this.blockY * 10] == 11))
                        {
                            this.canPlace = 1;
                        }
                    }
                    else if (this.moveTable[3 + (this.pieceIndex - 1) * 3] == 6)
                    {
                        // Shape 6 is three wide, so the cell ahead of it is x+3.
                        if ((this.blockX + 1) % 10 > 0 && this.floorTiles[this.blockX + 3 + this.blockY * 10] == 6 && (this.boardCells[this.blockX + 3 + this.blockY * 10] == 10 || this.boardCells[this.blockX + 3 + this.blockY * 10] == 11))
                        {
                            this.canPlace = 1;
                        }
                    }
                    else if (this.moveTable[3 + (this.pieceIndex - 1) * 3] == 9)
                    {
                        // Shape 9 is two wide and two tall, so column x+2 is tested at rows y and
                        // y+1.
                        if ((this.blockX + 1) % 10 > 0 && this.floorTiles[this.blockX + 2 + this.blockY * 10] == 6 && this.floorTiles[this.blockX + 2 + (this.blockY + 1) * 10] == 6 && (this.boardCells[this.blockX + 2 + this.blockY * 10] == 10 || this.boardCells[this.blockX + 2 + this.blockY * 10] == 11) && (this.boardCells[this.blockX + 2 + (this.blockY + 1) * 10] == 10 || this.boardCells[this.blockX + 2 + (this.blockY + 1) * 10] == 11))
                        {
                            this.canPlace = 1;
                        }
                    }
                    else if (this.moveTable[3 + (this.pieceIndex - 1) * 3] == 11)
                    {
                        // Shape 11 is three wide and three tall, so column x+3 is tested at rows y
                        // to y+2.
                        if ((this.blockX + 1) % 10 > 0 && this.floorTiles[this.blockX + 3 + this.blockY * 10] == 6 && this.floorTiles[this.blockX + 3 + (this.blockY + 1) * 10] == 6 && this.floorTiles[this.blockX + 3 + (this.blockY + 2) * 10] == 6 && (this.boardCells[this.blockX + 3 + this.blockY * 10] == 10 || this.boardCells[this.blockX + 3 + this.blockY * 10] == 11) && (this.boardCells[this.blockX + 3 + (this.blockY + 1) * 10] == 10 || this.boardCells[this.blockX + 3 + (this.blockY + 1) * 10] == 11) && (this.boardCells[this.blockX + 3 + (this.blockY + 2) * 10] == 10 || this.boardCells[this.blockX + 3 + (this.blockY + 2) * 10] == 11))
                        {
                            this.canPlace = 1;
                        }
                    }
                    else if (this.moveTable[3 + (this.pieceIndex - 1) * 3] == 12)
                    {
                        // Shape 12 is two wide and three tall, so column x+2 is tested at rows y
                        // to y+2.
                        if ((this.blockX + 1) % 10 > 0 && this.floorTiles[this.blockX + 2 + this.blockY * 10] == 6 && this.floorTiles[this.blockX + 2 + (this.blockY + 1) * 10] == 6 && this.floorTiles[this.blockX + 2 + (this.blockY + 2) * 10] == 6 && (this.boardCells[this.blockX + 2 + this.blockY * 10] == 10 || this.boardCells[this.blockX + 2 + this.blockY * 10] == 11) && (this.boardCells[this.blockX + 2 + (this.blockY + 1) * 10] == 10 || this.boardCells[this.blockX + 2 + (this.blockY + 1) * 10] == 11) && (this.boardCells[this.blockX + 2 + (this.blockY + 2) * 10] == 10 || this.boardCells[this.blockX + 2 + (this.blockY + 2) * 10] == 11))
                        {
                            this.canPlace = 1;
                        }
                    }
                    if (this.canPlace == 1)
                    {
                        this.playSound(7);
                        this.canPlace = 0;
                        this.moveDir = 3;
                        ++this.playerCol;
                        this.moving = true;
                        this.actionType = 2;
                        this.countMoves();
                    }
                }
            }
        }
    }
    else if (this.pendingKey == 109)
    {
        // sceneFrame restarts at 0 when mode 2 is entered.
        this.playMode = 2;
        this.sceneFrame = 0;
        this.playSound(9);
    }
    else if (this.pendingKey == 117)
    {
        // The state is printed before it is replaced by 13.
        System.out.println("lcd 2  = " + this.state);
        this.state = STATE_PAUSED;
    }
    else if (this.pendingKey == 120)
    {
        // These stageRules values are ignored: any value whose hundreds digit is 3, for example 350
        // or 1340 (1340 / 100 = 13, and 13 % 10 = 3), and exactly 3 or 10000. Outside mode 1, this
        // key also does nothing.
        if ((this.stageRules / 100) % 10 == 3 || this.stageRules == 3)
        {
        }
        else if (this.stageRules == 10000)
        {
        }
        else if (this.playMode == 1 && this.hintsLeft > 0)
        {
            // hintTicks and hintPhase are cleared before mode 4 is set, so the mode starts from
            // step 0.
            this.hintTicks = 0;
            this.hintPhase = 0;
            this.playMode = 4;
        }
        else if (this.playMode == 1 && this.hintsLeft <= 0)
        {
            // With hintsLeft at 0 or below, state 14 is set before showScreen(0) is called.
            this.state = 14;
            this.midlet.controller.showScreen(0);
        }
    }
    else if (this.pendingKey == KEY_SOFT_RIGHT)
    {
        // kingdomCursor becomes the index of the first heart slot that is still 0. For example, {1, 1,
        // 0} gives 2, and with no zero slot it becomes 3.
        if (this.kingdomLocked[0] == 0)
        {
            this.kingdomCursor = 0;
        }
        else if (this.kingdomLocked[1] == 0)
        {
            this.kingdomCursor = 1;
        }
        else if (this.kingdomLocked[2] == 0)
        {
            this.kingdomCursor = 2;
        }
        else
        {
            this.kingdomCursor = 3;
        }
        this.state = STATE_KINGDOM_JUMP;
        this.releaseImages();
        this.loadSceneImages();
    }
}


    private static final int CHAR_COUNT = 15;
    private static final int CLOUD_COUNT = 2;

    private static final int STATE_TITLE = 1;
    private static final int STATE_MAIN_MENU = 2;
    private static final int STATE_HELP = 5;
    private static final int STATE_STORY = 9;
    private static final int STATE_PLAY = 6;
    private static final int STATE_PAUSED = 13;
    private static final int STATE_KINGDOM_JUMP = 15;

    /**
     * These five values are the MIDP Canvas game-action constants, so a result from getGameAction
     * can be used unchanged.
     */
    private static final int KEY_UP = UP;
    private static final int KEY_DOWN = DOWN;
    private static final int KEY_LEFT = LEFT;
    private static final int KEY_RIGHT = RIGHT;
    private static final int KEY_FIRE = FIRE;
    private static final int KEY_SOFT_LEFT = 92;
    private static final int KEY_SOFT_RIGHT = 90;
    private static final int KEY_INFO = 62;

    private void handlePausedKey() {
        if (pendingKey == 117 || pendingKey == KEY_FIRE) {
            state = STATE_PLAY;
        }
    }

    private void handlePlayKey() {
        // paused is true while the pause menu is showing. Page 0 is the main list, page 1 is
        // help text and page 2 is the options.
        if (paused) {
            if (pausePage == 0) {
                if (pendingKey == KEY_SOFT_LEFT) {
                    stopSound();
                    boardDirty = true;
                    paused = false;
                } else if (pendingKey == KEY_UP) {
                    // menuCursor wraps within 0..3: up from 0 goes to 3, and down from 3 goes to 0.
                    if (menuCursor == 0) menuCursor = 3;
                    else menuCursor--;
                } else if (pendingKey == KEY_DOWN) {
                    if (menuCursor == 3) menuCursor = 0;
                    else menuCursor++;
                } else if (pendingKey == KEY_FIRE) {
                    if (menuCursor == 0) {
                        stopSound();
                        boardDirty = true;
                        paused = false;
                    } else if (menuCursor == 1) {
                        subCursor = 0;
                        pausePage = 1;
                        message.wrap("智闯冒险谷(小美丽版) 是一款冒险类游戏。由八十个迷路来构成的。",
                            width / 2 - 100, height / 2 - 80, 200, 150);
                    } else if (menuCursor == 2) {
                        optionStrImg = loadImage("opstr");
                        optionSoundImg = loadImage("opsound");
                        subCursor = 0;
                        pausePage = 2;
                    } else if (menuCursor == 3) {
                        paused = false;
                        menuCursor = 0;
                        subCursor = 0;
                        menuDepth = 0;
                        releaseImages();
                        state = STATE_MAIN_MENU;
                        loadSceneImages();
                    }
                }
            } else if (pausePage == 1) {
                handleHelpKey();
                return;
            } else if (pausePage == 2) {
                if (pendingKey == KEY_SOFT_LEFT) {
                    subCursor = 0;
                    pausePage = 0;
                    saveProgress(1);
                } else if (pendingKey == KEY_UP) {
                    // The option cursor wraps between 0 and 1 only.
                    if (subCursor == 0) subCursor = 1;
                    else subCursor--;
                } else if (pendingKey == KEY_DOWN) {
                    if (subCursor == 1) subCursor = 0;
                    else subCursor++;
                } else if (pendingKey == KEY_LEFT) {
                    if (subCursor == 0) {
                        soundSetting = (soundSetting == 0) ? 1 : 0;
                        playSound(1);
                    } else if (subCursor == 1) {
                        // difficulty cycles through 0..2 in both directions. tickPlay turns it
                        // into a delay of 170 - 50 * difficulty, so 0 gives 170 and 2 gives 70.
                        if (difficulty == 0) difficulty = 2;
                        else difficulty--;
                    } else if (subCursor == 2) {
                        unusedOption = (unusedOption == 0) ? 1 : 0;
                        if (unusedOption == 0) return;
                    }
                } else if (pendingKey == KEY_RIGHT) {
                    if (subCursor == 0) {
                        soundSetting = (soundSetting == 0) ? 1 : 0;
                        playSound(1);
                    } else if (subCursor == 1) {
                        if (difficulty == 2) difficulty = 0;
                        else difficulty++;
                    } else if (subCursor == 2) {
                        unusedOption = (unusedOption == 0) ? 1 : 0;
                        if (unusedOption == 0) return;
                    }
                } else if (pendingKey == KEY_FIRE) {
                    subCursor = 0;
                    pausePage = 0;
                    saveProgress(1);
                }
            }
        } else {
            // In the first twenty stages, the king's dialogue (advanceDialog) sets confirmPending,
            // which offers the demo. Key 114 or 6 starts the demo, key 1 dismisses the offer, and
            // any other key is swallowed until one of these arrives.
            if (confirmPending && playMode == 1) {
                if (pendingKey == 114 || pendingKey == KEY_DOWN) {
                    confirmPending = false;
                    playMode = 5;
                    tipCount = 0;
                    scriptStep = 0; // the demo script starts at its first step
                    showingTip = true;
                    aliceImg = loadImage("alice");
                    message.wrap("做一下玩法演示，请仔细看看吧。",
                        width / 2 - 110, height - 60, 220, 50);
                } else if (pendingKey == KEY_UP) {
                    confirmPending = false;
                }
                return;
            }

            // ---- 通用按键处理 ----
            if (pendingKey == KEY_SOFT_LEFT && playMode != 3) {
                if (playMode != 4 && playMode != 0) {
                    pausePage = 0;
                    paused = true;
                    menuCursor = 0;
                    menuTitleImg = loadImage("menutitle");
                    subMenuImg = loadImage("submenu");
                    menuPosImg = loadImage("menupos");
                    for (int i = 0; i < 2; i++) {
                        menuManImages[i] = loadImage("menuman" + i);
                    }
                    playSound(1);
                }
                return;
            }

            if (playMode == 0) {
                // The sceneFrame > 20 guard ignores presses made during the first frames of the screen.
                if ((pendingKey == KEY_FIRE || pendingKey == 104) && sceneFrame > 20) {
                    playMode = 1;
                }
                return;
            }
            if (playMode == 3) {
                // Stage-clear screen. In stageSelectMode the game returns to STATE_MAIN_MENU without
                // advancing level or saving.
                if (sceneFrame > 20) {
                    limitReached = false;
                    stepCount = 0;
                    stopSound();
                    hintPenalty = 0;
                    retryPenalty = 0;
                    if (stageSelectMode) {
                        releaseImages();
                        state = STATE_MAIN_MENU;
                        loadSceneImages();
                        playSound(1);
                        return;
                    }
                    level++;
                    // Stage 80 is the last one and leads to the ending state 12. Each multiple of
                    // 20 before that goes through the interlude state 10 first.
                    if (level == 80) {
                        saveProgress(0);
                        releaseImages();
                        state = 12;
                        loadSceneImages();
                        sceneFrame = 0;
                        playSound(12);
                        return;
                    }
                    loadLevelData();
                    saveProgress(0);
                    if (level % 20 == 0) {
                        releaseImages();
                        state = 10;
                        loadSceneImages();
                        sceneFrame = 0;
                        playSound(11);
                        return;
                    }
                }
                return;
            }
            if (playMode == 5) {
                if (!showingTip) {
                    handleBoardKey();
                    return;
                }
                if (pendingKey == 104 || pendingKey == KEY_FIRE) {
                    // The key turns the tutorial text one page at a time. On the last page the
                    // demo script resumes. At scriptStep 20 the real level is loaded instead.
                    if (TextWrapper.currentPage == TextWrapper.lastPage) {
                        if (scriptStep == 20) {
                            loadLevelData();
                            showingTip = false;
                            return;
                        }
                        showingTip = false;
                        tipCount++;
                        return;
                    }
                    TextWrapper.currentPage++;
                }
                return;
            }
            if (playMode == 1 || playMode == 4) {
                // Stage 7 is blocked by the state-14 sequence until itemFlags[1] becomes 4, which
                // tickController sets when controller action 1 ends with result 0.
                if (level == 7 && itemFlags[1] != 4) {
                    state = 14;
                    midlet.controller.setState(1);
                    return;
                }
                handleBoardKey();
            }
            return;
        }
    }

    // ---- 状态处理: 解谜 (状态15) ----
    private void handleKingdomJumpKey() {
        if (pendingKey == KEY_UP) {
            if (kingdomLocked[0] == 0 && kingdomLocked[1] == 0 && kingdomLocked[2] == 0) {
                if (kingdomCursor == 0) kingdomCursor = 2;
                else kingdomCursor--;
            } else if (kingdomLocked[0] == 0 && kingdomLocked[1] == 0 && kingdomLocked[2] == 1) {
                if (kingdomCursor == 0) kingdomCursor = 1;
                else kingdomCursor--;
            } else if (kingdomLocked[0] == 0 && kingdomLocked[1] == 1 && kingdomLocked[2] == 0) {
                if (kingdomCursor == 0) kingdomCursor = 2;
                else kingdomCursor = 0;
            } else if (kingdomLocked[0] == 1 && kingdomLocked[1] == 0 && kingdomLocked[2] == 0) {
                if (kingdomCursor == 1) kingdomCursor = 2;
                else kingdomCursor--;
            } else if (kingdomLocked[0] == 0 && kingdomLocked[1] == 1 && kingdomLocked[2] == 1) {
                kingdomCursor = 0;
            } else if (kingdomLocked[0] == 1 && kingdomLocked[1] == 1 && kingdomLocked[2] == 0) {
                kingdomCursor = 2;
            } else if (kingdomLocked[0] == 1 && kingdomLocked[1] == 0 && kingdomLocked[2] == 1) {
                kingdomCursor = 1;
            }
        } else if (pendingKey == KEY_DOWN) {
            if (kingdomLocked[0] == 0 && kingdomLocked[1] == 0 && kingdomLocked[2] == 0) {
                if (kingdomCursor == 2) kingdomCursor = 0;
                else kingdomCursor++;
            } else if (kingdomLocked[0] == 0 && kingdomLocked[1] == 0 && kingdomLocked[2] == 1) {
                if (kingdomCursor == 1) kingdomCursor = 0;
                else kingdomCursor++;
            } else if (kingdomLocked[0] == 0 && kingdomLocked[1] == 1 && kingdomLocked[2] == 0) {
                if (kingdomCursor == 2) kingdomCursor = 0;
                else kingdomCursor = 2;
            } else if (kingdomLocked[0] == 1 && kingdomLocked[1] == 0 && kingdomLocked[2] == 0) {
                if (kingdomCursor == 2) kingdomCursor = 1;
                else kingdomCursor++;
            } else if (kingdomLocked[0] == 0 && kingdomLocked[1] == 1 && kingdomLocked[2] == 1) {
                kingdomCursor = 0;
            } else if (kingdomLocked[0] == 1 && kingdomLocked[1] == 1 && kingdomLocked[2] == 0) {
                kingdomCursor = 2;
            } else if (kingdomLocked[0] == 1 && kingdomLocked[1] == 0 && kingdomLocked[2] == 1) {
                kingdomCursor = 1;
            }
        } else if (pendingKey == KEY_SOFT_RIGHT) {
            state = STATE_PLAY;
        } else if (pendingKey == KEY_FIRE) {
            // Fire starts the sequence only if at least one slot is still free.
            if (kingdomLocked[0] == 0 || kingdomLocked[1] == 0 || kingdomLocked[2] == 0) {
                state = 14;
                midlet.controller.setState(2);
            }
        }
    }

    private void handleControllerKey() {
        System.out.println("keyCode222 = " + pendingKey);
        if (pendingKey == KEY_SOFT_LEFT) {
            midlet.controller.adjust(-6);
        } else if (pendingKey == KEY_SOFT_RIGHT) {
            midlet.controller.adjust(-16);
        }
    }

    /**
     * A key found in softKeys[0] is kept as is. Any other key becomes its game action if that action
     * is one of the five directions or fire. After that, the first three softKeys[0] entries become
     * the soft-left, soft-right and info codes. softKeys[0] must therefore hold at least three entries.
     */
    private int mapKeyCode(int key) {
        int idx = 0;
        for (; idx < softKeys[0].length; idx++) {
            if (key == softKeys[0][idx]) break;
        }
        if (idx >= softKeys[0].length) {
            int gameAction = getGameAction(key);
            if (gameAction == KEY_FIRE || gameAction == KEY_LEFT || gameAction == KEY_RIGHT
                || gameAction == KEY_UP || gameAction == KEY_DOWN) {
                key = gameAction;
            }
        }
        if (softKeys[0][0] == key) key = KEY_SOFT_LEFT;
        else if (softKeys[0][1] == key) key = KEY_SOFT_RIGHT;
        else if (softKeys[0][2] == key) key = KEY_INFO;
        return key;
    }

    private void dispatchKey() {
        if (state == STATE_TITLE) handleTitleKey();
        else if (state == STATE_MAIN_MENU) handleMainMenuKey();
        else if (state == 3) handleSelectBack();
        else if (state == 4) backToMenu();
        else if (state == STATE_HELP) handleHelpKey();
        else if (state == 7) handleOptionsKey();
        else if (state == STATE_STORY) handleStoryKey();
        else if (state == 11) advanceDialog();
        else if (state == 12) handleEndingKey();
        else if (state == STATE_PLAY) handlePlayKey();
        else if (state == STATE_PAUSED) handlePausedKey();
        else if (state == STATE_KINGDOM_JUMP) handleKingdomJumpKey();
        else if (state == 14) handleControllerKey();
        // -999 表示没有待处理的按键
        pendingKey = -999;
    }

    private void tickController() {
        dispatchKey();
        // Polls the result of the controller sequence. Result 0 applies the effect of the action
        // and result 2 leaves without it. Both return to STATE_PLAY, except for action 5,
        // which returns to STATE_MAIN_MENU.
        switch (midlet.controller.action) {
        case 0:
            if (midlet.controller.actionResult == 0) {
                itemFlags[0] = 0;
                hintsLeft += 2;
                saveProgress(0);
                state = STATE_PLAY;
            } else if (midlet.controller.actionResult == 2) {
                state = STATE_PLAY;
            }
            break;
        case 1:
            if (midlet.controller.actionResult == 0) {
                itemFlags[1] = 4;
                saveProgress(0);
                state = STATE_PLAY;
            } else if (midlet.controller.actionResult == 2) {
                state = STATE_PLAY;
            }
            break;
        case 2:
            if (midlet.controller.actionResult == 0) {
                // The chosen slot picks the stage group: kingdomCursor 0, 1 and 2 give stage 20, 40
                // and 60.
                level = (kingdomCursor * 20) + 20;
                if (level % 20 == 0) {
                    releaseImages();
                    state = 10;
                    loadSceneImages();
                    sceneFrame = 0;
                    playSound(11);
                }
                state = STATE_PLAY;
                releaseImages();
                // This is itemFlags[2 + kingdomCursor], the flag for the chosen group.
                itemFlags[midlet.controller.action + kingdomCursor] = 0;
                loadSceneImages();
                loadLevelData();
                saveProgress(0);
            } else if (midlet.controller.actionResult == 2) {
                state = STATE_PLAY;
            }
            break;
        case 5:
            if (midlet.controller.actionResult == 0) {
                state = STATE_MAIN_MENU;
                billingDeclined = 0;
                loadSceneImages();
            } else if (midlet.controller.actionResult == 2) {
                state = STATE_MAIN_MENU;
                billingDeclined = 1;
                loadSceneImages();
            }
            break;
        }
        repaint(0, 0, width, height);
        serviceRepaints();
    }

    private void tickKingdomJump() {
        dispatchKey();
        repaint(0, 0, width, height);
        serviceRepaints();
    }

    // ---- 按键事件 ----
    public final void keyPressed(int keyCode) {
        System.out.println(keyCode);
        keyCode = mapKeyCode(keyCode);
        System.out.println("keySave = " + keyCode);
        // A press that arrives while a key is still pending is dropped. lastKey still records the
        // most recent accepted key for auto-repeat.
        if (this.pendingKey == -999) {
            this.pendingKey = keyCode;
            lastKey = keyCode;
        }
        keyHeld = true;
        // Resetting repeatCount makes the first repeated frame of a held key count as a plain press,
        // not a repeat.
        repeatCount = 0;
    }

    public final void keyReleased(int keyCode) {
        keyHeld = false;
        keyRepeating = false;
    }

    // ---- 游戏循环核心 ----
    private void tickMenu() {
        if (pendingKey != -999) {
            dispatchKey();
        } else {
            sceneFrame++;
            menuTick++;
            tickDelay = 10;
            repaint(0, 0, width, height);
            serviceRepaints();
        }
    }

    private void tickLogo() {
        sceneFrame++;
        // Fixed boot sequence: at frame 10 progress is loaded, at frame 12 playSound(0) runs
        // with a longer delay of 1000, and at frame 20 the game moves to STATE_TITLE. The
        // repaint comes before the frame-10 and frame-12 steps, so the screen for that frame is
        // drawn first.
        if (sceneFrame == 20) {
            pendingKey = -999;
            releaseImages();
            state = STATE_TITLE;
            billingDeclined = 1;
            loadSceneImages();
            sceneFrame = 0;
            tickDelay = 0;
            playSound(1);
        }
        repaint(0, 0, width, height);
        serviceRepaints();
        if (sceneFrame == 10) {
            loadProgress(0);
            tickDelay = 250;
        } else if (sceneFrame == 12) {
            playSound(0);
            tickDelay = 1000;
        } else if (sceneFrame < 20) {
            tickDelay = 100;
        }
    }

    private void tickKingdomMap() {
        if (pendingKey != -999) {
            dispatchKey();
        } else {
            sceneFrame++;
            tickDelay = 30;
            // The kingdom maps before stages 0, 20, 40 and 60 lead at frame 30 into that kingdom's
            // king's dialogue, which resumes at savedLevel and talks in the story's phase 2.
            if ((level == 0 && sceneFrame == 30) || (level == 20 && sceneFrame == 30)
                || (level == 40 && sceneFrame == 30) || (level == 60 && sceneFrame == 30)) {
                stopSound();
                level = savedLevel;
                releaseImages();
                state = 11;
                storyPhase = 2;
                loadSceneImages();
                playSound(3);
            }
            repaint(0, 0, width, height);
            serviceRepaints();
        }
    }

    private void tickEnding() {
        if (pendingKey != -999) {
            dispatchKey();
        } else {
            sceneFrame++;
            tickDelay = 30;
            // This reduces to sceneFrame > 266, whatever the screen height. Jumping to 1000 makes it
            // fire once and ends the scroll.
            if (height / 2 - 40 > height / 2 + 76 + 150 - sceneFrame * 1 && sceneFrame < 1000) {
                sceneFrame = 1000;
            }
            repaint(0, 0, width, height);
            serviceRepaints();
        }
    }

    private void tickStoryScene() {
        if (pendingKey != -999) {
            dispatchKey();
        } else {
            sceneFrame++;
            tickDelay = 30;
            if (storyPhase == 0 || storyPhase == 1) {
                for (int i = 0; i < CLOUD_COUNT; i++) {
                    cloudX[i] -= 2;
                    // A cloud that moves past the left edge comes back in at the right edge.
                    if (cloudX[i] < 1) {
                        cloudX[i] = width;
                    }
                }
                // This reduces to sceneFrame > height / 2 + 75. For example, a 320-pixel-high
                // screen switches at frame 236.
                if (136 > height / 2 + 76 + 135 - sceneFrame * 1) {
                    storyPhase = 2;
                    sceneFrame = 0;
                    dialogLine = 0;
                    message.wrap("啊～！头疼啊，这是哪里啊？？我本来在船里的。。",
                        width / 2 - 78, height - 63, 156, 50);
                }
            }
            if (skipDir == 0) {
                skipX++;
                // skipX bounces between 17 and width - 17.
                if (skipX == width - 17) {
                    skipDir = 1;
                }
            } else if (skipDir == 1) {
                skipX--;
                if (skipX == 17) {
                    skipDir = 0;
                }
            }
            repaint(0, 0, width, height);
            serviceRepaints();
        }
    }

    private void tickRestart() {
        stopSound();
        releaseImages();
        state = STATE_PLAY;
        loadSceneImages();
        loadLevelData();
        // Only stages 0 to 19 offer the demo prompt after a restart.
        if (level / 20 == 0) {
            confirmPending = true;
        }
        repaint(0, 0, width, height);
        serviceRepaints();
    }

    private void tickPlay() {
        if (paused) {
            if (pendingKey != -999) {
                dispatchKey();
            } else {
                menuTick++;
                tickDelay = 10;
                repaint(0, 0, width, height);
                serviceRepaints();
            }
        } else {
            // paused is the pause menu, so the frame counter stops while it is open.
            sceneFrame++;
            if (playMode == 0) {
                tickDelay = 20;
                if (pendingKey != -999) {
                    dispatchKey();
                }
                // Mode 0 moves to play once more than 16 frames have passed and the level has been
                // reloaded, which mode 2 marks with autoStart.
                if (sceneFrame > 16 && autoStart) {
                    playMode = 1;
                }
                repaint(0, 0, width, height);
                serviceRepaints();
            } else if (playMode == 2) {
                tickDelay = 20;
                // The level reload and its penalty run once, at frame 22 of mode 2, and the penalty
                // is saved with the run. No save is made in stageSelectMode.
                if (sceneFrame == 22) {
                    retryPenalty += 100;
                    if (!stageSelectMode) {
                        saveProgress(0);
                    }
                    loadLevelData();
                    autoStart = true;
                }
                repaint(0, 0, width, height);
                serviceRepaints();
            } else if (playMode == 3) {
                if (pendingKey != -999) {
                    dispatchKey();
                    return;
                }
                tickDelay = 20;
                if (sceneFrame == 20) {
                    playSound(6);
                    clearImg = loadImage("clear");
                }
                repaint(0, 0, width, height);
                serviceRepaints();
            } else if (playMode == 5) {
                tickDelay = 100;
                if (showingTip) {
                    if (pendingKey != -999) {
                        dispatchKey();
                        return;
                    }
                } else if (moving) {
                    moving = false;
                    finishMove();
                    // Script steps 6 to 9, 11, 12 and 20 pause the demo to show a tutorial page.
                    // Any key then turns pages through handlePlayKey.
                    if (scriptStep > 5 && scriptStep < 10) {
                        showingTip = true;
                        if (scriptStep == 6) {
                            message.wrap("挡在往下面下去的路的回转积木在向推开的回转半径内没有障碍物时，回转90度。",
                                width / 2 - 110, height - 60, 220, 50);
                        } else if (scriptStep == 7) {
                            message.wrap("回转圈回转９０度，所以可以移动了。",
                                width / 2 - 110, height - 60, 220, 50);
                        } else if (scriptStep == 8) {
                            message.wrap("挡在往上面上去的路的移动积木在向推开方向上没有障碍物时，可以移动一间。",
                                width / 2 - 110, height - 60, 220, 50);
                        } else if (scriptStep == 9) {
                            message.wrap("现在开始，可以上移一间圈移动了。",
                                width / 2 - 110, height - 60, 220, 50);
                        }
                    } else if (scriptStep == 11 || scriptStep == 12 || scriptStep == 20) {
                        showingTip = true;
                        if (scriptStep == 11) {
                            message.wrap("要重新上去的情况下，可以回转回转积木，往上面上去。",
                                width / 2 - 110, height - 60, 220, 50);
                        } else if (scriptStep == 12) {
                            message.wrap("推开一间右边的移动积木，往下面下去。推开右边的移动积木，往下面下去。",
                                width / 2 - 110, height - 60, 220, 50);
                        } else if (scriptStep == 20) {
                            message.wrap("获得三叶草宝石，可以过相应的关。赶快往王国出发吧。",
                                width / 2 - 110, height - 60, 220, 50);
                        }
                    }
                } else {
                    // Script codes 1 to 4 stand for up, down, left and right. Any other code
                    // leaves the key unchanged. scriptStep must stay below 140, the length of
                    // hintScript.
                    if (hintScript[scriptStep] == 1) {
                        pendingKey = KEY_UP;
                    } else if (hintScript[scriptStep] == 2) {
                        pendingKey = KEY_DOWN;
                    } else if (hintScript[scriptStep] == 3) {
                        pendingKey = KEY_LEFT;
                    } else if (hintScript[scriptStep] == 4) {
                        pendingKey = KEY_RIGHT;
                    }
                    dispatchKey();
                    scriptStep++;
                    rotateBlock();
                }
                repaint(0, 0, width, height);
                serviceRepaints();
            } else if (playMode == 4) {
                // A higher difficulty gives a shorter delay: 170, 120 or 70.
                tickDelay = 170 - (difficulty * 50);
                // Demo states: 0 waits for a choice, 1 loads the demo level and its images over 20
                // frames, 2 replays the script, and 3 waits for any key before loading the real
                // level with the normal images.
                if (hintPhase == 0) {
                    hintTicks++;
                    if (hintsLeft == 0) {
                        if (pendingKey != -999) {
                            hintPhase = 0;
                            playMode = 1;
                        }
                        pendingKey = -999;
                    } else {
                        // The same keys as the demo prompt: 114 or 6 starts the demo and 1 skips
                        // it.
                        if (pendingKey == 114 || pendingKey == KEY_DOWN) {
                            hintPhase = 1;
                            hintTicks = 0;
                            scriptStep = 0;
                        } else if (pendingKey == KEY_UP) {
                            keyHeld = false;
                            keyRepeating = false;
                            hintPhase = 0;
                            playMode = 1;
                        }
                        pendingKey = -999;
                    }
                    repaint(0, 0, width, height);
                    serviceRepaints();
                } else if (hintPhase == 1) {
                    hintTicks++;
                    if (hintTicks == 10) {
                        loadLevelData();
                        playMode = 4;
                        boardDirty = false;
                        for (int i = 0; i < 10; i++) {
                            characterImages[i] = loadImage("cter1" + i);
                        }
                        hintPenalty += 200;
                    } else if (hintTicks == 20) {
                        hintPhase = 2;
                    }
                } else if (hintPhase == 2) {
                    if (moving) {
                        moving = false;
                        finishMove();
                    } else {
                        if (hintScript[scriptStep] == 1) {
                            pendingKey = KEY_UP;
                        } else if (hintScript[scriptStep] == 2) {
                            pendingKey = KEY_DOWN;
                        } else if (hintScript[scriptStep] == 3) {
                            pendingKey = KEY_LEFT;
                        } else if (hintScript[scriptStep] == 4) {
                            pendingKey = KEY_RIGHT;
                        }
                        dispatchKey();
                        scriptStep++;
                        rotateBlock();
                    }
                } else if (hintPhase == 3) {
                    hintTicks++;
                    if (pendingKey != -999) {
                        loadLevelData();
                        playMode = 1;
                        for (int i = 0; i < CHAR_COUNT; i++) {
                            characterImages[i] = loadImage("cter0" + i);
                        }
                        pendingKey = -999;
                        saveProgress(0);
                    }
                }
                repaint(0, 0, width, height);
                serviceRepaints();
            } else {
                // stageTicks stops while an event is pending, so the time check below cannot fire
                // again until mode 2 has handled it.
                if (!limitReached) {
                    stageTicks++;
                }
                tickDelay = 170 - (difficulty * 50);
                if (moving) {
                    moving = false;
                    finishMove();
                } else {
                    // A held direction key, either a game action or one of its alternate codes
                    // (116, 102, 106, 98), is sent again every frame. keyRepeating becomes true from
                    // the second frame on.
                    if (keyHeld && (lastKey == KEY_UP || lastKey == 116 || lastKey == KEY_DOWN
                        || lastKey == 102 || lastKey == KEY_LEFT || lastKey == 106
                        || lastKey == KEY_RIGHT || lastKey == 98)) {
                        pendingKey = lastKey;
                        if (repeatCount > 0) {
                            keyRepeating = true;
                        }
                        repeatCount++;
                        dispatchKey();
                    }
                    // A fresh press queued by keyPressed is dispatched here. The repeat dispatch
                    // above has already cleared pendingKey, so one key is never sent twice through
                    // this path.
                    if (pendingKey != -999) {
                        dispatchKey();
                    }
                    rotateBlock();
                }
                // Once stageTicks passes timeLimit, the check fires on stageRules values 1, 11, 21 and
                // so on.
                if ((stageRules % 10 == 1 || stageRules == 1) && timeLimit < stageTicks) {
                    limitReached = true;
                }
                // The switch to mode 2 waits until no pending step (moving) is left and the stage
                // has not just been cleared.
                if (limitReached && playMode != 3 && !moving) {
                    playMode = 2;
                    sceneFrame = 0;
                    playSound(9);
                    limitReached = false;
                }
                repaint(0, 0, width, height);
                serviceRepaints();
            }
        }
    }

    private void processInput() {
        dispatchKey();
    }


    /**
     * Leaving the screen during live play (state 6, not paused) parks the game in state 13 and
     * returns early, so stopSound() is skipped in that case.
     */
    public final void hideNotify() {
        if (state == STATE_PLAY && !paused) {
            state = STATE_PAUSED;
            return;
        }
        stopSound();
    }

    public final void showNotify() {
        // Repaints the whole 240x320 area; serviceRepaints() makes that frame paint before
        // playSound runs. The host calls the first showNotify before the canvas is current,
        // when there is nothing to service yet.
        repaint(0, 0, 240, 320);
        if (isShown()) serviceRepaints();
        // Same as state != 13 && (state != 6 || paused). A game parked by hideNotify (state 13)
        // or still live in state 6 gets no dispatch on return.
        if ((state != STATE_PLAY || state == STATE_PLAY && paused) && state != STATE_PAUSED) {
            playSound(soundPlayer.previousIndex);
        }
    }

    public final void run() {
        // The loop exits only once running is false. States with no case here, such as 8, just
        // keep sleeping each tick.
        while (running) {
            Thread.yield();
            try {
                // tickDelay is the tick length in milliseconds. An interrupt is swallowed and
                // the state switch still runs on that tick.
                Thread.sleep(tickDelay);
            } catch (Exception ex) {
            }
            switch (state) {
                case 0:  tickLogo(); break;
                case 1:
                case 2:
                case 3:
                case 4:
                case 5:
                case 7:  tickMenu(); break;
                case 6:  tickPlay(); break;
                case 9:  tickStoryScene(); break;
                case 10: tickKingdomMap(); break;
                case 11: tickStoryScene(); break;
                case 12: tickEnding(); break;
                case 13: processInput(); break;
                case 14: tickController(); break;
                case 15: tickKingdomJump(); break;
            }
        }
    }

    /**
     * Only a call made while running is false starts a thread and sets the delay. Later calls
     * while it runs change neither.
     */
    private void startThread(int delay) {
        if (!running) {
            running = true;
            tickDelay = delay;
            new Thread(this).start();
        }
    }

    // Turns the selected piece (entries 1..4 per piece: column, row, kind, orientation)
    // and rewrites the grid cells around it.
    private void rotateBlock() {
        // Does nothing unless moving is set and actionType is 1. spinDir 1 turns the piece one
        // way and 2 the other; any other value changes nothing.
        if (moving != false && actionType == 1) {
            if (spinDir == 1) {
                // Kinds 0, 1 and 4 have eight orientations, with 0 wrapping to 7. Kind 2 has four,
                // with 0 wrapping to 3. Kind 3 is always set to 1.
                if (spinTable[3 + spinIndex * 4] == 0
                        || spinTable[3 + spinIndex * 4] == 1
                        || spinTable[3 + spinIndex * 4] == 4) {
                    if (spinTable[4 + spinIndex * 4] == 0) {
                        spinTable[4 + spinIndex * 4] = 7;
                    } else {
                        spinTable[4 + spinIndex * 4]--;
                    }
                } else if (spinTable[3 + spinIndex * 4] == 2) {
                    if (spinTable[4 + spinIndex * 4] == 0) {
                        spinTable[4 + spinIndex * 4] = 3;
                    } else {
                        spinTable[4 + spinIndex * 4]--;
                    }
                } else if (spinTable[3 + spinIndex * 4] == 3) {
                    spinTable[4 + spinIndex * 4] = 1;
                }
            } else if (spinDir == 2) {
                // Counts up by one; only the spinDir 1 path wraps the orientation.
                spinTable[4 + spinIndex * 4]++;
            }

            // Only orientations 1, 3, 5 and 7 (only 1 and 3 for kind 2) rewrite the grid. Other
            // orientations, and kind 3, leave boardCells unchanged.
            if (spinTable[3 + spinIndex * 4] == 0) {
                // Kind 0 with spinDir 1: orientations 1, 3, 5 and 7 clear right, above, left
                // and below, and fill below, right, above and left. spinDir 2 swaps the cleared
                // and filled cells.
                if (spinTable[4 + spinIndex * 4] == 1) {
                    if (spinDir == 1) {
                        // One neighbour is reset to 10 and another gets 50 plus the piece cell's
                        // value. The piece cell is never written, so the two writes can come in
                        // either order. Example: a piece at column 4, row 3 (index 34) with
                        // boardCells[34] = 2 sets index 35 to 10 and index 44 to 52. A piece in row
                        // 0 or 9 would index outside boardCells; in column 0 or 9, the column step
                        // lands in the next or previous row.
                        boardCells[spinTable[2 + spinIndex * 4] * 10 + spinTable[1 + spinIndex * 4] + 1] = 10;
                        boardCells[(spinTable[2 + spinIndex * 4] + 1) * 10 + spinTable[1 + spinIndex * 4]] =
                                50 + boardCells[(spinTable[2 + spinIndex * 4]) * 10 + spinTable[1 + spinIndex * 4]];
                    } else if (spinDir == 2) {
                        boardCells[(spinTable[2 + spinIndex * 4] + 1) * 10 + spinTable[1 + spinIndex * 4]] = 10;
                        boardCells[spinTable[2 + spinIndex * 4] * 10 + spinTable[1 + spinIndex * 4] + 1] =
                                50 + boardCells[(spinTable[2 + spinIndex * 4]) * 10 + spinTable[1 + spinIndex * 4]];
                    }
                } else if (spinTable[4 + spinIndex * 4] == 3) {
                    if (spinDir == 1) {
                        boardCells[(spinTable[2 + spinIndex * 4] - 1) * 10 + spinTable[1 + spinIndex * 4]] = 10;
                        boardCells[spinTable[2 + spinIndex * 4] * 10 + spinTable[1 + spinIndex * 4] + 1] =
                                50 + boardCells[(spinTable[2 + spinIndex * 4]) * 10 + spinTable[1 + spinIndex * 4]];
                    } else if (spinDir == 2) {
                        boardCells[spinTable[2 + spinIndex * 4] * 10 + spinTable[1 + spinIndex * 4] + 1] = 10;
                        boardCells[(spinTable[2 + spinIndex * 4] - 1) * 10 + spinTable[1 + spinIndex * 4]] =
                                50 + boardCells[(spinTable[2 + spinIndex * 4]) * 10 + spinTable[1 + spinIndex * 4]];
                    }
                } else if (spinTable[4 + spinIndex * 4] == 5) {
                    if (spinDir == 1) {
                        boardCells[spinTable[2 + spinIndex * 4] * 10 + spinTable[1 + spinIndex * 4] - 1] = 10;
                        boardCells[(spinTable[2 + spinIndex * 4] - 1) * 10 + spinTable[1 + spinIndex * 4]] =
                                50 + boardCells[(spinTable[2 + spinIndex * 4]) * 10 + spinTable[1 + spinIndex * 4]];
                    } else if (spinDir == 2) {
                        boardCells[(spinTable[2 + spinIndex * 4] - 1) * 10 + spinTable[1 + spinIndex * 4]] = 10;
                        boardCells[spinTable[2 + spinIndex * 4] * 10 + spinTable[1 + spinIndex * 4] - 1] =
                                50 + boardCells[(spinTable[2 + spinIndex * 4]) * 10 + spinTable[1 + spinIndex * 4]];
                    }
                } else if (spinTable[4 + spinIndex * 4] == 7) {
                    if (spinDir == 1) {
                        boardCells[(spinTable[2 + spinIndex * 4] + 1) * 10 + spinTable[1 + spinIndex * 4]] = 10;
                        boardCells[spinTable[2 + spinIndex * 4] * 10 + spinTable[1 + spinIndex * 4] - 1] =
                                50 + boardCells[(spinTable[2 + spinIndex * 4]) * 10 + spinTable[1 + spinIndex * 4]];
                    } else if (spinDir == 2) {
                        boardCells[spinTable[2 + spinIndex * 4] * 10 + spinTable[1 + spinIndex * 4] - 1] = 10;
                        boardCells[(spinTable[2 + spinIndex * 4] + 1) * 10 + spinTable[1 + spinIndex * 4]] =
                                50 + boardCells[(spinTable[2 + spinIndex * 4]) * 10 + spinTable[1 + spinIndex * 4]];
                    }
                }
            } else if (spinTable[3 + spinIndex * 4] == 1) {
                // Kind 1 uses opposite neighbours. With spinDir 1, orientations 1, 3, 5 and 7
                // clear above, left, below and right, and fill the cell opposite.
                if (spinTable[4 + spinIndex * 4] == 1) {
                    if (spinDir == 1) {
                        boardCells[(spinTable[2 + spinIndex * 4] - 1) * 10 + spinTable[1 + spinIndex * 4]] = 10;
                        boardCells[(spinTable[2 + spinIndex * 4] + 1) * 10 + spinTable[1 + spinIndex * 4]] =
                                50 + boardCells[(spinTable[2 + spinIndex * 4]) * 10 + spinTable[1 + spinIndex * 4]];
                    } else if (spinDir == 2) {
                        boardCells[(spinTable[2 + spinIndex * 4] + 1) * 10 + spinTable[1 + spinIndex * 4]] = 10;
                        boardCells[(spinTable[2 + spinIndex * 4] - 1) * 10 + spinTable[1 + spinIndex * 4]] =
                                50 + boardCells[(spinTable[2 + spinIndex * 4]) * 10 + spinTable[1 + spinIndex * 4]];
                    }
                } else if (spinTable[4 + spinIndex * 4] == 3) {
                    if (spinDir == 1) {
                        boardCells[spinTable[2 + spinIndex * 4] * 10 + spinTable[1 + spinIndex * 4] - 1] = 10;
                        boardCells[spinTable[2 + spinIndex * 4] * 10 + spinTable[1 + spinIndex * 4] + 1] =
                                50 + boardCells[(spinTable[2 + spinIndex * 4]) * 10 + spinTable[1 + spinIndex * 4]];
                    } else if (spinDir == 2) {
                        boardCells[spinTable[2 + spinIndex * 4] * 10 + spinTable[1 + spinIndex * 4] + 1] = 10;
                        boardCells[spinTable[2 + spinIndex * 4] * 10 + spinTable[1 + spinIndex * 4] - 1] =
                                50 + boardCells[(spinTable[2 + spinIndex * 4]) * 10 + spinTable[1 + spinIndex * 4]];
                    }
                } else if (spinTable[4 + spinIndex * 4] == 5) {
                    if (spinDir == 1) {
                        boardCells[(spinTable[2 + spinIndex * 4] + 1) * 10 + spinTable[1 + spinIndex * 4]] = 10;
                        boardCells[(spinTable[2 + spinIndex * 4] - 1) * 10 + spinTable[1 + spinIndex * 4]] =
                                50 + boardCells[(spinTable[2 + spinIndex * 4]) * 10 + spinTable[1 + spinIndex * 4]];
                    } else if (spinDir == 2) {
                        boardCells[(spinTable[2 + spinIndex * 4] - 1) * 10 + spinTable[1 + spinIndex * 4]] = 10;
                        boardCells[(spinTable[2 + spinIndex * 4] + 1) * 10 + spinTable[1 + spinIndex * 4]] =
                                50 + boardCells[(spinTable[2 + spinIndex * 4]) * 10 + spinTable[1 + spinIndex * 4]];
                    }
                } else if (spinTable[4 + spinIndex * 4] == 7) {
                    if (spinDir == 1) {
                        boardCells[spinTable[2 + spinIndex * 4] * 10 + spinTable[1 + spinIndex * 4] + 1] = 10;
                        boardCells[spinTable[2 + spinIndex * 4] * 10 + spinTable[1 + spinIndex * 4] - 1] =
                                50 + boardCells[(spinTable[2 + spinIndex * 4]) * 10 + spinTable[1 + spinIndex * 4]];
                    } else if (spinDir == 2) {
                        boardCells[spinTable[2 + spinIndex * 4] * 10 + spinTable[1 + spinIndex * 4] - 1] = 10;
                        boardCells[spinTable[2 + spinIndex * 4] * 10 + spinTable[1 + spinIndex * 4] + 1] =
                                50 + boardCells[(spinTable[2 + spinIndex * 4]) * 10 + spinTable[1 + spinIndex * 4]];
                    }
                }
            } else if (spinTable[3 + spinIndex * 4] == 2) {
                // Kind 2 changes all four neighbours. Orientation 1 with spinDir 1 fills above
                // and below and clears left and right; orientation 3 does the reverse, and
                // spinDir 2 swaps each again.
                if (spinTable[4 + spinIndex * 4] == 1) {
                    if (spinDir == 1) {
                        boardCells[(spinTable[2 + spinIndex * 4] - 1) * 10 + spinTable[1 + spinIndex * 4]] =
                                50 + boardCells[(spinTable[2 + spinIndex * 4]) * 10 + spinTable[1 + spinIndex * 4]];
                        boardCells[(spinTable[2 + spinIndex * 4] + 1) * 10 + spinTable[1 + spinIndex * 4]] =
                                50 + boardCells[(spinTable[2 + spinIndex * 4]) * 10 + spinTable[1 + spinIndex * 4]];
                        boardCells[spinTable[2 + spinIndex * 4] * 10 + spinTable[1 + spinIndex * 4] - 1] = 10;
                        boardCells[spinTable[2 + spinIndex * 4] * 10 + spinTable[1 + spinIndex * 4] + 1] = 10;
                    } else if (spinDir == 2) {
                        boardCells[(spinTable[2 + spinIndex * 4] - 1) * 10 + spinTable[1 + spinIndex * 4]] = 10;
                        boardCells[(spinTable[2 + spinIndex * 4] + 1) * 10 + spinTable[1 + spinIndex * 4]] = 10;
                        boardCells[spinTable[2 + spinIndex * 4] * 10 + spinTable[1 + spinIndex * 4] - 1] =
                                50 + boardCells[(spinTable[2 + spinIndex * 4]) * 10 + spinTable[1 + spinIndex * 4]];
                        boardCells[spinTable[2 + spinIndex * 4] * 10 + spinTable[1 + spinIndex * 4] + 1] =
                                50 + boardCells[(spinTable[2 + spinIndex * 4]) * 10 + spinTable[1 + spinIndex * 4]];
                    }
                } else if (spinTable[4 + spinIndex * 4] == 3) {
                    if (spinDir == 1) {
                        boardCells[(spinTable[2 + spinIndex * 4] - 1) * 10 + spinTable[1 + spinIndex * 4]] = 10;
                        boardCells[(spinTable[2 + spinIndex * 4] + 1) * 10 + spinTable[1 + spinIndex * 4]] = 10;
                        boardCells[spinTable[2 + spinIndex * 4] * 10 + spinTable[1 + spinIndex * 4] - 1] =
                                50 + boardCells[(spinTable[2 + spinIndex * 4]) * 10 + spinTable[1 + spinIndex * 4]];
                        boardCells[spinTable[2 + spinIndex * 4] * 10 + spinTable[1 + spinIndex * 4] + 1] =
                                50 + boardCells[(spinTable[2 + spinIndex * 4]) * 10 + spinTable[1 + spinIndex * 4]];
                    } else if (spinDir == 2) {
                        boardCells[(spinTable[2 + spinIndex * 4] - 1) * 10 + spinTable[1 + spinIndex * 4]] =
                                50 + boardCells[(spinTable[2 + spinIndex * 4]) * 10 + spinTable[1 + spinIndex * 4]];
                        boardCells[(spinTable[2 + spinIndex * 4] + 1) * 10 + spinTable[1 + spinIndex * 4]] =
                                50 + boardCells[(spinTable[2 + spinIndex * 4]) * 10 + spinTable[1 + spinIndex * 4]];
                        boardCells[spinTable[2 + spinIndex * 4] * 10 + spinTable[1 + spinIndex * 4] - 1] = 10;
                        boardCells[spinTable[2 + spinIndex * 4] * 10 + spinTable[1 + spinIndex * 4] + 1] = 10;
                    }
                }
            } else if (spinTable[3 + spinIndex * 4] == 4) {
                // Kind 4 with spinDir 1: orientations 1, 3, 5 and 7 clear left, below, right
                // and above, and fill below, right, above and left.
                if (spinTable[4 + spinIndex * 4] == 1) {
                    if (spinDir == 1) {
                        boardCells[spinTable[2 + spinIndex * 4] * 10 + spinTable[1 + spinIndex * 4] - 1] = 10;
                        boardCells[(spinTable[2 + spinIndex * 4] + 1) * 10 + spinTable[1 + spinIndex * 4]] =
                                50 + boardCells[(spinTable[2 + spinIndex * 4]) * 10 + spinTable[1 + spinIndex * 4]];
                    } else if (spinDir == 2) {
                        boardCells[(spinTable[2 + spinIndex * 4] + 1) * 10 + spinTable[1 + spinIndex * 4]] = 10;
                        boardCells[spinTable[2 + spinIndex * 4] * 10 + spinTable[1 + spinIndex * 4] - 1] =
                                50 + boardCells[(spinTable[2 + spinIndex * 4]) * 10 + spinTable[1 + spinIndex * 4]];
                    }
                } else if (spinTable[4 + spinIndex * 4] == 3) {
                    if (spinDir == 1) {
                        boardCells[(spinTable[2 + spinIndex * 4] + 1) * 10 + spinTable[1 + spinIndex * 4]] = 10;
                        boardCells[spinTable[2 + spinIndex * 4] * 10 + spinTable[1 + spinIndex * 4] + 1] =
                                50 + boardCells[(spinTable[2 + spinIndex * 4]) * 10 + spinTable[1 + spinIndex * 4]];
                    } else if (spinDir == 2) {
                        boardCells[spinTable[2 + spinIndex * 4] * 10 + spinTable[1 + spinIndex * 4] + 1] = 10;
                        boardCells[(spinTable[2 + spinIndex * 4] + 1) * 10 + spinTable[1 + spinIndex * 4]] =
                                50 + boardCells[(spinTable[2 + spinIndex * 4]) * 10 + spinTable[1 + spinIndex * 4]];
                    }
                } else if (spinTable[4 + spinIndex * 4] == 5) {
                    if (spinDir == 1) {
                        boardCells[spinTable[2 + spinIndex * 4] * 10 + spinTable[1 + spinIndex * 4] + 1] = 10;
                        boardCells[(spinTable[2 + spinIndex * 4] - 1) * 10 + spinTable[1 + spinIndex * 4]] =
                                50 + boardCells[(spinTable[2 + spinIndex * 4]) * 10 + spinTable[1 + spinIndex * 4]];
                    } else if (spinDir == 2) {
                        boardCells[(spinTable[2 + spinIndex * 4] - 1) * 10 + spinTable[1 + spinIndex * 4]] = 10;
                        boardCells[spinTable[2 + spinIndex * 4] * 10 + spinTable[1 + spinIndex * 4] + 1] =
                                50 + boardCells[(spinTable[2 + spinIndex * 4]) * 10 + spinTable[1 + spinIndex * 4]];
                    }
                } else if (spinTable[4 + spinIndex * 4] == 7) {
                    if (spinDir == 1) {
                        boardCells[(spinTable[2 + spinIndex * 4] - 1) * 10 + spinTable[1 + spinIndex * 4]] = 10;
                        boardCells[spinTable[2 + spinIndex * 4] * 10 + spinTable[1 + spinIndex * 4] - 1] =
                                50 + boardCells[(spinTable[2 + spinIndex * 4]) * 10 + spinTable[1 + spinIndex * 4]];
                    } else if (spinDir == 2) {
                        boardCells[spinTable[2 + spinIndex * 4] * 10 + spinTable[1 + spinIndex * 4] - 1] = 10;
                        boardCells[(spinTable[2 + spinIndex * 4] - 1) * 10 + spinTable[1 + spinIndex * 4]] =
                                50 + boardCells[(spinTable[2 + spinIndex * 4]) * 10 + spinTable[1 + spinIndex * 4]];
                    }
                }
            }
        }
    }


    /**
     * Applies one step of the current action: actionType 1 moves the cursor, and actionType 2
     * moves the piece in slot pieceIndex. Then, for any actionType, it checks whether the cursor
     * now stands on a goal cell and, if so, scores the stage or leaves the mode.
     */
    private void finishMove() {
        if (this.actionType == 1) {
            // spinDir selects a one-off change to the counter field of record spinIndex in
            // spinTable before the cursor moves. Each record is four ints and fields 3 and 4 are
            // read, so 4 + spinIndex * 4 must stay below 37, which means spinIndex is at
            // most 8.
            if (this.spinDir == 1) {
                final int[] value = this.spinTable;
                final int n = 4 + this.spinIndex * 4;
                value[n]--;
            } else if (this.spinDir == 2) {
                // Kinds 0, 1 and 4 cycle through eight states, 0 to 7. For example, 7 goes back to
                // 0 and 3 becomes 4.
                if (this.spinTable[3 + this.spinIndex * 4] == 0 || this.spinTable[3 + this.spinIndex * 4] == 1 || this.spinTable[3 + this.spinIndex * 4] == 4) {
                    if (this.spinTable[4 + this.spinIndex * 4] == 7) {
                        this.spinTable[4 + this.spinIndex * 4] = 0;
                    } else {
                        this.spinTable[4 + this.spinIndex * 4]++;
                    }
                } else if (this.spinTable[3 + this.spinIndex * 4] == 2) {
                    if (this.spinTable[4 + this.spinIndex * 4] == 3) {
                        this.spinTable[4 + this.spinIndex * 4] = 0;
                    } else {
                        this.spinTable[4 + this.spinIndex * 4]++;
                    }
                } else if (this.spinTable[3 + this.spinIndex * 4] == 3) {
                    this.spinTable[4 + this.spinIndex * 4] = 0;
                }
            }
            // Direction codes, which actionType 2 uses as well: 0 is y - 1, 1 is y + 1, 2 is x - 1
            // and 3 is x + 1. The position is not range-checked here. The goal test below reads
            // floorTiles[playerCol + playerRow * 10], which has 90 entries, so an off-board cursor
            // throws ArrayIndexOutOfBoundsException.
            if (this.moveDir == 0) {
                this.playerRow--;
            } else if (this.moveDir == 1) {
                this.playerRow++;
            } else if (this.moveDir == 2) {
                this.playerCol--;
            } else if (this.moveDir == 3) {
                this.playerCol++;
            }
            // Cleared here so the counter change applies to this one move only.
            this.spinDir = 0;
        } else if (this.actionType == 2) {
            if (this.moveDir == 0) {
                // Kind 0 covers a single cell. Its coordinate is changed first, and the cell it
                // came from is then found as y + 1.
                if (this.moveTable[3 + (this.pieceIndex - 1) * 3] == 0) {
                    this.moveTable[2 + (this.pieceIndex - 1) * 3]--;
                    // The destination is tested before it is marked. Only a cell holding 10
                    // accepts the piece; any other value makes the piece leave the board.
                    if (this.boardCells[this.moveTable[1 + (this.pieceIndex - 1) * 3] + this.moveTable[2 + (this.pieceIndex - 1) * 3] * 10] == 10) {
                        this.boardCells[this.moveTable[1 + (this.pieceIndex - 1) * 3] + this.moveTable[2 + (this.pieceIndex - 1) * 3] * 10] = 60 + this.pieceIndex;
                        this.boardCells[this.moveTable[1 + (this.pieceIndex - 1) * 3] + (this.moveTable[2 + (this.pieceIndex - 1) * 3] + 1) * 10] = 10;
                    } else {
                        // In that case both cells become 10, so the destination's previous value
                        // is lost. The slot is parked at 12,12, outside the 10-wide grid, and
                        // computeShapes runs on the new layout.
                        this.boardCells[this.moveTable[1 + (this.pieceIndex - 1) * 3] + this.moveTable[2 + (this.pieceIndex - 1) * 3] * 10] = 10;
                        this.boardCells[this.moveTable[1 + (this.pieceIndex - 1) * 3] + (this.moveTable[2 + (this.pieceIndex - 1) * 3] + 1) * 10] = 10;
                        this.moveTable[1 + (this.pieceIndex - 1) * 3] = 12;
                        this.moveTable[2 + (this.pieceIndex - 1) * 3] = 12;
                        this.computeShapes();
                    }
                } else if (this.moveTable[3 + (this.pieceIndex - 1) * 3] == 1) {
                    // pieceWidth and pieceHeight are assigned only after the move helper, so the helper
                    // gets the new pieceLength but still sees the old pieceWidth and pieceHeight, and
                    // checkTrapFilled reads the new pair. Keep this order. For kinds 1 to 4, pieceWidth is
                    // 1 and pieceHeight equals pieceLength (2 to 5).
                    this.pieceLength = 2;
                    this.moveUpVertical();
                    this.pieceWidth = 1;
                    this.pieceHeight = 2;
                    this.checkTrapFilled();
                } else if (this.moveTable[3 + (this.pieceIndex - 1) * 3] == 2) {
                    this.pieceLength = 3;
                    this.moveUpVertical();
                    this.pieceWidth = 1;
                    this.pieceHeight = 3;
                    this.checkTrapFilled();
                } else if (this.moveTable[3 + (this.pieceIndex - 1) * 3] == 3) {
                    this.pieceLength = 4;
                    this.moveUpVertical();
                    this.pieceWidth = 1;
                    this.pieceHeight = 4;
                    this.checkTrapFilled();
                } else if (this.moveTable[3 + (this.pieceIndex - 1) * 3] == 4) {
                    this.pieceLength = 5;
                    this.moveUpVertical();
                    this.pieceWidth = 1;
                    this.pieceHeight = 5;
                    this.checkTrapFilled();
                } else if (this.moveTable[3 + (this.pieceIndex - 1) * 3] == 5) {
                    // Kinds 5 and 6 take the reverse shape: pieceWidth equals pieceLength (2 or 3) and
                    // pieceHeight is 1.
                    this.pieceLength = 2;
                    this.moveUpHorizontal();
                    this.pieceWidth = 2;
                    this.pieceHeight = 1;
                    this.checkTrapFilled();
                } else if (this.moveTable[3 + (this.pieceIndex - 1) * 3] == 6) {
                    this.pieceLength = 3;
                    this.moveUpHorizontal();
                    this.pieceWidth = 3;
                    this.pieceHeight = 1;
                    this.checkTrapFilled();
                } else if (this.moveTable[3 + (this.pieceIndex - 1) * 3] == 9) {
                    // Kinds 9 and 12 both use pieceWidth 2, with pieceHeight 2 and 3 respectively. The
                    // helper differs from kinds 1 to 4.
                    this.pieceLength = 2;
                    this.moveUpVerticalWide();
                    this.pieceWidth = 2;
                    this.pieceHeight = 2;
                    this.checkTrapFilled();
                } else if (this.moveTable[3 + (this.pieceIndex - 1) * 3] == 11) {
                    // Kind 11 is moved inline as a 3x3 block. After y - 1, the new top row is y
                    // and the vacated row is y + 3.
                    this.moveTable[2 + (this.pieceIndex - 1) * 3]--;
                    for (int i = 0; i < 3; ++i) {
                        // A covered cell holding 11 becomes 90 + s instead of 60 + s, so the block
                        // remembers what lies beneath it. With s at most 26, the two ranges never
                        // overlap (86 versus 91).
                        if (this.boardCells[this.moveTable[1 + (this.pieceIndex - 1) * 3] + i + this.moveTable[2 + (this.pieceIndex - 1) * 3] * 10] == 11) {
                            this.boardCells[this.moveTable[1 + (this.pieceIndex - 1) * 3] + i + this.moveTable[2 + (this.pieceIndex - 1) * 3] * 10] = 90 + this.pieceIndex;
                        } else {
                            this.boardCells[this.moveTable[1 + (this.pieceIndex - 1) * 3] + i + this.moveTable[2 + (this.pieceIndex - 1) * 3] * 10] = 60 + this.pieceIndex;
                        }
                        // On leaving, 90 + s turns back into 11, and every other vacated cell
                        // becomes 10.
                        if (this.boardCells[this.moveTable[1 + (this.pieceIndex - 1) * 3] + i + (this.moveTable[2 + (this.pieceIndex - 1) * 3] + 3) * 10] == 90 + this.pieceIndex) {
                            this.boardCells[this.moveTable[1 + (this.pieceIndex - 1) * 3] + i + (this.moveTable[2 + (this.pieceIndex - 1) * 3] + 3) * 10] = 11;
                        } else {
                            this.boardCells[this.moveTable[1 + (this.pieceIndex - 1) * 3] + i + (this.moveTable[2 + (this.pieceIndex - 1) * 3] + 3) * 10] = 10;
                        }
                    }
                    // pieceWidth and pieceHeight of 3 match the 3x3 block updated above.
                    this.pieceWidth = 3;
                    this.pieceHeight = 3;
                    this.checkTrapFilled();
                } else if (this.moveTable[3 + (this.pieceIndex - 1) * 3] == 12) {
                    this.pieceLength = 3;
                    this.moveUpVerticalWide();
                    this.pieceWidth = 2;
                    this.pieceHeight = 3;
                    this.checkTrapFilled();
                }
            } else if (this.moveDir == 1) {
                if (this.moveTable[3 + (this.pieceIndex - 1) * 3] == 0) {
                    this.moveTable[2 + (this.pieceIndex - 1) * 3]++;
                    if (this.boardCells[this.moveTable[1 + (this.pieceIndex - 1) * 3] + this.moveTable[2 + (this.pieceIndex - 1) * 3] * 10] == 10) {
                        this.boardCells[this.moveTable[1 + (this.pieceIndex - 1) * 3] + this.moveTable[2 + (this.pieceIndex - 1) * 3] * 10] = 60 + this.pieceIndex;
                        this.boardCells[this.moveTable[1 + (this.pieceIndex - 1) * 3] + (this.moveTable[2 + (this.pieceIndex - 1) * 3] - 1) * 10] = 10;
                    } else {
                        this.boardCells[this.moveTable[1 + (this.pieceIndex - 1) * 3] + this.moveTable[2 + (this.pieceIndex - 1) * 3] * 10] = 10;
                        this.boardCells[this.moveTable[1 + (this.pieceIndex - 1) * 3] + (this.moveTable[2 + (this.pieceIndex - 1) * 3] - 1) * 10] = 10;
                        this.moveTable[1 + (this.pieceIndex - 1) * 3] = 12;
                        this.moveTable[2 + (this.pieceIndex - 1) * 3] = 12;
                        this.computeShapes();
                    }
                } else if (this.moveTable[3 + (this.pieceIndex - 1) * 3] == 1) {
                    this.pieceLength = 2;
                    this.moveDownVertical();
                    this.pieceWidth = 1;
                    this.pieceHeight = 2;
                    this.checkTrapFilled();
                } else if (this.moveTable[3 + (this.pieceIndex - 1) * 3] == 2) {
                    this.pieceLength = 3;
                    this.moveDownVertical();
                    this.pieceWidth = 1;
                    this.pieceHeight = 3;
                    this.checkTrapFilled();
                } else if (this.moveTable[3 + (this.pieceIndex - 1) * 3] == 3) {
                    this.pieceLength = 4;
                    this.moveDownVertical();
                    this.pieceWidth = 1;
                    this.pieceHeight = 4;
                    this.checkTrapFilled();
                } else if (this.moveTable[3 + (this.pieceIndex - 1) * 3] == 4) {
                    this.pieceLength = 5;
                    this.moveDownVertical();
                    this.pieceWidth = 1;
                    this.pieceHeight = 5;
                    this.checkTrapFilled();
                } else if (this.moveTable[3 + (this.pieceIndex - 1) * 3] == 5) {
                    this.pieceLength = 2;
                    this.moveDownHorizontal();
                    this.pieceWidth = 2;
                    this.pieceHeight = 1;
                    this.checkTrapFilled();
                } else if (this.moveTable[3 + (this.pieceIndex - 1) * 3] == 6) {
                    this.pieceLength = 3;
                    this.moveDownHorizontal();
                    this.pieceWidth = 3;
                    this.pieceHeight = 1;
                    this.checkTrapFilled();
                } else if (this.moveTable[3 + (this.pieceIndex - 1) * 3] == 9) {
                    this.pieceLength = 2;
                    this.moveDownVerticalWide();
                    this.pieceWidth = 2;
                    this.pieceHeight = 2;
                    this.checkTrapFilled();
                } else if (this.moveTable[3 + (this.pieceIndex - 1) * 3] == 11) {
                    // After y + 1, the new bottom row is y + 2 and the vacated row is y - 1. The
                    // same 11 / 90 + s rule applies.
                    this.moveTable[2 + (this.pieceIndex - 1) * 3]++;
                    for (int j = 0; j < 3; ++j) {
                        if (this.boardCells[this.moveTable[1 + (this.pieceIndex - 1) * 3] + j + (this.moveTable[2 + (this.pieceIndex - 1) * 3] + 2) * 10] == 11) {
                            this.boardCells[this.moveTable[1 + (this.pieceIndex - 1) * 3] + j + (this.moveTable[2 + (this.pieceIndex - 1) * 3] + 2) * 10] = 90 + this.pieceIndex;
                        } else {
                            this.boardCells[this.moveTable[1 + (this.pieceIndex - 1) * 3] + j + (this.moveTable[2 + (this.pieceIndex - 1) * 3] + 2) * 10] = 60 + this.pieceIndex;
                        }
                        if (this.boardCells[this.moveTable[1 + (this.pieceIndex - 1) * 3] + j + (this.moveTable[2 + (this.pieceIndex - 1) * 3] - 1) * 10] == 90 + this.pieceIndex) {
                            this.boardCells[this.moveTable[1 + (this.pieceIndex - 1) * 3] + j + (this.moveTable[2 + (this.pieceIndex - 1) * 3] - 1) * 10] = 11;
                        } else {
                            this.boardCells[this.moveTable[1 + (this.pieceIndex - 1) * 3] + j + (this.moveTable[2 + (this.pieceIndex - 1) * 3] - 1) * 10] = 10;
                        }
                    }
                    this.pieceWidth = 3;
                    this.pieceHeight = 3;
                    this.checkTrapFilled();
                } else if (this.moveTable[3 + (this.pieceIndex - 1) * 3] == 12) {
                    this.pieceLength = 3;
                    this.moveDownVerticalWide();
                    this.pieceWidth = 2;
                    this.pieceHeight = 3;
                    this.checkTrapFilled();
                }
            } else if (this.moveDir == 2) {
                if (this.moveTable[3 + (this.pieceIndex - 1) * 3] == 0) {
                    this.moveTable[1 + (this.pieceIndex - 1) * 3]--;
                    if (this.boardCells[this.moveTable[1 + (this.pieceIndex - 1) * 3] + this.moveTable[2 + (this.pieceIndex - 1) * 3] * 10] == 10) {
                        this.boardCells[this.moveTable[1 + (this.pieceIndex - 1) * 3] + this.moveTable[2 + (this.pieceIndex - 1) * 3] * 10] = 60 + this.pieceIndex;
                        this.boardCells[this.moveTable[1 + (this.pieceIndex - 1) * 3] + 1 + this.moveTable[2 + (this.pieceIndex - 1) * 3] * 10] = 10;
                    } else {
                        this.boardCells[this.moveTable[1 + (this.pieceIndex - 1) * 3] + this.moveTable[2 + (this.pieceIndex - 1) * 3] * 10] = 10;
                        this.boardCells[this.moveTable[1 + (this.pieceIndex - 1) * 3] + 1 + this.moveTable[2 + (this.pieceIndex - 1) * 3] * 10] = 10;
                        this.moveTable[1 + (this.pieceIndex - 1) * 3] = 12;
                        this.moveTable[2 + (this.pieceIndex - 1) * 3] = 12;
                        this.computeShapes();
                    }
                } else if (this.moveTable[3 + (this.pieceIndex - 1) * 3] == 1) {
                    this.pieceLength = 2;
                    this.moveLeftVertical();
                    this.pieceWidth = 1;
                    this.pieceHeight = 2;
                    this.checkTrapFilled();
                } else if (this.moveTable[3 + (this.pieceIndex - 1) * 3] == 2) {
                    this.pieceLength = 3;
                    this.moveLeftVertical();
                    this.pieceWidth = 1;
                    this.pieceHeight = 3;
                    this.checkTrapFilled();
                } else if (this.moveTable[3 + (this.pieceIndex - 1) * 3] == 3) {
                    this.pieceLength = 4;
                    this.moveLeftVertical();
                    this.pieceWidth = 1;
                    this.pieceHeight = 4;
                    this.checkTrapFilled();
                } else if (this.moveTable[3 + (this.pieceIndex - 1) * 3] == 4) {
                    this.pieceLength = 5;
                    this.moveLeftVertical();
                    this.pieceWidth = 1;
                    this.pieceHeight = 5;
                    this.checkTrapFilled();
                } else if (this.moveTable[3 + (this.pieceIndex - 1) * 3] == 5) {
                    this.pieceLength = 2;
                    this.moveLeftHorizontal();
                    this.pieceWidth = 2;
                    this.pieceHeight = 1;
                    this.checkTrapFilled();
                } else if (this.moveTable[3 + (this.pieceIndex - 1) * 3] == 6) {
                    this.pieceLength = 3;
                    this.moveLeftHorizontal();
                    this.pieceWidth = 3;
                    this.pieceHeight = 1;
                    this.checkTrapFilled();
                } else if (this.moveTable[3 + (this.pieceIndex - 1) * 3] == 9) {
                    this.pieceLength = 2;
                    this.moveLeftVerticalWide();
                    this.pieceWidth = 2;
                    this.pieceHeight = 2;
                    this.checkTrapFilled();
                } else if (this.moveTable[3 + (this.pieceIndex - 1) * 3] == 11) {
                    // After x - 1, the new left column is x and the vacated column is x + 3.
                    this.moveTable[1 + (this.pieceIndex - 1) * 3]--;
                    for (int k = 0; k < 3; ++k) {
                        if (this.boardCells[this.moveTable[1 + (this.pieceIndex - 1) * 3] + (this.moveTable[2 + (this.pieceIndex - 1) * 3] + k) * 10] == 11) {
                            this.boardCells[this.moveTable[1 + (this.pieceIndex - 1) * 3] + (this.moveTable[2 + (this.pieceIndex - 1) * 3] + k) * 10] = 90 + this.pieceIndex;
                        } else {
                            this.boardCells[this.moveTable[1 + (this.pieceIndex - 1) * 3] + (this.moveTable[2 + (this.pieceIndex - 1) * 3] + k) * 10] = 60 + this.pieceIndex;
                        }
                        if (this.boardCells[this.moveTable[1 + (this.pieceIndex - 1) * 3] + 3 + (this.moveTable[2 + (this.pieceIndex - 1) * 3] + k) * 10] == 90 + this.pieceIndex) {
                            this.boardCells[this.moveTable[1 + (this.pieceIndex - 1) * 3] + 3 + (this.moveTable[2 + (this.pieceIndex - 1) * 3] + k) * 10] = 11;
                        } else {
                            this.boardCells[this.moveTable[1 + (this.pieceIndex - 1) * 3] + 3 + (this.moveTable[2 + (this.pieceIndex - 1) * 3] + k) * 10] = 10;
                        }
                    }
                    this.pieceWidth = 3;
                    this.pieceHeight = 3;
                    this.checkTrapFilled();
                } else if (this.moveTable[3 + (this.pieceIndex - 1) * 3] == 12) {
                    this.pieceLength = 3;
                    this.moveLeftVerticalWide();
                    this.pieceWidth = 2;
                    this.pieceHeight = 3;
                    this.checkTrapFilled();
                }
            } else if (this.moveDir == 3) {
                // For kind 0, the vacated cell is x - 1.
                if (this.moveTable[3 + (this.pieceIndex - 1) * 3] == 0) {
                    this.moveTable[1 + (this.pieceIndex - 1) * 3]++;
                    if (this.boardCells[this.moveTable[1 + (this.pieceIndex - 1) * 3] + this.moveTable[2 + (this.pieceIndex - 1) * 3] * 10] == 10) {
                        this.boardCells[this.moveTable[1 + (this.pieceIndex - 1) * 3] + this.moveTable[2 + (this.pieceIndex - 1) * 3] * 10] = 60 + this.pieceIndex;
                        this.boardCells[this.moveTable[1 + (this.pieceIndex - 1) * 3] - 1 + this.moveTable[2 + (this.pieceIndex - 1) * 3] * 10] = 10;
                    } else {
                        this.boardCells[this.moveTable[1 + (this.pieceIndex - 1) * 3] + this.moveTable[2 + (this.pieceIndex - 1) * 3] * 10] = 10;
                        this.boardCells[this.moveTable[1 + (this.pieceIndex - 1) * 3] - 1 + this.moveTable[2 + (this.pieceIndex - 1) * 3] * 10] = 10;
                        this.moveTable[1 + (this.pieceIndex - 1) * 3] = 12;
                        this.moveTable[2 + (this.pieceIndex - 1) * 3] = 12;
                        this.computeShapes();
                    }
                } else if (this.moveTable[3 + (this.pieceIndex - 1) * 3] == 1) {
                    this.pieceLength = 2;
                    this.moveRightVertical();
                    this.pieceWidth = 1;
                    this.pieceHeight = 2;
                    this.checkTrapFilled();
                } else if (this.moveTable[3 + (this.pieceIndex - 1) * 3] == 2) {
                    this.pieceLength = 3;
                    this.moveRightVertical();
                    this.pieceWidth = 1;
                    this.pieceHeight = 3;
                    this.checkTrapFilled();
                } else if (this.moveTable[3 + (this.pieceIndex - 1) * 3] == 3) {
                    this.pieceLength = 4;
                    this.moveRightVertical();
                    this.pieceWidth = 1;
                    this.pieceHeight = 4;
                    this.checkTrapFilled();
                } else if (this.moveTable[3 + (this.pieceIndex - 1) * 3] == 4) {
                    this.pieceLength = 5;
                    this.moveRightVertical();
                    this.pieceWidth = 1;
                    this.pieceHeight = 5;
                    this.checkTrapFilled();
                } else if (this.moveTable[3 + (this.pieceIndex - 1) * 3] == 5) {
                    this.pieceLength = 2;
                    this.moveRightHorizontal();
                    this.pieceWidth = 2;
                    this.pieceHeight = 1;
                    this.checkTrapFilled();
                } else if (this.moveTable[3 + (this.pieceIndex - 1) * 3] == 6) {
                    this.pieceLength = 3;
                    this.moveRightHorizontal();
                    this.pieceWidth = 3;
                    this.pieceHeight = 1;
                    this.checkTrapFilled();
                } else if (this.moveTable[3 + (this.pieceIndex - 1) * 3] == 9) {
                    this.pieceLength = 2;
                    this.moveRightVerticalWide();
                    this.pieceWidth = 2;
                    this.pieceHeight = 2;
                    this.checkTrapFilled();
                } else if (this.moveTable[3 + (this.pieceIndex - 1) * 3] == 11) {
                    // After x + 1, the new right column is x + 2 and the vacated column is x - 1.
                    this.moveTable[1 + (this.pieceIndex - 1) * 3]++;
                    for (int l = 0; l < 3; ++l) {
                        if (this.boardCells[this.moveTable[1 + (this.pieceIndex - 1) * 3] + 2 + (this.moveTable[2 + (this.pieceIndex - 1) * 3] + l) * 10] == 11) {
                            this.boardCells[this.moveTable[1 + (this.pieceIndex - 1) * 3] + 2 + (this.moveTable[2 + (this.pieceIndex - 1) * 3] + l) * 10] = 90 + this.pieceIndex;
                        } else {
                            this.boardCells[this.moveTable[1 + (this.pieceIndex - 1) * 3] + 2 + (this.moveTable[2 + (this.pieceIndex - 1) * 3] + l) * 10] = 60 + this.pieceIndex;
                        }
                        if (this.boardCells[this.moveTable[1 + (this.pieceIndex - 1) * 3] - 1 + (this.moveTable[2 + (this.pieceIndex - 1) * 3] + l) * 10] == 90 + this.pieceIndex) {
                            this.boardCells[this.moveTable[1 + (this.pieceIndex - 1) * 3] - 1 + (this.moveTable[2 + (this.pieceIndex - 1) * 3] + l) * 10] = 11;
                        } else {
                            this.boardCells[this.moveTable[1 + (this.pieceIndex - 1) * 3] - 1 + (this.moveTable[2 + (this.pieceIndex - 1) * 3] + l) * 10] = 10;
                        }
                    }
                    this.pieceWidth = 3;
                    this.pieceHeight = 3;
                    this.checkTrapFilled();
                } else if (this.moveTable[3 + (this.pieceIndex - 1) * 3] == 12) {
                    this.pieceLength = 3;
                    this.moveRightVerticalWide();
                    this.pieceWidth = 2;
                    this.pieceHeight = 3;
                    this.checkTrapFilled();
                }
            }
        }
        // Cursor reached the goal cell
        if (this.floorTiles[this.playerCol + this.playerRow * 10] == 5) {
            // Mode 4 returns before any scoring or mode change and takes one from hintsLeft.
            if (this.playMode == 4) {
                this.hintPhase = 3;
                this.hintTicks = 0;
                --this.hintsLeft;
                this.catImg = loadImage("cat");
                this.playSound(4);
                return;
            }
            // In mode 5, reaching the goal does nothing here: no score and no mode change.
            if (this.playMode != 5) {
                // When stageRules is 10000 or more, the bonus is skipped, but the switch to mode 3
                // below still happens.
                if (this.stageRules < 10000) {
                    // Stage bonus: two parts of up to 500 each, reduced by 15 per step over the par values
                    this.stageBonus = 0;
                    this.clearRank = this.stageTicks - this.parTicks;
                    // Steps are scaled by stage band: stages 0 to 39 divide by 8, and 40 to 79 by
                    // 4. Any other level leaves the value unscaled. Integer division truncates
                    // toward zero, so small negative differences become 0 before the clamp.
                    if (this.level / 40 == 0) {
                        this.clearRank /= 8;
                    } else if (this.level / 40 == 1) {
                        this.clearRank /= 4;
                    }
                    if (this.clearRank > 12) {
                        this.clearRank = 12;
                    } else if (this.clearRank < 0) {
                        this.clearRank = 0;
                    }
                    // Each part ranges from 500 (0 steps) down to 320 (12 or more steps). For
                    // example, level 10 with stageTicks - parTicks = 50 gives 50 / 8 = 6, and
                    // 500 - 90 = 410.
                    this.stageBonus = 500 - this.clearRank * 15;
                    // clearRank is scratch space for both step counts and ends up holding the
                    // rank. Nothing between these lines may read it as a rank.
                    this.clearRank = this.stepCount - this.parSteps;
                    if (this.level / 40 == 0) {
                        this.clearRank /= 2;
                    } else if (this.level / 40 == 1) {
                        // Dividing by 1 leaves the second band unscaled.
                        this.clearRank /= 1;
                    }
                    if (this.clearRank > 12) {
                        this.clearRank = 12;
                    } else if (this.clearRank < 0) {
                        this.clearRank = 0;
                    }
                    this.stageBonus += 500 - this.clearRank * 15;
                    // stageBonus lies between 640 and 1000 in steps of 15. The rank is 12 - (stageBonus -
                    // 640) / 30, from 0 at 1000 to 12 near the bottom. Exactly 640 is set to 13.
                    // Continuing the example, 410 + 440 = 850 gives 12 - 210 / 30 = 5.
                    if (this.stageBonus == 640) {
                        this.clearRank = 13;
                    } else {
                        this.clearRank = 12 - (this.stageBonus - 640) / 30;
                    }
                    // Only the part of the bonus beyond retryPenalty and hintPenalty is added, so
                    // scoreGain can be negative and lower totalScore.
                    this.scoreGain = this.stageBonus - this.retryPenalty - this.hintPenalty;
                    this.totalScore += this.scoreGain;
                    // Only the upper bound is enforced, which keeps the total at six digits.
                    if (this.totalScore > 999999) {
                        this.totalScore = 999999;
                    }
                    // This applies only when stageRules is exactly 1000. A rank below 3 needs a bonus
                    // of 940 or more.
                    if (this.stageRules == 1000 && this.clearRank < 3) {
                        ++this.hintsLeft;
                    }
                }
                // Every non-mode-4 goal outside mode 5 ends here, whether or not the bonus was
                // counted.
                this.playMode = 3;
                this.sceneFrame = 0;
                this.playSound(10);
            }
        }
    }


	// Sets canPlace to 1 when the neighbouring cells of (blockX, blockY) on the 10-wide grid fit the current piece.
	private void checkPlaceable() {
        // canPlace is only ever set to 1 here and never cleared. Any spinDir other than 1 or 2
        // leaves it as it was. Neighbour indexes are not clamped, so blockX + 1 on column 9 reads
        // column 0 of the next row, and blockX - 1 on column 0 reads column 9 of the row above.
        if(spinDir == 2) {
            // Offset 3 chooses the group (1 or 4) and offset 4 chooses the case (0, 2, 4 or 6).
            // Any other value matches no branch and canPlace stays unchanged.
            if(spinTable[3 + spinIndex * 4] == 1) {
                if(spinTable[4 + spinIndex * 4] == 0) {
                    // Worked example with blockX 3 and blockY 4: the three cells tested are 54, 33
                    // and 34. Each needs a value from 10 to 49 and a height above 4. Only cell 34
                    // is also held below 7, so its height must be 5 or 6.
                    if(boardCells[(blockX + 1) + (blockY + 1) * 10] > 9 && boardCells[blockX + (blockY - 1) * 10] > 9 && boardCells[(blockX + 1) + (blockY - 1) * 10] > 9 && boardCells[(blockX + 1) + (blockY + 1) * 10] < 50 && boardCells[blockX + (blockY - 1) * 10] < 50 && boardCells[(blockX + 1) + (blockY - 1) * 10] < 50 && floorTiles[(blockX + 1) + (blockY + 1) * 10] > 4 && floorTiles[blockX + (blockY - 1) * 10] > 4 && floorTiles[(blockX + 1) + (blockY - 1) * 10] > 4 && floorTiles[(blockX + 1) + (blockY - 1) * 10] < 7)
                        canPlace = 1;
                } else
				if(spinTable[4 + spinIndex * 4] == 2) {
                    // Here both the left cell and the lower-left cell have a height ceiling, so
                    // both must be 5 or 6. The repeated height terms do not change the result.
                    if(boardCells[(blockX - 1) + blockY * 10] > 9 && boardCells[(blockX - 1) + (blockY - 1) * 10] > 9 && boardCells[(blockX + 1) + (blockY - 1) * 10] > 9 && boardCells[(blockX - 1) + blockY * 10] < 50 && boardCells[(blockX - 1) + (blockY - 1) * 10] < 50 && boardCells[(blockX + 1) + (blockY - 1) * 10] < 50 && floorTiles[(blockX - 1) + blockY * 10] > 4 && floorTiles[(blockX - 1) + (blockY - 1) * 10] > 4 && floorTiles[(blockX - 1) + (blockY - 1) * 10] > 4 && floorTiles[(blockX - 1) + (blockY - 1) * 10] < 7 && floorTiles[(blockX - 1) + blockY * 10] > 4 && floorTiles[(blockX - 1) + blockY * 10] < 7)
                        canPlace = 1;
                } else
				if(spinTable[4 + spinIndex * 4] == 4) {
                    if(boardCells[(blockX - 1) + (blockY - 1) * 10] > 9 && boardCells[(blockX - 1) + (blockY + 1) * 10] > 9 && boardCells[blockX + (blockY + 1) * 10] > 9 && boardCells[(blockX - 1) + (blockY - 1) * 10] < 50 && boardCells[(blockX - 1) + (blockY + 1) * 10] < 50 && boardCells[blockX + (blockY + 1) * 10] < 50 && floorTiles[(blockX - 1) + (blockY - 1) * 10] > 4 && floorTiles[(blockX - 1) + (blockY + 1) * 10] > 4 && floorTiles[blockX + (blockY + 1) * 10] > 4 && floorTiles[blockX + (blockY + 1) * 10] < 7)
                        canPlace = 1;
                } else
				if(spinTable[4 + spinIndex * 4] == 6 && boardCells[(blockX - 1) + (blockY + 1) * 10] > 9 && boardCells[(blockX + 1) + blockY * 10] > 9 && boardCells[(blockX + 1) + (blockY + 1) * 10] > 9 && boardCells[(blockX - 1) + (blockY + 1) * 10] < 50 && boardCells[(blockX + 1) + blockY * 10] < 50 && boardCells[(blockX + 1) + (blockY + 1) * 10] < 50 && floorTiles[(blockX - 1) + (blockY + 1) * 10] > 4 && floorTiles[(blockX + 1) + blockY * 10] > 4 && floorTiles[(blockX + 1) + (blockY + 1) * 10] > 4 && floorTiles[(blockX + 1) + (blockY + 1) * 10] < 7)
                    canPlace = 1;
            } else
			if(spinTable[3 + spinIndex * 4] == 4) {
                if(spinTable[4 + spinIndex * 4] == 0) {
                    if(boardCells[(blockX - 1) + (blockY - 1) * 10] > 9 && boardCells[(blockX - 1) + blockY * 10] > 9 && boardCells[(blockX + 1) + (blockY - 1) * 10] > 9 && boardCells[(blockX + 1) + (blockY + 1) * 10] > 9 && boardCells[(blockX - 1) + (blockY - 1) * 10] < 50 && boardCells[(blockX - 1) + blockY * 10] < 50 && boardCells[(blockX + 1) + (blockY - 1) * 10] < 50 && boardCells[(blockX + 1) + (blockY + 1) * 10] < 50 && floorTiles[(blockX - 1) + (blockY - 1) * 10] > 4 && floorTiles[(blockX - 1) + blockY * 10] > 4 && floorTiles[(blockX + 1) + (blockY - 1) * 10] > 4 && floorTiles[(blockX + 1) + (blockY + 1) * 10] > 4 && floorTiles[(blockX + 1) + (blockY + 1) * 10] < 7)
                        canPlace = 1;
                } else
				if(spinTable[4 + spinIndex * 4] == 2) {
                    if(boardCells[(blockX - 1) + (blockY - 1) * 10] > 9 && boardCells[(blockX + 1) + (blockY - 1) * 10] > 9 && boardCells[(blockX - 1) + (blockY + 1) * 10] > 9 && boardCells[blockX + (blockY + 1) * 10] > 9 && boardCells[(blockX - 1) + (blockY - 1) * 10] < 50 && boardCells[(blockX + 1) + (blockY - 1) * 10] < 50 && boardCells[(blockX - 1) + (blockY + 1) * 10] < 50 && boardCells[blockX + (blockY + 1) * 10] < 50 && floorTiles[(blockX - 1) + (blockY - 1) * 10] > 4 && floorTiles[(blockX + 1) + (blockY - 1) * 10] > 4 && floorTiles[(blockX - 1) + (blockY + 1) * 10] > 4 && floorTiles[blockX + (blockY + 1) * 10] > 4 && floorTiles[blockX + (blockY + 1) * 10] < 7)
                        canPlace = 1;
                } else
				if(spinTable[4 + spinIndex * 4] == 4) {
                    if(boardCells[(blockX - 1) + (blockY - 1) * 10] > 9 && boardCells[(blockX - 1) + (blockY + 1) * 10] > 9 && boardCells[(blockX + 1) + blockY * 10] > 9 && boardCells[(blockX + 1) + (blockY + 1) * 10] > 9 && boardCells[(blockX - 1) + (blockY - 1) * 10] < 50 && boardCells[(blockX - 1) + (blockY + 1) * 10] < 50 && boardCells[(blockX + 1) + blockY * 10] < 50 && boardCells[(blockX + 1) + (blockY + 1) * 10] < 50 && floorTiles[(blockX - 1) + (blockY - 1) * 10] > 4 && floorTiles[(blockX - 1) + (blockY + 1) * 10] > 4 && floorTiles[(blockX + 1) + blockY * 10] > 4 && floorTiles[(blockX + 1) + (blockY + 1) * 10] > 4 && floorTiles[(blockX + 1) + (blockY + 1) * 10] < 7)
                        canPlace = 1;
                } else
				if(spinTable[4 + spinIndex * 4] == 6 && boardCells[blockX + (blockY - 1) * 10] > 9 && boardCells[(blockX + 1) + (blockY - 1) * 10] > 9 && boardCells[(blockX - 1) + (blockY + 1) * 10] > 9 && boardCells[(blockX + 1) + (blockY + 1) * 10] > 9 && boardCells[blockX + (blockY - 1) * 10] < 50 && boardCells[(blockX + 1) + (blockY - 1) * 10] < 50 && boardCells[(blockX - 1) + (blockY + 1) * 10] < 50 && boardCells[(blockX + 1) + (blockY + 1) * 10] < 50 && floorTiles[blockX + (blockY - 1) * 10] > 4 && floorTiles[(blockX + 1) + (blockY - 1) * 10] > 4 && floorTiles[(blockX - 1) + (blockY + 1) * 10] > 4 && floorTiles[(blockX + 1) + (blockY + 1) * 10] > 4 && floorTiles[(blockX + 1) + (blockY + 1) * 10] < 7)
                    canPlace = 1;
            }
        } else
		if(spinDir == 1) {
            if(spinTable[3 + spinIndex * 4] == 1) {
                if(spinTable[4 + spinIndex * 4] == 0) {
                    // Only two distinct cells are tested, (blockX - 1, blockY) and (blockX - 1, blockY
                    // + 1), and both must have a height of 5 or 6.
                    if(boardCells[blockX - 1 + blockY * 10] > 9 && boardCells[blockX - 1 + (blockY + 1) * 10] > 9 && boardCells[blockX - 1 + (blockY + 1) * 10] > 9 && boardCells[blockX - 1 + blockY * 10] < 50 && boardCells[blockX - 1 + (blockY + 1) * 10] < 50 && boardCells[blockX - 1 + (blockY + 1) * 10] < 50 && floorTiles[blockX - 1 + blockY * 10] > 4 && floorTiles[blockX - 1 + (blockY + 1) * 10] > 4 && floorTiles[blockX - 1 + (blockY + 1) * 10] > 4 && floorTiles[blockX - 1 + (blockY + 1) * 10] < 7 && floorTiles[blockX - 1 + blockY * 10] > 4 && floorTiles[blockX - 1 + blockY* 10] < 7)
                        canPlace = 1;
                } else
				if(spinTable[4 + spinIndex * 4] == 2) {
                    if(boardCells[blockX + 1 + (blockY - 1) * 10] > 9 && boardCells[blockX + (blockY + 1) * 10] > 9 && boardCells[blockX + 1 + (blockY + 1) * 10] > 9 && boardCells[blockX + 1 + (blockY - 1) * 10] < 50 && boardCells[blockX + (blockY + 1) * 10] < 50 && boardCells[blockX + 1 + (blockY + 1) * 10] < 50 && floorTiles[blockX + 1 + (blockY - 1) * 10] > 4 && floorTiles[blockX + (blockY + 1) * 10] > 4 && floorTiles[blockX + 1 + (blockY + 1) * 10] > 4 && floorTiles[blockX + 1 + (blockY + 1) * 10] < 7)
                        canPlace = 1;
                } else
				if(spinTable[4 + spinIndex * 4] == 4) {
                    if(boardCells[blockX - 1 + (blockY - 1) * 10] > 9 && boardCells[blockX + 1 + (blockY - 1) * 10] > 9 && boardCells[blockX + 1 + blockY * 10] > 9 && boardCells[blockX - 1 + (blockY - 1) * 10] < 50 && boardCells[blockX + 1 + (blockY - 1) * 10] < 50 && boardCells[blockX + 1 + blockY * 10] < 50 && floorTiles[blockX - 1 + (blockY - 1) * 10] > 4 && floorTiles[blockX + 1 + (blockY - 1) * 10] > 4 && floorTiles[blockX + 1 + blockY * 10] > 4 && floorTiles[blockX + 1 + blockY * 10] < 7)
                        canPlace = 1;
                } else
				if(spinTable[4 + spinIndex * 4] == 6 && boardCells[blockX - 1 + (blockY - 1) * 10] > 9 && boardCells[blockX + (blockY - 1) * 10] > 9 && boardCells[blockX - 1 + (blockY + 1) * 10] > 9 && boardCells[blockX - 1 + (blockY - 1) * 10] < 50 && boardCells[blockX + (blockY - 1) * 10] < 50 && boardCells[blockX - 1 + (blockY + 1) * 10] < 50 && floorTiles[blockX - 1 + (blockY - 1) * 10] > 4 && floorTiles[blockX + (blockY - 1) * 10] > 4 && floorTiles[blockX - 1 + (blockY - 1) * 10] > 4 && floorTiles[blockX - 1 + (blockY - 1) * 10] < 7 && floorTiles[blockX + (blockY - 1) * 10] > 4 && floorTiles[blockX+ (blockY - 1) * 10] < 7)
                    canPlace = 1;
            } else
			if(spinTable[3 + spinIndex * 4] == 4) {
                if(spinTable[4 + spinIndex * 4] == 0) {
                    if(boardCells[blockX - 1 + (blockY + 1) * 10] > 9 && boardCells[blockX - 1 + blockY * 10] > 9 && boardCells[blockX + 1 + (blockY - 1) * 10] > 9 && boardCells[blockX + 1 + (blockY + 1) * 10] > 9 && boardCells[blockX - 1 + (blockY + 1) * 10] < 50 && boardCells[blockX - 1 + blockY * 10] < 50 && boardCells[blockX + 1 + (blockY - 1) * 10] < 50 && boardCells[blockX + 1 + (blockY + 1) * 10] < 50 && floorTiles[blockX - 1 + (blockY + 1) * 10] > 4 && floorTiles[blockX - 1 + blockY * 10] > 4 && floorTiles[blockX + 1 + (blockY - 1) * 10] > 4 && floorTiles[blockX + 1 + (blockY + 1) * 10] > 4 && floorTiles[blockX + 1 + (blockY + 1) * 10] < 7)
                        canPlace = 1;
                } else
				if(spinTable[4 + spinIndex * 4] == 2) {
                    if(boardCells[blockX - 1 + (blockY - 1) * 10] > 9 && boardCells[blockX + 1 + (blockY - 1) * 10] > 9 && boardCells[blockX + 1 + (blockY + 1) * 10] > 9 && boardCells[blockX + (blockY + 1) * 10] > 9 && boardCells[blockX - 1 + (blockY - 1) * 10] < 50 && boardCells[blockX + 1 + (blockY - 1) * 10] < 50 && boardCells[blockX + 1 + (blockY + 1) * 10] < 50 && boardCells[blockX + (blockY + 1) * 10] < 50 && floorTiles[blockX - 1 + (blockY - 1) * 10] > 4 && floorTiles[blockX + 1 + (blockY - 1) * 10] > 4 && floorTiles[blockX + 1 + (blockY + 1) * 10] > 4 && floorTiles[blockX + (blockY + 1) * 10] > 4 && floorTiles[blockX + (blockY + 1) * 10] < 7)
                        canPlace = 1;
                } else
				if(spinTable[4 + spinIndex * 4] == 4) {
                    if(boardCells[blockX - 1 + (blockY - 1) * 10] > 9 && boardCells[blockX - 1 + (blockY + 1) * 10] > 9 && boardCells[blockX + 1 + blockY * 10] > 9 && boardCells[blockX + 1 + (blockY - 1) * 10] > 9 && boardCells[blockX - 1 + (blockY - 1) * 10] < 50 && boardCells[blockX - 1 + (blockY + 1) * 10] < 50 && boardCells[blockX + 1 + blockY * 10] < 50 && boardCells[blockX + 1 + (blockY - 1) * 10] < 50 && floorTiles[blockX - 1 + (blockY - 1) * 10] > 4 && floorTiles[blockX - 1 + (blockY + 1) * 10] > 4 && floorTiles[blockX + 1 + blockY * 10] > 4 && floorTiles[blockX + 1 + (blockY - 1) * 10] > 4 && floorTiles[blockX + 1 + (blockY - 1) * 10] < 7)
                        canPlace = 1;
                } else
				if(spinTable[4 + spinIndex * 4] == 6 && boardCells[blockX + (blockY - 1) * 10] > 9 && boardCells[blockX - 1 + (blockY - 1) * 10] > 9 && boardCells[blockX - 1 + (blockY + 1) * 10] > 9 && boardCells[blockX + 1 + (blockY + 1) * 10] > 9 && boardCells[blockX + (blockY - 1) * 10] < 50 && boardCells[blockX - 1 + (blockY - 1) * 10] < 50 && boardCells[blockX - 1 + (blockY + 1) * 10] < 50 && boardCells[blockX + 1 + (blockY + 1) * 10] < 50 && floorTiles[blockX + (blockY - 1) * 10] > 4 && floorTiles[blockX - 1 + (blockY - 1) * 10] > 4 && floorTiles[blockX - 1 + (blockY + 1) * 10] > 4 && floorTiles[blockX + 1 + (blockY + 1) * 10] > 4 && floorTiles[blockX + 1 + (blockY + 1) * 10] < 7)
                    canPlace = 1;
            }
        }
    }

    // The moves below shift the active slot one cell, marking the entered cells 60 + slot
    // (90 + slot over a cell valued 11) and restoring the cells left behind to 10 or 11.
    private void moveLeftVertical() {
        // The position is changed first, so every index below uses the new x, and the column being
        // vacated is new x + 1. Worked example: slot 2 moving from x 5 to 4 enters column 4 and
        // frees column 5, for rows y to y + pieceLength - 1.
        moveTable[1 + (pieceIndex - 1) * 3]--;
        for(int i = 0; i < pieceLength; i++) {
            // Writing 90 + slot instead of 60 + slot records that the cell was 11, so it can be
            // put back when the slot leaves. For slot 2 the entered value is 92 or 62.
            if(boardCells[moveTable[1 + (pieceIndex - 1) * 3] + (moveTable[2 + (pieceIndex - 1) * 3] + i) * 10] == 11)
                boardCells[moveTable[1 + (pieceIndex - 1) * 3] + (moveTable[2 + (pieceIndex - 1) * 3] + i) * 10] = 90 + pieceIndex;
            else
                boardCells[moveTable[1 + (pieceIndex - 1) * 3] + (moveTable[2 + (pieceIndex - 1) * 3] + i) * 10] = 60 + pieceIndex;
            // Only 90 + pieceIndex is turned back into 11. Any other value in the vacated cell
            // becomes 10.
            if(boardCells[(moveTable[1 + (pieceIndex - 1) * 3] + 1) + (moveTable[2 + (pieceIndex - 1) * 3] + i) * 10] == 90 + pieceIndex)
                boardCells[(moveTable[1 + (pieceIndex - 1) * 3] + 1) + (moveTable[2 + (pieceIndex - 1) * 3] + i) * 10] = 11;
            else
                boardCells[(moveTable[1 + (pieceIndex - 1) * 3] + 1) + (moveTable[2 + (pieceIndex - 1) * 3] + i) * 10] = 10;
        }
    }

    /**
     * Nothing here checks the grid edge or whether the entered cells are free. Whatever was in
     * them is overwritten.
     */
    private void moveLeftHorizontal() {
        moveTable[1 + (pieceIndex - 1) * 3]--;
        if(boardCells[moveTable[1 + (pieceIndex - 1) * 3] + moveTable[2 + (pieceIndex - 1) * 3] * 10] == 11)
            boardCells[moveTable[1 + (pieceIndex - 1) * 3] + moveTable[2 + (pieceIndex - 1) * 3] * 10] = 90 + pieceIndex;
        else
            boardCells[moveTable[1 + (pieceIndex - 1) * 3] + moveTable[2 + (pieceIndex - 1) * 3] * 10] = 60 + pieceIndex;
        // After the decrement, the old tail cell is at new x + pieceLength. For example, with length 3
        // and x moving from 5 to 4, cell 4 is entered and cell 7 is freed.
        if(boardCells[(moveTable[1 + (pieceIndex - 1) * 3] + pieceLength) + moveTable[2 + (pieceIndex - 1) * 3] * 10] == 90 + pieceIndex)
            boardCells[(moveTable[1 + (pieceIndex - 1) * 3] + pieceLength) + moveTable[2 + (pieceIndex - 1) * 3] * 10] = 11;
        else
            boardCells[(moveTable[1 + (pieceIndex - 1) * 3] + pieceLength) + moveTable[2 + (pieceIndex - 1) * 3] * 10] = 10;
    }

    /**
     * The piece is two columns wide and spans rows y to y + pieceLength - 1.
     */
    private void moveLeftVerticalWide() {
        moveTable[1 + (pieceIndex - 1) * 3]--;
        for(int i = 0; i < pieceLength; i++) {
            if(boardCells[moveTable[1 + (pieceIndex - 1) * 3] + (moveTable[2 + (pieceIndex - 1) * 3] + i) * 10] == 11)
                boardCells[moveTable[1 + (pieceIndex - 1) * 3] + (moveTable[2 + (pieceIndex - 1) * 3] + i) * 10] = 90 + pieceIndex;
            else
                boardCells[moveTable[1 + (pieceIndex - 1) * 3] + (moveTable[2 + (pieceIndex - 1) * 3] + i) * 10] = 60 + pieceIndex;
            // The old right column is at new x + 2. For example, x moving from 5 to 4 frees column
            // 6.
            if(boardCells[(moveTable[1 + (pieceIndex - 1) * 3] + 2) + (moveTable[2 + (pieceIndex - 1) * 3] + i) * 10] == 90 + pieceIndex)
                boardCells[(moveTable[1 + (pieceIndex - 1) * 3] + 2) + (moveTable[2 + (pieceIndex - 1) * 3] + i) * 10] = 11;
            else
                boardCells[(moveTable[1 + (pieceIndex - 1) * 3] + 2) + (moveTable[2 + (pieceIndex - 1) * 3] + i) * 10] = 10;
        }
    }

    private void moveRightVertical() {
        // The piece is one column wide. After the increment, the column being left is new x - 1.
        moveTable[1 + (pieceIndex - 1) * 3]++;
        for(int i = 0; i < pieceLength; i++) {
            if(boardCells[moveTable[1 + (pieceIndex - 1) * 3] + (moveTable[2 + (pieceIndex - 1) * 3] + i) * 10] == 11)
                boardCells[moveTable[1 + (pieceIndex - 1) * 3] + (moveTable[2 + (pieceIndex - 1) * 3] + i) * 10] = 90 + pieceIndex;
            else
                boardCells[moveTable[1 + (pieceIndex - 1) * 3] + (moveTable[2 + (pieceIndex - 1) * 3] + i) * 10] = 60 + pieceIndex;
            if(boardCells[(moveTable[1 + (pieceIndex - 1) * 3] - 1) + (moveTable[2 + (pieceIndex - 1) * 3] + i) * 10] == 90 + pieceIndex)
                boardCells[(moveTable[1 + (pieceIndex - 1) * 3] - 1) + (moveTable[2 + (pieceIndex - 1) * 3] + i) * 10] = 11;
            else
                boardCells[(moveTable[1 + (pieceIndex - 1) * 3] - 1) + (moveTable[2 + (pieceIndex - 1) * 3] + i) * 10] = 10;
        }
    }

    /**
     * pieceLength is not read here. Only the cell at new x + 1 is entered and the cell at new x - 1 is
     * freed, which covers a two-cell piece. For example, x moving from 4 to 5 enters 6 and frees
     * 4.
     */
    private void moveRightHorizontal() {
        moveTable[1 + (pieceIndex - 1) * 3]++;
        if(boardCells[(moveTable[1 + (pieceIndex - 1) * 3] + 1) + moveTable[2 + (pieceIndex - 1) * 3] * 10] == 11)
            boardCells[(moveTable[1 + (pieceIndex - 1) * 3] + 1) + moveTable[2 + (pieceIndex - 1) * 3] * 10] = 90 + pieceIndex;
        else
            boardCells[(moveTable[1 + (pieceIndex - 1) * 3] + 1) + moveTable[2 + (pieceIndex - 1) * 3] * 10] = 60 + pieceIndex;
        if(boardCells[(moveTable[1 + (pieceIndex - 1) * 3] - 1) + moveTable[2 + (pieceIndex - 1) * 3] * 10] == 90 + pieceIndex)
            boardCells[(moveTable[1 + (pieceIndex - 1) * 3] - 1) + moveTable[2 + (pieceIndex - 1) * 3] * 10] = 11;
        else
            boardCells[(moveTable[1 + (pieceIndex - 1) * 3] - 1) + moveTable[2 + (pieceIndex - 1) * 3] * 10] = 10;
    }

    /**
     * The piece is two columns wide. After the increment, new x + 1 is entered and new x - 1 is
     * freed.
     */
    private void moveRightVerticalWide() {
        moveTable[1 + (pieceIndex - 1) * 3]++;
        for(int i = 0; i < pieceLength; i++) {
            if(boardCells[(moveTable[1 + (pieceIndex - 1) * 3] + 1) + (moveTable[2 + (pieceIndex - 1) * 3] + i) * 10] == 11)
                boardCells[(moveTable[1 + (pieceIndex - 1) * 3] + 1) + (moveTable[2 + (pieceIndex - 1) * 3] + i) * 10] = 90 + pieceIndex;
            else
                boardCells[(moveTable[1 + (pieceIndex - 1) * 3] + 1) + (moveTable[2 + (pieceIndex - 1) * 3] + i) * 10] = 60 + pieceIndex;
            if(boardCells[(moveTable[1 + (pieceIndex - 1) * 3] - 1) + (moveTable[2 + (pieceIndex - 1) * 3] + i) * 10] == 90 + pieceIndex)
                boardCells[(moveTable[1 + (pieceIndex - 1) * 3] - 1) + (moveTable[2 + (pieceIndex - 1) * 3] + i) * 10] = 11;
            else
                boardCells[(moveTable[1 + (pieceIndex - 1) * 3] - 1) + (moveTable[2 + (pieceIndex - 1) * 3] + i) * 10] = 10;
        }
    }

    /**
     * The piece is a column at x spanning pieceLength rows. The new top cell is at new y.
     */
    private void moveUpVertical() {
        moveTable[2 + (pieceIndex - 1) * 3]--;
        if(boardCells[moveTable[1 + (pieceIndex - 1) * 3] + moveTable[2 + (pieceIndex - 1) * 3] * 10] == 11)
            boardCells[moveTable[1 + (pieceIndex - 1) * 3] + moveTable[2 + (pieceIndex - 1) * 3] * 10] = 90 + pieceIndex;
        else
            boardCells[moveTable[1 + (pieceIndex - 1) * 3] + moveTable[2 + (pieceIndex - 1) * 3] * 10] = 60 + pieceIndex;
        // The old bottom cell, at new y + pieceLength, is set to 10 without checking for a stored 11.
        boardCells[moveTable[1 + (pieceIndex - 1) * 3] + (moveTable[2 + (pieceIndex - 1) * 3] + pieceLength) * 10] = 10;
    }

    /**
     * The piece is a row at y spanning pieceLength columns. Every cell moves up one, and the row it
     * leaves is new y + 1.
     */
    private void moveUpHorizontal() {
        moveTable[2 + (pieceIndex - 1) * 3]--;
        for(int i = 0; i < pieceLength; i++) {
            if(boardCells[moveTable[1 + (pieceIndex - 1) * 3] + i + moveTable[2 + (pieceIndex - 1) * 3] * 10] == 11)
                boardCells[moveTable[1 + (pieceIndex - 1) * 3] + i + moveTable[2 + (pieceIndex - 1) * 3] * 10] = 90 + pieceIndex;
            else
                boardCells[moveTable[1 + (pieceIndex - 1) * 3] + i + moveTable[2 + (pieceIndex - 1) * 3] * 10] = 60 + pieceIndex;
            if(boardCells[moveTable[1 + (pieceIndex - 1) * 3] + i + (moveTable[2 + (pieceIndex - 1) * 3] + 1) * 10] == 90 + pieceIndex)
                boardCells[moveTable[1 + (pieceIndex - 1) * 3] + i + (moveTable[2 + (pieceIndex - 1) * 3] + 1) * 10] = 11;
            else
                boardCells[moveTable[1 + (pieceIndex - 1) * 3] + i + (moveTable[2 + (pieceIndex - 1) * 3] + 1) * 10] = 10;
        }
    }

    /**
     * The column count is fixed at 2, while pieceLength gives the row count. The row being vacated is
     * new y + pieceLength.
     */
    private void moveUpVerticalWide() {
        moveTable[2 + (pieceIndex - 1) * 3]--;
        for(int i = 0; i < 2; i++) {
            if(boardCells[moveTable[1 + (pieceIndex - 1) * 3] + i + moveTable[2 + (pieceIndex - 1) * 3] * 10] == 11)
                boardCells[moveTable[1 + (pieceIndex - 1) * 3] + i + moveTable[2 + (pieceIndex - 1) * 3] * 10] = 90 + pieceIndex;
            else
                boardCells[moveTable[1 + (pieceIndex - 1) * 3] + i + moveTable[2 + (pieceIndex - 1) * 3] * 10] = 60 + pieceIndex;
            if(boardCells[moveTable[1 + (pieceIndex - 1) * 3] + i + (moveTable[2 + (pieceIndex - 1) * 3] + pieceLength) * 10] == 90 + pieceIndex)
                boardCells[moveTable[1 + (pieceIndex - 1) * 3] + i + (moveTable[2 + (pieceIndex - 1) * 3] + pieceLength) * 10] = 11;
            else
                boardCells[moveTable[1 + (pieceIndex - 1) * 3] + i + (moveTable[2 + (pieceIndex - 1) * 3] + pieceLength) * 10] = 10;
        }
    }

    /**
     * The piece is a column at x. After the increment, the new bottom cell is at new y + pieceLength -
     * 1 and the cell freed is new y - 1. For example, with length 2 and y moving from 3 to 4, row
     * 5 is entered and row 3 is freed.
     */
    private void moveDownVertical() {
        moveTable[2 + (pieceIndex - 1) * 3]++;
        if(boardCells[moveTable[1 + (pieceIndex - 1) * 3] + (moveTable[2 + (pieceIndex - 1) * 3] + pieceLength - 1) * 10] == 11)
            boardCells[moveTable[1 + (pieceIndex - 1) * 3] + (moveTable[2 + (pieceIndex - 1) * 3] + pieceLength - 1) * 10] = 90 + pieceIndex;
        else
            boardCells[moveTable[1 + (pieceIndex - 1) * 3] + (moveTable[2 + (pieceIndex - 1) * 3] + pieceLength - 1) * 10] = 60 + pieceIndex;
        if(boardCells[moveTable[1 + (pieceIndex - 1) * 3] + (moveTable[2 + (pieceIndex - 1) * 3] - 1) * 10] == 90 + pieceIndex)
            boardCells[moveTable[1 + (pieceIndex - 1) * 3] + (moveTable[2 + (pieceIndex - 1) * 3] - 1) * 10] = 11;
        else
            boardCells[moveTable[1 + (pieceIndex - 1) * 3] + (moveTable[2 + (pieceIndex - 1) * 3] - 1) * 10] = 10;
    }


    /**
     * Moves the active slot's one-row piece, pieceLength cells wide, down by one row. The row is bumped
     * first, then the new row is filled and the row above is vacated. Row r starts at index r *
     * 10. A cell holding 11 becomes 90 + slot while covered and turns back to 11 when left; any
     * other cell becomes 60 + slot and then 10. Example: slot 1 at column 3, row 2, length 2 ends
     * on row 3, filling cells 33 and 34 and clearing 23 and 24.
     */
    private void moveDownHorizontal() {
        // Must run before the loop, which reads the bumped row.
        moveTable[2 + (pieceIndex - 1) * 3] = moveTable[2 + (pieceIndex - 1) * 3] + 1;
        for (int tt = 0; tt < pieceLength; tt++) {
            if (boardCells[moveTable[1 + (pieceIndex - 1) * 3] + tt + ((moveTable[2 + (pieceIndex - 1) * 3] + 1) - 1) * 10] == 11) {
                boardCells[moveTable[1 + (pieceIndex - 1) * 3] + tt + ((moveTable[2 + (pieceIndex - 1) * 3] + 1) - 1) * 10] = 90 + pieceIndex;
            } else {
                boardCells[moveTable[1 + (pieceIndex - 1) * 3] + tt + ((moveTable[2 + (pieceIndex - 1) * 3] + 1) - 1) * 10] = 60 + pieceIndex;
            }
            if (boardCells[moveTable[1 + (pieceIndex - 1) * 3] + tt + ((moveTable[2 + (pieceIndex - 1) * 3] - 1) * 10)] == 90 + pieceIndex) {
                boardCells[moveTable[1 + (pieceIndex - 1) * 3] + tt + ((moveTable[2 + (pieceIndex - 1) * 3] - 1) * 10)] = 11;
            } else {
                boardCells[moveTable[1 + (pieceIndex - 1) * 3] + tt + ((moveTable[2 + (pieceIndex - 1) * 3] - 1) * 10)] = 10;
            }
        }
    }

    /**
     * Same step for a piece two columns wide and pieceLength rows tall. Only its new bottom row (row +
     * pieceLength - 1) is filled and only its old top row is cleared. Example: column 4, row 1, length
     * 3 becomes row 2, filling cells 44 and 45 and clearing 14 and 15.
     */
    private void moveDownVerticalWide() {
        moveTable[2 + (pieceIndex - 1) * 3] = moveTable[2 + (pieceIndex - 1) * 3] + 1;
        for (int o = 0; o < 2; o++) {
            if (boardCells[moveTable[1 + (pieceIndex - 1) * 3] + o + ((moveTable[2 + (pieceIndex - 1) * 3] + pieceLength) - 1) * 10] == 11) {
                boardCells[moveTable[1 + (pieceIndex - 1) * 3] + o + ((moveTable[2 + (pieceIndex - 1) * 3] + pieceLength) - 1) * 10] = 90 + pieceIndex;
            } else {
                boardCells[moveTable[1 + (pieceIndex - 1) * 3] + o + ((moveTable[2 + (pieceIndex - 1) * 3] + pieceLength) - 1) * 10] = 60 + pieceIndex;
            }
            if (boardCells[moveTable[1 + (pieceIndex - 1) * 3] + o + ((moveTable[2 + (pieceIndex - 1) * 3] - 1) * 10)] == 90 + pieceIndex) {
                boardCells[moveTable[1 + (pieceIndex - 1) * 3] + o + ((moveTable[2 + (pieceIndex - 1) * 3] - 1) * 10)] = 11;
            } else {
                boardCells[moveTable[1 + (pieceIndex - 1) * 3] + o + ((moveTable[2 + (pieceIndex - 1) * 3] - 1) * 10)] = 10;
            }
        }
    }

    /**
     * Counts down from pieceWidth * pieceHeight (columns times rows of the piece) for each cell above 90,
     * that is, covered while on an 11. A column stops counting at its first cell that is not, so
     * the count reaches 0 only when every cell qualifies. Example: pieceWidth 2, pieceHeight 3 starts at 6
     * and needs all six.
     */
    private void checkTrapFilled() {
        offTrapCount = pieceWidth * pieceHeight;
        for (int col = 0; col < pieceWidth; col++) {
            for (int row = 0; row < pieceHeight; row++) {
                if (boardCells[moveTable[1 + (pieceIndex - 1) * 3] + col + ((moveTable[2 + (pieceIndex - 1) * 3] + row) * 10)] > 90) {
                    offTrapCount--;
                } else {
                    // Ends this column early; the next column still runs.
                    row = pieceHeight;
                }
            }
        }
        if (offTrapCount == 0) {
            fillTrap();
        }
    }

    /**
     * Writes 10 over the piece's cells by width (pieceWidth) and height, so any 11 under them is
     * gone. It then moves the slot to column and row 12, off the 10-column board, and recomputes
     * shapes.
     */
    private void fillTrap() {
        if (pieceWidth == 1) {
            if (pieceHeight > 1) {
                boardCells[moveTable[1 + (pieceIndex - 1) * 3] + (moveTable[2 + (pieceIndex - 1) * 3] * 10)] = 10;
                boardCells[moveTable[1 + (pieceIndex - 1) * 3] + ((moveTable[2 + (pieceIndex - 1) * 3] + 1) * 10)] = 10;
            }
            if (pieceHeight > 2) {
                boardCells[moveTable[1 + (pieceIndex - 1) * 3] + ((moveTable[2 + (pieceIndex - 1) * 3] + 2) * 10)] = 10;
            }
            if (pieceHeight > 3) {
                boardCells[moveTable[1 + (pieceIndex - 1) * 3] + ((moveTable[2 + (pieceIndex - 1) * 3] + 3) * 10)] = 10;
            }
            if (pieceHeight > 4) {
                boardCells[moveTable[1 + (pieceIndex - 1) * 3] + ((moveTable[2 + (pieceIndex - 1) * 3] + 4) * 10)] = 10;
            }
        } else if (pieceWidth == 2) {
            if (pieceHeight > 0) {
                boardCells[moveTable[1 + (pieceIndex - 1) * 3] + (moveTable[2 + (pieceIndex - 1) * 3] * 10)] = 10;
                boardCells[moveTable[1 + (pieceIndex - 1) * 3] + 1 + (moveTable[2 + (pieceIndex - 1) * 3] * 10)] = 10;
            }
            if (pieceHeight > 1) {
                boardCells[moveTable[1 + (pieceIndex - 1) * 3] + ((moveTable[2 + (pieceIndex - 1) * 3] + 1) * 10)] = 10;
                boardCells[moveTable[1 + (pieceIndex - 1) * 3] + 1 + ((moveTable[2 + (pieceIndex - 1) * 3] + 1) * 10)] = 10;
            }
            if (pieceHeight > 2) {
                boardCells[moveTable[1 + (pieceIndex - 1) * 3] + ((moveTable[2 + (pieceIndex - 1) * 3] + 2) * 10)] = 10;
                boardCells[moveTable[1 + (pieceIndex - 1) * 3] + 1 + ((moveTable[2 + (pieceIndex - 1) * 3] + 2) * 10)] = 10;
            }
        } else if (pieceWidth == 3) {
            if (pieceHeight > 0) {
                boardCells[moveTable[1 + (pieceIndex - 1) * 3] + (moveTable[2 + (pieceIndex - 1) * 3] * 10)] = 10;
                boardCells[moveTable[1 + (pieceIndex - 1) * 3] + 1 + (moveTable[2 + (pieceIndex - 1) * 3] * 10)] = 10;
                boardCells[moveTable[1 + (pieceIndex - 1) * 3] + 2 + (moveTable[2 + (pieceIndex - 1) * 3] * 10)] = 10;
            }
            if (pieceHeight > 2) {
                boardCells[moveTable[1 + (pieceIndex - 1) * 3] + ((moveTable[2 + (pieceIndex - 1) * 3] + 1) * 10)] = 10;
                boardCells[moveTable[1 + (pieceIndex - 1) * 3] + 1 + ((moveTable[2 + (pieceIndex - 1) * 3] + 1) * 10)] = 10;
                boardCells[moveTable[1 + (pieceIndex - 1) * 3] + 2 + ((moveTable[2 + (pieceIndex - 1) * 3] + 1) * 10)] = 10;
                boardCells[moveTable[1 + (pieceIndex - 1) * 3] + ((moveTable[2 + (pieceIndex - 1) * 3] + 2) * 10)] = 10;
                boardCells[moveTable[1 + (pieceIndex - 1) * 3] + 1 + ((moveTable[2 + (pieceIndex - 1) * 3] + 2) * 10)] = 10;
                boardCells[moveTable[1 + (pieceIndex - 1) * 3] + 2 + ((moveTable[2 + (pieceIndex - 1) * 3] + 2) * 10)] = 10;
            }
        }
        int i = 1 + (pieceIndex - 1) * 3;
        int i2 = 2 + (pieceIndex - 1) * 3;
        moveTable[i] = 12;
        moveTable[i2] = 12;
        computeShapes();
    }

    // Picks a tile shape for every filled cell from which of its four neighbours are filled too
    private void computeShapes() {
        // Index 0 is the left neighbour, 1 above, 2 right, 3 below.
        boolean[] hasObstacle = {false, false, false, false};
        // Only rows 0 to 8 are shaped, matching the 90 entries of trapShapes.
        for (int k = 0; k < 9; k++) {
            for (int n = 0; n < 10; n++) {
                // A cell counts as filled when it is 11 or above 90.
                if (boardCells[(k * 10) + n] == 11 || boardCells[(k * 10) + n] > 90) {
                    if (n == 0 && k == 0) {
                        if (boardCells[(k * 10) + n + 1] == 11 || boardCells[(k * 10) + n + 1] > 90) {
                            hasObstacle[2] = true;
                        } else {
                            hasObstacle[2] = false;
                        }
                    } else {
                        if (boardCells[(k * 10) + n + 1] == 11 || boardCells[(k * 10) + n + 1] > 90) {
                            hasObstacle[2] = true;
                        } else {
                            hasObstacle[2] = false;
                        }
                        if (boardCells[(k * 10) + n + -1] == 11 || boardCells[(k * 10) + n + -1] > 90) {
                            hasObstacle[0] = true;
                        } else {
                            hasObstacle[0] = false;
                        }
                    }
                    // Row 0 has no row above, and row 8 is the last shaped row, so each checks
                    // only one vertical neighbour.
                    if (k == 0) {
                        if (boardCells[((k + 1) * 10) + n] == 11 || boardCells[((k + 1) * 10) + n] > 90) {
                            hasObstacle[3] = true;
                        } else {
                            hasObstacle[3] = false;
                        }
                    } else if (k == 8) {
                        if (boardCells[((k + -1) * 10) + n] == 11 || boardCells[((k + -1) * 10) + n] > 90) {
                            hasObstacle[1] = true;
                        } else {
                            hasObstacle[1] = false;
                        }
                    } else {
                        if (boardCells[((k + 1) * 10) + n] == 11 || boardCells[((k + 1) * 10) + n] > 90) {
                            hasObstacle[3] = true;
                        } else {
                            hasObstacle[3] = false;
                        }
                        if (boardCells[((k + -1) * 10) + n] == 11 || boardCells[((k + -1) * 10) + n] > 90) {
                            hasObstacle[1] = true;
                        } else {
                            hasObstacle[1] = false;
                        }
                    }
                    // Each of the 16 combinations of the four flags maps to its own shape.
                    // Example: filled right and below gives 0, no neighbours gives 14, all four
                    // gives 15.
                    if (!hasObstacle[0] && !hasObstacle[1] && hasObstacle[2] && hasObstacle[3]) {
                        trapShapes[(k * 10) + n] = 0;
                    } else if (hasObstacle[0] && !hasObstacle[1] && !hasObstacle[2] && hasObstacle[3]) {
                        trapShapes[(k * 10) + n] = 1;
                    } else if (!hasObstacle[0] && hasObstacle[1] && hasObstacle[2] && !hasObstacle[3]) {
                        trapShapes[(k * 10) + n] = 2;
                    } else if (hasObstacle[0] && hasObstacle[1] && !hasObstacle[2] && !hasObstacle[3]) {
                        trapShapes[(k * 10) + n] = 3;
                    } else if (!hasObstacle[0] && hasObstacle[1] && hasObstacle[2] && hasObstacle[3]) {
                        trapShapes[(k * 10) + n] = 4;
                    } else if (hasObstacle[0] && hasObstacle[1] && !hasObstacle[2] && hasObstacle[3]) {
                        trapShapes[(k * 10) + n] = 5;
                    } else if (hasObstacle[0] && !hasObstacle[1] && hasObstacle[2] && hasObstacle[3]) {
                        trapShapes[(k * 10) + n] = 6;
                    } else if (hasObstacle[0] && hasObstacle[1] && hasObstacle[2] && !hasObstacle[3]) {
                        trapShapes[(k * 10) + n] = 7;
                    } else if (!hasObstacle[0] && !hasObstacle[1] && hasObstacle[2] && !hasObstacle[3]) {
                        trapShapes[(k * 10) + n] = 8;
                    } else if (hasObstacle[0] && !hasObstacle[1] && !hasObstacle[2] && !hasObstacle[3]) {
                        trapShapes[(k * 10) + n] = 9;
                    } else if (!hasObstacle[0] && hasObstacle[1] && !hasObstacle[2] && !hasObstacle[3]) {
                        trapShapes[(k * 10) + n] = 10;
                    } else if (!hasObstacle[0] && !hasObstacle[1] && !hasObstacle[2] && hasObstacle[3]) {
                        trapShapes[(k * 10) + n] = 11;
                    } else if (!hasObstacle[0] && hasObstacle[1] && !hasObstacle[2] && hasObstacle[3]) {
                        trapShapes[(k * 10) + n] = 12;
                    } else if (hasObstacle[0] && !hasObstacle[1] && hasObstacle[2] && !hasObstacle[3]) {
                        trapShapes[(k * 10) + n] = 13;
                    } else if (!hasObstacle[0] && !hasObstacle[1] && !hasObstacle[2] && !hasObstacle[3]) {
                        trapShapes[(k * 10) + n] = 14;
                    } else if (hasObstacle[0] && hasObstacle[1] && hasObstacle[2] && hasObstacle[3]) {
                        trapShapes[(k * 10) + n] = 15;
                    }
                }
            }
        }
    }

    /**
     * Exceptions from stopping sound are dropped so input handling carries on.
     */
    private void stopSound() {
        try {
            soundPlayer.stopAll();
        } catch (Exception e) {
        }
    }

    /**
     * Codes 1, 2, 3 and 12 are passed with direction -1, every other code with 1. With sound off
     * nothing plays and any current sound is stopped.
     */
    private void playSound(int code) {
        int direction = 0;
        if (code == 1 || code == 2 || code == 3 || code == 12) {
            this.loopSound = true;
        } else {
            this.loopSound = false;
        }
        if (this.loopSound) {
            direction = -1;
        } else {
            direction = 1;
        }
        if (soundSetting > 0) {
            this.soundPlayer.play(code, direction);
        } else {
            stopSound();
        }
    }

    /**
     * Same order as every scene change here: release images, set the state, then load.
     */
    private void openMainMenu() {
        releaseImages();
        this.menuCursor = 0;
        this.menuDepth = 0;
        this.state = STATE_MAIN_MENU;
        loadSceneImages();
    }

    private void handleStoryPress() {
        this.pointerDown = true;
        if (this.storyPhase == 0 || this.storyPhase == 1) {
            if (this.pointerY >= 300 && this.pointerY <= 320) {
                this.storyPhase = 2;
                this.sceneFrame = 0;
                this.dialogLine = 0;
                this.message.wrap("啊～！头疼啊，这是哪里啊？？我本来在船里的。。", (this.width / 2) - 78, this.height - 68, 156, 50);
                return;
            }
            return;
        }
        if (this.storyPhase == 2) {
            int advance = 0;
            if (this.pointerY >= 0 && this.pointerY < 300) {
                if (TextWrapper.currentPage == TextWrapper.lastPage) {
                    // Keeps dialogLine a valid index into lines, which has 17 entries (0 to 16).
                    if (this.dialogLine < 17) {
                        this.dialogLine++;
                        advance = 1;
                    }
                } else {
                    TextWrapper.currentPage++;
                }
                if (advance == 1 && this.dialogLine < 17) {
                    String[] lines = {"啊～！头疼啊，这是哪里啊？？我本来在船里的。。", "迟了。太迟了。太太迟了。", "打扰一下～！这是哪里啊？", "不知道不知道。迟了，迟了。完蛋了。", "求求你告诉我这里哪里～！这是哪里啊？", "初次见你啊。。自己一个人在这里干什么。。是在旅行中", "不是啊。我不知道这是哪里。我想回家～！", "好奇怪啊。。那你回家嘛。为什么还问", "不知道这是哪里，也不知道该怎么走～！告诉我这是哪里，回家的路该怎么走！", "我怎么知道啊。我很忙，你自己看着办吧。", "求求你，帮帮我好吗。真的很想回家。", "知道了。好好听着。这里是有着三叶草、红心、方片、黑桃四大王国的纸牌世界。在这里能钻出去的唯一办法是经过方片王国，通过空间的门。要想去那个地方，只有全部经过四大王国。但问题是，要想通过王国，必须得各国国王的允许~！不会那么轻易地允许通过的。。你头脑灵活吗？", "学了点，怎么了？？", "恩。。头脑好才行。各个国王也许会让你从迷路里钻出去。要钻２０个左右的迷路才能通过王国。你觉得你能通过吗？", "不知道。但是我一定能回到家的。", "那帮你带路到王国，跟着来吧～！", "好的，谢谢～！"};
                    this.message.wrap(lines[this.dialogLine], (this.width / 2) - 78, this.height - 68, 156, 50);
                }
            }
            // Reaching 17, or tapping the strip, leaves to state 10 and sends sound code 11.
            if (this.dialogLine == 17 || (this.pointerY >= 300 && this.pointerY <= 320)) {
                this.dialogLine = 0;
                releaseImages();
                this.state = 10;
                loadSceneImages();
                this.sceneFrame = 0;
                playSound(11);
            }
        }
    }

    /**
     * Story dialogue before a level. The world is level / 20, and its line counts are 9, 20, 11
     * and 15.
     */
    private void handleDialogPress() {
        this.pointerDown = true;
        int advance = 0;
        // Text only advances once sceneFrame * 5 passes half the screen width, e.g. frame 25 on a
        // 240-pixel screen.
        if (this.pointerY < 300 && this.sceneFrame * 5 > this.width / 2) {
            if (TextWrapper.currentPage == TextWrapper.lastPage) {
                if ((this.level / 20 == 0 && this.dialogLine < 9) || ((this.level / 20 == 1 && this.dialogLine < 20) || ((this.level / 20 == 2 && this.dialogLine < 11) || (this.level / 20 == 3 && this.dialogLine < 15)))) {
                    this.dialogLine++;
                    advance = 1;
                }
            } else {
                TextWrapper.currentPage++;
            }
            if (advance == 1 && ((this.level / 20 == 0 && this.dialogLine < 9) || ((this.level / 20 == 1 && this.dialogLine < 20) || ((this.level / 20 == 2 && this.dialogLine < 11) || (this.level / 20 == 3 && this.dialogLine < 15))))) {
                if (this.level / 20 == 0) {
                    showWorld1Line();
                } else if (this.level / 20 == 1) {
                    showWorld2Line();
                } else if (this.level / 20 == 2) {
                    showWorld3Line();
                } else if (this.level / 20 == 3) {
                    showWorld4Line();
                }
            }
        }
        // Any tap at y 300 or below skips the rest in every world. Worlds past the fourth have no
        // line limit, so only that tap leaves.
        if ((this.level / 20 == 0 && this.dialogLine == 9) || ((this.level / 20 == 1 && this.dialogLine == 20) || ((this.level / 20 == 2 && this.dialogLine == 11) || (this.level / 20 == 3 && this.dialogLine == 15) || this.pointerY >= 300))) {
            stopSound();
            releaseImages();
            this.state = STATE_PLAY;
            loadSceneImages();
            loadLevelData();
            // Only the first world sets confirmPending, which the menu handler then resolves.
            if (this.level / 20 == 0) {
                this.confirmPending = true;
            }
        }
    }

    /**
     * Soft keys share one band, y from height - 24 to height - 7. Left is x 0 to 50,
     * centre is half the width ±25, and right is 65 to 115 past the centre.
     */
    private void handlePlayPress() {
        if (!this.paused) {
            // While the menu is open, pointerDown stays false, so no soft key is highlighted.
            this.pointerDown = true;
        }
        if (this.paused) {
            if (this.pausePage == 0) {
                if (this.pointerX >= 0 && this.pointerX <= 50 && this.pointerY >= this.height - 24 && this.pointerY <= this.height - 7) {
                }
            } else if (this.pausePage == 1) {
                handleHelpKey();
            } else if (this.pausePage == 2 && this.pointerX >= 0 && this.pointerX <= 50 && this.pointerY >= this.height - 24 && this.pointerY <= this.height - 7) {
                this.subCursor = 0;
                this.pausePage = 0;
                saveProgress(1);
            }
        } else if (this.confirmPending && this.playMode == 1) {
            // pointerPressed sets pendingKey to -999 after every press, so this reacts only to a key
            // code stored since the previous press.
            if (this.pendingKey == 114 || this.pendingKey == KEY_DOWN) {
                this.confirmPending = false;
                this.playMode = 5;
                this.tipCount = 0;
                this.scriptStep = 0;
                this.showingTip = true;
                this.aliceImg = loadImage("alice");
                this.message.wrap("做一下玩法演示，请仔细看看吧。", (this.width / 2) - 110, this.height - 60, 220, 50);
            } else if (this.pendingKey == KEY_UP) {
                this.confirmPending = false;
            }
        } else if (this.pointerX >= 0 && this.pointerX <= 50 && this.pointerY >= this.height - 24 && this.pointerY <= this.height - 7 && this.playMode != 3) {
            // The left key does nothing in modes 0 and 4; in mode 3 it is not handled at all.
            if (this.playMode == 4 || this.playMode == 0) {
                return;
            }
            this.pausePage = 0;
            this.paused = true;
            this.menuCursor = 0;
            // paused here means the menu is open; its images load only when it opens.
            this.menuTitleImg = loadImage("menutitle");
            this.subMenuImg = loadImage("submenu");
            this.menuPosImg = loadImage("menupos");
            for (int ch = 0; ch < 2; ch++) {
                this.menuManImages[ch] = loadImage("menuman" + ch);
            }
            playSound(1);
            return;
        }
        if (this.playMode == 1 || this.playMode == 4) {
            if (this.pointerX >= (this.width / 2) - 25 && this.pointerX <= (this.width / 2) + 25 && this.pointerY >= this.height - 24 && this.pointerY <= this.height - 7) {
                // The centre key is refused when the hundreds digit of stageRules is 3, when stageRules
                // is 3 or 10000, and unless playMode is 1 with hintsLeft above 0.
                if ((this.stageRules / 100) % 10 == 3 || this.stageRules == 3) {
                    return;
                }
                if (this.stageRules == 10000) {
                    return;
                }
                if (this.playMode != 1 || this.hintsLeft <= 0) {
                    return;
                }
                this.hintTicks = 0;
                this.hintPhase = 0;
                this.playMode = 4;
                return;
            }
            if (this.pointerX >= ((this.width / 2) + 115) - 50 && this.pointerX <= (this.width / 2) + 115 && this.pointerY >= this.height - 24 && this.pointerY <= this.height - 7) {
                this.playMode = 2;
                this.sceneFrame = 0;
                playSound(9);
            }
        }
    }

    public final void pointerPressed(int x, int y) {
        this.pointerX = x;
        this.pointerY = y;
        if (this.state == STATE_TITLE) {
            openMainMenu();
        } else if (this.state == STATE_STORY) {
            handleStoryPress();
        } else if (this.state == 11) {
            handleDialogPress();
        } else if (this.state == STATE_PLAY) {
            handlePlayPress();
        }
        // Consumes any stored key code once a press has been handled.
        this.pendingKey = -999;
    }

    public final void pointerReleased(int x, int y) {
        // 10000 lies outside every hit box, so no button matches until the next press.
        this.pointerX = 10000;
        this.pointerY = 10000;
        this.pointerDown = false;
    }

    // Highlights the soft button under the pointer for a few frames after a press
    private void paintButtons(Graphics g) {
        g.setColor(50, 50, 180);
        if (this.pointerDown) {
            this.highlightTimer = 20;
        }
        // The highlight is tested against the current pointer. After release that is 10000, so no
        // box lights even while the timer runs.
        if (this.highlightTimer > 0) {
            if (this.pointerX >= 0 && this.pointerX <= 50 && this.pointerY >= this.height - 24 && this.pointerY <= this.height - 7) {
                g.fillRect(0, this.height - 24, 50, 17);
            } else if (this.pointerX >= (this.width / 2) - 25 && this.pointerX <= (this.width / 2) + 25 && this.pointerY >= this.height - 24 && this.pointerY <= this.height - 7) {
                g.fillRect((this.width / 2) - 25, this.height - 24, 50, 17);
            } else if (this.pointerX >= ((this.width / 2) + 115) - 50 && this.pointerX <= (this.width / 2) + 115 && this.pointerY >= this.height - 24 && this.pointerY <= this.height - 7) {
                g.fillRect(((this.width / 2) + 115) - 53, this.height - 24, 50, 17);
            }
            // The story screens use fixed coordinates: this strip is 240 wide at y 300 to 320
            // regardless of screen size.
            if ((this.state == STATE_STORY || this.state == 11) && this.pointerY >= 300) {
                g.fillRect(0, 300, 240, 20);
            }
        }
        if (this.highlightTimer > 0) {
            this.highlightTimer--;
        } else {
            this.highlightTimer = 0;
        }
    }
}
