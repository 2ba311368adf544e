import org.microemu.MIDletBridge;

/** Starts Palice once in MicroEmulator's headless host and hands its canvas to the tests. */
public final class Host {
    private static GameCanvas canvas;

    public static synchronized GameCanvas canvas() throws Exception {
        if (canvas == null) {
            System.setProperty("java.awt.headless", "true");
            org.microemu.app.Headless.main(new String[] {"--rms", "memory", "--appclassloader", "system", "Palice"});
            for (int i = 0; i < 100 && canvas == null; i++) {
                Thread.sleep(100);
                Palice p = (Palice) MIDletBridge.getCurrentMIDlet();
                if (p != null) canvas = p.canvas;
            }
        }
        return canvas;
    }

    /** Presses and releases a key the way the host delivers it. */
    public static void key(int keyCode) throws Exception {
        canvas.keyPressed(keyCode);
        canvas.keyReleased(keyCode);
        waitUntil(new Check() { public boolean ok() { return canvas.curtainY == -999; } }, 5000);
    }

    public interface Check { boolean ok(); }

    public static boolean waitUntil(Check c, long ms) throws Exception {
        long end = System.currentTimeMillis() + ms;
        while (System.currentTimeMillis() < end) {
            if (c.ok()) return true;
            Thread.sleep(20);
        }
        return c.ok();
    }
}
