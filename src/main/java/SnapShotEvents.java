/*
 * Shows a list of snapshot events fetched from a CGI script below the page's address and, when one
 * is picked, its tab-separated meterings in a second list. init waits for the tiled background
 * image, then builds the components; start launches a thread that repeats the fetch every two
 * minutes, and stop and start pause and resume it through a shared flag with wait and notify. Each
 * fetch sends the last head value read and clears the lists when the server reports a new one.
 * After an hour with no mouse movement over the list, the thread opens index.html and ends.
 */
import java.applet.Applet;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Label;
import java.awt.List;
import java.awt.MediaTracker;
import java.awt.Rectangle;
import java.awt.SystemColor;
import java.awt.event.ItemEvent;
import java.awt.event.MouseEvent;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.StringTokenizer;

//
//----------------------------------------------------------------------------
// Class SnapShotEvents Applet
//----------------------------------------------------------------------------
//
public class SnapShotEvents extends Applet implements Runnable
{
  /*  Idioma */
  private Languages Idiomas=new Languages();
  /**
   * Language index read from the LANG parameter; it picks the column of the text tables, and the
   * values 3 and 4 choose a recoding path in the fetch.
   */
  private int iIdioma=1;

  /*  File */
  private final String CGINAME = "snapshotevents.cgi";
  private final int NUM_EVENTS = 479;
  private final int DELAY_TIME = 1000*60*2; // 2 Min in ms

  /* CGI PATH */
  private final String cgipathUrl="cgi-bin/";

  /*  Animation thread */
  private Thread timer;
  private Image imageBuffer;
  private Graphics gc;
  private Dimension imageSize;

  /*  Thread variables */
  private boolean boArrancar =false;
  /**
   * Set by stop and cleared by start under the applet's lock; the thread checks it before each
   * fetch.
   */
  private boolean threadSuspended;

  /* Snapshot events cabeza*/
  private String sgCabeza="0";
  
  //Background Image
  private Image bgImage = null;

  /**
   * Metering text of each event row, stored in the order the rows are read.
   */
  private String[] Meterings = new String[NUM_EVENTS];
  
  /* Input Stream */
  private InputStream is;

  /* Visual components */
  List SnapShotEventsList = new List(20,false);
  List MeteringList = new List();
  Label labelMetering = new Label();
  Label labelSnapShotEvent = new Label();

  /* Mouse Cursor */
  private MyCursor MouseCursor;
  /* Time out identify*/
  private static long lStartTime;

  /*	Builder constructor	*/
  public SnapShotEvents()
  {
    timer=null;
    threadSuspended=false;
    lStartTime=System.currentTimeMillis();
  }



  /*	Java Applet Methods	*/
  public void init()
  {
    try
    {
      MouseCursor=new MyCursor(getParent());

      //loading background image
      MediaTracker mt = new MediaTracker(this);
      // 'bgImage' is a class member variable
      bgImage = this.getImage(new URL(getDocumentBase(),"Images/rightImage.jpg"));
      mt.addImage(bgImage,0);
      // Blocks until the background image is loaded, so paint can tile it by its real size.
      mt.waitForAll();
      repaint();

      // If this throws, for example on a non-numeric LANG value, the exception is caught below and
      // the components are never added.
      jbInit();

      repaint();
    }
    catch(Exception e)
    {
      e.printStackTrace();
    }
  }



  /*	Components initialization	*/
  private void jbInit() throws Exception
  {
    iIdioma=getIntParam("LANG",iIdioma);

    this.setBackground(SystemColor.textHighlight);
    this.setLayout(null);

    boArrancar=false;

    SnapShotEventsList.setBackground(Color.black);
    SnapShotEventsList.setFont(new java.awt.Font("Monospaced", java.awt.Font.BOLD, 12));
    SnapShotEventsList.setForeground(Color.orange);
    SnapShotEventsList.setBounds(new Rectangle(12, 19, 574, 316));
    SnapShotEventsList.addItemListener(new java.awt.event.ItemListener() {
      public void itemStateChanged(ItemEvent e)
      {
        SnapShotEventsList_itemStateChanged(e);
      }
    });
    SnapShotEventsList.addMouseMotionListener(new SnapShotEvents_mouseMotionAdapter(this));
    MeteringList.setBackground(Color.black);
    MeteringList.setFont(new java.awt.Font("Monospaced", java.awt.Font.BOLD, 10));
    MeteringList.setForeground(Color.green);
    MeteringList.setBounds(new Rectangle(22, 381, 225, 72));


    labelMetering.setBackground(new Color(119, 132, 145));
    labelMetering.setFont(new java.awt.Font("Monospaced", java.awt.Font.BOLD | java.awt.Font.ITALIC, 12));
    labelMetering.setForeground(Color.yellow);
    labelMetering.setText("Metering :");
    labelMetering.setText(Languages.txtSnapShotEvents[0][iIdioma]);
    labelMetering.setBounds(new Rectangle(11, 362, 66, 18));

    // Lets run fetch; while this is still false, a thread that checks it clears timer and exits.
    boArrancar=true;
    this.invalidate();

    labelSnapShotEvent.setBackground(new Color(119, 132, 145));
    labelSnapShotEvent.setFont(new java.awt.Font("Monospaced", java.awt.Font.PLAIN, 10));
    labelSnapShotEvent.setForeground(Color.black);
    labelSnapShotEvent.setText("");
    labelSnapShotEvent.setBounds(new Rectangle(77, 362, 508, 19));
    this.add(SnapShotEventsList);
    this.add(labelMetering, null);
    this.add(labelSnapShotEvent, null);
    this.add(MeteringList, null);
  }



