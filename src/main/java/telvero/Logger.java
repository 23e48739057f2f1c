package telvero;

public class Logger
{
	private static boolean enabled = false;

	//helper function to get a string of indentation representing the depth in the xml tree
	private static String depthTab(int depth)
	{
		StringBuilder s = new StringBuilder();
		// The loop runs depth + 1 times, so depth 0 already gives two spaces of indentation.
		for ( int i = 0; i <= depth ; i++)
			s.append("  ");
		return s.toString();
	}
	
	public static void msg(String s, int depth)
	{
		// Messages go to standard error only, so they never mix into SMV written to standard
		// output.
		if ( enabled )
			System.err.println(depthTab(depth)+s);
	}
	
	public static void disable()
	{
		enabled = false;
	}
	
	public static void enable()
	{
		enabled = true;
	}
}
