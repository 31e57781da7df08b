package unnamed;

/**
 * Hook called by Display after each sprite image is loaded or released and at the end of
 * Display.releaseStage. The loading screen shows Display.loadStep, so nothing is counted here.
 */
final class LoadingProgress {
    static void advance() {
    }
}
