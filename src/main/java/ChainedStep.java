/**
 * Passes each step event to the connector first and then on to the next step when there is one; a
 * failure that reaches the end of the chain is shown through showError.
 */
final class ChainedStep implements Step
{
	private final Connector connector;
	private final Step next;
	
	public ChainedStep(Connector connector, Step next)
	{
		this.connector = connector;
		this.next = next;
	}
	
	public final void enter()
	{
		connector.onStepDone();
		if (next != null)
			next.enter();
	}
	
	public final void fail(Exception error)
	{
		connector.onStepDone();
		if (next != null)
			next.fail(error);
		else
			connector.showError(error);
	}
	
	public final void exit()
	{
		connector.onStepExit();
		if (next != null)
			next.exit();
	}
}
