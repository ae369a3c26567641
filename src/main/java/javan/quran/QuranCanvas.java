/*
 * Shows one page of a surah at a time on a full-screen canvas, built from a per-surah resource of
 * glyph codes. loadSurah reads the codes into glyphInfo. layoutLines packs words, separators and
 * verse markers from a start index into the screen's rows, justifying and wrapping lines, and
 * leaves the result in frames. drawPage walks frames with a 14x27 Sprite onto the offscreen
 * smallbuffer, and paint copies that buffer to the screen. Paging works on pageStarts as a stack,
 * using the flags goingBack, lastPage and bism, which must be set before each layoutLines call.
 */
package javan.quran;

import java.io.InputStream;
import java.util.Vector;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.TextField;
import javax.microedition.lcdui.game.Sprite;
import javax.microedition.lcdui.game.TiledLayer;
import javax.microedition.rms.RecordStore;

public class QuranCanvas extends Canvas implements CommandListener {
  Image smallbuffer, bismillahImage;
  Sprite glyphs;
  QuranScreen menu;
  TiledLayer background;
  /**
   * Glyph codes of the laid-out page, used directly as Sprite frame indices; the final entry is
   * the ']' terminator from layoutLines, which drawPage never paints.
   */
  int frames[];
  /**
   * One char per resource byte, so values run 0 to 255; page starts index into this array.
   */
  char glyphInfo[];
  /**
   * rows is set by computeRows; end holds the glyphInfo index where the last full page stopped.
   */
  int rows, end = 0;
  int topMargin = 2 + 21, topRowY;
  boolean goingBack=false,lastPage=false,bism,seeking=false;
  /**
   * Last and first verse numbers met during the latest layoutLines call; saveBookmark and
   * gotoVerse rely on them.
   */
  int verseNo = 1, firstVerse = 1;
  /**
   * Integer start indexes into glyphInfo: element 0 is always 0, and a forward layout pushes the
   * start of the page after the one shown.
   */
  Vector pageStarts = new Vector();
  /**
   * 1-based surah number, as shown by verseCount[surah - 1] and the wrap from 114 back to 1.
   */
  static int surah=-1;

  Command cContinue;
  Command cGoto;
  Command cBookmark;
  Command cIndex;
  Command cExit;
  
  static QuranCanvas instance;
  Command cOk;  
  Command cCancel;
  
  Form f;
  TextField tfIndex;

