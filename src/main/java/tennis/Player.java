package tennis;

/**
 * One of the two players: court position, animation frame and score. <br>
 * TennisCanvas reads and writes these fields directly.
 */
public class Player {
  int RealX;
  int RealY;
  int RealZ;
  int x;
  int y;
  int prevX;
  int prevY;
  int state;
  int frame;
  int frameTimer;
  int frameLength;
  int currentHits;
  int serveNumber;
  int tiebreakServes;
  int points;
  int gamesWon;
  int setsWon;
  int matchesWon;
  boolean IsUser;
  boolean hitAnimation;
  boolean ownsBall;
  boolean isServing;
  boolean gameOver;
  String scoreText;
  String courtSide;
}
