/*
 * A step that adds its command through the connector on entry, does nothing on exit, and hands any
 * failure to the connector's handleError.
 */
import javax.microedition.lcdui.Command;

final class CommandStep implements Step
{
	private final Connector connector;
	private final Command command;
	
	public CommandStep(Connector connector, Command command)
	{
		this.connector = connector;
		this.command = command;
	}
	
	public final void enter()
	{
		connector.addCommand(command);
	}
	
	public final void exit() { }
	
	public final void fail(Exception error)
	{
		connector.handleError(error);
	}
}
