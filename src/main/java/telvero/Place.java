package telvero;

import java.util.TreeMap;

/**
 * Place.java
 *
 * Representa un lugar de una red de Petri.
 *
 */

public class Place extends SimpleElement
{
    /**
     * Capacidad por defecto de los lugares.
     */
    private static int default_capacity = 0;

    /**
     * Key of the place in Net.places and the number used in its SMV id.
     */
    private int id;

    private String name;

    private int initialMarking;

    private int capacity;

    private TreeMap <String, Arc> outArcs;
    private TreeMap <String, Arc> inArcs;
    
    public Place()
    {
        id = 0;

        name = new String();

        initialMarking = 0;
        
        // With the default left at 0, a new place has capacity 0, and Net.addPlace refuses it
        // until a positive capacity is set.
        capacity = default_capacity;

        outArcs = new TreeMap <String, Arc>();
        inArcs = new TreeMap <String, Arc>();
    }

    //---------------------------------------------
    public Place( int id, String name, int initialMarking, int capacity )
    {
        this.id = id;

        this.name = name;

        this.initialMarking = initialMarking;

        this.capacity = capacity;

        outArcs = new TreeMap<String, Arc>();
        inArcs = new TreeMap<String, Arc>();
    }
    //---------------------------------------------

    public Place( Place p ) {
	id = p.getId();
	name = p.getName();
	initialMarking = p.getInitialMarking();
	capacity = p.getCapacity();
	// The copy shares the arc maps of p. Arcs added to one place show in the other.
	outArcs = p.getOutArcs();
	inArcs = p.getInArcs();
    }
    //---------------------------------------------

    public int getId()
    {
        return id;
    }
    
    public String getName()
    {
        return name;
    }

    public int getInitialMarking()
    {
        return initialMarking;
    }
    
    public int getCapacity()
    {
        return capacity;
    }


    public TreeMap<String, Arc> getOutArcs()
    {
        return outArcs;
    }

    public TreeMap<String, Arc> getInArcs()
    {
        return inArcs;
    }
    //---------------------------------------------

    public void setId(int id)
    {
        this.id = id;
    }

    public void setName(String name)
    {
        this.name = name;
    }

    public void setInitialMarking(int initialMarking)
    {
        this.initialMarking = initialMarking;
    }

    public void setInitialMarking(String initialMarking)
    {
        // Integer.parseInt throws NumberFormatException for non-numeric text.
        this.initialMarking = Integer.parseInt(initialMarking);
    }

    /**
     * Permite establecer la capacidad del lugar.
     * 
     * @param capacity Nueva capacidad del lugar.
     */
    public void setCapacity(int capacity) throws InfiniteCapacityNotSupportedException
    {
	// A non-positive value is ignored while the current capacity is positive. It throws only if no
	// positive capacity was ever set.
	if( capacity > 0 )
	{
	    this.capacity = capacity;
	}
        else if( this.capacity < 1 )
        {
            throw new InfiniteCapacityNotSupportedException();
        }
    }

    /**
     * Permite establecer la capacidad del lugar. Convierte una cadena en el entero que se establecerá como capacidad.
     * 
     * @param c Nueva capacidad del lugar.
     */
    public void setCapacity(String c) throws InfiniteCapacityNotSupportedException
    {
        // Parsing happens before the check, so non-numeric text fails with NumberFormatException
        // rather than the capacity exception.
        int capacity = Integer.parseInt(c);
	if( capacity > 0 )
	{
	    this.capacity = capacity;
	}
        else if( this.capacity < 1 )
        {
            throw new InfiniteCapacityNotSupportedException();
        }
    }

    /**
     * Permite establecer la capacidad por defecto de los nuevos lugares.
     * 
     * @param capacity Nueva capacidad por defecto de los nuevos lugares.
     */
    public static void setDefaultCapacity(int capacity)
    {
        // Affects only places made later with the empty constructor.
        default_capacity = capacity;
    }


    /**
     * Devuelve la capacidad por defecto de los nuevos lugares.
     * 
     * @return Capacidad por defecto de los nuevos lugares.
     */
    public static int getDefaultCapacity()
    {
        return default_capacity;
    }

    
    public void setOutArcs(TreeMap<String, Arc> outArcs)
    {
        this.outArcs = outArcs;
    }

    public void setInArcs(TreeMap<String, Arc> inArcs)
    {
        this.inArcs = inArcs;
    }
    //---------------------------------------------

    /**
     * Añade un puntero al arco al lugar, en concreto al mapa de arcos entrantes.
     * 
     * @param inArc Arco que desea añadirse como arco entrante al lugar.
     */
    public void putInArc(Arc inArc)
    {
        inArcs.put(inArc.getId(), inArc);
    }

    public void putOutArc(Arc outArc)
    {
        outArcs.put(outArc.getId(), outArc);
    }

    /**
     * Elimina un arco del mapa de arcos entrantes al lugar.
     * 
     * @param inArc Puntero al arco que se quiere eliminar.
     */
    public void removeInArc(Arc inArc)
    	throws NonExistantArcException
    {
        // Arcs are matched by id, so a different Arc object with the same id is removed.
        if(inArcs.containsKey(inArc.getId()))
        {
            inArcs.remove(inArc.getId());
        }
        else
        {
            throw new NonExistantArcException();
        }
    }

    /**
     * Elimina un arco del mapa de arcos salientes del lugar.
     * 
     * @param outArc Puntero al arco que se quiere eliminar.
     */
    public void removeOutArc(Arc outArc)
    	throws NonExistantArcException
    {
        if(outArcs.containsKey(outArc.getId()))
        {
            outArcs.remove(outArc.getId());
        }
        else
        {
            throw new NonExistantArcException();
        }
    }
    //----------------------------------------

    public Place clone()
    {
	return new Place( this );
    }

    //----------------------------------------

    public boolean equals(Object p)
    {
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
	    Place pp = (Place)p;
	    // Arc maps are compared too, so equality also depends on Arc.equals for every linked arc.
	    return
		capacity  == pp.getCapacity() &&
		id == pp.getId() &&
		initialMarking == pp.getInitialMarking() &&
		name.equals(pp.getName()) &&
		outArcs.equals(pp.getOutArcs()) &&
		inArcs.equals(pp.getInArcs());
	}
    }
    /**
     * Permite establecer el id del lugar.
     */
    //Compatibility for SimpleElement interface
    public boolean setAttributeValue(String attrName, String attrValue)
    {
	if( attrName.equals( "id" ) )
	{
	    // The first character of the attribute is dropped before parsing. E.g. "P3" gives id 3,
	    // and a value without a numeric tail throws.
	    setId( Integer.parseInt( attrValue.substring(1) ) );
	    return true;
	}
	else return false;
    }

    public String toString()
    {
	StringBuilder s = new StringBuilder();
	s.append( "[ ID:" ).append( id );
	// An empty name is left out of the text.
	if( name.length() > 0 ) s.append( " | NAME:" ).append( name );
	s.append( " | CAPACITY:" ).append( capacity );
	s.append( " | MARKING:" ).append( initialMarking );
	s.append( " ] " );
	
	return s.toString();
    }
    
}
