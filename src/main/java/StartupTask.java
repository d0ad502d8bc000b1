/**
 * A Runnable that sleeps one second, printing the stack trace if interrupted and carrying on. It
 * then gives Game the midlet and pushes and shows a new HanoiMenu.
 */
final class StartupTask implements Runnable {

    StartupTask(VimapMidlet vimapMidlet) {
        midlet = vimapMidlet;
    }

    public final void run() {
        try {
            Thread.sleep(1000L);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        Game.midlet = midlet;
        HanoiMenu menu = new HanoiMenu();
        Game.getInstance().push(menu);
        Game.getInstance().show(menu);
    }

    private VimapMidlet midlet;
}
