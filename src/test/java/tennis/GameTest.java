package tennis;

import org.junit.After;
import org.junit.Before;

/** Each test gets its own game, started in the headless host and waiting in the menu. */
abstract class GameTest {
  Host host;
  TennisCanvas canvas;

  @Before
  public void startGame() throws Exception {
    host = new Host();
    canvas = host.canvas;
  }

  @After
  public void stopGame() throws Exception {
    host.stop();
  }
}
