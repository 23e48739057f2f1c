/*
 * Models a transition with an integer id, a name, and its input and output arcs, each held in a
 * sorted map keyed by arc id. Arcs are added with putInArc/putOutArc and removed with
 * removeInArc/removeOutArc, which throw when the id is absent. clone goes through the copy
 * constructor, so the copy and the original share the same arc maps. equals compares id, name and
 * both arc maps, and setAttributeValue sets the id from a prefixed string.
 */
package telvero;

import java.util.TreeMap;

public class Transition extends SimpleElement {

    private int id;

    private String name;

    /**
     * Keyed by each arc's getId(), so iteration follows the string order of arc ids.
     */
    private TreeMap<String, Arc> outArcs;

    private TreeMap<String, Arc> inArcs;

    public Transition(int id, String name) {
        super();
        this.id = id;
        this.name = name;
        this.outArcs = new TreeMap<String, Arc>();
        this.inArcs = new TreeMap<String, Arc>();
    }

    /**
     * Copy constructor; the arc maps are shared with the given transition.
     *
     * @param t
     */
    public Transition(Transition t) {
        super();
        this.id = t.getId();
        this.name = t.getName();
        // Because the maps are shared, putting or removing an arc through either transition
        // changes both.
        this.outArcs = t.getOutArcs();
        this.inArcs = t.getInArcs();
    }

    public Transition() {
        super();
        this.id = 0;
        // An empty name makes toString leave out the NAME part.
        this.name = new String();
        this.outArcs = new TreeMap<String, Arc>();
        this.inArcs = new TreeMap<String, Arc>();
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getId() {
        return this.id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getName() {
        return this.name;
    }

    public void setOutArcs(TreeMap<String, Arc> outArcs) {
        this.outArcs = outArcs;
    }

    public TreeMap<String, Arc> getOutArcs() {
        return this.outArcs;
    }

    public void setInArcs(TreeMap<String, Arc> inArcs) {
        this.inArcs = inArcs;
    }

    public TreeMap<String, Arc> getInArcs() {
        return this.inArcs;
    }
    
    public void putInArc(Arc inArc) {
    	// An arc whose id is already present replaces the stored arc without any error.
    	this.inArcs.put(inArc.getId(), inArc);
    }
      
    public void putOutArc(Arc outArc) {
    	this.outArcs.put(outArc.getId(), outArc);
    }
    
    /**
     * 
     * @param inArc
     * @throws NonExistantArcException if the arc is not an input arc of this transition
     */
    public void removeInArc(Arc inArc) throws NonExistantArcException {
    	// The lookup uses only the arc id, so a different Arc object with the same id is removed
    	// too.
    	if(this.inArcs.containsKey(inArc.getId()))
    		this.inArcs.remove(inArc.getId());
    	else
    		throw new NonExistantArcException();
    }
    
    /**
     * 
     * @param outArc
     * @throws NonExistantArcException if the arc is not an output arc of this transition
     */
    public void removeOutArc(Arc outArc) throws NonExistantArcException {
    	if(this.outArcs.containsKey(outArc.getId()))
    		this.outArcs.remove(outArc.getId());
    	else
    		throw new NonExistantArcException();
    }

    @Override
    public Transition clone() {
        return new Transition(this);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }

        if (o == null || this.getClass() != o.getClass()) {
            return false;
        }

        Transition t = (Transition) o;

        return this.id == t.getId()
                && this.name.equals(t.getName())
                && this.outArcs.equals(t.getOutArcs())
                && this.inArcs.equals(t.getInArcs());
    }

    @Override
    public boolean setAttributeValue(String name, String value) {
        if (name.equals("id")) {
            // the id value carries a one-character prefix before the number
            setId(Integer.parseInt(value.substring(1)));
            return true;
        }
        // Any attribute name other than "id" is ignored, and false tells the caller it was not
        // handled.
        return false;
    }

    @Override
    public String toString() {
        StringBuilder s = new StringBuilder();
        // For id 3 and name "p", the result is "[ ID:3 | NAME:p ] ".
        s.append("[ ID:" + id);
        if (name.length() > 0) {
            s.append(" | NAME:" + name);
        }
        s.append(" ] ");
        return s.toString();
    }
}
