/*
 * Holds one arc of a Petri net: a string id, a source and a target endpoint (each a type string
 * such as "Place" or "Transition" plus a numeric id), an integer inscription and a kind that is
 * either NORMAL or INHIBITOR. An arc is filled either through the constructors and setters or
 * through setAttributeValue, which splits parsed attribute text into endpoint type and id. The
 * copy constructor and clone produce an independent arc with the same field values.
 */
package telvero;

public class Arc extends SimpleElement{

	public static final int NORMAL = 1;
	public static final int INHIBITOR = 2;
	
	private String id, sourceType, targetType;
	private int sourceId, targetId,inscription,type;
	
	public Arc(){
		
		// The no-argument form starts with empty ids and endpoint types, zero endpoint ids,
		// inscription 1 and kind NORMAL.
		id = new String();
		sourceType = new String();
		sourceId = 0;
		targetType = new String();
		targetId = 0;
					
		inscription = 1;
		type = NORMAL;
	}
	
	public Arc(String id, String srctype, int src, String tgttype, int tgt, int insc, int type){
		this.id = id;
		sourceType = srctype;
		this.sourceId = src;
		targetType = tgttype;
		this.targetId = tgt;		
		inscription = insc;
		
		// Any other kind value falls back to NORMAL, so new Arc(..., 5) yields a normal arc.
		if ( (type == NORMAL ) || (type == INHIBITOR) )
			this.type = type;
		else
			this.type = NORMAL;		
	}
	
	public Arc (Arc arc){
		this.id = arc.getId();
		this.sourceType = arc.getSourceType();
		this.sourceId = arc.getSourceId();
		this.targetType = arc.getTargetType();
		this.targetId = arc.getTargetId();		
		this.inscription = arc.getInscription();
		this.type = arc.getType();
	}
	
	public int getInscription() {
		return inscription;
	}
	public void setInscription(int inscription) {
		this.inscription = inscription;
	}
	
	public int getType() {
		return type;
	}
	
	public void setType(int type) {
		// Values other than NORMAL or INHIBITOR are ignored, so the previous kind is kept.
		if ( (type == NORMAL ) || (type == INHIBITOR) )
			this.type = type;
	}
	
	public void setType(String type){
		// Matching is case-sensitive, and any other text leaves the kind unchanged.
		if ( type.equals("normal") )
			this.type = NORMAL;
		else if ( type.equals("inhibitor") )
				this.type = INHIBITOR;		
	}
	
	public void setInscription(String s){
		// Non-numeric text makes Integer.parseInt throw NumberFormatException.
		this.inscription = Integer.parseInt(s);
	}

	public String getId() {
		return id;
	}

	
	public String getSourceType() {
		return sourceType;
	}

	public int getSourceId() {
		return sourceId;
	}

	public String getTargetType() {
		return targetType;
	}
	
	public int getTargetId() {
		return targetId;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setSourceType(String type) {
		this.sourceType = type;
	}

	public void setSourceId(int id) {
		this.sourceId = id;
	}
	
	public void setTargetType(String type) {
		this.targetType = type;
	}

	public void setTargetId(int id) {
		this.targetId = id;
	}
	
	public Arc clone() {
		// Copying field by field is enough because every field is an int or an immutable String.
		return new Arc(this);
	}
	
	public boolean equals(Object o) {
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;
		Arc a = (Arc) o;
		// Compares the id, both endpoint types and ids, and the inscription.
		return (id.equals(a.getId()) && sourceType.equals(a.getSourceType()) && sourceId == a.getSourceId() && 
				targetType.equals(a.getTargetType()) && targetId == a.getTargetId() && inscription == a.getInscription());
	}
	
	public String toString() {
		StringBuilder s = new StringBuilder();
		s.append("[ ID:");
		s.append(id);
		s.append(" | INSCRIPTION: ");
		s.append(inscription);
		s.append(" | SOURCE TYPE: ");
		s.append(sourceType);
		s.append(" | SOURCE ID: ");
		s.append(sourceId);
		s.append(" | TARGET TYPE: ");
		s.append(targetType);
		s.append(" | TARGETID: ");
		s.append(targetId);
		s.append(" | TYPE: ");
		// Any value other than NORMAL prints as "inhibitor".
		if ( type == NORMAL )
			s.append("normal");
		else
			s.append("inhibitor");		
		
		s.append(" ] ");
		
		return s.toString();
	}

	@Override
	public boolean setAttributeValue(String name, String value) {
		// Returns true when the attribute name is recognised and false otherwise, so the caller
		// can handle other attributes.
		if ( name.equals("id") )
			setId(value);
		else if ( name.equals("source") )
		{
			// The first character picks the endpoint type and the rest is its number: "P3" gives
			// Place 3, and "T12" gives Transition 12. An empty value makes substring throw, and a
			// non-numeric rest makes parseInt throw.
			setSourceType(placeOrTransition(value.substring(0, 1)));
			setSourceId(Integer.parseInt(value.substring(1)));
		}
		else if ( name.equals("target") )
		{
			setTargetType(placeOrTransition(value.substring(0, 1)));
			setTargetId(Integer.parseInt(value.substring(1)));			
		}
		else
			return false;
		
		return true;
	}
	
	private String placeOrTransition(String s)
	{
		// Any letter other than P or T throws an Error rather than an Exception, so handlers that
		// catch Exception do not stop it.
		if ( s.equals("P") )
			return "Place";
		else if ( s.equals("T") )
			return "Transition";
		else throw new Error("Invalid Arv Id : "+s);
	}
	
}
