import javax.microedition.lcdui.Graphics;

/**
 * Stand-in for the phone's pay-by-SMS billing screen, which is not rebuilt here. It shows the
 * offer for the asked purchase and always answers unpaid: either soft key leaves it with
 * actionResult 2, so nothing is granted.
 */
public class Controller {
    private static final String[] OFFERS = {"购买两个提示", "解锁全部关卡", "跳到下一个王国"};

    public GameCanvas canvas;
    /** The purchase asked for: 0 hints, 1 unlock, 2 kingdom jump. */
    public int action = -1;
    /** 0 paid, 2 left without paying, anything else still asking. */
    public int actionResult = 1;

    public Controller(GameCanvas canvas) {
        this.canvas = canvas;
    }

    public void setState(int action) {
        this.action = action;
        this.actionResult = 1;
    }

    public void showScreen(int action) {
        setState(action);
    }

    public void adjust(int key) {
        if (key == -6 || key == -16) {
            actionResult = 2;
        }
    }

    public void paint(Graphics g) {
        int w = canvas.getWidth();
        int h = canvas.getHeight();
        g.setColor(0, 0, 0);
        g.fillRect(0, 0, w, h);
        g.setColor(255, 255, 255);
        if (action >= 0 && action < OFFERS.length) {
            g.drawString(OFFERS[action], w / 2, h / 2 - 30, Graphics.TOP | Graphics.HCENTER);
        }
        g.drawString("此处不能付费", w / 2, h / 2, Graphics.TOP | Graphics.HCENTER);
        g.drawString("软键: 返回", w / 2, h / 2 + 30, Graphics.TOP | Graphics.HCENTER);
    }
}
