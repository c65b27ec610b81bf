package unnamed;

import javax.microedition.midlet.MIDlet;

/**
 * Ends the application: the running MIDlet tells the host it is destroyed.
 */
public class iMidlet {
  /**
   * The running MIDlet, handed over by MIDlet1 when it is created.
   */
  public static MIDlet midlet;

  public static void fxEnd() {
    midlet.notifyDestroyed();
  }
}
