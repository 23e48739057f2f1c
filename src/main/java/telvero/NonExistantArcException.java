/*
 * Checked exception thrown when an arc to remove is not found.
 */
package telvero;

public class NonExistantArcException extends Exception
{
    public NonExistantArcException()
    {
	super();
    }
    
    public NonExistantArcException(String s)
    {
	super(s);
    }
}
