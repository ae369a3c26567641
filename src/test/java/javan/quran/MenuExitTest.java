package javan.quran;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.app.launcher.Launcher;

/** In a JVM of its own: exit ends the MIDlet. */
public class MenuExitTest extends MidletHost {

	@Test
	public void exitEntryEndsTheMidlet() {
		mainMenu(4);
		display().keyPressed(screen.getKeyCode(Canvas.FIRE));
		waitFor("the launcher", () -> MIDletBridge.getCurrentMIDlet() instanceof Launcher);
	}
}
