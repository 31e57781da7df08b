/*
 * Starts one Display canvas on the first startApp, shows it and runs it on its own thread;
 * destroyApp ends the run loop through Display.exitRequested.
 */
package unnamed;

import javax.microedition.midlet.MIDlet;

/** The MIDlet: creates the one game canvas and runs its loop. */
public class Main extends MIDlet {
    static Main app;
    private Display canvas;
    private boolean destroyed;

    public Main() {
        app = this;
    }

    protected void startApp() {
        // startApp can run again after a pause; this check keeps a single canvas and loop thread.
        if (canvas == null) {
            canvas = new Display();
            javax.microedition.lcdui.Display.getDisplay(this).setCurrent(canvas);
            new Thread(canvas).start();
        }
    }

    protected void pauseApp() {
    }

    public void destroyApp(boolean unconditional) {
        Display.exitRequested = true;
        // The flag makes notifyDestroyed run at most once.
        if (!destroyed) {
            destroyed = true;
            notifyDestroyed();
        }
    }

    static void notifyEffect() {
    }
}
