package javan.quran;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

/** In a JVM of its own: MicroEmulator's player closes itself once the click has played through. */
public class ClickTest extends MidletHost {

	@Test
	public void fireOnTheMenuPlaysTheClick() throws Exception {
		assertNotNull("the player made from clic.wav", screen.player);
		assertEquals(0, screen.player.getMediaTime());
		press(Canvas.FIRE);
		waitFor("the click to play", () -> screen.player.getMediaTime() > 0);
	}
}
