/*
 * Binds item commands to a fixed URL and data pair: whatever command or item fires, it calls the
 * owner's openLink with the values given at construction.
 */
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.ItemCommandListener;

public final class LinkCommand implements ItemCommandListener
{

    private final Connector    owner;
    private final String url;
    private final String data;

    public LinkCommand(Connector owner, String url, String data)
    {
        this.owner = owner;
        this.url = url;
        this.data = data;
    }

    public final void commandAction(Command cmd, Item item)
    {
        owner.openLink(url, data);
    }
}