  /**
   * Verse count per surah, indexed by surah - 1; the go-to form rejects numbers above this.
   */
  final int[] verseCount = {
			/* Al-Fatihah */ 7, /* Al-Baqarah */ 286, /* Aal-E-Imran */ 200
			, /* Al-Nisa */ 176, /* Al-Ma-idah */ 120, /* Al-An’am */ 165,
			/* Al-A’raf */ 206, /* Al-Anfal */ 75, /* Al-Taubah */ 129,
				/* Yunus */ 109, /* Hud */ 123, /* Yusuf */ 111, /* Ar-Ra’d */ 43,
				/* Ibrahim */ 52, /* Al-Hijr */ 99, /* Al-Nahl */ 128,
				/* Bani Isra’il */ 111, /* Al-Kahf */ 110, /* Maryam */ 98, /* Ta-Ha */ 135,
				/* Al-Anbiya */ 112, /* Al-Haj */ 78, /* Al-Mu’minun */ 118, /* Al-Nur */ 64,
				/* Al-Furqan */ 77, /* Al-Shu”ara */ 227, /* Al-Naml */ 93, /* Al-Qasas */ 88,
				/* Al-’Ankabut */ 69, /* Al-Rum */ 60, /* Luqman */ 34, /* Al-Sajdah */ 30,
				/* Al-Ahzab */ 73, /* Saba */ 54, /* Al-Mala’ikah */ 45, /* Ya Sin */ 83,
				/* Al-Saffat */ 182, /* Sad */ 88, /* Az-Zumar */ 75, /* Ghafir */ 85,
				/* Al-Sajdah */ 54, /* Al-Shura */ 53, /* Al-Zukhruf */ 89, /* Al-Dukhan */ 59,
				/* Al-Jathiyah */ 37, /* Al-Ahqaf */ 35, /* Muhammad */ 38, /* Al-Fath */ 29,
				/* Al-Hujurat */ 18, /* Qaf*/ 45, /* Al-Dhariyat */ 60, /* Al-Tur */ 49,
				/* Al-Najm */ 62, /* Al-Qamar */ 55, /* Al-Rahman */ 78, /* Al-Waqi’ah */ 96,
				/* Al-Hadid*/ 29, /* Al-Mujadilah*/ 22, /* Al-Hashr*/ 24, /* Al-Mumtahanah*/ 13,
				/* Al-Saff*/ 14, /* Al-Jum’ah*/ 11, /* Al-Munafiqun*/ 11, /* Al-Taghabun*/ 18,
				/* Al-Talaq*/ 12, /* Al-Tahrim*/ 12, /* Al-Mulk*/ 30, /* Al-Qalam*/ 52,
				/* Al-Haqqah*/ 52, /* Al-Ma’arij*/ 44, /* Nuh*/ 28, /* Al-Jinn*/ 28,
				/* Al-Mu’zzammil*/ 20, /* Al-Mudathir*/ 56, /* Al-Qiyamah*/ 40,
                                /* Al-Insan*/ 31, /* Al-Mursilat*/ 50, /* An-Naba’*/ 40,
                                /* Al-Nazi’at*/ 46, /* Abasa*/ 42, /* Al-Takwir*/ 29,
                                /* Al-Infitar*/ 19, /* Al-Mutaffifin*/ 36, /* Al-Inshiqaq*/ 25,
                                /* Al-Buruj*/ 22, /* Al-Tariq*/ 17, /* Al-A’la*/ 19,
                                /* Al-Ghashiyah*/ 26, /* Al-Fajr*/ 30, /* Al-Balad*/ 20,
                                /* Al-Shams*/ 15, /* Al-Layl*/ 21, /* Duha*/ 11, /* Al-Sharh*/ 8,
                                /* Al-Tin*/ 8, /* Al-’Alaq*/ 19, /* Al-Qadr*/ 5, /* Al-Bayyinah*/ 8,
                                /* Al-Zilzal*/ 8, /* Al-’Adiyat*/ 11, /* Al-Qari’ah*/ 11,
                                /* Al-Takathur*/ 8, /* Al-’Asr*/ 3, /* Al-Humazah*/ 9,
                                /* Al-Fil*/ 5, /* Quraysh*/ 4, /* Al-Ma’un*/ 7,
                                /* Al-Kawthar*/ 3, /* Al-Kafirun*/ 6, /* Al-Nasr*/ 3,
                                /* Al-Lahab*/ 5, /* Al-Ikhlas*/ 4, /* Al-Falaq*/ 5,
                                /* Al-Nas*/ 6 };
			

  public QuranCanvas(QuranScreen menu) {

    this.menu = menu;

    // Failures in init are only printed, so instance is still set.
    try {
      init();
    } catch (Exception e) {
      e.printStackTrace();
    }

    instance = this;
  }

  /**
   * Builds the go-to form and commands, sizes rows, background and buffer, then loads and draws
   * the first page of menu.surahIndex.
   */
  private void init() throws Exception {
    
  f = new Form("\u0628\u0631\u0648 \u0628\u0647 \u0622\u064a\u0647 ");
  f.setCommandListener(this);
  
                // NUMERIC with a limit of 3 chars, so entries stop at 999; a negative entry still
                // reaches gotoVerse, which ignores values below 1.
                tfIndex = new TextField("لطفا شماره آيه را وارد نماييد", "",
					3, TextField.NUMERIC);
				f.append(tfIndex);
                                cOk= new Command("\u0628\u0644\u064a", Command.OK, 0);
                                cCancel= new Command("انصراف", Command.OK, 1);
                                f.addCommand(cOk);
                                f.addCommand(cCancel);
    
    this.setCommandListener(this);
    // Replaces the field initializer; computeRows below reads topMargin, so this must come first.
    if(menu.showMargin==true)
      {topMargin=23;}
    else
    { topMargin = 0; }

    cContinue = new Command("ادامه",Command.OK,0);
    cGoto = new Command("\u0628\u0631\u0648 \u0628\u0647 \u0622\u064a\u0647",Command.OK,1);
    cBookmark = new Command("Save Bookmark", Command.OK, 2);
    cIndex = new Command("\u0627\u064a\u0646\u062f\u0643\u0633", Command.OK, 3);
    cExit = new Command("خروج", Command.OK, 4);
    addCommand(cContinue);
    addCommand(cGoto);
    addCommand(cBookmark);
    addCommand(cIndex);
    addCommand(cExit);
    
    
    this.setFullScreenMode(true);

    computeRows();

    // If the image fails to load, the failure is ignored and bismillahImage stays null.
    try {
      bismillahImage = Image.createImage("/Image/bism.png");
    } catch (Exception e) {

	}
  // Cells are 23 px and one column and row are added so tiles cover any remainder: width 240 gives
  // 240/23 + 1 = 11 columns, or 253 px.
  background = new TiledLayer(getWidth()/23+1, getHeight()/23+1, menu.groundImage, 23, 23);
  background.fillCells(0,0,background.getColumns(),background.getRows(),1);
  background.setPosition(0,0);
    
  smallbuffer = Image.createImage(this.getWidth(), this.getHeight());

    /**
     * Load glyph sprite
     */
    glyphs = new Sprite(menu.glyphImage, 14, 27);
    // surah is set after loadSurah; layoutLines(0) pushes the second page's start unless the surah
    // fits on one page.
    loadSurah( menu.surahIndex);  surah= menu.surahIndex;
    layoutLines(0);
    drawPage();
  }

