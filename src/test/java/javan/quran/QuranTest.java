/*
 * Runs every test against the one MIDlet that MidletHost starts for the class, so state such as
 * the open surah carries over, and each test first steers to a known screen through mainMenu,
 * index or open. Keys and commands settle the display's event thread before the asserts read
 * fields of the menu screen or the page.
 */
package javan.quran;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Canvas;
import javax.microedition.rms.RecordStore;

import org.junit.Test;

/** The jobs of the menus and the reading page, one test each, in one running MIDlet. */
public class QuranTest extends MidletHost {

	@Test
	public void mainMenuHighlightWrapsBothWays() {
		mainMenu(0);
		assertSame(screen.mainMenu, screen.menu);
		// There are five entries, 0 to 4: UP on the first wraps to the last, and DOWN on the last
		// wraps back to 0.
		press(Canvas.UP);
		assertEquals(4, screen.menuIndex);
		press(Canvas.DOWN);
		assertEquals(0, screen.menuIndex);
		press(Canvas.DOWN);
		assertEquals(1, screen.menuIndex);
	}

	@Test
	public void indexStepsSurahsColumnsAndPages() {
		index(1);
		assertTrue(screen.selectingSurah);
		assertEquals(1, screen.pageIndex);
		int rows = screen.rowsPerColumn, columns = screen.columnsPerPage;
		press(Canvas.UP);
		assertEquals("UP stands still at surah 1", 1, screen.surahIndex);
		press(Canvas.DOWN);
		assertEquals(2, screen.surahIndex);
		assertEquals(2, screen.rowIndex);
		// From surah 2 in row 2, NUM1 moves one column on, to surah 2 + rows in column 2; LEFT
		// then steps into column 1 of page 2, keeping row 2, at surah 2 + rows * columns.
		key(Canvas.KEY_NUM1);
		assertEquals(2 + rows, screen.surahIndex);
		assertEquals(2, screen.columnIndex);
		press(Canvas.LEFT);
		assertEquals("a column past the page turns it", 2, screen.pageIndex);
		assertEquals(1, screen.columnIndex);
		assertEquals(2 + rows * columns, screen.surahIndex);
		press(Canvas.RIGHT);
		assertEquals(1, screen.pageIndex);
		assertEquals(columns, screen.columnIndex);
		key(Canvas.KEY_NUM3);
		press(Canvas.UP);
		assertEquals(1, screen.surahIndex);
		assertEquals(1, screen.rowIndex);
		index(114);
		// Unlike UP at surah 1, which stands still, DOWN at 114 wraps and resets page, column and
		// row to 1.
		press(Canvas.DOWN);
		assertEquals("DOWN after 114 wraps", 1, screen.surahIndex);
		assertEquals(1, screen.pageIndex);
		assertEquals(1, screen.columnIndex);
		assertEquals(1, screen.rowIndex);
		command(screen.menuCommand, screen);
		assertFalse(screen.selectingSurah);
		assertSame(screen.mainMenu, screen.menu);
	}

	@Test
	public void openingASurahShowsItsFirstPage() {
		QuranCanvas page = open(5);
		assertTrue("bismillah on the first page", page.bism);
		assertEquals(1, page.firstVerse);
		// One pixel, 20 in from the right edge and 10 down, is read from both images, and the two
		// images must differ there.
		int bar = screen.bottomImage.getWidth() - 20;
		int[] title = new int[1], plain = new int[1];
		screen.blankImage.getRGB(title, 0, 1, bar, 10, 1, 1);
		screen.bottomImage.getRGB(plain, 0, 1, bar, 10, 1, 1);
		assertNotEquals("the title is copied into the bottom bar", plain[0], title[0]);
		command(page.cIndex, page);
		// FIRE on the still-selected surah gives back the same canvas object rather than a new
		// one.
		press(Canvas.FIRE);
		waitFor("the open surah again", () -> current() == page);
		assertFalse("no bismillah in surah 9", open(9).bism);
	}

