package tennis;

import javax.microedition.lcdui.Image;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Starts tennis.MIDlet1 in MicroEmulator's headless host and hands keys to the shown canvas
 * through the host's display, as the phone's keypad would.
 */
class Host {
  MIDlet1 midlet;
  TennisCanvas canvas;
  DisplayAccess display;

  Host() throws Exception {
    Headless.main(new String[] {"--rms", "memory", "--appclassloader", "system", "tennis.MIDlet1"});
    midlet = (MIDlet1) MIDletBridge.getCurrentMIDlet();
    canvas = midlet.gameScreen;
    display = MIDletBridge.getMIDletAccess(midlet).getDisplayAccess();
    waitFor(new Condition() { boolean holds() { return canvas.init && canvas.isShown() || !canvas.gameThread.isAlive(); } });
    if (!canvas.gameThread.isAlive()) throw new AssertionError("the game did not load");
  }

  abstract static class Condition {
    abstract boolean holds();
  }

  /** Waits up to fifteen seconds for the game thread to bring the condition about. */
  void waitFor(Condition condition) throws InterruptedException {
    long end = System.currentTimeMillis() + 15000;
    while (!condition.holds()) {
      if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
      Thread.sleep(5);
    }
  }

  /** Presses and releases a key, holding it for the given time, then lets the game go on. */
  void press(int keyCode, long holdMillis) throws InterruptedException {
    display.keyPressed(keyCode);
    Thread.sleep(holdMillis);
    display.keyReleased(keyCode);
    Thread.sleep(150);
  }

  void press(int keyCode) throws InterruptedException {
    press(keyCode, 120);
  }

  /** Starts a single match from the menu's first entry. */
  void startMatch() throws InterruptedException {
    canvas.menuIndex = 0;
    press(48);
    if (canvas.menu) throw new AssertionError("no match started");
  }

  /** The colour of a pixel of an image, as the back buffer holds it. */
  static int pixel(Image image, int x, int y) {
    int[] rgb = new int[1];
    image.getRGB(rgb, 0, 1, x, y, 1, 1);
    return rgb[0];
  }

  /** Ends the game loop, so the game thread stops. */
  void stop() throws InterruptedException {
    Thread thread = canvas.gameThread;
    canvas.finished = true;
    canvas.menu = false;
    if (thread != null) thread.join(3000);
  }
}