  public void commandAction(Command cmd, Displayable display) {

    if (cmd == cExit) {
      Quran.quitApp();
    }
    else if (cmd == cIndex) {
      Quran.instance.display.setCurrent(menu);
    }

    else if (cmd == cGoto) {
      Quran.instance.display.setCurrent(f);
    }

    else if (cmd == cBookmark) {
      saveBookmark(surah, verseNo);
    }

    else if (cmd == cOk )
      {
     // An empty field leaves the form on screen.
     if(tfIndex.getString().equals(""))
      {return;}
     else
      {
       if(Integer.parseInt(tfIndex.getString())>verseCount[surah-1])
           {
             Alert a1=new Alert("خطا","شماره آيه بايد كوچكتر يا برابر باشد با : "+ verseCount[surah-1], null, AlertType.ERROR);
             a1.setTimeout(Alert.FOREVER);
              // The alert stays up until dismissed, then the form returns for another entry.
              Quran.instance.display.setCurrent(a1,f);
           }
       else{
       gotoVerse(Integer.parseInt(tfIndex.getString()));
       }
      }
      }
    else if (cmd == cCancel) {
      // cCancel only switches back to the canvas, so the page shown does not change.
      Quran.instance.display.setCurrent(this);
    }
  }
  
  public void keyPressed(int keyCode) {
 
   // LEFT or KEY_NUM1 goes to the next page (the else branch), RIGHT or KEY_NUM3 to the previous
   // one; other keys do nothing.
   if (keyCode!=getKeyCode(LEFT) && keyCode!=KEY_NUM1)
    {
     if(keyCode==getKeyCode(RIGHT)|| keyCode==KEY_NUM3)
     { 
       //voice

       if(seeking==false){
        try{
         // Starts menu.player only outside a seek; any exception it throws is ignored.
         menu.player.start();
        } 
        catch(Exception err){}
       }

       // goingBack stops layoutLines from pushing a start and from setting lastPage.
       goingBack=true;
      // Trace: after two forward pages pageStarts is [0, s1, s2] showing page 2; going back
      // removes s2 and lays out from element 0, the first page, so bism returns. On a last page no
      // start was pushed, so only lastPage is cleared and element size - 2 is still the previous
      // page.
      if ( pageStarts.size()>2) {
        if(pageStarts.size()==3 && lastPage==false && surah!=9)
         {bism=true;}
        if(lastPage==false)
        {pageStarts.removeElementAt(pageStarts.size()-1);}
        else
        {lastPage=false;}
        layoutLines((Integer) pageStarts.elementAt(pageStarts.size()-2));
         if(seeking==false)
         {drawPage();} 
      }
      else if (pageStarts.size()==2) {
        // With two starts, the previous page is always the first page, laid out from 0.
        if(surah!=9)
        {bism=true;}
        lastPage=false;
        layoutLines((Integer) pageStarts.elementAt(pageStarts.size()-2));
         if(seeking==false)
         {drawPage();}
      }
     }
    }

   else
    {
      //play voice
      if(seeking==false){
      try{
       menu.player.start();
      }
      catch(Exception err){}
      }
       
       
     if (!lastPage)
     {
      goingBack=false;
      bism=false;
      // The last element is the start the previous layout pushed, so this lays out the next page
      // and pushes the one after it.
      layoutLines((Integer) pageStarts.elementAt(pageStarts.size()-1));
      glyphs.setFrameSequence(frames);
     }

      
     else 
     {
       goingBack=false;
      // Past the last page the next surah loads, wrapping from 114 back to 1, and its first page
      // is laid out.
      surah++;
      if(surah>114)
      {surah=1;}
      menu.keyPressed(getKeyCode(DOWN));
      loadSurah(surah);
      layoutLines(0);
      // layoutLines only ever sets lastPage. If the first page pushed a start, the flag must be
      // cleared here, or it stays true from the previous surah's last page.
      if(pageStarts.size()>1)
      {lastPage=false;}
      if(surah!=9)
      {bism=true;}
     }
      if(seeking==false)
      {drawPage();}
    }
  }
 /**
  * Resets paging to the surah's first page, reads its glyph codes, sets bism (surah 9 gets none)
  * and composes menu.blankImage for the bottom bar.
  */
 public void loadSurah(int surah) {
    pageStarts.removeAllElements();
    verseNo=1;
    pageStarts.addElement(new Integer(0));

    StringBuffer sb = new StringBuffer();
    // Bytes are read one at a time and each becomes one char, so values stay in 0 to 255.
    InputStream is = getClass().getResourceAsStream("/data/"+surah);
    int c;
    try {
      while ((c = is.read()) != -1) {
        sb.append((char) c);
      }
          is.close();
    } catch (Exception e) {
      // On a read failure, including a missing resource, this returns with pageStarts already
      // reset. glyphInfo and bism keep the previous surah's values.
      return;
    }
    if(surah!=9)
    {bism=true;}
    else
    {bism=false;}
    glyphInfo = sb.toString().toCharArray();
    // Copies a 75x17 cell of menu.offscreenImage, picked by menu.columnIndex and rowIndex, onto
    // blankImage at (7, 2) over bottomImage.
    menu.blankImage.getGraphics().drawImage(menu.bottomImage,0,0,0);
    menu.blankImage.getGraphics().drawRegion(menu.offscreenImage,menu.getWidth()-15-(menu.columnIndex-1)*75-75,menu.rowIndex*20+5,75,17,0,7,2,0);
  }

