import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * Main MIDlet entry point for the Vimap application.
 * Initializes the game and starts the startup task.
 *
 */
public class VimapMidlet extends MIDlet {

    /**
     * Builds the UI in the constructor and runs the startup work on a separate thread, so
     * construction returns without waiting for it.
     */
    public VimapMidlet() {
        Game.getInstance().init();
        Display.getDisplay(this).setCurrent(Game.getInstance());
        Thread startupThread = new Thread(new StartupTask(this));
        startupThread.start();
    }

    protected void pauseApp() {
    }

    protected void destroyApp(boolean arg0) {
    }

    protected void startApp() {
    }
}
