package tennis;

/**
 * The umpire beside the net: position and animation frame. <br>
 * TennisCanvas reads and writes these fields directly.
 */
public class Referee {
  int RealX;
  int RealY;
  int RealZ;
  int x;
  int y;
  int active;
  int frame;
  int frameTimer;
  int frameLength;
}
