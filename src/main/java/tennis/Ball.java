package tennis;

/**
 * The ball, or its shadow: position, speed and the image it is drawn with. <br>
 * TennisCanvas reads and writes these fields directly.
 */
public class Ball {
  int RealX;
  int RealY;
  int RealZ;
  int x;
  int y;
  int prevX;
  int prevY;
  int prevZ;
  int velX;
  int velY;
  int velZ;
  int timer;
  int imageNumber;
  boolean isSet;
  boolean hasBounced;

  /**
   * @param imageNumber the image drawBall draws: 102 the ball, 103 its shadow
   */
  Ball(int imageNumber) {
    this.imageNumber = imageNumber;
  }
}
