/*
 * A Canvas that shows a main menu and, after its first entry is chosen, an index page of 114
 * entries drawn from glyph sprites, with an arrow marking the selection. init reads a resource of
 * 1105 glyph codes followed by an image block, splitPages cuts the codes into pages at code 94,
 * and drawPage renders one page into offscreenImage, which paint only copies. The key handlers
 * move rowIndex, columnIndex, surahIndex and pageIndex together: the arrow is placed from rowIndex
 * and columnIndex, while surahIndex is the selection passed on. Selecting an index entry opens a
 * QuranCanvas, and loadBookmark replays key presses to reach a stored entry.
 */
package javan.quran;

import java.io.DataInputStream;
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;
import javax.microedition.lcdui.game.TiledLayer;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.rms.RecordStore;

public class QuranScreen extends Canvas implements CommandListener
{

	/**
	 * commandAction picks its branch by comparing the entry text, so the order here only sets the
	 * display order: index page, bookmark, two alerts, quit.
	 */
	final String[] mainMenu={"\u0627\u064a\u0646\u062f\u0643\u0633","Goto Bookmark","\u0631\u0627\u0647\u0646\u0645\u0627\u064a\u064a","\u062f\u0631\u0628\u0627\u0631\u0647","\u062e\u0631\u0648\u062c"};
	/**
	 * The only entry is tested through menu[0], and menu==suraMenu identity checks tell the two
	 * modes apart.
	 */
	final String[] suraMenu={"Souar"};
	String[] menu;
	int lineHeight,menuIndex;

	/**
	 * Both are set from the screen size in init. For example, a 176x208 screen gives (208-20)/20=9
	 * rows and 176/85=2 columns.
	 */
	int rowsPerColumn,columnsPerPage;//for pagin
	/**
	 * All four are 1-based. Page n spans glyphs pages[n-1] up to pages[n].
	 */
	int pageIndex=1,columnIndex=1,rowIndex=1,surahIndex=1;//for showing surahs between pages
	/**
	 * columnCount is the number of columns needed for 114 entries, and columnCounter is the
	 * selection's column counted across all pages.
	 */
	int columnCount,columnCounter=1;//for showing surahs at the same page

	int[] glyphCodes;

	boolean showMargin=true,selectingSurah=false;

	Command selectCommand,menuCommand;

	TiledLayer background;
	Image groundImage,glyphImage,offscreenImage,arrowImage,bottomImage,blankImage,headerImage;
	Sprite glyphSprite;

	Font font=Font.getFont(Font.FACE_MONOSPACE,Font.STYLE_BOLD,Font.SIZE_SMALL);

	/**
	 * Glyph start offsets. The first element is 0, so pages.size()-1 is the page count.
	 */
	Vector pages=new Vector();
	byte[] pageData;
	
	Player player;

	public QuranScreen()
	{
		try{init();}catch(Exception e){e.printStackTrace();}
	}
	
