package telvero;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.TreeMap;

/**
 * Net.java
 *
 * Representa una red de Petri.
 *
 */

public class Net extends SimpleElement
{
    /**
     * Caracter que se usa para sustituir los espacios en un nombre de nodo.
     */
    private static final char SPACE_REPLACEMENT_CHAR = '_';
    
    /**
     * Indice de los arcos por su id. Componen el flujo de la red.
     */
    private TreeMap<String, Arc> arcs;
    /**
     * Lista indizada de los lugares de la red.
     */
    private TreeMap<Integer, Place> places;
    /**
     * Lista indizada de las transiciones de la red.
     */
    private TreeMap<Integer, Transition> transitions;
    /**
     * Mapa de la marca inicial. Usa el id del lugar como indice y el marcado del lugar como contenido.
     */
    private TreeMap<Integer, Integer> initialMarking;

//-------------

    private String id;

    /**
     * The empty constructor starts with an empty id and empty maps, so elements can be added one
     * at a time.
     */
    public Net()
    {
        id = "";
        arcs = new TreeMap<String, Arc>();
        places = new TreeMap<Integer, Place>();
        transitions = new TreeMap<Integer, Transition>();
        initialMarking = new TreeMap<Integer, Integer>();
    }

    //---------------------------------------------
    public Net(String id, TreeMap<String, Arc> arcs, TreeMap<Integer, Place> places, TreeMap<Integer, Transition> transitions, TreeMap<Integer, Integer> im)
    {
        this.id = id;
        this.arcs = arcs;
        this.places = places;
        this.transitions = transitions;
        initialMarking = im;
    }
    //---------------------------------------------

    public Net(Net n) {
	// The copy shares the maps of n rather than copying them, so changes through either net show
	// in both.
	id = n.getId();
	arcs = n.getArcs();
	places = n.getPlaces();
	transitions = n.getTransitions();
	initialMarking = n.getInitialMarking();
    }

    public String getId()
    {
        return id;
    }

    public void setId(String id)
    {
        this.id = id;
    }
    //---------------------------------------------

    /**
     * Devuelve una referencia a lista de los arcos.
     * 
     * @return Referencia al mapa de arcos, indizado por el id del arco.
     */
    public TreeMap<String, Arc> getArcs()
    {
        return arcs;
    }

    /**
     * Reemplaza la lista de arcos por otra.
     * 
     * @param arcs Mapa que sustituirá la lista de arcos.
     */
    public void setArcs(TreeMap<String, Arc> arcs)
    {
        this.arcs = arcs;
    }

    /**
     * Devuelve una referencia a lista de los lugares.
     * 
     * @return Referencia al mapa de lugares, indizado por el id del lugar.
     */
    public TreeMap<Integer, Place> getPlaces()
    {
        return places;
    }

    /**
     * Reemplaza la lista de lugares por otra.
     * 
     * @param places Mapa que sustituirá la lista de lugares.
     */
    public void setPlaces(TreeMap<Integer, Place> places)
    {
        this.places = places;
    }

    /**
     * Devuelve una referencia a lista de las transiciones.
     * 
     * @return Referencia al mapa de transiciones, indizado por el id de la transición.
     */
    public TreeMap<Integer, Transition> getTransitions()
    {
        return transitions;
    }

    /**
     * Reemplaza la lista de transiciones por otra.
     * 
     * @param transitions Mapa que sustituirá la lista de transiciones.
     */
    public void setTransitions(TreeMap<Integer, Transition> transitions)
    {
        this.transitions = transitions;
    }

    /**
     * Devuelve una referencia al mapa de la marca inicial de la red.
     * 
     * @return Referencia al mapa de la marca inicial de la red.
     */
    public TreeMap<Integer, Integer> getInitialMarking()
    {
        return initialMarking;
    }

    /**
     * Reemplaza la marca inicial de la red por otra.
     * 
     * @param initialMarking Mapa que sustituirá la marca inicial de la red.
     */
    public void setInitialMarking(TreeMap<Integer, Integer> initialMarking)
    {
        this.initialMarking = initialMarking;
    }
    //---------------------------------------------

