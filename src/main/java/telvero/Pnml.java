/*
 * Holds the nets of a PNML document on a stack, with the last one added on top. toString and
 * equals walk the stack by popping each net onto a scratch stack and then pushing them all back,
 * so the stored order is the same once they return.
 */
package telvero;

import java.util.Stack;

/**
 * Pnml.java
 *
 * Representa la raiz de un documento XML en formato PNML.
 *
 */

public class Pnml extends SimpleElement
{
    //-----------------------------------------
    
    private Stack <Net> nets;

    //-----------------------------------------
    
    public Pnml()
    {
	nets = new Stack<Net>();
    }

    //--------------------------------------------

    public Pnml( Pnml p )
    {
	nets = new Stack<Net>();
	// The copy holds the same nets in the same order, and p keeps them.
	nets.addAll( p.nets );
    }

    //--------------------------------------------

    /**
     * Agrega una red al documento.
     * 
     * @param n Red que se quiere añadir.
     */
    public void addNet(Net n)
    {
        nets.push(n);
    }

    public void pushNet( Net n ) { addNet( n ); }

    /**
     * Throws EmptyStackException when no net is left, so callers check empty first.
     */
    public Net popNet() { return nets.pop(); }

    public boolean empty() { return nets.empty(); }
    
    //---------------------------------------------
    
    public Pnml clone()
    {
        return new Pnml( this );
    }
    
    //---------------------------------------------

    public String toString()
    {
       	Stack <Net>aux = new Stack<Net>(); 
	StringBuilder s = new StringBuilder();

        // Nets are appended from the top down, so the last net added is printed first.
        while ( nets.empty() == false )
        {
            Net n = nets.pop();
            s.append( n.toString() );
            aux.push( n );
        }
        // Pushing back in reverse pop order restores the original stack order.
        while ( aux.empty() == false )
        {
            nets.push( aux.pop() );
        }


	s.append( "\n" );
	return s.toString();
    }

    //---------------------------------------------

    public boolean equals( Object p )
    {
       Stack <Net>aux1 = new Stack<Net>(); 
       Stack <Net>aux2 = new Stack<Net>(); 
       boolean equal = true;
       
	if( this == p )
	{
	    return true;
	}
	else if( p == null || getClass() != p.getClass() )
	{
	    return false;
	}
	else
	{
	    Pnml pp = (Pnml)p;
	    
	    // Pairs are compared from the top, and the loop stops after the first unequal pair, so
	    // both stacks may still hold nets.
	    while ( pp.empty() == false && nets.empty() == false && equal )
            {
                Net n1 = pp.popNet();
                Net n2 = nets.pop();
	       
                if ( n1.equals( n2 ) == false )
                    equal = false;

                aux1.push( n1 );
                aux2.push( n2 );
            }
            // A net left on either stack means the counts differ, for example two nets against
            // three, so the documents are unequal.
            if( pp.empty() == false || nets.empty() == false )
            {
                equal = false;
            }
            
            // Both stacks are rebuilt in their original order before returning, whatever the
            // result.
            while ( aux1.empty() == false )
            {
		pp.pushNet( aux1.pop() );
            }
            while ( aux2.empty() == false )
            {
		nets.push( aux2.pop() );
            }

            
            return equal;
	}
    }
}
