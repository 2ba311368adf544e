/*
 * Clears stages 0 to 79 one by one through stage select, playing each stage's recorded hint, after
 * setting difficulty 2 for the shortest tick; each clear from stage select returns to the main
 * menu.
 */
import org.junit.Test;

public class StageDataTest {
    @Test
    public void everyStageLoadsAndItsHintReachesTheGoal() throws Exception {
        Host.menu(2); // options: the fastest difficulty, the shortest tick
        Host.key(Host.DOWN);
        while (Host.canvas().difficulty != 2) Host.key(Host.RIGHT);
        Host.key(Host.SOFT_LEFT);
        for (int stage = 0; stage < 80; stage++) {
            Host.openStage(stage);
            Host.playHint();
            Host.cleared();
            Host.key(Host.FIRE);
            Host.waitState(2);
        }
    }
}