	private void init()throws Exception
	{
		setCommandListener(this);		
		lineHeight=font.getHeight();
		menu=mainMenu;
		menuIndex=0;
		rowsPerColumn=(getHeight()-20)/20;
		columnsPerPage=getWidth()/85;
		// This is a ceiling division. With 9 rows, 114/9=12 and the remainder 6 adds one, giving
		// 13 columns.
		columnCount=114/rowsPerColumn+(114%rowsPerColumn==0?0:1);
		pages.addElement(new Integer(0));

		selectCommand=new Command("\u0627\u0646\u062a\u062e\u0627\u0628",Command.OK,0);
		menuCommand=new Command("\u0645\u0646\u0648",Command.OK,1);
		addCommand(selectCommand);
		addCommand(menuCommand);

		pageData=loadIndex();

		// The 3011-byte resource holds glyph codes in bytes 0 to 1104 and the image in the
		// remaining 1906.
		byte[] gBytes=new byte[1906];//glyph image stored after the 1105 glyph codes
		for(int i=0;i<gBytes.length;i++)
			gBytes[i]=pageData[i+1105];

		glyphImage=Image.createImage(gBytes,0,gBytes.length);
		groundImage=Image.createImage("/Image/ground.png");
		arrowImage=Image.createImage("/Image/arrow.png");
		bottomImage=Image.createImage("/Image/bas.png");
		headerImage=Image.createImage("/Image/fahress.png");
		blankImage=Image.createImage(90,20);
		// Tiles are 23 pixels, and one extra column and row cover any leftover screen edge. Every
		// cell uses tile 2.
		background=new TiledLayer(getWidth()/23+1,getHeight()/23+1,groundImage,23,23);
		background.fillCells(0,0,background.getColumns(),background.getRows(),2);
		background.setPosition(0,0);
		glyphSprite=new Sprite(glyphImage,14,27);
		offscreenImage=Image.createImage(getWidth(),getHeight());
		
		// splitPages needs both pageData and glyphSprite, so it must run after they are created.
		splitPages();
		
		player=Manager.createPlayer(getClass().getResourceAsStream("/Image/clic.wav"),"audio/x-wav");
	}
	//handling commands
	public void commandAction(Command c,Displayable d)
	{
		if(c==selectCommand){
			// The click sound is best effort, and any failure is ignored.
			try{player.start();}catch(Exception e){}			
			
			if(menu[menuIndex].equals("\u0627\u064a\u0646\u062f\u0643\u0633")){
	
				// paint only copies offscreenImage, so the current page must be rendered before
				// index mode starts.
				drawPage(((Integer)pages.elementAt(pageIndex-1)).intValue(),((Integer)pages.elementAt(pageIndex)).intValue());
				selectingSurah=true;
				menu=suraMenu;
				repaint();
				
			}else if(menu[menuIndex].equals("Goto Bookmark")){
				
				try{loadBookmark();}catch(Exception e){}
				
			}else if(menu[menuIndex].equals("\u062e\u0631\u0648\u062c")){
	
				Quran.quitApp();
				
			}else if(menu[menuIndex].equals("\u0631\u0627\u0647\u0646\u0645\u0627\u064a\u064a")){

				Alert a=new Alert("\u0631\u0627\u0647\u0646\u0645\u0627\u064a\u064a");
				a.setTimeout(Alert.FOREVER);
				a.setString("\u0628\u0631\u0627\u064a \u0631\u0641\u062a\u0646 \u0628\u0647 \u0635\u0641\u062d\u0647 \u0628\u0639\u062f \u0627\u0632 \u0643\u0644\u064a\u062f \u0633\u0645\u062a \u0686\u067e \u064a\u0627 \u0643\u0644\u064a\u062f \u0634\u0645\u0627\u0631\u0647 1 \u0627\u0633\u062a\u0641\u0627\u062f\u0647 \u0646\u0645\u0627\u064a\u064a\u062f . \u0628\u0631\u0627\u064a \u0631\u0641\u062a\u0646 \u0628\u0647 \u0635\u0641\u062d\u0647 \u0642\u0628\u0644 \u0627\u0632 \u0643\u0644\u064a\u062f \u0633\u0645\u062a \u0631\u0627\u0633\u062a \u064a\u0627 \u0643\u0644\u064a\u062f 3 \u0627\u0633\u062a\u0641\u0627\u062f\u0647 \u0646\u0645\u0627\u064a\u064a\u062f");
				Quran.instance.display.setCurrent(a,this);
				
			}else if(menu[menuIndex].equals("\u062f\u0631\u0628\u0627\u0631\u0647")){		
				
				Alert a=new Alert("\u062f\u0631\u0628\u0627\u0631\u0647");
				a.setTimeout(Alert.FOREVER);
				a.setString("\u0642\u0631\u0622\u0646 \u0643\u0631\u064a\u0645 - \u0646\u0633\u062e\u0647 1 * \u062a\u0647\u064a\u0647 \u0643\u0646\u0646\u062f\u0647 : \u0645\u0647\u0646\u062f\u0633 \u0646\u0645\u0648\u0646\u0647 * \u062a\u0644\u0641\u0646 \u062a\u0645\u0627\u0633 : 09000000000");
				Quran.instance.display.setCurrent(a,this);
				
			}else if(menu[0].equals("Souar")){
				// When surahIndex equals QuranCanvas.surah, the existing QuranCanvas.instance is
				// shown again instead of a new one.
				if(surahIndex==QuranCanvas.surah)
					Quran.instance.display.setCurrent(QuranCanvas.instance);	
				else
					Quran.instance.display.setCurrent(new QuranCanvas(this));
			}
		}else if(c==menuCommand){

			// The index position is kept, so reopening the index resumes at the same entry.
			selectingSurah=false;
			menu=mainMenu;
			repaint();	
			
		}
	}
	