    /**
     * Añade un nuevo lugar a la red.
     * 
     * @param place Referencia al lugar a añadir.
     */
    public void addPlace(Place place) throws InfiniteCapacityNotSupportedException
    {
	// A capacity below 1 is refused. Places must be bounded, because the SMV export writes a
	// finite range 0..capacity for each place.
	if( place.getCapacity() < 1 )
	    throw new InfiniteCapacityNotSupportedException();
        // A place with an id already in the map replaces the earlier one.
        places.put(place.getId(), place);
        
        // initialMarking holds only places with a positive marking. A place with marking 0 never
        // appears in it.
        if(place.getInitialMarking() > 0)
        {
            initialMarking.put(place.getId(), place.getInitialMarking());
        }

    }

    /**
     * Añade una nueva transición a la red.
     * 
     * @param transition Referencia a la transición a añadir.
     */
    public void addTransition(Transition transition)
    {
        transitions.put(transition.getId(), transition);
    }

    /**
     * Inserta el puntero al nodo de destino del arco al nodo fuente y viceversa. 
     * Si alguno de los nodos no existe, lanza una NonExistantNodeException.
     * 
     * @param arc Arco que conecta un lugar y una transición.
     */
    private void insertPlaceTransition(Arc arc) throws NonExistantNodeException
    {
        // The arc's ends are looked up by id in their own maps. The place must already be in
        // places and the transition in transitions.
        if((places.containsKey(arc.getSourceId()))&&(transitions.containsKey(arc.getTargetId())))
        {
            places.get(arc.getSourceId()).putOutArc(arc);
            transitions.get(arc.getTargetId()).putInArc(arc);
        }
        else
        {
            throw new NonExistantNodeException();
        }
    }

    /**
     * Inserta el puntero al nodo de destino del arco al nodo fuente y viceversa. 
     * Si alguno de los nodos no existe, lanza una NonExistantNodeException.
     * 
     * @param arc Arco que conecta una transición y un lugar.
     */
    private void insertTransitionPlace(Arc arc) throws NonExistantNodeException
    {
        if((transitions.containsKey(arc.getSourceId()))&&(places.containsKey(arc.getTargetId())))
        {
            transitions.get(arc.getSourceId()).putOutArc(arc);
            places.get(arc.getTargetId()).putInArc(arc);
        }
        else
        {
            throw new NonExistantNodeException();
        }
    }

    /**
     * Añade un nuevo arco a la red.
     * 
     * @param arc Referencia al arco que se quiere añadir.
     */
    public void addArc(Arc arc) throws NonExistantNodeException
    {
        // Only place→transition and transition→place arcs are accepted. Any other pair of type
        // strings is rejected with the same exception used for a missing node.
        if(arc.getSourceType().equals("Transition")&&arc.getTargetType().equals("Place"))
        {
            insertTransitionPlace(arc);
        }
        else if(arc.getSourceType().equals("Place")&&arc.getTargetType().equals("Transition"))
        {
            insertPlaceTransition(arc);
        }
        else
        {
            throw new NonExistantNodeException();
        }
        // The arc is stored only after both ends have been linked. If a check throws, arcs is left
        // unchanged.
        arcs.put(arc.getId(), arc);
    }

    /**
     * Elimina un lugar de la red.
     * 
     * @param id Identificador del lugar a eliminar.
     */
    public void removePlace(int id) throws NonExistantPlaceException
    {
        if(places.containsKey(id))
        {
            // The marking entry is removed only when it is positive, matching the rule kept by
            // addPlace.
            if(places.get(id).getInitialMarking() > 0)
            {
                initialMarking.remove(id);
            }
            // The place's arcs leave the net and their transitions with it.
            for( Arc a : places.get(id).getOutArcs().values() )
            {
                arcs.remove(a.getId());
                transitions.get(a.getTargetId()).getInArcs().remove(a.getId());
            }
            for( Arc a : places.get(id).getInArcs().values() )
            {
                arcs.remove(a.getId());
                transitions.get(a.getSourceId()).getOutArcs().remove(a.getId());
            }
            places.remove(id);
        }
        else
        {
            throw new NonExistantPlaceException();
        }
    }

