import org.junit.Test;

public class StageDataTest {
    @Test
    public void everyStageLoadsAndItsHintReachesTheGoal() throws Exception {
        Host.menu(2); // options: the fastest difficulty, the shortest tick
        Host.key(Host.DOWN);
        while (Host.canvas().FTopass != 2) Host.key(Host.RIGHT);
        Host.key(Host.SOFT_LEFT);
        for (int stage = 0; stage < 80; stage++) {
            Host.openStage(stage);
            Host.playHint();
            Host.check("stage " + stage + " cleared", new Host.Check() {
                public boolean ok() { return Host.canvasMode() == 3; } });
            Host.check("clear screen", new Host.Check() {
                public boolean ok() { return Host.frame() > 20; } });
            Host.key(Host.FIRE);
            Host.waitState(2);
        }
    }
}