	public void keyPressed(int code)//handling keys
	{
		if(code==getKeyCode(Canvas.DOWN)){
			if(menu==mainMenu){
				if(menuIndex<menu.length-1)
					menuIndex++;
				else
					menuIndex=0;
			}else if(menu==suraMenu){
				rowIndex++;surahIndex++;
				// At a column's bottom, surahIndex is pulled back one column so that LEFT's
				// +rowsPerColumn lands on the next column's top. With 9 rows, entry 9 goes to 10,
				// then to 1, and LEFT makes it 10.
				if(rowIndex>rowsPerColumn||surahIndex>114){
					rowIndex=1;
					// columnIndex 0 combined with LEFT's wrap branch pushes columnIndex past
					// columnsPerPage, so LEFT also advances the page, wrapping to page 1 from the
					// last one.
					if(surahIndex>114){
						surahIndex=1;
						columnIndex=0;
					}
					surahIndex-=rowsPerColumn;
					keyPressed(getKeyCode(Canvas.LEFT));
				}
			}
			repaint();
		}else if(code==getKeyCode(Canvas.UP)){
			if(menu==mainMenu){
				if(menuIndex>0)
					menuIndex--;
				else
					menuIndex=menu.length-1;
			}else if(menu==suraMenu){
				surahIndex--;
				// Above entry 1 the selection stays put.
				if(surahIndex<1){
					surahIndex=1;
					return;
				}
				rowIndex--;
				// Above row 1 the selection moves to the previous column's bottom. With 9 rows,
				// entry 10 becomes 9 at row 0, then 18 at row 9, and RIGHT subtracts 9 to give 9.
				if(rowIndex<1||surahIndex<1){
					if(surahIndex<1)
						surahIndex=114;
					rowIndex=rowsPerColumn;
					surahIndex+=rowsPerColumn;
					keyPressed(getKeyCode(Canvas.RIGHT));
				}
			}
			repaint();
		}else if(code==getKeyCode(Canvas.FIRE)){
			commandAction(selectCommand,this);
		}else if(code==getKeyCode(Canvas.LEFT)||code==Canvas.KEY_NUM1){
			if(menu.equals(suraMenu)){
				columnCounter++;
				// From the last column or entry 114, the selection wraps to the first column.
				// columnIndex is bumped by columnsPerPage to force a page advance below.
				if(surahIndex==114||columnCounter>columnCount){
					surahIndex=rowIndex;
					columnIndex+=columnsPerPage;
					columnCounter=1;
				}else
					surahIndex+=rowsPerColumn;
				columnIndex++;
				// If the target column is shorter than rowsPerColumn, the step is undone and rows
				// are walked one by one toward 114.
				if(surahIndex>114){
					surahIndex-=rowsPerColumn;
					while(surahIndex<114&&columnCounter<=columnCount){
						rowIndex++;surahIndex++;
						if(rowIndex>rowsPerColumn){
							rowIndex=1;
							break;
						}
					}
				}
				// pages.size()-1 is the last page because the first element is the zero start
				// offset.
				if(columnIndex>columnsPerPage){
					columnIndex=1;	
					pageIndex++;
					if(pageIndex>pages.size()-1)
						pageIndex=1;
					drawPage(((Integer)pages.elementAt(pageIndex-1)).intValue(),((Integer)pages.elementAt(pageIndex)).intValue());
				}
				repaint();
			}
		}else if((code==getKeyCode(Canvas.RIGHT)||code==Canvas.KEY_NUM3)&&menu.equals(suraMenu)){
			columnCounter--;
			// If the move would pass entry 1, both counters are restored and the key is ignored.
			surahIndex-=rowsPerColumn;
			if(surahIndex<1){
				surahIndex+=rowsPerColumn;
				columnCounter++;
				return;
			}
			columnIndex--;
			// Before page 1, the index wraps to the last page.
			if(columnIndex<1){
				columnIndex=columnsPerPage;
				pageIndex--;
				if(pageIndex<1)
					pageIndex=pages.size()-1;
				drawPage(((Integer)pages.elementAt(pageIndex-1)).intValue(),((Integer)pages.elementAt(pageIndex)).intValue());
			}
			repaint();
		}
	}
	//reading the glyph codes and the glyph image from the index resource
	byte[] loadIndex()
	{
		byte[] arr=new byte[3011];
		InputStream is=getClass().getResourceAsStream("/data/index");		
		try
		{
			// readFully needs all 3011 bytes. A short or missing resource ends the application.
			new DataInputStream(is).readFully(arr);
			is.close();
		}catch(Exception e){
			Quran.quitApp();
		}
		return arr;
	}
	//drawing the menu items, or the index page with the selection arrow
	protected void paint(Graphics g)
	{
		g.setFont(font);
		if(selectingSurah){
			g.drawImage(offscreenImage,0,0,0);
			// Columns are 75 pixels apart from the right edge. Rows start at y=20, and the +10
			// offset aligns the arrow with rowIndex's line.
			g.drawImage(arrowImage,getWidth()-2-(columnIndex-1)*75,rowIndex*20+10,Graphics.TOP|Graphics.RIGHT);	
			// The header is offset by half the difference between the screen width and 128 pixels.
			g.drawImage(headerImage,Math.abs(getWidth()-128)/2,0,0);
			return;
		}
	
		background.paint(g);
	
		// The block of items is centred vertically, each item is centred horizontally, and the
		// selected one is drawn in red.
		int y=(getHeight()-menu.length*lineHeight)/2;
		for(int i=0;i<menu.length;i++){
			if(i==menuIndex)
				g.setColor(0xff0000);
			else
				g.setColor(0x0);
			g.drawString(menu[i],(getWidth()-font.stringWidth(menu[i]))/2,y,0);
			y+=lineHeight;
		}
	}
	
