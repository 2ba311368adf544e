/*
 * MIDlet that builds a GameCanvas bound to itself and a Controller given that canvas, shows the
 * canvas, and forwards start and pause to the canvas's showNotify and hideNotify.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class Palice extends MIDlet
{
    public Display display;
    public GameCanvas canvas;
    public Controller controller = null;

    public Palice()
    {
        this.display = Display.getDisplay(this);
        canvas = new GameCanvas(this);
        controller = new Controller(canvas);

        display.setCurrent(canvas);
    }

    public void startApp()
    {
        canvas.showNotify();
    }

    public void pauseApp()
    {
        canvas.hideNotify();
    }

    public void resumeApp()
    {
    }

    public void destroyApp(boolean unconditional)
    {
        notifyDestroyed();
    }

}
