/*
 * Checks that FIRE on the title screen (state 1) opens the main menu (state 2) with both of its
 * menu images loaded.
 */
import static org.junit.Assert.assertNotNull;

import org.junit.Test;

public class TitleTest {
    @Test
    public void fireOnTheTitleOpensAWorkingMainMenu() throws Exception {
        GameCanvas c = Host.canvas();
        Host.waitState(1);
        Host.key(Host.FIRE);
        Host.waitState(2);
        assertNotNull(c.menuStrImg);
        assertNotNull(c.menuPosImg);
    }
}