  /**
   * Renders frames into smallbuffer: border, background, optional bottom bar, optional bismillah
   * row, then the glyphs from right to left, one 27 px row per line.
   */
  public void drawPage() {
    glyphs.setFrameSequence(frames);

    Graphics smg = smallbuffer.getGraphics();
    smg.setColor(255,255,255);
    smg.fillRect(0, 0, this.getWidth(), this.getHeight());
    background.paint(smg);

    smg.setColor(102, 153, 102);

    smg.drawRect(2, 2, getWidth() - 5, getHeight() - 5);
    
      // When a margin is on, a 21 px bar is filled near the bottom edge and blankImage is drawn on
      // it.
      if(topMargin != 0) {
        smg.fillRect(4, getHeight()-25, getWidth() - 8,21);
        smg.drawImage(menu.blankImage, Math.abs(getWidth()-90)/2, getHeight()-4, Graphics.BOTTOM|Graphics.LEFT);
      }
    
    
    smg.drawRect(0, 0, getWidth() - 1, getHeight() - 1);
    // Rows begin at topRowY from computeRows; the bismillah takes one 27 px row, matching
    // availableRow = rows - 1 in layoutLines.
    int layer = topRowY+1;

    if (bism) {
      // x = |width - 116| / 2 centres a 116 px wide image; width 240 gives 62.
      smg.drawImage(bismillahImage,Math.abs(getWidth()-116)/2, layer, 0);
      layer += 27;
    }
    // The pen starts at width - 24, the left edge of a 14 px glyph 10 px from the right border.
    int x = this.getWidth()-glyphs.getWidth()-10;
    // The loop stops on the last sequence entry, so the ']' terminator is never painted.
    while(glyphs.getFrame()!=glyphs.getFrameSequenceLength()-1) {
      int line = frames[glyphs.getFrame()];

      if (line == 92)
         x -= 3;
     else if (line == 96 || line == 97)
         x -= 1;
     // Codes 84 to 91 are drawn 8 px right of the pen and, after the +14 here and the -14 at the
     // end, do not move it; glyphWidth gives them 0.
     if( line>83 && line<92)
        { x+=14;
          glyphs.setPosition(x-6, layer);}
     else
     glyphs.setPosition(x, layer);
     
     if(line!=94)
      glyphs.paint(smg);

      // The verse marker is painted twice, the second copy mirrored and 7 px further right.
      if (line == 92) {
        glyphs.setPosition(x+7, layer);
        glyphs.setTransform(Sprite.TRANS_MIRROR);
        glyphs.paint(smg);
        glyphs.setTransform(Sprite.TRANS_NONE);
      }
      // per-glyph horizontal correction
      if( line>43 && line<53 )
     {
        // Each k added in this chain equals 14 minus glyphWidth for the same code, so after the x
        // -= 14 below the pen moves by the width layoutLines charged: codes 44 to 52 add 7 and
        // advance 7, '_' (95) advances 2 and ']' (93) advances 5, matching the justification and
        // separator costs.
        x+=7;
     }
      else if( line>52 && line<55 )
     {
        x+=9;
     }
     else if( line>37 && line<44)
     {
        x+=10;
     }
      else if(line>54 && line<59)
     {
        x+=4;
     } 
     else if(line==59)
     {
        x+=5;
     }
     else if(line==60)
     {
        x+=7;
     }
     else if(line>60 && line<71)
     {
         x+=6;
     }
     else if(line>70 && line<80)
     {
         x+=3;
     }
     else if(line>79 && line<82)
     {
         x+=2;
     }
     else if(line>81 && line<84)
     {
         x+=0;
     }
     else if( line>9 && line<27)
     {
        x+=7;
     }
     else if( line>26 && line<36)
     {
        x+=5;
     }
     else if( line>35 && line<38)
     {
        x+=3;
     }
     else if(line==95)
      x+= 12;
     else if(line ==93)
      x+= 9;
     else if(line==96|| line==97)
      x-=1;
     
      // verse marker: the next frame holds the digit count, followed by the digits
      else if (line == 92) {
        // A marker moves the pen 3 + 9 + 14 = 26 px in total, the 26 layoutLines reserves for it.
        x -= 9;
        glyphs.nextFrame();
        int count = frames[glyphs.getFrame()];
        int startX = x;
        // startX = x + 2 * count, so wider numbers start further right.
        if(count==1)
        {startX+=2;}
        else if(count==2)
        {startX+=4;}
        else if(count==3)
        {startX+=6;}
        glyphs.nextFrame();
        // Digit values serve directly as frame indices; layoutLines stored them least significant
        // first, so drawing leftwards 6 px apart reads correctly: for 123 the 3 goes at startX and
        // the 1 at startX - 12.
        for(int i=0;i<count;i++)
        {
            glyphs.setPosition(startX, layer-1);
            glyphs.paint(smg);
            glyphs.nextFrame();
            startX-=6;
        }
        // Steps back one so the nextFrame below lands on the entry after the last digit.
        glyphs.prevFrame();
          
      }
      // line break
      else if(line==94)
      {  
          layer+=27;
          // x restarts at width - 10, and the subtraction below then removes the glyph width.
          x=this.getWidth()-10;
         }
      
        glyphs.nextFrame();
      // 14 px is the frame width; the chain above corrects this to each glyph's real advance.
      x -= glyphs.getWidth();
    }
    // paint only copies smallbuffer, so the screen refreshes just here.
    this.repaint();
  }

