package tennis;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

import unnamed.iMidlet;

public class MIDlet1 extends MIDlet {


  private Display display;
  public TennisCanvas gameScreen;

  public MIDlet1() {
    iMidlet.midlet = this;
    display = Display.getDisplay(this);
  }

  public void showScreen() {
    try {
      display.setCurrent(gameScreen);
    }
    catch (Exception ex) {
    }
  }

  public void startApp() {
    // The canvas starts the game thread, which loads its images through the host; the host finds
    // them only once it has started this MIDlet, so the canvas is made here, once.
    if (gameScreen == null) gameScreen = new TennisCanvas(this);
    showScreen();
  }

  public void pauseApp() {
    // Reports the paused state to the application manager directly; the current screen and game
    // state are left as they are.
    notifyPaused();
  }

  public void destroyApp(boolean unconditional) throws
      MIDletStateChangeException {
    iMidlet.fxEnd();
  }
}
