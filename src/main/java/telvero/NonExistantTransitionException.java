/*
 * Checked exception thrown when removing a transition id absent from the net.
 */
package telvero;

public class NonExistantTransitionException extends Exception
{
    public NonExistantTransitionException()
    {
	super();
    }
    
    public NonExistantTransitionException(String s)
    {
	super(s);
    }
}
