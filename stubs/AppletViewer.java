/*
 * Stand-in for the browser that hosts the applet, which can't be had here. Run after the build as:
 * java -cp target/classes stubs/AppletViewer.java DOCUMENT_BASE_URL [NAME=VALUE ...]
 * A 600 by 470 Frame holds a new SnapShotEvents, gives it the document base and the parameters,
 * and calls init() then start(). Iconifying the window calls stop(), restoring it start(), closing
 * it stop(), destroy() and exits. Images load through the Toolkit; showDocument prints the URL,
 * where a browser would go.
 */
import java.applet.Applet;
import java.applet.AppletContext;
import java.applet.AppletStub;
import java.applet.AudioClip;
import java.awt.Frame;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.InputStream;
import java.net.URL;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

@SuppressWarnings("removal")
public class AppletViewer extends Frame implements AppletStub, AppletContext
{
  final SnapShotEvents applet = new SnapShotEvents();
  private final URL documentBase;
  private final Map<String, String> parameters = new HashMap<>();

  AppletViewer(URL documentBase, String... parameters)
  {
    super("SnapShotEvents");
    this.documentBase = documentBase;
    for(String parameter : parameters)
    {
      String[] pair = parameter.split("=", 2);
      this.parameters.put(pair[0], pair[1]);
    }
    applet.setStub(this);
    add(applet);
    setSize(600, 470);
    addWindowListener(new WindowAdapter()
    {
      public void windowIconified(WindowEvent e) { applet.stop(); }
      public void windowDeiconified(WindowEvent e) { applet.start(); }
      public void windowClosing(WindowEvent e)
      {
        applet.stop();
        applet.destroy();
        System.exit(0);
      }
    });
    setVisible(true);
    applet.init();
    applet.start();
  }

  public static void main(String[] args) throws Exception
  {
    new AppletViewer(new URL(args[0]), java.util.Arrays.copyOfRange(args, 1, args.length));
  }

  /*  AppletStub  */
  public boolean isActive() { return true; }
  public URL getDocumentBase() { return documentBase; }
  public URL getCodeBase() { return documentBase; }
  public String getParameter(String name) { return parameters.get(name); }
  public AppletContext getAppletContext() { return this; }
  public void appletResize(int width, int height) {}

  /*  AppletContext  */
  public Image getImage(URL url) { return Toolkit.getDefaultToolkit().getImage(url); }
  public void showDocument(URL url) { System.out.println("showDocument " + url); }
  public void showDocument(URL url, String target) { showDocument(url); }
  public AudioClip getAudioClip(URL url) { return null; }
  public Applet getApplet(String name) { return null; }
  public Enumeration<Applet> getApplets() { return Collections.emptyEnumeration(); }
  public void showStatus(String status) {}
  public void setStream(String key, InputStream stream) {}
  public InputStream getStream(String key) { return null; }
  public Iterator<String> getStreamKeys() { return Collections.emptyIterator(); }
}
