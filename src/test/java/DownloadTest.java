/*
 * Opens Settings with the left soft key, moves down four items, presses fire and expects the
 * MIDlet's context to be gone.
 */
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.microemu.MIDletBridge;

public class DownloadTest {

    @Test
    public void downloadNewMapAsksTheHostAndEnds() throws Exception {
        Phone.start();
        Phone.choose(Phone.SOFT_LEFT, UiStrings.getSettings());
        Phone.press(Phone.DOWN, 4);
        Phone.press(Phone.FIRE);
        assertNull(MIDletBridge.getMIDletContext(Game.midlet));
    }
}
