/*
 * Plays real serves through the running game: each test starts a match, holds a key or waits for
 * the computer to serve, then waits until the point is judged. waitForJudgement takes the sum of
 * both players' points and waits for it to change, or for the server's serve count to leave 1, so
 * that both a point and a fault count as a judgement.
 */
package tennis;

import static org.junit.Assert.*;

import org.junit.Test;

public class MatchTest extends GameTest {
  /** Waits until a point is judged: the score or the server's serve count moves. */
  void waitForJudgement(final int server) throws InterruptedException {
    final int points = canvas.players[0].points + canvas.players[1].points;
    host.waitFor(new Host.Condition() { boolean holds() {
      return canvas.players[0].points + canvas.players[1].points != points || canvas.players[server].serveNumber != 1;
    } });
  }

  @Test
  public void holdingSevenServes() throws Exception {
    host.startMatch();
    assertEquals(1, canvas.players[0].serveNumber);
    // Key 55 (KEY_NUM7) is held without release so the charge builds, and after 400 ms powerMax
    // shows it.
    host.display.keyPressed(55);
    Thread.sleep(400);
    assertTrue("the charge shows as the power bar", canvas.powerMax > 0);
    host.display.keyReleased(55);
    host.waitFor(new Host.Condition() { boolean holds() { return canvas.players[0].ownsBall; } });
    // A positive velY carries the ball away from player 0.
    assertTrue("the ball leaves the server", canvas.ball.velY > 0);
    waitForJudgement(0);
    assertFalse(canvas.menu);
  }

  @Test
  public void theComputerServesByItself() throws Exception {
    // Setting the server and resetting its serve before the match starts gives player 1 the first
    // serve. The computer waits at least two seconds before it throws.
    canvas.servingPlayer = 1;
    canvas.resetServe(1);
    host.startMatch();
    Thread.sleep(2000);
    assertFalse("it waits before serving", canvas.players[1].ownsBall);
    host.waitFor(new Host.Condition() { boolean holds() { return canvas.players[1].ownsBall; } });
    assertTrue(canvas.ball.velY < 0);
    waitForJudgement(1);
  }

  @Test
  public void hashLeavesTheMatchForAFreshOne() throws Exception {
    canvas.players[0].gamesWon = 2;
    canvas.players[1].setsWon = 1;
    canvas.players[1].points = 3;
    host.startMatch();
    Thread.sleep(300);
    assertEquals(2, canvas.players[0].gamesWon);
    // # must clear the preset games, sets and points on the way back to the menu, and a new match
    // must still start.
    host.press(35);
    assertTrue(canvas.menu);
    assertEquals(0, canvas.players[0].gamesWon);
    assertEquals(0, canvas.players[1].setsWon);
    assertEquals(0, canvas.players[1].points);
    host.startMatch();
    Thread.sleep(300);
    assertFalse(canvas.menu);
  }
}
