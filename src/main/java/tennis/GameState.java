/*
 * Plain data holder with no methods; its package-private fields can be read or set directly only
 * by classes in package tennis.
 */
package tennis;

/**
 * 游戏状态标识类 <br>
 * 此类中包含的9个变量标识了一个游戏中的当前状态。
 */
public class GameState {
  int ballX;
  int ballY;
  int speedX;
  int speedY;
  int paddleX;
  int paddleY;
  int leftScore;
  int rightScore;
  int round;
}