    /**
     * Elimina una transición de la red.
     * 
     * @param id Identificador de la transición a eliminar.
     */
    public void removeTransition(int id) throws NonExistantTransitionException
    {
        if(transitions.containsKey(id))
        {
            // The transition's arcs leave the net and their places with it.
            for( Arc a : transitions.get(id).getInArcs().values() )
            {
                arcs.remove(a.getId());
                places.get(a.getSourceId()).getOutArcs().remove(a.getId());
            }
            for( Arc a : transitions.get(id).getOutArcs().values() )
            {
                arcs.remove(a.getId());
                places.get(a.getTargetId()).getInArcs().remove(a.getId());
            }
            transitions.remove(id);
        }
        else
        {
            throw new NonExistantTransitionException();
        }
    }

    /**
     * Elimina todas las referencias al arco en los nodos fuente y destino de forma segura, verificando que
     * realmente existe dicho arco en dichos nodos.
     * 
     * @param arc Referencia al arco a eliminar.
     */
    private void removePlaceTransition(Arc arc) throws NonExistantArcException
    {
        places.get(arc.getSourceId()).removeOutArc(arc);
        transitions.get(arc.getTargetId()).removeInArc(arc);
    }

    /**
     * Elimina todas las referencias al arco en los nodos fuente y destino de forma segura, verificando que
     * realmente existe dicho arco en dichos nodos.
     * 
     * @param arc Referencia al arco a eliminar.
     */
    private void removeTransitionPlace(Arc arc) throws NonExistantArcException
    {
        transitions.get(arc.getSourceId()).removeOutArc(arc);
        places.get(arc.getTargetId()).removeInArc(arc);
    }

    /**
     * Elimina un arco de la red.
     * 
     * @param arc Referencia al arco que se quiere eliminar.
     */
    public void removeArc(Arc arc) throws NonExistantArcException
    {
        if(arcs.containsKey(arc.getId()))
        {
            // The arc leaves the map before its node links are removed. If the node removal then
            // throws, arcs no longer holds it.
            arcs.remove(arc.getId());
            // Any source type other than "Place" is treated as transition→place.
            if(arc.getSourceType().equals("Place"))
            {
                removePlaceTransition(arc);
            }
            else
            {
                removeTransitionPlace(arc);
            }
        }
        else
        {
            throw new NonExistantArcException();
        }
    }
    //----------------------------------------------------

    public Net clone() { return new Net(this); }

    //----------------------------------------------------

    public boolean equals(Object n)
    {
	if( this == n )
	{
	    return true;
	}
	else if( n == null || getClass() != n.getClass() )
	{
            return false;
        }
	else
        {
	    Net nn = (Net) n;
	    // The id is not compared. Two nets with equal contents but different ids are equal.
	    return arcs.equals(nn.getArcs()) && places.equals(nn.getPlaces()) && transitions.equals(nn.getTransitions()) && initialMarking.equals(nn.getInitialMarking());
	}
    }

    public String toString()
    {
        StringBuilder s = new StringBuilder();
        // Places, transitions and arcs are listed in ascending key order of their TreeMaps.
        s.append("[ PETRINET ID:" + id + " ]\n[ PLACES ] ");
        
	for( Place p : places.values() )
	{
	    s.append( p.toString() );
	}
	s.append("\n[ TRANSITIONS ] ");
	Iterator <Integer>it = transitions.keySet().iterator();
	while( it.hasNext() )
	{
	    int key = it.next();
	    s.append( transitions.get( key ).toString() );
	}
	s.append("\n[ ARCS ] ");
	Iterator <String>it1 = arcs.keySet().iterator();
	while( it1.hasNext() )
	{
	    String key = it1.next();
	    s.append( arcs.get( key ).toString() );
	}
	s.append("\n");
	return s.toString();
    }

    //----------------------------------------
    //Compatibility for SimpleElement interface
    public boolean setAttributeValue(String attrName, String attrValue)
    {
	if( attrName.equals( "id" ) )
	{
	    setId( attrValue );
	    return true;
	}
	else return false;
    }

