/*
 * Drives the applet end to end through AppletViewer and DeviceServer on a free local port, with
 * System.out captured so the server's line per request can be counted. Each test opens the applet
 * with a LANG parameter and then follows its private timer thread, read by reflection,
 * interrupting its sleep to force the next fetch. Between fetches the temp events file is
 * rewritten to change what the device answers.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpServer;
import java.awt.event.ItemEvent;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.nio.file.StandardOpenOption;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/*
 * The applet's jobs as its host joins it: in the stand-in browser, its document base on the
 * stand-in device, which serves a copy of stubs/events.txt and prints one line a request.
 */
public class SnapShotEventsTest
{
  private final PrintStream out = System.out;
  private final ByteArrayOutputStream log = new ByteArrayOutputStream();
  private Path events;
  private HttpServer device;
  private AppletViewer viewer;
  /**
   * Written by showDocument on the applet's thread and read by the test thread, hence volatile; it
   * stays null until the applet calls showDocument.
   */
  private volatile URL shown;

  @Before
  public void startDevice() throws Exception
  {
    // Redirected before the server starts so every request line lands in log; autoflush makes each
    // println visible to requests() at once.
    System.setOut(new PrintStream(log, true));
    // A temp copy lets tests rewrite rows without touching stubs/events.txt.
    events = Files.createTempFile("events", ".txt");
    Files.copy(Path.of("stubs/events.txt"), events, StandardCopyOption.REPLACE_EXISTING);
    device = DeviceServer.start(0, events);
  }

  @After
  public void stopAll() throws Exception
  {
    close();
    device.stop(0);
    Files.delete(events);
    System.setOut(out);
  }

  @Test
  public void startShowsTheLabelInTheChosenLanguageOnTheBackground() throws Exception
  {
    SnapShotEvents applet = open("0");
    assertEquals("Medida :", applet.labelMetering.getText());
    assertEquals(4, applet.getComponentCount());
    assertTrue(log.toString().contains("/Images/rightImage.jpg 200"));
  }

  @Test
  public void startWithoutTheBackgroundImageStillPaints() throws Exception
  {
    // A document base under /none/ makes the image request 404; painting must still finish without
    // an exception.
    viewer = new AppletViewer(new URL("http://127.0.0.1:" + device.getAddress().getPort() + "/none/SnapShotEvents.html"), "LANG=1");
    viewer.applet.paint(new BufferedImage(600, 470, BufferedImage.TYPE_INT_RGB).getGraphics());
    assertTrue(log.toString().contains("/none/Images/rightImage.jpg 404"));
  }

  @Test
  public void nonNumericLanguageAddsNoComponents() throws Exception
  {
    assertEquals(0, open("x").getComponentCount());
  }

  @Test
  public void fetchRefillsTheListsOnlyForANewHead() throws Exception
  {
    SnapShotEvents applet = open("1");
    awaitFetch(applet, 0);
    assertEquals(4, applet.SnapShotEventsList.getItemCount());
    assertEquals("001Power on                        17/12/2026 08:00:05", applet.SnapShotEventsList.getItem(0));
    pick(applet, 0);

    // Reversing keeps four rows, so the head stays 4 and both the list's first row and the picked
    // row's label must stay as they were.
    List<String> rows = Files.readAllLines(events);
    Collections.reverse(rows);
    Files.write(events, rows);
    nextFetch(applet);
    assertEquals("001Power on                        17/12/2026 08:00:05", applet.SnapShotEventsList.getItem(0));
    assertEquals(applet.SnapShotEventsList.getItem(0), applet.labelSnapShotEvent.getText());

    // Two more rows make a new head of 6, so the list is rebuilt in the reversed file's order; six
    // rows give five items, with the short row 005 left out, and the picked label and meterings
    // are cleared.
    Files.write(events, List.of("005No metering", "006Power off                       18/12/2026 15:00:00 Metering=Voltage=0.0 V"), StandardOpenOption.APPEND);
    nextFetch(applet);
    assertEquals(5, applet.SnapShotEventsList.getItemCount());
    assertEquals("004Frequency deviation             18/12/2026 14:27:52", applet.SnapShotEventsList.getItem(0));
    assertEquals("006Power off                       18/12/2026 15:00:00", applet.SnapShotEventsList.getItem(4));
    assertEquals("", applet.labelSnapShotEvent.getText());
    assertEquals(0, applet.MeteringList.getItemCount());
  }

  @Test
  public void pickingAnEventShowsItsMeteringsInTheChosenLanguage() throws Exception
  {
    SnapShotEvents applet = open("2");
    awaitFetch(applet, 0);
    pick(applet, 1);
    assertEquals("002Voltage sag L1                  17/12/2026 09:41:37", applet.labelSnapShotEvent.getText());
    // Each metering of row 1 comes back renamed into column 2 of Languages, with its value and
    // unit kept.
    assertArrayEquals(new String[] {"Tension=196.8 V", "Courant=14.2 A", "Fréquence=49.97 Hz", "Facteur de puissance=0.91"}, applet.MeteringList.getItems());
  }

  @Test
  public void stopParksTheThreadAndStartWakesIt() throws Exception
  {
    SnapShotEvents applet = open("1");
    awaitFetch(applet, 0);
    Thread timer = timer(applet);
    // After stop, an interrupt must leave the thread parked in WAITING rather than fetching, so
    // the count stays 1; start() then wakes it for a second fetch.
    applet.stop();
    timer.interrupt();
    await(() -> timer.getState() == Thread.State.WAITING);
    assertEquals(1, requests());
    applet.start();
    awaitFetch(applet, 1);
  }

