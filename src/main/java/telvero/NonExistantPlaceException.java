/*
 * Checked exception thrown when removing a place id absent from the net.
 */
package telvero;

public class NonExistantPlaceException extends Exception
{
    public NonExistantPlaceException()
    {
	super();
    }
    
    public NonExistantPlaceException(String s)
    {
	super(s);
    }
}
