/*
 * Keeps a form's fields in the Vector it extends. When any item command fires, it encodes every
 * FormField element, in order, through Connector.appendField, skipping other elements, and
 * replaces the owner form's contents with a waiting message. It then calls loadUrl with the
 * parameters after a question mark, or submitForm when method is post in any letter case.
 */
import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.ItemCommandListener;

public final class ItemListForm extends Vector implements ItemCommandListener
{

    private final Connector owner;
    private final String method;
    private final String action;

    public ItemListForm(Connector owner, String method, String action)
    {
        this.owner = owner;
        this.method = method;
        this.action = action;
    }

    public final void commandAction(Command cmd, Item item)
    {
        StringBuffer parameters = new StringBuffer();
        for (int i = 0; i < super.size(); i++)
        {
            Object object = super.elementAt(i);
            if (object instanceof FormField)
            {
                FormField field = (FormField)object;
                Connector.appendField(parameters, field.getName(), field.getValue());
            }
        }
        ((Form)owner).deleteAll();
        ((Form)owner).append("Please wait.");
        if (method == null || !method.toLowerCase().equals("post"))
            owner.loadUrl(action + "?" + parameters);
        else {
            owner.submitForm(action, parameters.toString());
        }
    }
}