  /*	Get Applet information	*/
  @Override
  public String getAppletInfo()
  {
    return "Applet Information";
  }



  /*	Get parameter info	*/
  @Override
  public String[][] getParameterInfo()
  {
    return new String[0][];
  }



  /*	Applet Thread	*/
  public void run()
  {
    boolean boLayout = true;

    // The loop ends when destroy or the else branch below sets timer to null.
    while (timer != null)
    {
      if(boArrancar)
      {
        try
        {
          synchronized(this)
          {
            while (threadSuspended)
              wait();
          }

          // Idle time since the last mouse movement; above 3,600,000 ms the page is replaced by
          // index.html and the thread returns.
          long lUptime = System.currentTimeMillis()-lStartTime;
          //
          // Si el tiempo es mayor que una hora vuelve a la Pag Id.
          //
          if(lUptime > (60*1000*60)) // 1 hora
          {
            //
            // Reload a Index
            //
            gotoIndex();
            return;
          }

          getSnapShotEvents();

          // Waits 120,000 ms between fetches; an interrupt from destroy lands here and sets
          // boLayout, after which the null timer ends the loop.
          Thread.sleep(DELAY_TIME);

          // Lays out the components once after the first fetch, and again after any interrupted
          // sleep.
          if(boLayout)
          {
               boLayout = false;
               doLayout();
          }
          repaint();
        }
        catch(InterruptedException e)
        {
          boLayout = true;
        }
      }
      else
      {
        Thread thread = timer;
        timer = null;
        thread.interrupt();
      }
    }
  }



  /*	Applet Start	*/
  @Override
  public void start()
  {
    // A new thread is made on the first call or after the old one ended with timer cleared;
    // otherwise the parked thread is woken.
    if (timer == null)
    {
      timer = new Thread(this);
      timer.start();
    }
    else
    {
      synchronized(this)
      {
        threadSuspended = false;
        notify();
      }
    }

    super.start();
  }



  /*	Applet stop	*/
  @Override
  public void stop()
  {
    if (timer != null)
    {
      synchronized(this)
      {
        // Only flags the pause; the thread sees it on its next pass, after any sleep in progress.
        threadSuspended = true;
      }
    }

    super.stop();
  }



  /*	Applet Destroy	*/
  @Override
  public void destroy()
  {
    if (timer != null)
    {
      Thread thread = timer;
      timer = null;
      thread.interrupt();
    }

    CloseInputStream();

    super.destroy();
  }



  /*	Applet Update	*/
  @Override
  public void update(Graphics g)
  {
    // Paints directly, without first clearing the area as the default update does.
    paint(g);
  }



  /*	Applet Paint	*/
  @Override
  public void paint(Graphics g)
  {
	    // An image that failed to load, or is still loading, reports a size of -1 and is not tiled.
	    if (bgImage != null && bgImage.getWidth(null) > 0 && bgImage.getHeight(null) > 0)
	    {
	      // Tiles the image across the applet; a 200 by 200 image on a 600 by 470 area gives three
	      // columns and three rows, the last row cut off.
	      for (int y = 0 ; y < this.getSize().height ; y += bgImage.getHeight(null))
	      {
	        for (int x = 0 ; x < this.getSize().width ;
	             x += bgImage.getWidth(null))
	        {
	          g.drawImage(bgImage, x, y, this);
	        }
	      }
	    }
	    else
	    {
	      g.clearRect(0, 0, this.getSize().width, this.getSize().height);
	    }
  }