  /**
   * Lays out one page from glyphInfo[index] into frames, with '^' for line breaks, ']' between
   * words, '_' for justification and verse markers as '\\', a digit count and the digits. Returns
   * early, pushing the next page start, once rows run out.
   */
  public void layoutLines(int index) {
    int availableRow;
    if(bism)
    { availableRow = rows-1; }
    else
    { availableRow = rows;   }

    // Without this, a leading ']' would set isWordEmpty false, and the first word would get a
    // separator and a 5 px charge.
    if (glyphInfo[index] == ']') {
      index++;
    }

    StringBuffer lineBuffer = new StringBuffer();
    StringBuffer wordBuffer = new StringBuffer();
    int currentRow = 1;
    int word = 0;
    // Despite its name this is true only at page start and right after a marker, and then the next
    // word gets no ']' and no 5 px.
    boolean isWordEmpty = true;
    boolean isAya=false;
    // If the size is unchanged at the end, no later page was found.
    int startSize = pageStarts.size();
    // Pixels left on the current line; wrapping happens when fewer than 10 would remain.
    int availableWidth = getWidth() - 10;

    for (int i = index; i < glyphInfo.length; i++) {

      char ch = glyphInfo[i];
      // Markers and separators have no glyphWidth entry, so only glyph codes add to the word
      // width.
      word += glyphWidth(ch);

      /*
       * Finished the current word
       */
      if (ch == ']') {

        /*
         * If the available width cannot store current accumulated word &
         * separator
         */
          if (availableWidth - (word + (isWordEmpty ? 0 : 5)) < 10) {
          /*
           * Try to justify the line before wrapping
           */
          int tempAvailAvailableWidth = availableWidth;
          // Finds the last glyph on this line (stopping at '^') with code 10 to 37 other than 30
          // and 31, to pad after it.
          int insertIndex = -1;
         for (int j = lineBuffer.length() - 1; j > 0 ; j--) {
            if (lineBuffer.charAt(j) == '^' )
            break;
            if( lineBuffer.charAt(j)>9 && lineBuffer.charAt(j)<38 && lineBuffer.charAt(j)!=31 && lineBuffer.charAt(j)!=30 && tempAvailAvailableWidth > 11)
            {
                    insertIndex = j+1;
                   // The insert point moves past up to two following chars above 'S' (83), such as
                   // the zero-width codes 84 to 91.
                   if( lineBuffer.charAt(j+1)>'S')
            {
             if(lineBuffer.charAt(j+2)>'S')
              insertIndex=j+3;
             else
              insertIndex=j+2;
            }
            break;
                        }
          }
            
         // Each '_' costs 2 px; with 20 px left, '_' goes in at 20, 18, 16, 14 and 12, giving five
         // fillers and leaving 10.
         while (tempAvailAvailableWidth > 11 && insertIndex != -1) {
            lineBuffer.insert(insertIndex, '_');
            tempAvailAvailableWidth-=2;
         }
            
          currentRow++;
          if (currentRow > availableRow) {
            // wordBuffer holds the unplaced word, so end is the index of its first char and the
            // next page begins with that word.
            end = i - wordBuffer.length();
            if (!goingBack) {
              pageStarts.addElement(new Integer(end));
            }
            break;
          }

          lineBuffer.append('^');
          lineBuffer.append(wordBuffer);
          // The wrapped word opens the new line without a separator, so only its own width is
          // charged.
          availableWidth = this.getWidth() - 10 - word;
          word = 0;
          wordBuffer = new StringBuffer();
        } else {
          // An empty line (or one right after a marker) takes the word without the separator and
          // its 5 px.
          if (!isWordEmpty) {
            availableWidth -= (word + 5);
            lineBuffer.append(']');
          } else {
            availableWidth -= word;
          }
          lineBuffer.append(wordBuffer);
          word = 0;
          wordBuffer = new StringBuffer();
        }
        isWordEmpty = false;
      } 
      else if (ch == '\\'|| ch=='a' || ch=='`') {
        // Places any pending word first, with the same fit-or-wrap rule, before the marker is
        // handled.
        if (word != 0) {


         if (availableWidth - (word + (isWordEmpty ? 0 : 5)) < 10) {
          /*
           * Try to justify the line before wrapping
           */
          int tempAvailAvailableWidth = availableWidth;
          int insertIndex = -1;
         for (int j = lineBuffer.length() - 1; j > 0 ; j--) {
            if (lineBuffer.charAt(j) == '^' )
            break;
            if( lineBuffer.charAt(j)>9 && lineBuffer.charAt(j)<38 && lineBuffer.charAt(j)!=31 && lineBuffer.charAt(j)!=30 && tempAvailAvailableWidth > 11)
            {
                    insertIndex = j+1;
                   if( lineBuffer.charAt(j+1)>'S')
            {
             if(lineBuffer.charAt(j+2)>'S')
              insertIndex=j+3;
             else
              insertIndex=j+2;
            }
            break;
                        }
          }
            
         while (tempAvailAvailableWidth > 11 && insertIndex != -1) {
            lineBuffer.insert(insertIndex, '_');
            tempAvailAvailableWidth-=2;
         }
            currentRow++;
            if (currentRow > availableRow) {
              end = i - wordBuffer.length();
              if (!goingBack) {
                pageStarts.addElement(new Integer(end));
              }
              break;
            }
            
          lineBuffer.append('^');
          lineBuffer.append(wordBuffer);
          availableWidth = this.getWidth() - 10 - word;
          word = 0;
          wordBuffer = new StringBuffer();
        }
          /*
           * Push
           */
          else {
          if (!isWordEmpty) {
            availableWidth -= (word + 5);
            lineBuffer.append(']');
          } else {
            availableWidth -= word;
          }
          lineBuffer.append(wordBuffer);

          word = 0;
          wordBuffer = new StringBuffer();
        }
         }
        if(ch=='\\')
          { 
            // A verse marker needs 26 px, the pen advance drawPage gives it.
            if(availableWidth-26<10)
            {
             /*
           * Try to justify the line before wrapping
           */
          int tempAvailAvailableWidth = availableWidth;
          int insertIndex = -1;
         for (int j = lineBuffer.length() - 1; j > 0 ; j--) {
            if (lineBuffer.charAt(j) == '^' )
            break;
            if( lineBuffer.charAt(j)>9 && lineBuffer.charAt(j)<38 && lineBuffer.charAt(j)!=31 && lineBuffer.charAt(j)!=30 && tempAvailAvailableWidth > 11)
            {
                    insertIndex = j+1;
                   if( lineBuffer.charAt(j+1)>'S')
            {
             if(lineBuffer.charAt(j+2)>'S')
              insertIndex=j+3;
             else
              insertIndex=j+2;
            }
            break;
                        }
          }
            
         while (tempAvailAvailableWidth > 11 && insertIndex != -1) {
            lineBuffer.insert(insertIndex, '_');
            tempAvailAvailableWidth-=2;
         }
            currentRow++;
            if (currentRow > availableRow) {
              end = i - wordBuffer.length();
              if (!goingBack) {
                pageStarts.addElement(new Integer(end));
              }
              break;
            }
            lineBuffer.append('^');
            lineBuffer.append('\\');
            // Consumes the length marker and the number byte, so the outer loop does not treat
            // them as glyphs.
            i+=1;
         String temp="";
         // verse number: a marker of 1 means the next char is the number, otherwise it is offset by 255
         if(glyphInfo[i]==1)
         {i+=1;
          verseNo=glyphInfo[i];
          temp+=""+verseNo;
          // firstVerse keeps the first verse number seen in this layout, and verseNo ends as the
          // last. gotoVerse uses firstVerse going back and verseNo going forward.
          if(isAya==false)
          {firstVerse=verseNo;
          isAya=true;}
         }
         else
         {i+=1;
          // For example, a marker other than 1 followed by 10 gives verse 265.
          verseNo=glyphInfo[i]+(127+64+64);
          temp+=""+verseNo;
          if(isAya==false)
          {firstVerse=verseNo;
          isAya=true;}
         }
          // Verse 123 is stored as its digit count 3, then 3, 2, 1, the layout drawPage expects.
          lineBuffer.append((char) (temp.length()));
          for(int h=temp.length()-1;h>=0;h--)
          {
           lineBuffer.append((char) (Integer.parseInt(""+temp.charAt(h))));
          }
          ch='\\';
          isWordEmpty = true;
          // The new line already holds the 26 px marker.
          availableWidth = this.getWidth() - 10 - 26;
            }
            else
          { 
          availableWidth-=26;
          lineBuffer.append('\\');
         i+=1;
         String temp="";
         if(glyphInfo[i]==1)
         {i+=1;
          verseNo=glyphInfo[i];
          temp+=""+verseNo;
          if(isAya==false)
          {firstVerse=verseNo;
          isAya=true;}
         }
         else
         {i+=1;
          verseNo=glyphInfo[i]+(127+64+64);
          temp+=""+verseNo;
          if(isAya==false)
          {firstVerse=verseNo;
          isAya=true;}
         }
          lineBuffer.append((char) (temp.length()));
          for(int h=temp.length()-1;h>=0;h--)
          {
           lineBuffer.append((char) (Integer.parseInt(""+temp.charAt(h))));
          }
          ch='\\';
          isWordEmpty = true;
          }
          
          }
        else if (ch=='`' || ch=='a')
         {
           // These two codes take 16 px, matching drawPage's 1 + 1 + 14 px advance for 96 and 97.
           if(availableWidth-16<10)
            {
             /*
           * Try to justify the line before wrapping
           */
          int tempAvailAvailableWidth = availableWidth;
          int insertIndex = -1;
         for (int j = lineBuffer.length() - 1; j > 0 ; j--) {
            if (lineBuffer.charAt(j) == '^' )
            break;
            if( lineBuffer.charAt(j)>9 && lineBuffer.charAt(j)<38 && lineBuffer.charAt(j)!=31 && lineBuffer.charAt(j)!=30 && tempAvailAvailableWidth > 11)
            {
                    insertIndex = j+1;
                   if( lineBuffer.charAt(j+1)>'S')
            {
             if(lineBuffer.charAt(j+2)>'S')
              insertIndex=j+3;
             else
              insertIndex=j+2;
            }
            break;
                        }
          }
            
         while (tempAvailAvailableWidth > 11 && insertIndex != -1) {
            lineBuffer.insert(insertIndex, '_');
            tempAvailAvailableWidth-=2;
         }
            currentRow++;
            if (currentRow > availableRow) {
              end = i - wordBuffer.length();
              if (!goingBack) {
                pageStarts.addElement(new Integer(end));
              }
              break;
            }
            lineBuffer.append('^');
            lineBuffer.append(ch);
            // Setting ch to '\\' keeps the code out of wordBuffer, since it was already put in
            // lineBuffer.
            ch='\\';
            isWordEmpty = true;
            availableWidth = this.getWidth() - 10 - 16;
            }
           else
           {availableWidth-=16;          
            lineBuffer.append(ch);
            ch='\\';
            isWordEmpty=true;
           
            }}

      }
      // Separators and markers never enter words; all other codes build the current word.
      if (ch != '\\'&& ch !=']') {
          wordBuffer.append(ch);
      }
    }
    // Terminator: drawPage stops when it reaches this entry.
    lineBuffer.append(']');
    // no new page start was recorded: this is the last page of the surah
    if(goingBack==false && startSize==pageStarts.size())
    {lastPage=true;}
    // Each char becomes one frame index for the sprite sequence.
    frames = new int[lineBuffer.length()];
    for (int c = 0; c < frames.length; c++) {
      frames[c] = lineBuffer.charAt(c);
    }
  }

  
  /**
   * Only shows the last image drawPage built.
   */
  protected void paint(Graphics g) {
    g.setColor(255, 255, 255);
    g.fillRect(0, 0, getWidth(), getHeight());
    g.drawImage(smallbuffer, 0, 0, 0);
  }

