/*
 * Checks the three purchase offers the game opens in state 14 (two hints, stage unlock and kingdom
 * jump) by reading which action the billing controller was asked for. Each test first leaves an
 * offer without paying and asserts that nothing changed. It then reopens the offer and sets
 * actionResult to 0, which the controller reads as paid, and asserts the grant. Every test drives
 * the one shared canvas through Host, so each begins by steering to a known screen.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** Each purchase path through tickController: leaving unpaid changes nothing; a paid result set here applies. */
public class BillingTest {
    private final GameCanvas c;

    public BillingTest() throws Exception {
        c = Host.canvas();
    }

    /**
     * Presses the key that should raise the offer, waits for billing state 14 and checks the
     * purchase code: 0 hints, 1 unlock, 2 kingdom jump.
     */
    private void offer(int key, int action) throws Exception {
        Host.key(key);
        Host.waitState(14);
        assertEquals(action, Host.billing().action);
    }

    @Test
    public void hintKeyWithNoHintsLeftOpensTheOffer() throws Exception {
        Host.newGame();
        Host.playing();
        c.hintsLeft = 0;
        offer('x', 0);
        // SOFT_LEFT is key -6, which Controller.adjust turns into actionResult 2, so the offer
        // closes unpaid and play resumes in state 6.
        Host.key(Host.SOFT_LEFT);
        Host.waitState(6);
        assertEquals(0, c.hintsLeft);
        offer('x', 0);
        // actionResult 0 means paid, so the hint count should go from 0 to 2.
        Host.billing().actionResult = 0;
        Host.waitState(6);
        assertEquals(2, c.hintsLeft);
    }

    @Test
    public void stageSevenStaysLockedUnlessPaid() throws Exception {
        // With itemFlags[1] at 0 stage 7 is locked, and a paid unlock sets it to 4.
        c.itemFlags[1] = 0;
        Host.openStage(7);
        offer(Host.DOWN, 1);
        Host.key(Host.SOFT_RIGHT);
        Host.waitState(6);
        assertEquals(0, c.itemFlags[1]);
        assertEquals(7, c.level);
        offer(Host.DOWN, 1);
        Host.billing().actionResult = 0;
        Host.waitState(6);
        assertEquals(4, c.itemFlags[1]);
    }

    @Test
    public void kingdomJumpOnlyWhenPaid() throws Exception {
        Host.openStage(3);
        Host.key(Host.SOFT_RIGHT);
        // SOFT_RIGHT during play on stage 3 opens state 15, where FIRE asks for the kingdom jump.
        Host.waitState(15);
        offer(Host.FIRE, 2);
        Host.key(Host.SOFT_LEFT);
        Host.waitState(6);
        assertEquals(3, c.level);
        Host.key(Host.SOFT_RIGHT);
        Host.waitState(15);
        offer(Host.FIRE, 2);
        Host.billing().actionResult = 0;
        // A kingdom holds 20 stages (Host.openStage splits a stage by / 20 and % 20), so a paid
        // jump from stage 3 in kingdom 0 lands on stage 20, back in play.
        Host.check("jumped", new Host.Check() { public boolean ok() { return c.level == 20 && c.state == 6; } });
    }
}
