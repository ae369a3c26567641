/*
 * Drives the main menu's bookmark entry, entry 1, through three states of the "Bookmark" record
 * store: empty, holding a verse that is not a number, and holding a bookmark set from a page of
 * surah 3, which FIRE then reopens on a new page.
 */
package javan.quran;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Canvas;
import javax.microedition.rms.RecordStore;

import org.junit.Test;

/** In a JVM of its own, so that the record store starts empty. */
public class BookmarkTest extends MidletHost {

	@Test
	public void gotoBookmarkOpensTheStoredVerse() throws Exception {
		mainMenu(1);
		press(Canvas.FIRE);
		assertSame("nothing stored: the menu stays", screen, current());
		assertFalse(screen.selectingSurah);
		RecordStore store = RecordStore.openRecordStore("Bookmark", true);
		// Record 1 takes the surah and record 2 the verse, the order QuranTest's bookmark test
		// reads back.
		store.addRecord("3".getBytes(), 0, 1);
		store.addRecord("x".getBytes(), 0, 1);
		store.closeRecordStore();
		press(Canvas.FIRE);
		assertEquals("a verse that is no number: the alert", "Bookmark is not set", ((Alert) current()).getString());
		QuranCanvas saved = open(3);
		// Three page turns put the bookmarked verse past the first page.
		for (int i = 0; i < 3; i++)
			press(Canvas.LEFT);
		int verse = saved.verseNo;
		command(saved.cBookmark, saved);
		mainMenu(1);
		press(Canvas.FIRE);
		waitFor("the bookmark's page", () -> current() instanceof QuranCanvas && current() != saved);
		assertNotSame(saved, current());
		assertEquals(3, QuranCanvas.surah);
		assertTrue(page().firstVerse <= verse && verse <= page().verseNo);
	}
}
