/*
 * Shows the portal menu and portal pages fetched over HTTP on this form. connect builds a
 * GameMenuCanvas whose commands come back through openCommand: Start and Exit go to the attached
 * WRAPPER, and every other command loads its URL. request clears the form, shows a wait line and
 * fetches on a worker thread; show parses the reply into the shared page Vector and saves any
 * player record, and onStepDone later moves page onto the form. setKey and attach must come before
 * requests and menu commands, since fetch sends key and openCommand calls the wrapper. The static
 * appendField and encode build form-encoded POST bodies.
 */
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Vector;

import javax.microedition.io.HttpConnection;
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.ItemCommandListener;
import javax.microedition.lcdui.StringItem;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

/**
 * The portal client: shows the portal menu and the portal's pages on this form. Its address is
 * the JAD property Portal-URL. A page is plain text, one item a line, fields split by '|':
 * "T text", "L label|url|data", "F method|action", "I name|label|value", "S label" and
 * "R nickname|score|enabled|level|mode|payload", the player's record.
 */
public class Connector extends Form implements CommandListener
{

    /**
     * Gives access to the JAD property and the Display.
     */
    private final MIDlet midlet;
    private final Display display;
    private final Command back = new Command("Back", Command.BACK, 1);
    /**
     * Sent as the App-Key header on every request, GET or POST.
     */
    private String key;
    /**
     * Receives resumeApp for Start and exitApp for Exit.
     */
    private WRAPPER wrapper;
    /**
     * Rebuilt by every connect; onStepExit returns to the latest one.
     */
    private GameMenuCanvas menu;
    /**
     * Step of the latest request; the Back command exits it, and each new request replaces it.
     */
    private Step step;
    /**
     * Items of the page just read, shown by onStepDone; null once shown.
     */
    private Vector page;

    public Connector(MIDlet midlet)
    {
        super("Portal");
        this.midlet = midlet;
        this.display = Display.getDisplay(midlet);
        // Without this listener, Back would never reach commandAction.
        setCommandListener(this);
    }

    public final void setKey(String key)
    {
        this.key = key;
    }

    public final void attach(WRAPPER wrapper)
    {
        this.wrapper = wrapper;
    }

    public final void connect()
    {
        String url = midlet.getAppProperty("Portal-URL");
        menu = new GameMenuCanvas(this, new GameCommand[] {
            new GameCommand(null, Command.SCREEN, 1, "cmd:start", null, "Start"),
            new GameCommand(null, Command.SCREEN, 2, "cmd:login", url + "login", "Login"),
            new GameCommand(null, Command.SCREEN, 3, "cmd:help", url + "help", "Help"),
            new GameCommand(null, Command.SCREEN, 4, "cmd:community", url + "community", "Community"),
            new GameCommand(null, Command.EXIT, 5, "cmd:exit", null, "Exit") });
        display.setCurrent(menu);
    }

    /**
     * The game has been left: the portal menu shows again, from where Start resumes it.
     */
    public final void disconnect()
    {
        // Builds a fresh menu rather than reusing the old one.
        connect();
    }

    public final void openCommand(GameCommand command)
    {
        // Start and Exit carry null data and are caught here before any URL is loaded.
        if ("cmd:start".equals(command.getAction()))
            wrapper.resumeApp();
        else if ("cmd:exit".equals(command.getAction()))
            wrapper.exitApp();
        else
            loadUrl(command.getData());
    }

    public final void openLink(String url, String data)
    {
        // A link with no data is fetched with GET; any data becomes the POST body of a form
        // submit.
        if (data == null || data.length() == 0)
            loadUrl(url);
        else
            submitForm(url, data);
    }

    public final void loadUrl(String url)
    {
        request(url, null);
    }

    public final void submitForm(String action, String parameters)
    {
        request(action, parameters);
    }

    /**
     * Fetches the page on a thread of its own; a null body is a GET, any other a POST.
     */
    private void request(final String url, final String body)
    {
        deleteAll();
        append("Please wait.");
        display.setCurrent(this);
        // step is replaced before the thread starts, so Back pressed during the wait exits this
        // request.
        step = new ChainedStep(this, new CommandStep(this, back));
        // The thread keeps its own step, so a later request that replaces step does not redirect
        // this one's result.
        final Step current = step;
        new Thread()
        {
            public void run()
            {
                try
                {
                    show(url, fetch(url, body));
                }
                catch (Exception e)
                {
                    // An empty page rather than null lets onStepDone clear the wait line after a
                    // failure.
                    page = new Vector();
                    current.fail(e);
                    return;
                }
                // Reached only when fetch and show both succeeded; the return above keeps a failed
                // request from also entering.
                current.enter();
            }
        }.start();
    }

    private String fetch(String url, String body) throws Exception
    {
        // Fully qualified because this class's own name hides javax.microedition.io.Connector.
        HttpConnection connection = (HttpConnection) javax.microedition.io.Connector.open(url);
        try
        {
            connection.setRequestProperty("App-Key", key);
            if (body != null)
            {
                connection.setRequestMethod(HttpConnection.POST);
                connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                OutputStream out = connection.openOutputStream();
                out.write(body.getBytes("UTF-8"));
                out.close();
            }
            // Any status but 200 fails the request; a 404 throws "Server answered 404", which
            // request passes to fail.
            if (connection.getResponseCode() != HttpConnection.HTTP_OK)
                throw new Exception("Server answered " + connection.getResponseCode());
            InputStream in = connection.openInputStream();
            ByteArrayOutputStream buffer = new ByteArrayOutputStream();
            int b;
            while ((b = in.read()) != -1)
                buffer.write(b);
            in.close();
            // The whole body is decoded at once, so multi-byte UTF-8 characters are never split
            // between reads.
            return new String(buffer.toByteArray(), "UTF-8");
        }
        finally
        {
            // Runs even when the status check throws, so the connection is closed on every path.
            connection.close();
        }
    }

