package javan.quran;

import static org.junit.Assert.assertTrue;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;

import org.junit.BeforeClass;
import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Starts the MIDlet in MicroEmulator's headless host, once per test class, and sends it keys and
 * commands the way the host does.
 */
public abstract class MidletHost {

	static QuranScreen screen;

	@BeforeClass
	public static void startMidlet() {
		Headless.main(new String[] {"--appclassloader", "system", "javan.quran.Quran"});
		waitFor("the main menu", () -> Quran.instance != null && display() != null && display().getCurrent() != null);
		screen = Quran.instance.screen;
	}

	static DisplayAccess display() {
		return MIDletBridge.getMIDletAccess(Quran.instance).getDisplayAccess();
	}

	static Displayable current() {
		return display().getCurrent();
	}

	static QuranCanvas page() {
		return (QuranCanvas) current();
	}

	/** Waits until the display has handled what was sent before, and what that set off. */
	static void settle() {
		for (int i = 0; i < 2; i++) {
			CountDownLatch done = new CountDownLatch(1);
			Quran.instance.display.callSerially(done::countDown);
			try {
				assertTrue("the display's event thread answers", done.await(10, TimeUnit.SECONDS));
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	static void waitFor(String what, BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 10000;
		while (!condition.getAsBoolean()) {
			assertTrue("waited for " + what, System.currentTimeMillis() < end);
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	static void press(int gameAction) {
		key(screen.getKeyCode(gameAction));
	}

	static void key(int keyCode) {
		display().keyPressed(keyCode);
		settle();
	}

	static void command(Command command, Displayable displayable) {
		display().commandAction(command, displayable);
		settle();
	}

	static void dismiss() {
		command(Alert.DISMISS_COMMAND, current());
	}

	/** Back to the main menu from wherever a test left the MIDlet, with entry {@code entry} lit. */
	static void mainMenu(int entry) {
		if (current() instanceof Alert)
			dismiss();
		if (QuranCanvas.instance != null && current() == QuranCanvas.instance.f)
			command(QuranCanvas.instance.cCancel, current());
		if (current() instanceof QuranCanvas)
			command(page().cIndex, current());
		if (screen.menu != screen.mainMenu)
			command(screen.menuCommand, screen);
		for (int i = 0; i < 5 && screen.menuIndex != entry; i++)
			press(Canvas.DOWN);
	}

	/** Opens the index from the main menu and steps its selection to surah {@code surah}. */
	static void index(int surah) {
		mainMenu(0);
		press(Canvas.FIRE);
		for (int i = 0; i < 114 && screen.surahIndex != surah; i++)
			press(screen.surahIndex < surah ? Canvas.DOWN : Canvas.UP);
	}

	/** Opens surah {@code surah} from the index, as FIRE on its entry does. */
	static QuranCanvas open(int surah) {
		index(surah);
		press(Canvas.FIRE);
		waitFor("surah " + surah, () -> current() instanceof QuranCanvas && QuranCanvas.surah == surah);
		return page();
	}
}
