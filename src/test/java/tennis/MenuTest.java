/*
 * Exercises the menu loop that runs while the game waits: moving the cursor, the court and
 * difficulty entries, the keys screen and the exit key. Keys go through the host as the keypad
 * would, and each press waits 150 ms after release so the loop has acted before the asserts.
 */
package tennis;

import static org.junit.Assert.*;

import org.junit.Test;
import org.microemu.MIDletBridge;

public class MenuTest extends GameTest {
  @Test
  public void keysMoveTheCursorAndWrap() throws Exception {
    // There are five entries, 0 to 4. KEY_NUM4 (52) and -2 step down, KEY_NUM1 (49) and -1 step
    // up, and both ends wrap: down from 4 gives 0, up from 0 gives 4.
    host.press(52);
    assertEquals(1, canvas.menuIndex);
    host.press(-2);
    assertEquals(2, canvas.menuIndex);
    host.press(52);
    host.press(52);
    assertEquals(4, canvas.menuIndex);
    host.press(52);
    assertEquals(0, canvas.menuIndex);
    host.press(49);
    assertEquals(4, canvas.menuIndex);
    host.press(-1);
    assertEquals(3, canvas.menuIndex);
    assertTrue(canvas.menu);
  }

  @Test
  public void courtAndDifficultyCycle() throws Exception {
    // On entry 2, key 0 cycles the court type 0, 1, 2 and back to 0. On entry 3, key -5 cycles the
    // AI level the same way.
    canvas.menuIndex = 2;
    int[] courts = new int[4];
    for (int i = 0; i < 4; i++) {
      courts[i] = canvas.courtType;
      host.press(48);
    }
    assertArrayEquals(new int[] {0, 1, 2, 0}, courts);
    canvas.menuIndex = 3;
    int[] levels = new int[4];
    for (int i = 0; i < 4; i++) {
      levels[i] = canvas.aiLevel;
      host.press(-5);
    }
    assertArrayEquals(new int[] {0, 1, 2, 0}, levels);
    assertTrue(canvas.menu);
  }

  @Test
  public void keysScreenWaitsForAKey() throws Exception {
    canvas.menuIndex = 4;
    final int x = canvas.screenWidth / 2 + 40;
    final int y = canvas.screenHeight / 2 + 40;
    // The top-left pixel of that image is read first, so the back buffer can be compared with it
    // at a point 40 pixels right of and below the screen's centre.
    final int keys = Host.pixel(canvas.images[119], 0, 0);
    host.press(48);
    long frame = canvas.lastFrameTime;
    Thread.sleep(400);
    // lastFrameTime must not move, which shows the menu loop is held while the keys are shown.
    assertEquals("no menu frame while the keys are shown", frame, canvas.lastFrameTime);
    // A late frame skips drawing, the keys image with it.
    if (canvas.drawing) assertEquals(keys, Host.pixel(canvas.backBuffer, x, y));
    // Key 53 dismisses the screen. The sampled pixel then changes as the menu is drawn again, and
    // the cursor moves from 4 to 0.
    host.press(53);
    host.waitFor(new Host.Condition() { boolean holds() { return Host.pixel(canvas.backBuffer, x, y) != keys; } });
    assertTrue(canvas.menu);
    host.press(52);
    assertEquals("the menu answers again", 0, canvas.menuIndex);
  }

  @Test
  public void hashEndsTheGameAndTheMidlet() throws Exception {
    Thread thread = canvas.gameThread;
    // # on the menu stops the game thread and destroys the MIDlet, so MIDletBridge no longer
    // reports it as current.
    host.press(35);
    thread.join(3000);
    assertFalse(thread.isAlive());
    assertNotSame(host.midlet, MIDletBridge.getCurrentMIDlet());
  }
}
