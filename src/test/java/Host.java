import org.microemu.MIDletBridge;

/** Starts Palice once in MicroEmulator's headless host and hands its canvas to the tests. */
public final class Host {
    static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, SOFT_LEFT = -6, SOFT_RIGHT = -7;
    private static GameCanvas canvas;
    private static int presses;

    public static synchronized GameCanvas canvas() throws Exception {
        if (canvas == null) {
            org.microemu.app.Headless.main(new String[] {"--rms", "memory", "--appclassloader", "system", "--resizableDevice", "240", "320", "Palice"});
            while (canvas == null) {
                Thread.sleep(50);
                Palice p = (Palice) MIDletBridge.getCurrentMIDlet();
                if (p != null) canvas = p.canvas;
            }
        }
        return canvas;
    }

    public static Controller billing() {
        return canvas.midlet.controller;
    }

    /** Presses and releases a key the way the host delivers it, and waits until a tick took it. */
    public static void key(int keyCode) throws Exception {
        if (++presses > 300) throw new AssertionError("too many keys");
        canvas.keyPressed(keyCode);
        canvas.keyReleased(keyCode);
        check("key " + keyCode + " taken", new Check() { public boolean ok() { return canvas.pendingKey == -999; } });
    }

    public static void tap(int x, int y) throws Exception {
        canvas.pointerPressed(x, y);
        canvas.pointerReleased(x, y);
        Thread.sleep(150);
    }

    public interface Check { boolean ok(); }

    public static void check(String what, Check c) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (!c.ok()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out: " + what);
            Thread.sleep(20);
        }
    }

    public static void waitState(final int state) throws Exception {
        check("state " + state, new Check() { public boolean ok() { return canvas.state == state && !canvas.loading; } });
    }

    /** From anywhere the title or menu is reachable: back on the main menu, top level. */
    public static void toMenu() throws Exception {
        canvas();
        presses = 0;
        if (canvas.state == 9 || canvas.state == 10 || canvas.state == 11) { // skip story and king
            if (canvas.state == 9) key('m');
            if (canvas.state == 9) key('m');
            waitState(11);
            key('m');
            waitState(6);
        }
        if (canvas.state == 12) { // the ending leaves once it has scrolled
            check("ending scrolled", new Check() { public boolean ok() { return canvas.sceneFrame > 1007; } });
            key(FIRE);
        }
        if (canvas.state == 6) { // quit from the pause menu
            playing();
            key(SOFT_LEFT);
            while (canvas.menuCursor != 3) key(DOWN);
            key(FIRE);
        }
        if (canvas.state == 4 || canvas.state == 5 || canvas.state == 7) key(SOFT_LEFT);
        check("title or menu", new Check() { public boolean ok() { return canvas.state == 1 || canvas.state == 2; } });
        if (canvas.state == 1) key(FIRE);
        waitState(2);
        while (canvas.menuDepth != 0) key(SOFT_LEFT);
    }

    /** Opens a stage through the stage-select grid, the way a player with all stages cleared does. */
    public static void openStage(int stage) throws Exception {
        menu(0);
        while (canvas.menuCursor != 2) key(DOWN);
        key(FIRE);
        canvas.maxLevel = 80;
        canvas.selectKingdom = stage / 20;
        canvas.subCursor = stage % 20;
        key(FIRE);
        check("stage open", new Check() { public boolean ok() { return canvas.state == 6 && canvas.playMode == 1; } });
    }

    /** Opens the main menu entry at index (0 start, 1 help, 2 options, 3 about, 4 exit). */
    public static void menu(int index) throws Exception {
        toMenu();
        while (canvas.menuCursor != index) key(DOWN);
        key(FIRE);
    }

    /** Saves a run standing at the given stage through the options screen, then continues it. */
    public static void continueAt(int stage) throws Exception {
        menu(2);
        waitState(7);
        canvas.savedLevel = stage;
        key(SOFT_LEFT);
        waitState(2);
        menu(0);
        while (canvas.menuCursor != 1) key(DOWN);
        key(FIRE);
    }

    /** The saved record, as the game wrote it to its record store. */
    public static byte[] record() throws Exception {
        javax.microedition.rms.RecordStore rs = javax.microedition.rms.RecordStore.openRecordStore("alice0", false);
        try {
            return rs.getRecord(1);
        } finally {
            rs.closeRecordStore();
        }
    }

    /** Starts a new game from the main menu, wiping a saved run, and skips the story and the king. */
    public static void newGame() throws Exception {
        menu(0);
        while (canvas.menuCursor != 0) key(UP);
        key(FIRE);
        if (canvas.confirmPending) key('r');
        waitState(9);
        key('m');
        key('m');
        waitState(11);
        key('m');
        waitState(6);
    }

    /** Waits for live play (mode 1), declining the tutorial offer if it is made. */
    public static void playing() throws Exception {
        check("play", new Check() { public boolean ok() { return canvas.playMode == 0 && canvas.sceneFrame > 20 || canvas.playMode == 1; } });
        if (canvas.playMode == 0) key(FIRE);
        check("mode 1", new Check() { public boolean ok() { return canvas.playMode == 1; } });
        if (canvas.confirmPending) key(UP);
    }

    /** Waits for the clear screen to take keys. */
    public static void cleared() throws Exception {
        check("cleared", new Check() { public boolean ok() { return canvas.playMode == 3 && canvas.sceneFrame > 20; } });
    }

    /** Waits until the player's move has finished. */
    public static void settle() throws Exception {
        check("move settled", new Check() { public boolean ok() { return !canvas.moving; } });
    }

    /** Plays the moves of the loaded stage's hint record as direction keys. */
    public static void playHint() throws Exception {
        int[] keys = {0, UP, DOWN, LEFT, RIGHT};
        for (int i = 1; canvas.hintScript[i] != 0 && canvas.playMode == 1; i++) {
            key(keys[canvas.hintScript[i]]);
            if (canvas.state == 14) { // the stage-7 unlock offer: paid here, by the test alone
                billing().actionResult = 0;
                waitState(6);
                key(keys[canvas.hintScript[i]]);
            }
            settle();
        }
    }
}