	/**
	 * Record 1 holds the entry number and record 2 the verse, both as decimal text. An empty store
	 * returns without any change.
	 */
	void loadBookmark()throws Exception
	{
		int surahNo=0,verse=0;

		RecordStore rs=RecordStore.openRecordStore("Bookmark",true);
		if(rs.getNumRecords()==0){
			rs.closeRecordStore();
			return;
		}
		try{
			surahNo=Integer.parseInt(new String(rs.getRecord(1)));
			verse=Integer.parseInt(new String(rs.getRecord(2)));
			rs.closeRecordStore();

			// Selecting entry 0 opens the index page, then simulated key presses step the
			// selection to the stored entry surahNo.
			menuIndex=0;
			commandAction(selectCommand,this);
			while(surahIndex<surahNo)
				keyPressed(getKeyCode(Canvas.DOWN));
			while(surahIndex>surahNo)
				keyPressed(getKeyCode(Canvas.UP));
			// gotoVerse runs before the canvas is shown, so it opens at the stored verse.
			QuranCanvas qc=new QuranCanvas(this);
			qc.gotoVerse(verse);
			Quran.instance.display.setCurrent(qc);
		}catch(Exception e){
			e.printStackTrace();
			try{rs.closeRecordStore();}catch(Exception x){}
			// On an unreadable or missing record, the index page is still opened from entry 0 and
			// an alert is shown over it.
			menu=mainMenu;
			menuIndex=0;
			commandAction(selectCommand,this);
			Alert a=new Alert("\u062e\u0637\u0627");
			a.setTimeout(Alert.FOREVER);
			a.setString("Bookmark is not set");
			Quran.instance.display.setCurrent(a,this);
		}
	}

	void splitPages()//finding pagin points
	{
		// Code 94 ends a row. Once rowsPerColumn*columnsPerPage rows are counted, the next glyph
		// starts a new page, so with 9x2 that happens after every 18 breaks.
		int gIndex=0,rowCount=0;
		glyphCodes=new int[1105];
		byte code;
		for(int i=0;i<glyphCodes.length;i++){
			code=pageData[i];
			if(code==94)
				rowCount++;
			if(rowCount==rowsPerColumn*columnsPerPage){				
				pages.addElement(new Integer(gIndex+1));
				rowCount=0;
			}
			glyphCodes[gIndex++]=code;
		}
		
		// A partial last page gets end offset 1104.
		if(rowCount!=0)
			pages.addElement(new Integer(1104));
		
		// Through the frame sequence, setFrame(i) in drawPage shows image frame glyphCodes[i]. The
		// codes are now copied into glyphCodes, so pageData is dropped.
		glyphSprite.setFrameSequence(glyphCodes);	
		pageData=null;	
	}
	
	/**
	 * start is inclusive and end is exclusive. Glyphs are placed from right to left.
	 */
	void drawPage(int start,int end)//drawing all the surah names at the same page
	{
		int gv=0,x1=0,y1=20;
		int width=getWidth();
		x1=width;
		x1-=glyphSprite.getWidth();
		x1-=15;
		Graphics g=offscreenImage.getGraphics();		
		background.paint(g);
		for(int i=start;i<end;i++){
			// When the next row would pass the bottom, drawing restarts at the top of a column 75
			// pixels further left.
			if(y1+20>getHeight()){
				y1=20;
				width=width-75;
				x1=width-29;
			}
			glyphSprite.setPosition(x1,y1);
			glyphSprite.setFrame(i);
			glyphSprite.paint(g);
			gv=glyphCodes[i];
			if(gv>43&&gv<53)
				 x1=x1+7;
			else if(gv>52&&gv<55)
				 x1=x1+9;
			else if(gv>37&&gv<44)
				 x1=x1+10;
			else if(gv>54&&gv<59)
				 x1=x1+6;
			else if(gv==59)
				 x1=x1+5;
			else if(gv==60)
				 x1=x1+7;
			else if(gv>60&&gv<71)
				 x1=x1+6;
			else if(gv>70&&gv<80)
				 x1=x1+4;
			else if(gv>79&&gv<82)
				 x1=x1+2;
			else if(gv<10)
				 x1=x1+8;
			else if(gv>9&&gv<27)
				 x1=x1+7;
			else if(gv>26&&gv<36)
				 x1=x1+5;
			else if(gv>35&&gv<38)
				 x1=x1+3;
			else if(gv==93)
				 x1=x1+12;
			else if(gv==94){
				 // Code 94 moves down one 20-pixel row and resets x to the column's right edge
				 // minus 15, before the width is subtracted.
				 y1=y1+20;
				 x1=width;
				 x1=x1-15;
			} 
			x1=x1-glyphSprite.getWidth();	
		}
	}
}