    /**
     * Builds the page's items; a record on it is saved before the page shows.
     */
    private void show(String url, String text) throws Exception
    {
        Vector items = new Vector();
        ItemListForm form = null;
        String[] record = null;
        int start = 0;
        while (start < text.length())
        {
            int end = text.indexOf('\n', start);
            if (end < 0)
                end = text.length();
            String line = text.substring(start, end);
            start = end + 1;
            // Lines shorter than a type letter plus its separator are skipped; the separator
            // itself is dropped by substring(2).
            if (line.length() < 2)
                continue;
            String[] f = split(line.substring(2));
            switch (line.charAt(0))
            {
            case 'T':
                items.addElement(new StringItem(null, f[0] + "\n"));
                break;
            case 'L':
                items.addElement(link(f[0], new LinkCommand(this, f[1], f.length > 2 ? f[2] : null)));
                break;
            case 'F':
                form = new ItemListForm(this, f[0], f[1]);
                break;
            case 'I':
                FormField field = new FormField(f[0], f[1], f.length > 2 ? f[2] : "");
                form.addElement(field);
                items.addElement(field);
                break;
            case 'S':
                items.addElement(link(f[0], form));
                break;
            case 'R':
                // A later R line replaces an earlier one; fewer than six fields throws when it is
                // saved, and request reports that as a failure.
                record = f;
                break;
            }
        }
        // page is set before the record is saved, so the page still shows when saving fails.
        page = items;
        if (record != null)
        {
            SaveRecordThread save = new SaveRecordThread(PlayerStore.NAME, url, record[0], record[1], record[2], record[3], record[4], record[5].getBytes("UTF-8"));
            save.start();
            // join makes show return only after the save has finished.
            save.join();
            if (save.getError() != null)
                new ChainedStep(this, null).fail(save.getError());
        }
    }

    private static Item link(String label, ItemCommandListener listener)
    {
        StringItem item = new StringItem(null, label, Item.HYPERLINK);
        item.setDefaultCommand(new Command(label, Command.ITEM, 1));
        // Selecting the link sends its default command, labelled like the item, to the LinkCommand
        // or form.
        item.setItemCommandListener(listener);
        return item;
    }

    private static String[] split(String line)
    {
        // Fields keep their empties: "a||b" gives a, "", b; "a|" gives a, ""; text with no '|'
        // gives one field.
        Vector parts = new Vector();
        int start = 0;
        int end;
        while ((end = line.indexOf('|', start)) >= 0)
        {
            parts.addElement(line.substring(start, end));
            start = end + 1;
        }
        parts.addElement(line.substring(start));
        String[] result = new String[parts.size()];
        parts.copyInto(result);
        return result;
    }

    /**
     * Shows the page just read, or on a failure only clears the wait line.
     */
    final void onStepDone()
    {
        if (page == null)
            return;
        deleteAll();
        for (int i = 0; i < page.size(); i++)
            append((Item) page.elementAt(i));
        // Cleared so a repeated call does not append the same items twice.
        page = null;
    }

    final void onStepExit()
    {
        display.setCurrent(menu);
    }

    final void handleError(Exception error)
    {
        // Appended after whatever the form holds; toString stands in when the exception has no
        // message.
        append(new StringItem("Error", error.getMessage() != null ? error.getMessage() : error.toString()));
        addCommand(back);
    }

    final void showError(Exception error)
    {
        Alert alert = new Alert("Error", error.getMessage() != null ? error.getMessage() : error.toString(), null, AlertType.ERROR);
        // The alert stays until dismissed, then this form shows.
        alert.setTimeout(Alert.FOREVER);
        display.setCurrent(alert, this);
    }

    public final void commandAction(Command command, Displayable displayable)
    {
        // Other commands, and Back before any request, are ignored.
        if (command == back && step != null)
            step.exit();
    }

    /**
     * Appends name=value, URL-encoded as UTF-8, with '&' before every field but the first.
     */
    public static void appendField(StringBuffer buffer, String name, String value)
    {
        // An empty buffer means the first field. Example: "a","x y" then "b","é" gives
        // "a=x+y&b=%C3%A9".
        if (buffer.length() > 0)
            buffer.append('&');
        encode(buffer, name);
        buffer.append('=');
        encode(buffer, value);
    }

    private static void encode(StringBuffer buffer, String text)
    {
        byte[] bytes;
        try
        {
            // A null value is encoded as an empty string.
            bytes = (text == null ? "" : text).getBytes("UTF-8");
        }
        catch (java.io.UnsupportedEncodingException e)
        {
            bytes = text.getBytes();
        }
        for (int i = 0; i < bytes.length; i++)
        {
            // Masking turns the signed byte -61 into 195, which is written as "%C3".
            int c = bytes[i] & 0xff;
            // Letters, digits and - _ . * pass unchanged, a space becomes '+', and every other
            // byte becomes an uppercase %XX escape.
            if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9') || c == '-' || c == '_' || c == '.' || c == '*')
                buffer.append((char) c);
            else if (c == ' ')
                buffer.append('+');
            else
                buffer.append('%').append("0123456789ABCDEF".charAt(c >> 4)).append("0123456789ABCDEF".charAt(c & 15));
        }
    }

    public static void closeStore(RecordStore store)
    {
        if (store != null)
        {
            // A close failure is swallowed, so this can run in a finally block without hiding the
            // first exception.
            try
            {
                store.closeRecordStore();
            }
            catch (Exception e)
            {
            }
        }
    }
}