    //-----------------------------------------------
    //SMV Feature

    private boolean areNamesValidForSMV()
    {
        // Places and transitions share one set, so a place and a transition may not have the same
        // name.
        HashSet <String>set = new HashSet<String>();
        
        for( Place p : places.values() )
        {
            String name = p.getName();
            // Spaces are replaced in the stored name, not in a copy. The net is changed even when
            // validation later fails.
            name = name.replace( ' ', SPACE_REPLACEMENT_CHAR );
            p.setName( name );
            // The check stops at the first bad name. Names after it keep their spaces.
            if( name.length() == 0 || set.add( name ) == false || name.matches( "^[A-Za-z_][A-Za-z0-9_\\\\$#-]*$" ) == false )
            {
                return false;
            }
        }
        
        for( Transition t : transitions.values() )
        {
            String name = t.getName();
            name = name.replace( ' ', SPACE_REPLACEMENT_CHAR );
            t.setName( name );
            if( name.length() == 0 || set.add( name ) == false || name.matches( "^[A-Za-z_][A-Za-z0-9_\\\\$#-]*$" ) == false )
            {
                return false;
            }
        }
        
        return true;
    }

    /**
     * Builds one SMV main module. VAR declares each place, INIT fixes the initial marking, TRANS
     * allows any one transition per step, and DEFINE gives each transition as a predicate over the
     * current and next marking.
     */
    private String convertToSMV(boolean useNames)
    {
	boolean conditionWritten = false;
	StringBuilder s = new StringBuilder();
	Iterator <Place>iPlaces = places.values().iterator();
	Iterator <Transition>iTransitions = transitions.values().iterator();
	TreeMap <Integer, Integer>placesMarkingChanges = new TreeMap<Integer, Integer>();
	ArrayList <Integer>placesWithInhibitorArcs = new ArrayList<Integer>();
	TreeMap <Integer, Integer>placesRestrictions = new TreeMap<Integer, Integer>();


	{	//Módulo principal y variables
	    s.append( "MODULE main\n" );
	    s.append( "VAR\n" );
	    for( Place p : places.values() )
	    {
		s.append( "  " + getId( p, useNames ) );
		// A place of capacity 1 becomes boolean. Any other place becomes a range, e.g. capacity 3
		// gives "P2 : 0..3;".
		if ( isBoolCap( p ) )
		{
		    s.append( " : boolean;\n" );
		}
		else
		{
		    s.append( " : 0.." + p.getCapacity() + ";\n" );
		}
	    }
	}

	{	//Estado inicial
	    s.append( "INIT\n  " );
	    while( iPlaces.hasNext() == true )
	    {
		Place oPlace = iPlaces.next();
            if ( isBoolCap( oPlace ) )
            {
                // A boolean place is written as true for any nonzero marking and negated for
                // marking 0.
                if (oPlace.getInitialMarking() == 0)
                {
                    s.append("!");
                }
                s.append( getId( oPlace, useNames ) );
            }
            else
            {
                s.append( getId( oPlace, useNames ) + "=" + oPlace.getInitialMarking() );
                
            }

            // The separator is added only between places. With no places, INIT is followed by an
            // empty line.
            if( iPlaces.hasNext() == true )
            {
                s.append( " & " );
            }
	    }
	}

	{	//Lista de transiciones
	    s.append("\nTRANS\n  ");
	    // The first transition is written without a leading "|", so the list reads "T0 | T1 | T2".
	    if( iTransitions.hasNext() == true )
	    {
		s.append( getId( iTransitions.next(), useNames ) );
	    }
	    while( iTransitions.hasNext() == true )
	    {
		s.append( " | " + getId( iTransitions.next(), useNames ) );
	    }
	}

	{	//Descripcion transiciones
	    s.append( "\nDEFINE\n" );
	    for( Transition t : transitions.values() )		//Para cada transición
	    {
		s.append( "  " + getId( t, useNames ) + " := " );	//Nombre de transición
		for( Place p : places.values() )		//Para cada lugar
		{						//Añadir id y cambio de marcado a TreeMap
		    // Every place starts at change 0 for each transition. Each transition therefore
		    // constrains every place, and an untouched place gets "next(P) = P".
		    placesMarkingChanges.put( p.getId(), 0 );
		}	
		// Both collections are rebuilt per transition so entries from the previous transition do
		// not carry over.
		placesWithInhibitorArcs = new ArrayList<Integer>();
		placesRestrictions = new TreeMap<Integer, Integer>();
		for( Arc inArc : t.getInArcs().values() ) //Para cada arco de entrada de la transición t
		{						//Coger id de lugar, comprobar arco
		    // Type 1 arcs subtract their inscription and type 2 arcs only mark the place as
		    // inhibited. Other types leave the change as is.
		    int iChange = placesMarkingChanges.get( inArc.getSourceId() ); 		//Variación de marcado del lugar
		    if( inArc.getType() == Arc.NORMAL )		//Si es normal restar inscripción
		    {
			iChange -= inArc.getInscription();
		    }
		    if( inArc.getType() == Arc.INHIBITOR &&		//Si es de inhibición y aún no ha sido guardado
			placesWithInhibitorArcs.contains( inArc.getSourceId() ) == false )
		    {
			placesWithInhibitorArcs.add( inArc.getSourceId() );	//Agregar a la lista
		    }

		    placesMarkingChanges.put( inArc.getSourceId(), iChange ); //Actualizar TreeMap
		}
		for( Arc outArc : t.getOutArcs().values() ) //Para cada arco de salida de transición
		{					    //Coger id de lugar, comprobar arco
		    int iChange = placesMarkingChanges.get( outArc.getTargetId() ); 	//Variación de marcado del lugar
		    // Only type 1 output arcs add tokens. Other output arc types do not change the
		    // marking.
		    if( outArc.getType() == Arc.NORMAL )			//Si es normal, sumar inscripción
		    {
			iChange += outArc.getInscription();

			placesMarkingChanges.put( outArc.getTargetId(), iChange ); //Actualizar TreeMap
		    }
		}
		// All place→transition arcs into t are scanned whatever their type. A later arc from the
		// same place overwrites the earlier inscription.
		for( Arc arc : arcs.values() ) //For each arc
		{
		    if( arc.getSourceType().equals( "Place" ) && arc.getTargetId() == t.getId() )
		    {				    //If target is this transition, save it
			placesRestrictions.put( arc.getSourceId(), arc.getInscription() );

		    }
		}

		conditionWritten = false;
		for( Integer placeId : placesMarkingChanges.keySet() )	
		{	
		    if( conditionWritten == true ) s.append( " & " );	//Concatenar condiciones
		    else conditionWritten = true;

		    Place oPlace = places.get( placeId ); //Coger Place del TreeMap
		    int iChange = placesMarkingChanges.get( placeId );	//Cambio de marcado en lugar "placeId" de esta transición
		    String sPid = getId( oPlace, useNames );
		    if ( isBoolCap( oPlace ) )
		    {
			if ( placesWithInhibitorArcs.contains( placeId ) ) {
			    // An inhibited boolean place must be empty before firing.
			    s.append( "!" + sPid + " & " );
			    switch ( iChange )
			    {
				case  1:
				    s.append( "next(" + sPid + ")" );
				    break;
				case -1:
				    s.append( "!next(" + sPid + ")" );
				    break;
				default:
				    s.append( "next(" + sPid + ") = " + sPid );
				    break;
			    }
			}
			else
			{
			    // With a plain input arc and no net loss, the place must still be marked to enable
			    // t.
			    if( placesRestrictions.keySet().contains( placeId ) && iChange != -1 )
			    {
				s.append( sPid + " & " );
			    }

			    switch ( iChange )
			    {
				// Change +1 needs the place empty now and marked next, and -1 the reverse. Any
				// other change keeps the value.
				case  1:  s.append( "!" + sPid + " & next(" + sPid + ")" ); break;
				case -1: s.append( sPid + " & !next(" + sPid + ")" ); break;
				default: s.append( "next(" + sPid + ") = " + sPid ); break;
			    }
			}
		    }

		    else
		    {	//if not boolean cap
			if ( placesWithInhibitorArcs.contains( placeId ) )
			{
			    //Condicion: lugar = 0
			    s.append( sPid + " = 0" );

			    //Condicion: next(lugar) = lugar +/- cambio
			    if( iChange > 0 )
			    {
				s.append( " & next(" + sPid + ") = " + sPid + " + " + iChange );
			    }

			    else if( iChange == 0 )
			    {
				s.append( " & next(" + sPid + ") = " + sPid );
			    }
			}
			else
			{
			    if( iChange > 0 )
			    {	//Condicion: lugar + cambio <= capacidad  (resto capacidad y cambio)
				if( placesRestrictions.keySet().contains( placeId ) )
				{	//Si hay un arco con un umbral de pesos, se añade a condicion
				    s.append( sPid + " >= " + placesRestrictions.get( placeId ) + " & " );
				}
				
				// The upper bound keeps the result within capacity. E.g. capacity 5, input weight
				// 2 and output weight 3 give change +1, written as "P1 >= 2 & P1 <= 4 & next(P1) =
				// P1 + 1".
				s.append( sPid + " <= " + ( oPlace.getCapacity() - iChange ) );
			
				//Condicion: next(lugar) = lugar +/- cambio
				s.append( " & next(" + sPid + ") = " + sPid + " + " + iChange );
			    }

			    else if( iChange < 0 )
			    {	//Condicion: lugar >= umbral (umbral: max(pesoArco, cambio) )
				iChange = Math.abs( iChange );
				// The required marking is the larger of the loss and the input arc weight. E.g.
				// input 3 and output 1 give change -2 and "P1 >= 3 & next(P1) = P1 - 2".
				int iFloor = iChange;

				if( placesRestrictions.keySet().contains( placeId ) &&
				    placesRestrictions.get( placeId ) > iChange )
				{	//Umbral = max(pesoArco, cambio)
				    iFloor = placesRestrictions.get( placeId );
				}
				
				s.append( sPid + " >= " + iFloor );
				s.append( " & next(" + sPid + ") = " + sPid + " - " + iChange );
			    }
			    else
			    {
				if( placesRestrictions.keySet().contains( placeId ) )
				{	//Umbral = pesoArco
				    s.append( sPid + " >= " + placesRestrictions.get( placeId ) + " & " );
				}

				s.append( "next(" + sPid + ") = " + sPid );
			    }
			}
		    } //if boolean cap
		
		} //For each place change

		s.append(";\n");
	    } //For each transition
	}
	return s.toString();
    }