  @Test
  public void anIdleHourShowsIndexUnlessTheMouseMovesOverTheList() throws Exception
  {
    SnapShotEvents applet = open("1");
    awaitFetch(applet, 0);
    // lStartTime is static, hence the null target; 3600001 ms puts the start one millisecond more
    // than an hour back.
    field("lStartTime").setLong(null, System.currentTimeMillis() - 3600001);
    // The move over the list counts as activity, so the next fetch runs and nothing is shown.
    applet.SnapShotEventsList.dispatchEvent(new MouseEvent(applet.SnapShotEventsList, MouseEvent.MOUSE_MOVED, System.currentTimeMillis(), 0, 5, 5, 0, false));
    nextFetch(applet);
    assertNull(shown);

    field("lStartTime").setLong(null, System.currentTimeMillis() - 3600001);
    Thread timer = timer(applet);
    // With no move this time, the interrupted thread shows index.html on the document base's host
    // and ends without a third fetch.
    timer.interrupt();
    timer.join(10000);
    assertFalse(timer.isAlive());
    assertEquals("http://127.0.0.1:" + device.getAddress().getPort() + "/index.html", String.valueOf(shown));
    assertEquals(2, requests());
  }

  @Test
  public void languagesThreeAndFourRecodeAllThirtyTwoBytesOfTheDisplayText() throws Exception
  {
    // Both texts are 32 bytes in the device's code: one byte for each of the 32 Cyrillic chars in
    // windows-1251, two for each of the 16 Chinese chars in GB2312.
    String ruso = "Провал напряжения в сети, фаза Б", chino = "第一相电压骤降告警第二相电流过高";
    assertEquals("001" + ruso + "18/12/2026 10:00:00", listed("3", "windows-1251", ruso));
    assertEquals("001" + chino + "18/12/2026 10:00:00", listed("4", "GB2312", chino));
  }

  /*	First row listed for a one-row log whose display text is in the device's code	*/
  private String listed(String lang, String charset, String text) throws Exception
  {
    // Written in the device's code and read back by the server as ISO-8859-1, so each byte reaches
    // the applet as one char.
    Files.write(events, ("001" + text + "18/12/2026 10:00:00 Metering=Voltage=230.0 V\n").getBytes(charset));
    close();
    SnapShotEvents applet = open(lang);
    // Passing the current count skips the requests made by earlier viewers.
    awaitFetch(applet, requests());
    return applet.SnapShotEventsList.getItem(0);
  }

  /*	Opens the applet in the stand-in browser, which records showDocument	*/
  private SnapShotEvents open(String lang) throws Exception
  {
    URL page = new URL("http://127.0.0.1:" + device.getAddress().getPort() + "/SnapShotEvents.html");
    viewer = new AppletViewer(page, "LANG=" + lang)
    {
      public void showDocument(URL url) { shown = url; }
    };
    return viewer.applet;
  }

  private void close()
  {
    // Lets listed() and stopAll() both call close without closing a viewer twice.
    if(viewer == null) return;
    viewer.applet.stop();
    viewer.applet.destroy();
    viewer.dispose();
    viewer = null;
  }

  /*	Picks a row as a click on the event list does	*/
  private static void pick(SnapShotEvents applet, int index)
  {
    // select() alone fires no ItemEvent in AWT, so the event a click would bring is dispatched by
    // hand.
    applet.SnapShotEventsList.select(index);
    applet.SnapShotEventsList.dispatchEvent(new ItemEvent(applet.SnapShotEventsList, ItemEvent.ITEM_STATE_CHANGED, index, ItemEvent.SELECTED));
  }

  /*	Ends the two-minute sleep at once and waits for the fetch that follows	*/
  private void nextFetch(SnapShotEvents applet) throws Exception
  {
    int before = requests();
    timer(applet).interrupt();
    awaitFetch(applet, before);
  }

  /*	Waits until a fetch past the first "before" is made and the thread sleeps again	*/
  private void awaitFetch(SnapShotEvents applet, int before) throws Exception
  {
    Thread timer = timer(applet);
    // Requiring TIMED_WAITING as well as the request gives the thread time to finish with the
    // reply before the test reads the lists.
    await(() -> requests() > before && timer.getState() == Thread.State.TIMED_WAITING);
  }

  private int requests()
  {
    // Counts occurrences of the CGI path: two request lines split into three parts, giving 2; the
    // -1 limit keeps a trailing empty part so a match at the very end still counts.
    return log.toString().split("snapshotevents.cgi", -1).length - 1;
  }

  private static Thread timer(SnapShotEvents applet) throws Exception
  {
    return (Thread) field("timer").get(applet);
  }

  private static Field field(String name) throws Exception
  {
    Field field = SnapShotEvents.class.getDeclaredField(name);
    field.setAccessible(true);
    return field;
  }

  private static void await(BooleanSupplier condition) throws InterruptedException
  {
    for(int i = 0; !condition.getAsBoolean(); i++)
    {
      // 200 tries 50 ms apart give each condition about ten seconds before the test fails.
      assertTrue("timed out", i < 200);
      Thread.sleep(50);
    }
  }
}
