/*
 * Drives the main menu, its new-game, continue and stage-select submenu, options, help, about and
 * the pause menu through Host key presses on the shared canvas. Tests assert canvas fields and the
 * bytes the game saved to its record store. Several tests first clear stage 0 by its hint so that
 * a saved run exists. State numbers follow Host: 2 main menu, 4 about, 5 help, 6 play, 7 options,
 * 9 story and 12 ending, and the hide test adds 13.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

import javax.microedition.media.MediaException;
import javax.microedition.media.Player;

import org.junit.Test;

public class MenuTest {
    private final GameCanvas c;

    public MenuTest() throws Exception {
        c = Host.canvas();
    }

    /**
     * Plays stage 0 of a new game by its recorded hint and confirms the clear screen; level 1
     * shows the game moved on, which the continue and new-game tests use as their saved run.
     */
    private void clearStageZero() throws Exception {
        Host.newGame();
        Host.playing();
        Host.playHint();
        Host.cleared();
        Host.key(Host.FIRE);
        Host.check("next stage", new Host.Check() { public boolean ok() { return c.level == 1; } });
    }

    @Test
    public void continueBringsBackTheSavedStageHintsAndScore() throws Exception {
        clearStageZero();
        int score = c.totalScore;
        int hints = c.hintsLeft;
        assertTrue(score > 0);
        // what a restart loses
        c.level = 0;
        c.totalScore = 0;
        c.hintsLeft = 0;
        // Continue must restore these three values from the saved record, not from the live fields
        // that were just zeroed.
        Host.menu(0);
        assertEquals(1, c.menuCursor); // the submenu starts on continue
        Host.key(Host.FIRE);
        Host.waitState(6);
        // Stage 1 is where the run stood after clearing stage 0.
        assertEquals(1, c.level);
        assertEquals(score, c.totalScore);
        assertEquals(hints, c.hintsLeft);
    }

    @Test
    public void checkpointEightyOpensTheEnding() throws Exception {
        // A saved stage of 80, one past the last stage 79, makes continue go straight to the
        // ending in state 12.
        Host.continueAt(80);
        Host.waitState(12);
    }

    @Test
    public void newGameOverASavedRunAsksBeforeWiping() throws Exception {
        clearStageZero();
        Host.menu(0);
        // The submenu opens on continue (cursor 1), so UP moves to new game.
        Host.key(Host.UP);
        Host.key(Host.FIRE);
        assertTrue(c.confirmPending);
        Host.key(Host.UP); // no
        assertFalse(c.confirmPending);
        assertEquals(2, c.state);
        // FIRE on new game reopens the confirmation so that DOWN can accept it this time.
        Host.key(Host.FIRE);
        Host.key(Host.DOWN); // yes
        Host.waitState(9);
        assertEquals(0, c.level);
        assertEquals(0, c.totalScore);
        // Byte 4 of the record holds the saved stage, so a wipe leaves it at 0.
        assertEquals(0, Host.record()[4]);
    }

    @Test
    public void stageSelectStaysWithinClearedStages() throws Exception {
        Host.menu(0);
        while (c.menuCursor != 2) Host.key(Host.DOWN);
        Host.key(Host.FIRE);
        // With maxLevel 0 no stage counts as cleared, so the grid does not open.
        c.maxLevel = 0;
        Host.key(Host.FIRE); // nothing cleared: back to the submenu
        assertEquals(1, c.menuDepth);
        Host.key(Host.FIRE);
        c.maxLevel = 23;
        // Twenty-five presses stop at column 19, the kingdom's last, and DOWN cannot move past it
        // either.
        for (int i = 0; i < 25; i++) Host.key(Host.RIGHT);
        assertEquals(19, c.subCursor);
        Host.key(Host.DOWN);
        assertEquals(19, c.subCursor);
        // 'u' moves to the next kingdom and resets the column to 0.
        Host.key('u');
        assertEquals(1, c.selectKingdom);
        assertEquals(0, c.subCursor);
        // maxLevel 23 allows stages 0 to 22, so in kingdom 1 five presses stop at column 2, which
        // is stage 22.
        for (int i = 0; i < 5; i++) Host.key(Host.RIGHT);
        assertEquals(2, c.subCursor);
        // Kingdom 2 starts at stage 40, beyond the limit, so 'u' stays on kingdom 1.
        Host.key('u');
        assertEquals(1, c.selectKingdom);
        Host.key(Host.FIRE);
        Host.waitState(6);
        assertEquals(22, c.level);
        assertTrue(c.stageSelectMode); // cheat mode: no save, clear returns to the menu
    }

    @Test
    public void optionsChangeSoundAndDifficultyAndSaveOnLeaving() throws Exception {
        Host.menu(2);
        Host.waitState(7);
        int sound = c.soundSetting;
        // Holds once the sound player has settled with track 1 playing exactly when soundSetting
        // is 1.
        Host.Check followsSetting = new Host.Check() {
            public boolean ok() { return (c.soundPlayer.currentIndex == 1) == (c.soundSetting == 1) && !c.soundPlayer.busy; } };
        // RIGHT toggles sound between 0 and 1, and LEFT toggles it back.
        Host.key(Host.RIGHT);
        assertEquals(1 - sound, c.soundSetting);
        Host.check("playback follows the setting", followsSetting);
        Host.key(Host.LEFT);
        assertEquals(sound, c.soundSetting);
        Host.check("playback follows the setting", followsSetting);
        Host.key(Host.DOWN);
        int difficulty = c.difficulty;
        // LEFT steps the difficulty down through three values with wrap, so 0 becomes 2, as (0 +
        // 2) % 3 gives.
        Host.key(Host.LEFT);
        assertEquals((difficulty + 2) % 3, c.difficulty);
        Host.key(Host.SOFT_LEFT);
        Host.waitState(2);
        // Leaving options saves the settings: byte 1 holds the difficulty and byte 0 the sound.
        assertEquals((difficulty + 2) % 3, Host.record()[1]);
        assertEquals(sound, Host.record()[0]);
    }

    @Test
    public void musicPlaysAfterItsPlayerFailedToStart() throws Exception {
        Host.menu(2);
        Host.waitState(7);
        // Sound is switched off first so that switching it on must start track 1 again.
        if (c.soundSetting == 1)
            Host.key(Host.RIGHT);
        Host.check("sound off", new Host.Check() {
            public boolean ok() { return c.soundPlayer.currentIndex == -1 && !c.soundPlayer.busy; } });
        // A Player whose start throws MediaException and whose getState reports PREFETCHED.
        final Player failing = (Player) Proxy.newProxyInstance(Player.class.getClassLoader(), new Class[] {Player.class},
                new InvocationHandler() {
                    public Object invoke(Object player, Method m, Object[] args) throws Exception {
                        if (m.getName().equals("start")) throw new MediaException("device busy");
                        return m.getName().equals("getState") ? Integer.valueOf(Player.PREFETCHED) : null;
                    }
                });
        // Slot 1 holds the music's player, so switching sound on reaches the failing one.
        c.soundPlayer.players[1] = failing;
        Host.key(Host.RIGHT);
        // Passes only once slot 1 holds a new Player and track 1 reports as playing.
        Host.check("the music's player is made anew and plays", new Host.Check() {
            public boolean ok() { return c.soundPlayer.currentIndex == 1 && c.soundPlayer.players[1] != failing && !c.soundPlayer.busy; } });
    }

    @Test
    public void resetAllRecordsWipesThemWhenConfirmed() throws Exception {
        clearStageZero();
        Host.menu(2);
        Host.waitState(7);
        while (c.subCursor != 3) Host.key(Host.DOWN);
        Host.key(Host.FIRE);
        assertTrue(c.confirmPending);
        Host.key('r');
        assertFalse(c.confirmPending);
        Host.key(Host.SOFT_LEFT); // leaves and saves
        Host.waitState(2);
        byte[] r = Host.record();
        assertEquals(0, r[3]); // stages cleared
        assertEquals(0, r[4]); // stage
        assertEquals(0, r[5]); // hints
        assertEquals(0, r[13]); // score
    }

    @Test
    public void helpPagesThroughSixTopicsAndLeaves() throws Exception {
        Host.menu(1);
        Host.waitState(5);
        // At most 30 presses, so that help pages which never reach 6 fail on the assert instead of
        // looping.
        for (int i = 0; i < 30 && c.subCursor < 6; i++) Host.key(Host.RIGHT);
        assertEquals(6, c.subCursor);
        Host.key(Host.LEFT);
        assertEquals(5, c.subCursor);
        // FIRE leaves help for the main menu.
        Host.key(Host.FIRE);
        Host.waitState(2);
    }

    @Test
    public void aboutReturnsToTheMenuOnAnyKey() throws Exception {
        Host.menu(3);
        Host.waitState(4);
        // Even a direction key leaves the about screen.
        Host.key(Host.LEFT);
        Host.waitState(2);
    }

    @Test
    public void pauseMenuResumesAndShowsHelpAndOptions() throws Exception {
        Host.openStage(4);
        Host.playing();
        // SOFT_LEFT in play pauses the game. pausePage 0 is the list, 1 is help and 2 is options;
        // FIRE on an entry opens its page and FIRE again closes it.
        Host.key(Host.SOFT_LEFT);
        assertTrue(c.paused);
        Host.key(Host.DOWN);
        Host.key(Host.FIRE);
        assertEquals(1, c.pausePage);
        Host.key(Host.FIRE);
        assertEquals(0, c.pausePage);
        Host.key(Host.DOWN);
        Host.key(Host.FIRE);
        assertEquals(2, c.pausePage);
        Host.key(Host.FIRE);
        assertEquals(0, c.pausePage);
        while (c.menuCursor != 0) Host.key(Host.UP);
        Host.key(Host.FIRE);
        assertFalse(c.paused);
        assertEquals(6, c.state);
    }

    @Test
    public void hiddenPlayParksAndResumes() throws Exception {
        Host.openStage(4);
        Host.playing();
        // The test calls the canvas's hide and show callbacks directly, as the host does when the
        // game is covered; hiding parks play in state 13 and 'u' resumes it.
        c.hideNotify();
        assertEquals(13, c.state);
        c.showNotify();
        Host.key('u');
        Host.waitState(6);
    }
}
