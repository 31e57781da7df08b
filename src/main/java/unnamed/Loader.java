package unnamed;

/**
 * Hooks of Display.updateLoad, which runs one load step per paint while the loading screen is
 * shown.
 */
final class Loader {
    /**
     * Called after each load step. The run loop repaints after every paint, so the loading screen
     * is redrawn without anything done here.
     */
    static void refresh() {
    }

    /** Called after a load step failed: ends the run loop, which then destroys the MIDlet. */
    static void quit() {
        Display.exitRequested = true;
    }
}
