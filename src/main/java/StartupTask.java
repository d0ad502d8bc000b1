final class StartupTask implements Runnable {

    StartupTask(VimapMidlet vimapMidlet) {
        midlet = vimapMidlet;
    }

    /**
     * Waits one second, then sets up screen management and shows the menu first.
     */
    public final void run() {
        try {
            Thread.sleep(1000L);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        ScreenManager.init(midlet);
        HanoiMenu menu = new HanoiMenu();
        ScreenManager.getInstance().addScreen(menu);
        ScreenManager.getInstance().setScreen(menu);
    }

    private VimapMidlet midlet;
}
