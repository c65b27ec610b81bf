package tennis;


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
    waitFor(new Condition() { boolean holds() { return canvas.init && canvas.isShown(); } });
  }

  abstract static class Condition {
    abstract boolean holds();
  }

  /** Waits up to ten seconds for the game thread to bring the condition about. */
  void waitFor(Condition condition) throws InterruptedException {
    long end = System.currentTimeMillis() + 10000;
    while (!condition.holds()) {
      if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
      Thread.sleep(5);
    }
  }

  /** Presses and releases a key, holding it for the given time. */
  void press(int keyCode, long holdMillis) throws InterruptedException {
    display.keyPressed(keyCode);
    Thread.sleep(holdMillis);
    display.keyReleased(keyCode);
    Thread.sleep(150);
  }
}
