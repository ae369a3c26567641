package javan.quran;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

/** In a JVM of its own, so that the record store starts empty. */
public class BookmarkTest extends MidletHost {

	@Test
	public void gotoBookmarkOpensTheStoredVerse() {
		mainMenu(1);
		press(Canvas.FIRE);
		assertSame("nothing stored: the menu stays", screen, current());
		assertFalse(screen.selectingVerse);
		QuranCanvas saved = open(3);
		for (int i = 0; i < 3; i++)
			press(Canvas.LEFT);
		int verse = saved.verseNo;
		command(saved.cBookmark, saved);
		mainMenu(1);
		press(Canvas.FIRE);
		waitFor("the bookmark's page", () -> current() instanceof QuranCanvas && current() != saved);
		assertNotSame(saved, current());
		assertEquals(3, QuranCanvas.surah);
		assertTrue(page().lastVerse <= verse && verse <= page().verseNo);
	}
}
