package javan.quran;

import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.app.launcher.Launcher;

/** In a JVM of its own: exit ends the MIDlet. */
public class PageExitTest extends MidletHost {

	@Test
	public void exitCommandEndsTheMidlet() {
		QuranCanvas page = open(1);
		display().commandAction(page.cExit, page);
		waitFor("the launcher", () -> MIDletBridge.getCurrentMIDlet() instanceof Launcher);
	}
}
