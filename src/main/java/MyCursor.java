/*
 * Mouse cursor of the container that holds the applet: the wait cursor while a fetch runs, the
 * default cursor otherwise.
 */
import java.awt.Container;
import java.awt.Cursor;

class MyCursor
{
  /* Container whose cursor is set */
  private Container container;

  MyCursor(Container container)
  {
    this.container = container;
  }

  /*	Wait Cursor	*/
  void WaitCursor()
  {
    container.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
  }

  /*	Default Cursor	*/
  void DefaultCursor()
  {
    container.setCursor(Cursor.getDefaultCursor());
  }
}
