/*
 * Checks that the game loads into the menu: the canvas is the screen shown, images from both image
 * tables are loaded, the menu cursor has been made, and the game thread runs with the cursor on
 * entry 0.
 */
package tennis;

import static org.junit.Assert.*;

import javax.microedition.lcdui.Display;

import org.junit.Test;

public class StartTest extends GameTest {
  @Test
  public void loadsAndWaitsInTheMenu() throws Exception {
    assertSame(canvas, Display.getDisplay(host.midlet).getCurrent());
    assertNotNull(canvas.images[10]);
    assertNotNull(canvas.images[119]);
    assertNotNull(canvas.fontImages[38]);
    Thread.sleep(300);
    assertNotNull("menu cursor decoded from palla1.gif", canvas.cursorImage);
    assertTrue(canvas.menu);
    assertEquals(0, canvas.menuIndex);
    assertTrue(canvas.gameThread.isAlive());
  }
}
