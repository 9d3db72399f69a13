import javax.microedition.lcdui.TextField;

/**
 * A text input of a portal page form; its name and current text become one parameter.
 */
final class FormField extends TextField
{
	private final String name;
	
	public FormField(String name, String label, String value)
	{
		super(label, value, 64, TextField.ANY);
		this.name = name;
	}
	
	public final String getName() { return name; }
	
	public final String getValue() { return getString(); }
}
