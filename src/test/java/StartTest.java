import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class StartTest {
    @Test
    public void bootLogoRunsIntoTheTitleScreen() throws Exception {
        final GameCanvas c = Host.canvas();
        assertTrue(Host.waitUntil(new Host.Check() {
            public boolean ok() { return c.state == 1 && !c.loading; }
        }, 15000));
    }
}
