import java.util.Random;

import javax.microedition.lcdui.Canvas;

public final class GameCanvas extends Canvas implements Runnable {
    public Palice game;
    public TextWrapper dialog;
    public Random random;
    public int screenWidth;
    public int screenHeight;
    public int state;
    public int frame;
    public int phase;
    public boolean confirmPending;
    public int tick;
    public int blinkTick;
    public int combo;
    public int pendingAction;
    public int dialogLine;
    public int checkpointScore;
    public int bossTimer;
    public int actionCount;
    public int mode;
    public int stageId;
    public int keyCode;
    public int menuIndex;
    public int cursor;
    public int itemType;
    public int elapsed;
    public int baseSize;
    public boolean eventPending;

    // stageId / 20 selects the world; each world's dialog has its own number of lines
    private void advanceDialog() {
        // Key 8 is ignored until frame * 5 exceeds half the screen width, e.g. frame must pass 24
        // on a 240-pixel-wide screen.
        if (keyCode == 8 && frame * 5 > screenWidth / 2) {
            // While the wrapped text has more pages, the key only turns the page; dialogLine moves
            // on only from the last page.
            if(TextWrapper.currentPage == TextWrapper.lastPage){
                boolean nextDialog = false;
                // Each limit equals the length of that world's lines array (20, 11 and 15 for the
                // later worlds), so a drawn index stays in range.
                if (stageId/20 == 0 && dialogLine < 9) {
                    dialogLine++;
                    nextDialog = true;
                }else if (stageId/20 == 1 && dialogLine < 20) {
                    dialogLine++;
                    nextDialog = true;
                }else if (stageId/20 == 2 && dialogLine < 11) {
                    dialogLine++;
                    nextDialog = true;
                }else if (stageId/20 == 3 && dialogLine < 15) {
                    dialogLine++;
                    nextDialog = true;
                }
                // Re-checks the bound after the increment, so when dialogLine reaches a world's
                // line count nothing is drawn and the lines array is never indexed past its end.
                if(nextDialog){
                if (stageId/20 == 0 && dialogLine < 9) {
                    showStoryLine();
                }else if (stageId/20 == 1 && dialogLine < 20) {
                    drawWorld2Dialog();
                }else if (stageId/20 == 2 && dialogLine < 11) {
                    drawWorld3Dialog();
                }else if (stageId/20 == 3 && dialogLine < 15) {
                    drawWorld4Dialog();
                }
                }
            }else{
                TextWrapper.currentPage++;
            }
        }
        // Key 109 leaves the dialog at any line; images are released before the state change and
        // the new scene and level loads.
        if ((stageId/20 == 0 && dialogLine == 9) || (stageId/20 == 1 && dialogLine == 20) || (stageId/20 == 2 && dialogLine == 11) ||
            (stageId/20 == 3 && dialogLine == 15) || keyCode == 109) {
            stopAutoPlay();
            releaseImages();
            state = 6;
            loadSceneImages();
            loadLevelData();
            if(stageId/20 == 0){
                // Only the first world sets the confirmation flag.
                confirmPending = true;
            }
        }
    }

    
    private void restartIfEnded() {
        // Key 8 restarts only after frame passes 1007.
        if (keyCode == 8 && frame > 1007) {
            saveProgress(0);
            releaseImages();
            state = 2;
            menuIndex = 0;
            cursor = 0;
            combo = 0;
            loadSceneImages();
            dispatchMove(1);
        }
    }

    
    private void countMoves() {
        if (mode == 1) {
            actionCount++;
            // Clamps the count at 99999.
            if (actionCount > 99999) actionCount = 99999;
            // Tests the tens digit of elapsed, e.g. 23 or 125, or elapsed exactly 2.
            if (elapsed / 10 % 10 == 2 || elapsed == 2) {
                // Fires only when the count equals baseSize exactly, not when it passes it.
                if (baseSize == actionCount) eventPending = true;
            }
        }
    }

    
    private void drawWorld2Dialog() {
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
        dialog.wrap(lines[dialogLine], screenWidth / 2 - 78, screenHeight - 68, 156, 50);
    }

    
    private void drawWorld3Dialog() {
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
        dialog.wrap(lines[dialogLine], screenWidth / 2 - 78, screenHeight - 68, 156, 50);
    }

    
    private void drawWorld4Dialog() {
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
        dialog.wrap(lines[dialogLine], screenWidth / 2 - 78, screenHeight - 68, 156, 50);
    }
}
