import java.io.File;
import java.io.FileWriter;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.ItemCommandListener;
import javax.microedition.lcdui.StringItem;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

import com.sun.net.httpserver.HttpServer;

/**
 * Starts the portal stand-in on a free port and WRAPPER in MicroEmulator's Headless host, once
 * for all tests, and drives canvases the way the host does: keys and frames painted off screen.
 */
final class GameHarness {

    static HttpServer portal;
    static WRAPPER midlet;
    static Image FRAME;

    static synchronized WRAPPER midlet() throws Exception {
        if (midlet == null) {
            portal = PortalServer.start(0);
            File jad = File.createTempFile("game", ".jad");
            jad.deleteOnExit();
            FileWriter out = new FileWriter(jad);
            out.write("MIDlet-1: Game,,WRAPPER\nMIDlet-Name: Game\nMIDlet-Vendor: Pixelforge\nMIDlet-Version: 1.0\n"
                    + "Portal-URL: http://localhost:" + portal.getAddress().getPort() + "/\n");
            out.close();
            Headless.main(new String[] { "--propertiesjad", jad.getPath(), "--appclassloader", "system", "WRAPPER" });
            midlet = (WRAPPER) MIDletBridge.getCurrentMIDlet();
            FRAME = Image.createImage(240, 320);
        }
        return midlet;
    }

    static Displayable current() throws Exception {
        return Display.getDisplay(midlet()).getCurrent();
    }

    /** Waits up to two seconds for a screen of the given class to be current. */
    static <T> T await(Class<T> type) throws Exception {
        for (int i = 0; i < 200 && !type.isInstance(current()); i++) {
            Thread.sleep(10);
        }
        return type.cast(current());
    }

    /** The game screen with its own thread stopped, so each frame is one paint here. */
    static StageScreen game() throws Exception {
        if (!(current() instanceof StageScreen)) {
            midlet().resumeApp();
        }
        StageScreen screen = await(StageScreen.class);
        screen.stopThread();
        return screen;
    }

    static void frames(StageScreen screen, int count) {
        for (int i = 0; i < count; i++) {
            screen.paint(FRAME.getGraphics());
        }
    }

    /** Presses and releases a key, then paints frames. */
    static void press(StageScreen screen, int key, int count) {
        screen.keyPressed(key);
        screen.keyReleased(key);
        frames(screen, count);
    }

    /** Paints until the screen reaches the state, at most the given number of frames. */
    static boolean until(StageScreen screen, int state, int max) {
        for (int i = 0; i < max && screen.getScreenState() != state; i++) {
            frames(screen, 1);
        }
        return screen.getScreenState() == state;
    }

    /** Selects an item as the host does: its default command goes to its listener. */
    static void activate(Item item) throws Exception {
        Field listener = Item.class.getDeclaredField("commandListener");
        Field command = Item.class.getDeclaredField("defaultCommand");
        listener.setAccessible(true);
        command.setAccessible(true);
        ((ItemCommandListener) listener.get(item)).commandAction((Command) command.get(item), item);
    }

    /** Chooses the screen's command of the given type, as the host does for a soft key. */
    static void choose(Form form, int type) throws Exception {
        Method commands = javax.microedition.lcdui.Displayable.class.getDeclaredMethod("getCommands");
        commands.setAccessible(true);
        Vector list = (Vector) commands.invoke(form);
        DisplayAccess access = MIDletBridge.getMIDletAccess(midlet()).getDisplayAccess();
        for (int i = 0; i < list.size(); i++) {
            if (((Command) list.elementAt(i)).getCommandType() == type) {
                access.commandAction((Command) list.elementAt(i), form);
                return;
            }
        }
        throw new AssertionError("no command of type " + type);
    }

    /** Waits for the portal form to show a whole page, then returns its text. */
    static String page(Form form) throws Exception {
        String text = "";
        String last = null;
        for (int wait = 0; wait < 300; wait++, last = text) {
            text = "";
            for (int i = 0; i < form.size(); i++) {
                Item item = form.get(i);
                text += (item.getLabel() == null ? "" : item.getLabel() + ":")
                        + (item instanceof StringItem ? ((StringItem) item).getText() : "") + "|";
            }
            if (form.size() > 0 && !text.startsWith("Please wait.") && text.equals(last)) {
                return text;
            }
            Thread.sleep(20);
        }
        return text;
    }

    static <T extends Item> T item(Form form, Class<T> type, int nth) {
        for (int i = 0; i < form.size(); i++) {
            if (type.isInstance(form.get(i)) && nth-- == 0) {
                return type.cast(form.get(i));
            }
        }
        throw new AssertionError("no such item");
    }
}