  void SnapShotEventsList_itemStateChanged(ItemEvent e)
  {
    String strToken="";
    if(SnapShotEventsList.getSelectedIndex()>=0)
    {
      // The selected row's index is used to look up its metering text, and each tab-separated
      // token is passed through the language text lookup before display.
      int iEventNumber = SnapShotEventsList.getSelectedIndex();
      labelSnapShotEvent.setText(SnapShotEventsList.getItem(iEventNumber));

      MeteringList.removeAll(); /* clear current metering list */
      StringTokenizer st = new StringTokenizer(Meterings[iEventNumber],"\t");
      int iMeteringCount = st.countTokens();
      for(int i=0; i<iMeteringCount;i++)
      {
        strToken=st.nextToken();
        strToken = Idiomas.DameTxtSnapShotEvMetering(strToken, iIdioma);
        MeteringList.add(strToken);
      }
    }
  }


  /*	Goto Index	*/
  private void gotoIndex()
  {
    boArrancar =false;
    try
    {
      URL url = new URL(this.getDocumentBase(), "index.html");
      this.getAppletContext().showDocument(url);
    }
    catch(java.io.IOException ioE)
    {
      super.destroy();
    }
  }


  /*	Get integer parameter	*/
  private int getIntParam(String sName, int iValue)
  {
    // Falls back to the given default when the parameter is absent; a non-numeric value throws.
    String sParam = getParameter(sName);
    if(sParam != null)
      iValue = Integer.parseInt(sParam);
    return iValue;
  }



  /*	Get current Snapshot events	*/
  private void getSnapShotEvents()
  {
    String sLine="";
    String sCabezaAux="";
    int iEvent=0;

    // Wait cursor for the length of the request; both exit paths restore the default.
    MouseCursor.WaitCursor();

    try
    {
      URL url;
      // Sends the last head value seen, "0" before any, as the query string.
      url = new URL(this.getDocumentBase(), cgipathUrl+CGINAME+"?" + sgCabeza);
      URLConnection connection = url.openConnection();
      is = connection.getInputStream();

      int oneChar;
      // Reads one line per pass, byte by byte, stopping at the newline or the end of the stream.
      while((oneChar=is.read()) != -1)
      {
        sLine="";
        sLine=sLine+(char) oneChar;
        while((oneChar=is.read()) != '\n' && oneChar != -1)
        {
          sLine=sLine+(char) oneChar;
        }

        // Drops the last character read before the newline.
        sLine=sLine.substring(0,sLine.length()-1);

        // A line containing COLA carries the head value; any other line is an event row.
        if(sLine.indexOf("COLA") == -1)
        {
          int inicioMetering=sLine.indexOf("Metering=");
          String sOneEvent="";
          // Rows without Metering= after position 0 are ignored; with Metering= at 50, the event
          // text is characters 0 to 48 and the meterings start at 59.
          if(inicioMetering > 0)
          {
            if(iIdioma==3)
            {
              // For languages 3 and 4, the display text, characters 3 to 34, is recoded, and the
              // rest up to Metering= is kept as is.
              String sAux = sLine.substring(3,35);
              sAux = Idiomas.DameStringUnicode(sAux);
              sOneEvent = sLine.substring(0,3) + sAux + sLine.substring(35,inicioMetering-1);
            }
            else if(iIdioma==4)
            {
              String sAux = sLine.substring(3,35);
              sAux = Idiomas.DameStringUnicodeFromST7920(sAux);
              sOneEvent = sLine.substring(0,3) + sAux + sLine.substring(35,inicioMetering-1);
            }
            else
            {
              sOneEvent = sLine.substring(0,inicioMetering-1);
            }
            SnapShotEventsList.add(sOneEvent,SnapShotEventsList.getItemCount());
            Meterings[iEvent] = sLine.substring(inicioMetering+9);
            iEvent++;
          }
        }
        else
        {
          String sAux;
          sAux = sLine.substring(sLine.indexOf("COLA") + 5);
          sCabezaAux = sAux.trim();
          // An unchanged head stops reading and leaves the lists as they are; a new one is stored
          // and the lists are cleared before the rows that follow refill them.
          if(sCabezaAux.equals(sgCabeza))
            break;
          sgCabeza=sCabezaAux;
          SnapShotEventsList.removeAll();
          MeteringList.removeAll();
          labelSnapShotEvent.setText("");
        }
      }

      MouseCursor.DefaultCursor();
      CloseInputStream();
      return;
    }
    catch(Exception exception)
    {
      // Any failure ends the fetch, keeping whatever rows were added so far.
      MouseCursor.DefaultCursor();
      CloseInputStream();
    }
  }




  /*	Close Input Stream	*/
  private void CloseInputStream()
  {
    try
    {
      // Close errors are ignored; the stream field is shared by every fetch and by destroy.
      if(is != null) is.close();
    }
    catch(Exception ex) {}
  }

  /**
   * Called by the motion adapter, so movement over the event list restarts the one-hour idle
   * clock.
   */
  void mouseMoved(MouseEvent e)
{
  /* Cont Time Out*/
  lStartTime=System.currentTimeMillis();
}
}
