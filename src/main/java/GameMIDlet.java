/*
 * Runs the game through the MIDlet lifecycle: start creates the StageScreen once, starts its
 * thread and shows it; pause stops that thread and the sounds; destroy hands off to
 * WRAPPER.shutdown.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class GameMIDlet extends MIDlet {

    public Display display = null;
    private StageScreen screen = null;

    protected void destroyApp(boolean unconditional) {
    	 WRAPPER.shutdown(this);
    }

    protected void pauseApp() {
        screen.stopThread();

        // Stops sound slots 0 to 3; the screen object is kept, so a later startApp resumes it.
        for (int i = 0; i < 4; i++) {
            screen.stopSound(i);
        }
    }

    protected void startApp() {
        display = Display.getDisplay(this);
        try {
            if (screen == null) {
                screen = new StageScreen(this);
            }
            screen.startThread();
            display.setCurrent(screen);
        } catch (Exception e) {
            // A failed start is passed on to the caller rather than dropped.
            throw new RuntimeException(e.toString());
        }
    }
}
