/*
 * Ties the MIDlet lifecycle to one full-screen GameCanvas. Starting shows the canvas, or resumes
 * it through showNotify if it was paused. Pausing hides it, and destroying shuts it down.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class GameMidlet extends MIDlet {
  private GameCanvas canvas = new GameCanvas(this);
  public static String version;

  public GameMidlet() {
    this.canvas.setFullScreenMode(true);
    // Read once at construction and kept in a static field.
    GameMidlet.version = this.getAppProperty("MIDlet-Version");
  }
  public void startApp() {
    if (this.canvas.isPaused()) {
      this.canvas.showNotify();
    } else {
      Display.getDisplay(this).setCurrent(this.canvas);
    }
  }
  public void pauseApp() {
    if (!this.canvas.isPaused()) {
      this.canvas.hideNotify();
    }
  }
  public void destroyApp(boolean unconditional) {
    this.canvas.shutdown();
  }
}
