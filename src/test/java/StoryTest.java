/*
 * Walks a new game through the story (state 9), the map (10) and the king's talk (11) into stage
 * 0. If a saved run exists, the test wipes it first.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class StoryTest {
    @Test
    public void newGameWalksThroughStoryMapAndKingIntoStageOne() throws Exception {
        final GameCanvas c = Host.canvas();
        Host.toMenu();
        Host.key(Host.FIRE);
        while (c.menuCursor != 0) Host.key(Host.UP);
        Host.key(Host.FIRE);
        if (c.confirmPending) Host.key('r'); // a saved run is wiped first
        Host.waitState(9);
        // 'm' moves the story on to storyPhase 2, after which FIRE pages through it, at most 60
        // presses.
        Host.key('m');
        assertEquals(2, c.storyPhase);
        for (int i = 0; i < 60 && c.state == 9; i++) Host.key(Host.FIRE);
        assertEquals(10, c.state);
        Host.waitState(11);
        Host.check("king walks in", new Host.Check() { public boolean ok() { return c.sceneFrame > 25; } });
        String first = TextWrapper.lines[0];
        Host.key(Host.FIRE);
        // A FIRE press must either change the first text line or turn the page.
        assertTrue(!first.equals(TextWrapper.lines[0]) || TextWrapper.currentPage > 0);
        for (int i = 0; i < 60 && c.state == 11; i++) Host.key(Host.FIRE);
        Host.waitState(6);
        assertEquals(0, c.level);
        // Stage 0 opens with the tutorial offer pending.
        assertTrue(c.confirmPending);
    }
}
