import org.microemu.MIDletBridge;

/** Starts Palice once in MicroEmulator's headless host and hands its canvas to the tests. */
public final class Host {
    static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, SOFT_LEFT = -6, SOFT_RIGHT = -7;
    private static GameCanvas canvas;

    public static synchronized GameCanvas canvas() throws Exception {
        if (canvas == null) {
            org.microemu.app.Headless.main(new String[] {"--rms", "memory", "--appclassloader", "system", "Palice"});
            while (canvas == null) {
                Thread.sleep(50);
                Palice p = (Palice) MIDletBridge.getCurrentMIDlet();
                if (p != null) canvas = p.canvas;
            }
        }
        return canvas;
    }

    static int canvasMode() { return canvas.score; }

    static int frame() { return canvas.countForLight; }

    public static Controller billing() {
        return canvas.midlet.controller;
    }

    /** Presses and releases a key the way the host delivers it, and waits until a tick took it. */
    public static void key(int keyCode) throws Exception {
        canvas.keyPressed(keyCode);
        canvas.keyReleased(keyCode);
        check("key " + keyCode + " taken", new Check() { public boolean ok() { return canvas.curtainY == -999; } });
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
        if (canvas.state == 6) { // quit from the pause menu
            playing();
            key(SOFT_LEFT);
            while (canvas.storyPage != 3) key(DOWN);
            key(FIRE);
        }
        check("title or menu", new Check() { public boolean ok() { return canvas.state == 1 || canvas.state == 2; } });
        if (canvas.state == 1) key(FIRE);
        waitState(2);
        while (canvas.menuIndex != 0) key(SOFT_LEFT);
    }

    /** Opens a stage through the stage-select grid, the way a player with all stages cleared does. */
    public static void openStage(int stage) throws Exception {
        toMenu();
        key(FIRE);
        while (canvas.storyPage != 2) key(DOWN);
        key(FIRE);
        canvas.maxLevel = 80;
        canvas.dialogTimer = stage / 20;
        canvas.storyTimer = stage % 20;
        key(FIRE);
        check("stage open", new Check() { public boolean ok() { return canvas.state == 6 && canvas.score == 1; } });
    }

    /** Starts a new game from the main menu, wiping a saved run, and skips the story and the king. */
    public static void newGame() throws Exception {
        toMenu();
        key(FIRE);
        while (canvas.storyPage != 0) key(UP);
        key(FIRE);
        if (canvas.keyLocked) key('r');
        waitState(9);
        key('m');
        key('m');
        waitState(11);
        key('m');
        waitState(6);
    }

    /** Waits for live play (mode 1), declining the tutorial offer if it is made. */
    public static void playing() throws Exception {
        check("play", new Check() { public boolean ok() { return canvas.score == 0 && canvas.countForLight > 16 || canvas.score == 1; } });
        if (canvas.score == 0) key(FIRE);
        check("mode 1", new Check() { public boolean ok() { return canvas.score == 1; } });
        if (canvas.keyLocked) key(UP);
    }

    /** Plays the moves of the loaded stage's hint record as direction keys. */
    public static void playHint() throws Exception {
        int[] keys = {0, UP, DOWN, LEFT, RIGHT};
        for (int i = 1; canvas.objectStates[i] != 0 && canvas.score == 1; i++) {
            key(keys[canvas.objectStates[i]]);
            if (canvas.state == 14) { // the stage-7 unlock offer: paid here, by the test alone
                billing().actionResult = 0;
                waitState(6);
                key(keys[canvas.objectStates[i]]);
            }
            check("move settled", new Check() { public boolean ok() { return !canvas.moving; } });
        }
    }
}
