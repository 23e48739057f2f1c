/*
 * Checked exception for arcs whose endpoints are missing or not place-transition.
 */
package telvero;

public class NonExistantNodeException extends Exception
{
    public NonExistantNodeException()
    {
	super();
    }
    
    public NonExistantNodeException(String s)
    {
	super(s);
    }
}