  /**
   * rows is how many 27 px rows fit below 2 + topMargin; topRowY centres them in the leftover
   * space.
   */
  void computeRows() {
    // Rows are 27 px, the sprite height. For height 320 and margin 23: rows = 295 / 27 = 10 and
    // topRowY = (320 - 293) / 2 = 13. topRowY is the y of the first row in drawPage.
    rows = (getHeight() - (2 + topMargin)) / 27;
    topRowY = (getHeight() - (topMargin + rows * 27)) / 2;
  }

  /**
   * Stores the surah and the last verse laid out as decimal strings in records 1 and 2 of the
   * "Bookmark" store, then shows a result alert over the canvas.
   */
  void saveBookmark(int surahNo, int verse) {
    Alert alert = new Alert("Bookmark");
    alert.setTimeout(Alert.FOREVER);
    try {
      RecordStore store = RecordStore.openRecordStore("Bookmark", true);
      // The first save adds both records, which get IDs 1 and 2 in a fresh store; later saves
      // overwrite them.
      if (store.getNumRecords() == 0) {
        store.addRecord((""+surahNo).getBytes(), 0, (""+surahNo).getBytes().length);
        store.addRecord((""+verse).getBytes(), 0, (""+verse).getBytes().length);
      } else {
        store.setRecord(1, (""+surahNo).getBytes(), 0, (""+surahNo).getBytes().length);
        store.setRecord(2, (""+verse).getBytes(), 0, (""+verse).getBytes().length);
      }
      store.closeRecordStore();
      alert.setString("Bookmark is set");
      Quran.instance.display.setCurrent(alert, this);
    } catch (Exception e) {
      e.printStackTrace();
      alert.setString("Error setting Bookmark!!");
      Quran.instance.display.setCurrent(alert, this);
    }
  }

