/*
 * Checks that boot runs past the logo into the title screen, state 1.
 */
import org.junit.Test;

public class StartTest {
    @Test
    public void bootLogoRunsIntoTheTitleScreen() throws Exception {
        Host.canvas();
        Host.waitState(1);
    }
}
