/*
 * A MIDlet that builds one QuranScreen, shows it on start, and keeps a static instance so other
 * classes can reach its display and quit the application.
 */
package javan.quran;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class Quran extends MIDlet
{
	static Quran instance;
	QuranScreen screen;
	Display display;
	public Quran()
	{
		instance=this;
		screen=new QuranScreen();
		display=Display.getDisplay(this);
	}
	public void startApp()
	{
		display.setCurrent(screen);
	}
	public void pauseApp(){}
	public void destroyApp(boolean b){}
	public static void quitApp()
	{
		instance.destroyApp(true);
		instance.notifyDestroyed();
		instance=null;
	}
	
}
