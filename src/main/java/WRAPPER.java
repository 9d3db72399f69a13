/*
 * Puts a Connector step in front of the game's start and exit. The first startApp records the
 * current screen, marks the app initialized and exiting, and hands control to connect; a later
 * start with exiting cleared restores that screen and runs the game's startApp. resumeApp and
 * exitApp clear the shared static exiting flag, the first then starting the game and the second
 * destroying the MIDlet, and shutdown routes destroyApp through disconnect for this class.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;

public class WRAPPER extends GameMIDlet {

    private boolean initialized;
    private static boolean exiting;

    private Displayable savedDisplayable;
    
    public static void shutdown(MIDlet midlet)
    {
        if (midlet instanceof WRAPPER)
        {
            Connector connector;

            exiting = true;

            connector = new Connector(midlet);
            connector.setKey("APP_ID");
            connector.attach((WRAPPER)midlet);
            connector.disconnect();
        }
        else
            midlet.notifyDestroyed();
    }

    public final void exitApp()
    {
        exiting = false;
        notifyDestroyed();
    }

    public void startApp()
    {
        // Once initialized, startApp does nothing while exiting is set, until resumeApp or exitApp
        // clears the flag.
        if (initialized && !exiting)
        {
           if (savedDisplayable != null)
                Display.getDisplay(this).setCurrent(savedDisplayable);
            try
            {
                super.startApp();
            }
            catch (Exception e)
            {
                throw new RuntimeException(e.getMessage());
            }
        }
        else if (!initialized)
        {
            Connector connector;

            exiting = true;
            initialized = true;
            savedDisplayable = Display.getDisplay(this).getCurrent();
            
            connector = new Connector(this);
            connector.setKey("APP_ID");
            connector.attach(this);
            connector.connect();
        }
    }

    public final void resumeApp()
    {
        exiting = false;
        try
        {
            startApp();
        }
        catch (Exception e)
        {
            throw new Error(e.getMessage());
        }
    }
}
