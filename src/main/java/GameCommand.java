/*
 * An lcdui Command that also carries an action string and a data string, returned by getters along
 * with a group that is always null.
 */
import javax.microedition.lcdui.Command;

final class GameCommand extends Command
{
	private final String group = null;
	private final String data;
	private final String action;
	
	public GameCommand(String name, int commandType, int priority, String action, String data, String label)
	{
		super(label, commandType, priority);
		this.action = action;
		this.data = data;
	}
	
	public GameCommand(String action, String label, int commandType, int priority)
	{
		// The short form passes null for the data and for the name, which neither constructor
		// stores.
		this(null, commandType, priority, action, null, label);
	}
	
	public final String getGroup() { return group; }
	
	public final String getData() { return data; }
	
	public final String getAction() { return action; }
}
