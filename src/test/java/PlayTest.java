/*
 * Plays stages on the shared canvas through Host and checks walking, pushed blocks, clearing,
 * restarts, hints, limits, the tutorial and the touch soft buttons. Each check reads canvas
 * fields: player column and row, board cells, and the tables for rotating and sliding pieces.
 * Stages are reached either through the stage-select grid (openStage) or by saving a run at a
 * stage and continuing it (continueAt). The playMode values used are 1 live play, 2 failed or
 * restarting, 3 cleared, 4 hint, 5 tutorial demo.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class PlayTest {
    private final GameCanvas c;

    public PlayTest() throws Exception {
        c = Host.canvas();
    }

    /**
     * Compares column and row as one "x,y" string so that a failure shows both.
     */
    private void at(int x, int y) {
        assertEquals(x + "," + y, c.playerCol + "," + c.playerRow);
    }

    /** Continues a saved run at the stage and clears it by its hint. */
    private void clear(int stage) throws Exception {
        Host.continueAt(stage);
        Host.playing();
        Host.playHint();
        Host.cleared();
    }

    @Test
    public void arrowsWalkOnFloorAndAHeldKeyRepeats() throws Exception {
        Host.openStage(4); // starts at 8,7 below a column of floor up to row 4
        Host.playing();
        at(8, 7);
        // The key is pressed but not released, so the held key keeps walking up until the floor
        // ends.
        c.keyPressed(Host.UP);
        Host.check("walked up", new Host.Check() { public boolean ok() { return c.playerRow == 4; } });
        // The key stays held after row 4 is reached, to show that the repeat does not carry the
        // player past the floor.
        Thread.sleep(300);
        c.keyReleased(Host.UP);
        Host.settle();
        at(8, 4); // no floor above row 4
        // 'f' moves left here, from column 8 to 7.
        Host.key('f');
        Host.settle();
        at(7, 4);
    }

    @Test
    public void pushedRotatingBlockTurnsWhenItsSweepIsFree() throws Exception {
        Host.openStage(0); // arm at 5,5 west of its centre 6,5
        Host.playing();
        // Four steps down from the start at 5,0 reach 5,4, just above the arm at 5,5.
        for (int i = 0; i < 4; i++) { Host.key(Host.DOWN); Host.settle(); }
        at(5, 4);
        Host.key(Host.DOWN);
        Host.settle();
        at(5, 6); // pushed through
        assertEquals(0, c.spinTable[4]); // the arm now points south
        // Cells are indexed row * 10 + column. 55 is the arm's old square 5,5, now 10, the value a
        // filled trap also takes below. 66 is 6,6, south of the centre, now holding the arm's 51.
        assertEquals(10, c.boardCells[55]);
        assertEquals(51, c.boardCells[66]);
        Host.key(Host.RIGHT); // its sweep to the east is off the floor
        Host.settle();
        at(5, 6);
        // A refused turn leaves both the player and the arm where they were.
        assertEquals(0, c.spinTable[4]);
    }

    @Test
    public void pushedPieceSlidesWhenFreeAndFillsATrap() throws Exception {
        Host.openStage(0);
        Host.playing();
        // Ten steps bring the player to 3,5, just below a piece in cell 43, which is 3,4.
        for (int k : new int[] {Host.DOWN, Host.DOWN, Host.DOWN, Host.DOWN, Host.DOWN, Host.DOWN, Host.LEFT, Host.LEFT, Host.UP, Host.UP}) {
            Host.key(k);
            Host.settle();
        }
        at(3, 5);
        // moveTable[2] reads 4 before the push and 3 after, matching the piece's row.
        assertEquals(4, c.moveTable[2]);
        assertEquals(61, c.boardCells[43]);
        Host.key(Host.UP);
        Host.settle();
        Host.key(Host.UP); // nothing behind it
        Host.settle();
        at(3, 4);
        assertEquals(3, c.moveTable[2]);
        Host.openStage(2); // a trap at 4,4 beyond the piece at 5,4
        Host.playing();
        Host.key(Host.LEFT);
        Host.settle();
        Host.key(Host.LEFT);
        Host.settle();
        // Two steps left push the piece at 5,4 into the trap, and the player takes its square.
        at(5, 4);
        assertEquals(12, c.moveTable[1]); // the piece left the board
        assertEquals(10, c.boardCells[44]);
        // With the trap filled (cell 44 now 10), the player can step onto 4,4.
        Host.key(Host.LEFT);
        Host.settle();
        at(4, 4);
    }

    @Test
    public void goalClearsWithScoreAndRankThenTheNextStageIsSaved() throws Exception {
        clear(5);
        assertTrue(c.stageBonus >= 640 && c.stageBonus <= 1000);
        assertTrue(c.clearRank >= 0 && c.clearRank <= 13);
        assertTrue(c.totalScore > 0);
        Host.key(Host.FIRE);
        Host.check("next stage", new Host.Check() { public boolean ok() { return c.level == 6; } });
        // Byte 4 of the record holds the stage a continue starts from, now 6.
        assertEquals(6, Host.record()[4]);
    }

    @Test
    public void clearingAKingdomShowsTheNextMapAndKing() throws Exception {
        // Stage 19 is the last of kingdom 0, so its clear runs the map (state 10) and the king
        // (11) and leaves the level at 20.
        clear(19);
        Host.key(Host.FIRE);
        Host.waitState(10);
        Host.waitState(11);
        assertEquals(20, c.level);
    }

    @Test
    public void clearingTheLastStageScrollsTheEndingThenReturnsToTheMenu() throws Exception {
        clear(79);
        Host.key(Host.FIRE);
        Host.waitState(12);
        Host.key(Host.FIRE); // too early
        assertEquals(12, c.state);
        // sceneFrame must pass 1007 before FIRE leaves the ending, the same threshold Host.toMenu
        // waits for.
        Host.check("scrolled", new Host.Check() { public boolean ok() { return c.sceneFrame > 1007; } });
        Host.key(Host.FIRE);
        Host.waitState(2);
    }

    @Test
    public void restartKeyReloadsTheStageWithItsPenalty() throws Exception {
        Host.continueAt(4);
        Host.playing();
        // One step up from the start at 8,7 gives the restart a move to undo.
        Host.key(Host.UP);
        Host.settle();
        at(8, 6);
        int penalty = c.retryPenalty;
        Host.key('m');
        assertEquals(2, c.playMode);
        Host.playing();
        at(8, 7);
        // Each restart adds 100 to retryPenalty. The record keeps it high byte first in bytes 28
        // and 29; for example, 300 is stored as 1 and 44.
        assertEquals(penalty + 100, c.retryPenalty);
        byte[] saved = Host.record();
        assertEquals(penalty + 100, (saved[28] & 255) << 8 | saved[29] & 255);
    }

    @Test
    public void hintKeyReplaysTheHintAndUsesOneHint() throws Exception {
        Host.newGame();
        Host.playing();
        assertEquals(1, c.hintsLeft);
        // 'x' opens the hint offer in mode 4. DOWN accepts it, the replay runs until hintPhase 3
        // at the goal, and one hint is spent.
        Host.key('x');
        assertEquals(4, c.playMode);
        Host.key(Host.DOWN);
        Host.check("replayed to the goal", new Host.Check() { public boolean ok() { return c.hintPhase == 3; } });
        assertEquals(0, c.hintsLeft);
        // FIRE returns to play with the player back at the stage start 5,0.
        Host.key(Host.FIRE);
        Host.check("back to play", new Host.Check() { public boolean ok() { return c.playMode == 1; } });
        at(5, 0);
    }

    @Test
    public void timeAndStepLimitsFailTheStageAndNoHintStagesRefuseTheHint() throws Exception {
        Host.continueAt(3); // a timed stage
        Host.playing();
        // Setting stageTicks to the limit runs out the time without waiting.
        c.stageTicks = c.timeLimit;
        Host.check("out of time", new Host.Check() { public boolean ok() { return c.playMode == 2; } });
        Host.playing();
        Host.continueAt(35); // limited steps, no hints
        Host.playing();
        // A hint is granted so that the refusal can only come from the stage, not from an empty
        // count.
        c.hintsLeft = 1;
        Host.key('x');
        assertEquals(1, c.playMode);
        // One step short of the limit, the next move uses the last step and fails the stage.
        c.stepCount = c.stepLimit - 1;
        Host.key(Host.DOWN);
        Host.check("out of steps", new Host.Check() { public boolean ok() { return c.playMode == 2; } });
    }

    @Test
    public void tutorialPlaysTheDemoWithItsTextsThenTheRealStage() throws Exception {
        Host.newGame();
        Host.check("offer", new Host.Check() { public boolean ok() { return c.playMode == 1 && c.confirmPending; } });
        // DOWN accepts the tutorial offer made on reaching stage 0, where Host.playing would
        // decline it with UP.
        Host.key(Host.DOWN);
        assertEquals(5, c.playMode);
        int pauses = 0;
        // Each tip pause is counted once, with FIRE pressed through however many pages it holds.
        while (c.playMode == 5) {
            if (c.showingTip) {
                pauses++;
                while (c.showingTip) Host.key(Host.FIRE);
            }
            Thread.sleep(20);
        }
        assertEquals(8, pauses); // the opening page, after the turn (4 pages), the pushes (2) and the goal
        Host.playing();
        at(5, 0);
    }

    @Test
    public void touchSoftButtonsActLikeTheKeys() throws Exception {
        Host.continueAt(4);
        Host.playing();
        c.hintsLeft = 1;
        // The soft buttons sit along the bottom of the 240 by 320 screen: hint in the middle at x
        // 120, restart on the right at 215, menu on the left at 20.
        Host.tap(120, 305); // hint
        assertEquals(4, c.playMode);
        Host.key(Host.UP); // declined
        Host.check("back to play", new Host.Check() { public boolean ok() { return c.playMode == 1; } });
        Host.tap(215, 305); // restart
        assertEquals(2, c.playMode);
        Host.playing();
        Host.tap(20, 305); // menu
        assertTrue(c.paused);
        Host.key(Host.FIRE);
    }
}