	@Test
	public void pagesTurnBothWaysAndOnToTheNextSurah() {
		QuranCanvas page = open(2);
		// verseNo is the last verse on the page, so the next page begins at first + 1.
		int first = page.verseNo;
		press(Canvas.LEFT);
		assertEquals(first + 1, page.firstVerse);
		assertFalse(page.bism);
		key(Canvas.KEY_NUM1);
		assertEquals(4, page.pageStarts.size());
		int third = page.firstVerse;
		assertTrue(third > first + 1);
		press(Canvas.RIGHT);
		assertEquals(first + 1, page.firstVerse);
		key(Canvas.KEY_NUM3);
		assertEquals(1, page.firstVerse);
		assertTrue(page.bism);
		open(113);
		press(Canvas.LEFT);
		assertEquals(114, QuranCanvas.surah);
		assertEquals("the index selection follows", 114, screen.surahIndex);
		press(Canvas.LEFT);
		assertEquals("114 goes on to 1", 1, QuranCanvas.surah);
		assertEquals(1, screen.surahIndex);
		assertEquals(1, page.firstVerse);
		assertTrue(page.bism);
	}

	@Test
	public void gotoVerseShowsItsPageOrTheCount() {
		QuranCanvas page = open(2);
		command(page.cGoto, page);
		assertSame(page.f, current());
		page.tfIndex.setString("");
		command(page.cOk, page.f);
		assertSame("an empty field does nothing", page.f, current());
		// This is one past the 286 verses of surah 2, so the alert names the count instead.
		page.tfIndex.setString("287");
		command(page.cOk, page.f);
		assertTrue(current() instanceof Alert);
		assertTrue(((Alert) current()).getString().endsWith("286"));
		dismiss();
		// These are the last verse and an early one; each pass reopens the goto form, so the form
		// is showing when cancel is sent after the loop.
		for (int verse : new int[] {286, 10}) {
			page.tfIndex.setString("" + verse);
			command(page.cOk, page.f);
			waitFor("the page", () -> current() == page);
			assertTrue(page.firstVerse <= verse && verse <= page.verseNo);
			command(page.cGoto, page);
		}
		command(page.cCancel, page.f);
		waitFor("cancel back to the page", () -> current() == page);
	}

	@Test
	public void bookmarkStoresSurahAndVerse() throws Exception {
		QuranCanvas page = open(4);
		press(Canvas.LEFT);
		command(page.cBookmark, page);
		assertEquals("Bookmark is set", ((Alert) current()).getString());
		RecordStore store = RecordStore.openRecordStore("Bookmark", false);
		assertEquals("4", new String(store.getRecord(1)));
		// Record 1 holds the surah and record 2 the last verse of the page shown, both as decimal
		// text.
		assertEquals("" + page.verseNo, new String(store.getRecord(2)));
		store.closeRecordStore();
	}

	@Test
	public void helpAndAboutShowTheirAlerts() {
		for (int entry = 2; entry <= 3; entry++) {
			mainMenu(entry);
			press(Canvas.FIRE);
			assertEquals(screen.mainMenu[entry], ((Alert) current()).getTitle());
			dismiss();
			assertSame(screen, current());
		}
	}

	@Test
	public void indexCommandReturnsToTheOpenSurah() {
		QuranCanvas page = open(7);
		press(Canvas.LEFT);
		command(page.cIndex, page);
		assertSame(screen, current());
		assertTrue(screen.selectingSurah);
		// The index highlights the open surah even after a page has been turned.
		assertEquals(7, screen.surahIndex);
	}

	/** Every surah file holds its verse count's verses, numbered 1 up in order. */
	@Test
	public void surahFilesMatchTheVerseCounts() throws IOException {
		int[] verseCount = open(1).verseCount;
		for (int surah = 1; surah <= 114; surah++) {
			InputStream in = getClass().getResourceAsStream("/data/" + surah);
			int verses = 0;
			for (int c = in.read(); c != -1; c = in.read()) {
				if (c == 92) {
					// After each marker byte 92, a byte of 1 means the next byte is the verse
					// number, and any other byte means the next byte plus 255, so 1 then 7 gives
					// verse 7 and 2 then 45 gives 300.
					int number = in.read() == 1 ? in.read() : in.read() + 255;
					assertEquals("surah " + surah, ++verses, number);
				}
			}
			in.close();
			assertEquals("surah " + surah, verseCount[surah - 1], verses);
		}
	}
}
