// Class "Step" begin

interface Step
{
	public void enter();
	
	public void exit();
	
	public void fail(Exception error);
}

// Class "Step" end
