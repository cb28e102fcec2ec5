/*
 * Entry point: constructing the MIDlet creates a GameCanvas, makes it the current display and runs
 * it on a new thread, while the lifecycle callbacks do nothing.
 */
package unnamed;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

public class pupaClan_midlet extends MIDlet
{
    GameCanvas canvas = new GameCanvas(this);

    public pupaClan_midlet() {
         Display.getDisplay(this).setCurrent(canvas);
         new Thread(canvas).start();
    }

    protected void destroyApp(boolean flag) throws MIDletStateChangeException {
    }

    protected void pauseApp() {
    }

    protected void startApp() throws MIDletStateChangeException {
    }

    /**
     * Runs destroyApp and then tells the platform the MIDlet has ended.
     */
    public void exit() {
        try {
            destroyApp(true);
            notifyDestroyed();
        }
        catch (MIDletStateChangeException e) {
            e.printStackTrace();
        }
    }
}
