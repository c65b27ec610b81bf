/*
 * Checks how sets, matches and the championship end, using the running canvas. Each test presets
 * scores or a rally in the canvas's fields, then presses keys through the host or calls endPoint
 * directly, and reads the counters once the game thread has caught up. The fields are set before
 * the key press that starts play, so the thread sees them from its first frame, and the short
 * sleeps give it time to judge.
 */
package tennis;

import static org.junit.Assert.*;

import org.junit.Test;

public class MatchEndTest extends GameTest {
  /** Starts a match from the menu at 6-6 in games, in the tie-break at the given points. */
  void tieBreakAt(int points0, int points1) throws Exception {
    canvas.players[0].gamesWon = 6;
    canvas.players[1].gamesWon = 6;
    canvas.tieBreak = true;
    canvas.players[0].points = points0;
    canvas.players[1].points = points1;
    // Key 48 (MIDP KEY_NUM0) starts play from the menu, and the 300 ms pause lets the game thread
    // act on the preset points.
    host.press(48);
    Thread.sleep(300);
  }

  @Test
  public void aTieBreakWonSevenFiveTakesTheSet() throws Exception {
    // 7-6 in points is only one ahead, so the tie-break goes on and both players keep 6 games.
    tieBreakAt(6, 7);
    assertEquals("7-6 goes on", 6, canvas.players[1].gamesWon);
    assertEquals(0, canvas.players[1].setsWon);
    // Key 35 (KEY_POUND) leaves the match for the menu, so the second call starts a fresh match.
    host.press(35);
    // 7-5 is two ahead, so player 1 takes the set, and games, points and the tie-break flag are
    // all cleared for the next set.
    tieBreakAt(5, 7);
    assertEquals(1, canvas.players[1].setsWon);
    assertEquals(0, canvas.players[0].setsWon);
    assertEquals(1, canvas.winner);
    assertEquals(0, canvas.players[0].gamesWon);
    assertEquals(0, canvas.players[1].gamesWon);
    assertEquals(0, canvas.players[0].points);
    assertEquals(0, canvas.players[1].points);
    assertFalse(canvas.tieBreak);
  }

  @Test
  public void threeSetsInEachRoundWinTheChampionship() throws Exception {
    canvas.menuIndex = 1;
    host.press(48);
    assertTrue(canvas.championship);
    String[] rounds = {"quarti", "semi", "fin", "vinto"};
    // Each round is forced to its last point: two sets, 5 games and 4 points up, then endPoint(0)
    // with player 0 as the last winner. The court type must equal the round index: 0, 1, 2.
    for (int round = 0; round < 3; round++) {
      assertEquals(rounds[round], canvas.matchName);
      assertEquals(round, canvas.courtType);
      assertEquals(0, canvas.players[0].setsWon);
      Player player = canvas.players[0];
      player.setsWon = 2;
      player.gamesWon = 5;
      player.points = 4;
      canvas.lastPointWon = 0;
      canvas.endPoint(0);
      final String next = rounds[round + 1];
      // matchName is compared by reference, which works only while the canvas assigns the same
      // string literals, because Java interns literals.
      host.waitFor(new Host.Condition() { boolean holds() { return canvas.matchName == next; } });
      Thread.sleep(200);
      assertEquals("one match won", round + 1, player.matchesWon);
    }
    // After the third win the court goes back to 0. The game then returns to the menu with the
    // championship off and the first round's name.
    assertEquals(0, canvas.courtType);
    host.waitFor(new Host.Condition() { boolean holds() { return canvas.menu; } });
    assertFalse(canvas.championship);
    assertEquals("quarti", canvas.matchName);
  }

  @Test
  public void afterALostMatchANewOneStarts() throws Exception {
    // Player 1 is one point from the match, so pressing 0 ends it at once and the game falls back
    // to the menu.
    canvas.players[1].setsWon = 2;
    canvas.players[1].gamesWon = 5;
    canvas.players[1].points = 4;
    host.press(48);
    host.waitFor(new Host.Condition() { boolean holds() { return canvas.menu; } });
    host.startMatch();
    Thread.sleep(500);
    assertFalse(canvas.menu);
    assertEquals(0, canvas.players[1].setsWon);
    assertEquals(0, canvas.players[1].gamesWon);
    // The test adds the point and sets lastPointWon itself, and endPoint(0) turns one point into
    // the score text 15.
    canvas.players[0].points++;
    canvas.lastPointWon = 0;
    canvas.endPoint(0);
    Thread.sleep(300);
    assertEquals("its first point counts", "15", canvas.players[0].scoreText);
  }

  /** Sets a rally in which the computer's shot reaches player 0, who hits it, then holds a key. */
  int windAfterHitWhileHolding(int keyCode) throws Exception {
    Player player = canvas.players[0];
    player.state = 1;
    player.isServing = false;
    canvas.players[1].ownsBall = true;
    canvas.serving = false;
    canvas.serveAllowed = false;
    Ball ball = canvas.ball;
    // The computer owns the ball, which starts on player 0's x, 2000 ahead in y and 1500 up, and
    // moves toward them at -800 per step, so it reaches them within a few frames.
    ball.RealX = player.RealX;
    ball.RealY = player.RealY + 2000;
    ball.RealZ = 1500;
    ball.velX = 0;
    ball.velY = -800;
    ball.velZ = 0;
    host.startMatch();
    // ownsBall passing to player 0 marks the return. The key held for 300 ms then shifts wind, and
    // # leaves the match so the next call starts from the menu.
    host.waitFor(new Host.Condition() { boolean holds() { return canvas.players[0].ownsBall; } });
    host.press(keyCode, 300);
    int wind = canvas.wind;
    host.press(35);
    return wind;
  }

  @Test
  public void fiveAndSixSteerOppositeWaysAsTheArrows() throws Exception {
    // KEY_NUM6 (54) gives a negative wind and KEY_NUM5 (53) a positive one, and keys -4 and -3
    // must match them.
    int six = windAfterHitWhileHolding(54);
    int five = windAfterHitWhileHolding(53);
    assertTrue("6 steers", six < 0);
    assertTrue("5 steers", five > 0);
    assertTrue("right arrow as 6", windAfterHitWhileHolding(-4) < 0);
    assertTrue("left arrow as 5", windAfterHitWhileHolding(-3) > 0);
  }
}
