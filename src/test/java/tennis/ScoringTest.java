/*
 * Checks the scoring rules by calling the canvas's methods directly. The helpers write points,
 * games and ball positions into the canvas, call updateScore, judgePoint or ballUpdate, and read
 * the counters back. Each helper first resets the flags these methods look at (setEnded,
 * pointActive, serving, ownsBall), so repeated calls within one test are judged afresh.
 */
package tennis;

import static org.junit.Assert.*;

import org.junit.Before;
import org.junit.Test;

/**
 * The scoring rules, applied by the canvas's own methods while the game waits in the menu, where
 * its thread leaves the score alone.
 */
public class ScoringTest extends GameTest {
  Player near;
  Player far;

  @Before
  public void players() {
    near = canvas.players[0];
    far = canvas.players[1];
  }

  /**
   * updateScore turns the raw point counts into scoreText. Once a player has at least four points
   * and leads by two, it awards the game and clears the points.
   */
  String score(int points0, int points1) {
    near.points = points0;
    far.points = points1;
    canvas.updateScore();
    return near.scoreText + "-" + far.scoreText;
  }

  @Test
  public void pointsDeuceAdvantageAndGames() {
    assertEquals("0-0", score(0, 0));
    assertEquals("15-30", score(1, 2));
    assertEquals("40-0", score(3, 0));
    assertEquals("40-40", score(3, 3));
    assertEquals("adv-40", score(4, 3));
    assertEquals("40-adv", score(3, 4));
    assertEquals("no game at 4-3", 0, near.gamesWon + far.gamesWon);
    // 4-2 and 3-5 are both two-point leads past 40, so each awards a game.
    score(4, 2);
    assertEquals(1, near.gamesWon);
    assertEquals(0, near.points);
    score(3, 5);
    assertEquals(1, far.gamesWon);
  }

  /** Gives player 0 the next game from the given games. */
  void winGame(int games0, int games1) {
    // setEnded is cleared before every game so that no set is already marked ended when this game
    // is judged.
    canvas.setEnded = false;
    near.gamesWon = games0;
    far.gamesWon = games1;
    score(4, 0);
  }

  @Test
  public void setsAndTheMatch() {
    // 6-4 ends a set and resets the games; 6-5 does not, and 7-5 does. A third set ends the match,
    // setting matchWon and counting one matchesWon.
    winGame(5, 4);
    assertEquals("6-4", 1, near.setsWon);
    assertEquals(0, near.gamesWon);
    winGame(5, 5);
    assertEquals("6-5", 1, near.setsWon);
    assertEquals(6, near.gamesWon);
    winGame(6, 5);
    assertEquals("7-5", 2, near.setsWon);
    assertFalse(canvas.matchWon);
    winGame(5, 0);
    assertEquals(3, near.setsWon);
    assertTrue(canvas.matchWon);
    assertEquals(1, near.matchesWon);
  }

  /** Player 0 serves from position 0, and the ball comes down at the given place. */
  void serveLandsAt(int x, int y) {
    // The ball is put on the ground with no bounce yet and player 0 serving, so judgePoint judges
    // it as a serve landing at x, y.
    canvas.pointActive = false;
    canvas.serving = true;
    canvas.servePosition = 0;
    near.ownsBall = true;
    near.state = 1;
    canvas.ball.hasBounced = false;
    canvas.ball.RealZ = 0;
    canvas.shadowBall.RealZ = 0;
    canvas.ball.RealX = x;
    canvas.ball.RealY = y;
    canvas.judgePoint();
  }

  @Test
  public void aMissedFirstServeGivesASecondAndAMissedSecondThePoint() {
    assertEquals(1, near.serveNumber);
    // (1000, 3000) lands in and changes nothing; (1000, 8000) gives a second serve; (-1000, 3000)
    // on the second serve is a double fault, giving player 1 the point and moving serveNumber past
    // 2.
    serveLandsAt(1000, 3000);
    assertEquals("in the box", 1, near.serveNumber);
    assertFalse(canvas.pointActive);
    serveLandsAt(1000, 8000);
    assertEquals("second serve", 2, near.serveNumber);
    assertEquals(0, far.points);
    serveLandsAt(-1000, 3000);
    assertEquals(1, far.points);
    assertEquals(0, near.points);
    assertTrue(near.serveNumber >= 3);
    canvas.resetServe(0);
    assertEquals("a new first serve", 1, near.serveNumber);
  }

  /** The computer serves into the net, and the ball stays on its own side. */
  void computerServeHitsTheNet() {
    canvas.pointActive = false;
    canvas.serving = true;
    far.ownsBall = true;
    near.ownsBall = false;
    // The ball is 500 up with no vertical speed, at y 100 and moving -200, while the computer owns
    // the serve. ballUpdate judges this as a fault: the first gives a second serve, the second
    // gives player 0 the point.
    canvas.ball.RealZ = 500;
    canvas.ball.velZ = 0;
    canvas.ball.RealY = 100;
    canvas.ball.velY = -200;
    canvas.ballUpdate();
  }

  @Test
  public void aComputerServeIntoTheNetIsAFaultAndTwoThePoint() {
    canvas.servingPlayer = 1;
    far.serveNumber = 1;
    computerServeHitsTheNet();
    assertEquals("second serve", 2, far.serveNumber);
    assertEquals("no point for a first fault", 0, near.points);
    computerServeHitsTheNet();
    assertEquals("one point for a double fault", 1, near.points);
  }
}
