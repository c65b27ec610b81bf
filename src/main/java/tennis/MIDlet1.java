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
    gameScreen = new TennisCanvas(this);
  }

  public void showScreen() {
    try {
      display.setCurrent(gameScreen);
    }
    catch (Exception ex) {
    }
  }

  public void startApp() {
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
