/*
 * Forwards mouse-move events from the event list to SnapShotEvents.mouseMoved, which resets the
 * idle clock.
 */
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;

 class SnapShotEvents_mouseMotionAdapter extends MouseMotionAdapter {
  SnapShotEvents adaptee;

  SnapShotEvents_mouseMotionAdapter(SnapShotEvents adaptee) {
    this.adaptee = adaptee;
  }
  public void mouseMoved(MouseEvent e) {
    adaptee.mouseMoved(e);
  }
}