  /**
   * Pages with simulated key presses until the target verse is on the page, then draws once and
   * shows the canvas.
   */
  void gotoVerse(int goTo) {
    if (goTo < 1) {
      return;
    }
    // Each LEFT press lays out the next page until the last verse laid out reaches the target.
    // seeking stops each step from drawing or starting the player, and the page is drawn once
    // afterwards.
    if (goTo > verseNo) {
      while (verseNo < goTo) {
        seeking=true;
        keyPressed(getKeyCode(LEFT));
      }
      drawPage();
    } else    if (goTo < firstVerse) {
      // Going back stops once the first verse on the page is at or below the target.
      seeking=true;
      while (firstVerse  > goTo) {
        keyPressed(getKeyCode(RIGHT));
      }
      drawPage();
    }
    // Cleared afterwards so normal key presses draw and start the player again.
    seeking=false;
    Quran.instance.display.setCurrent(this);    
  }



  /**
   * Horizontal advance in px for a glyph code, used by layoutLines for word widths; codes outside
   * these ranges, including separators, markers and codes 84 to 91, count as 0.
   */
  int glyphWidth(int c){
              int width=0;
                if(c>43 && c<53)
                      width+=7;
                else if(c>52 && c<55)
                          width+=5;
                else if( c>37 && c<44)
                        width+=4;
                else if(c>54 && c<59)
                        width+=10;

                else if(c==59)
                        width+=9;
                 else if(c==60)
                       width+=7;

                else if(c>60  && c<71)
                        width+=8;
                else if(c>70 && c<80)
                        width+=11;
                else if(c>79 && c<82)
                        width+=12;
                else if(c>81 && c<84)
                          width+=14;

                else if(c>9 && c<27)
                            width+=7;
                else if(c>26 && c<36)
                              width+=9;
                else if(c>35 && c<38)
                        width+=11;
		 // Example: code 72 falls in 71 to 79 and returns 11, the same advance drawPage gives it
		 // (14 - 3).
		 return width;
        
  }
  
}
