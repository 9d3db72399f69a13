/**
 * Request step: entered on success, exited by Back, failed with an error.
 */
interface Step
{
	public void enter();
	
	public void exit();
	
	public void fail(Exception error);
}