    /**
     * With names, the place name is used as is. Otherwise "P" plus the id is used, e.g. "P7".
     */
    private String getId(Place p, boolean useNames)
    {
	if( useNames )
	{
	    return p.getName();
	}
	{
	    return "P" + p.getId();
	}
    }

    private String getId(Transition t, boolean useNames)
    {
	if( useNames )
	{
	    return t.getName();
	}
	{
	    return "T" + t.getId();
	}
    }

    private boolean isBoolCap(Place p)
    {
	// Only capacity exactly 1 becomes a boolean variable.
	return ( p.getCapacity() == 1 );
    }

    private String exportSMVaux(boolean useNames)
    {
	// If any name fails, ids are used for every node. Names already rewritten by the check stay
	// rewritten.
	if( useNames == true && areNamesValidForSMV() == false )
	{
	    useNames = false;
	    System.err.println( "Error: \tSome Transition and Place names are not valid in SMV code.\n\tParsing will continue, but using their id's instead." );
	}
	return convertToSMV( useNames );
    }
    
    public void exportSMV(boolean useNames)
    {
	System.out.println( exportSMVaux( useNames ) );
	System.out.flush();
    }

    public void exportSMV(String filename, boolean useNames) throws IOException
    {
	// PrintWriter creates or truncates the file and throws if it cannot be opened. A failed write
	// throws too, and the file is closed either way.
	try ( PrintWriter fich = new PrintWriter( filename ) )
	{
	    fich.println( exportSMVaux( useNames ) );
	    if( fich.checkError() )
		throw new IOException( "Error writing " + filename );
	}
    }

}
