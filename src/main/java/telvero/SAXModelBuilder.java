package telvero;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Stack;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class SAXModelBuilder extends DefaultHandler
{

    /**
     * Holds the elements still open, parent below child, mirroring the XML nesting.
     */
    Stack  stack = new Stack();
    SimpleElement element;
    int depth = 0;

    public void startElement (String namespace, String localname,String qname, Attributes atts) throws SAXException
    {
        // depth is used only for indenting the log output.
        depth++;

        //Create a new model element from the class name given
        //in tag
        qname = fixName(qname);
        SimpleElement element = null;
        // A tag maps to a class in telvero named after it with a capital first letter, e.g.
        // "place" gives Place. Any failure to load or create it is swallowed.
        try{
            element =
                (SimpleElement)(Class.forName("telvero."+qname)).newInstance();
	} catch (Exception e){}
        if (element==null){
            // Unknown tags become a plain SimpleElement, so their text and children can still be
            // passed to the parent.
            element = new SimpleElement();
            Logger.msg("TEMPORARY "+qname, depth);
        }else{
            Logger.msg("NEW "+qname, depth);
        }

        //For each attribute listed on the tag
        //set it as a property of the element
        for (int i=0; i<atts.getLength(); i++){
	    // Each element decides which attributes it keeps. Refused ones are only logged.
	    if( element.setAttributeValue(atts.getQName(i), atts.getValue(i)) ){
		Logger.msg("SET ATTRIBUTE " + atts.getQName(i) + " (" +
			   atts.getValue(i)+")", depth+1);
	    }
	    else{
		Logger.msg("DISCARTED ATTRIBUTE " + atts.getQName(i), depth+1);
	    }
        }

        Logger.msg("{", depth);

        //Put the object in a stack, to
        //recover when an endElement is found. 
        stack.push(element);

        //The object is saved as a property of
        //the owner when an endElement is found
    }
    
    public void endElement (String  namespace, String localname, String qname) throws SAXException
    {
        //Recover the previous found object from stack
        element = (SimpleElement)stack.pop();

        Logger.msg("}", depth);

        //And set it as a property of its owner 
        //if it is not the root element
        if (!stack.empty()){
            try{
                setProperty(fixName(qname), stack.peek(), element);
            }
            catch(InvocationTargetException e)
            {
                // Exceptions thrown inside a setter are wrapped whole. Other failures keep only
                // their message text.
                throw new SAXException(e);
            } catch (Exception e){
                throw new SAXException("Error: "+e);
            }
        }
        depth--;
    }

    /**
     * SAX may deliver the text of one element in several calls. Each trimmed piece is added to the
     * element on top of the stack, even when empty.
     */
    public void characters (char ch[], int start, int len)
    {
        //we assume characters will be used when we expect a
        //text value in SimpleElements
        String text = new String(ch, start, len).trim();

        //And adds whatever the caracters says to the current element
        //no matter what the tagname is
        ((SimpleElement)stack.peek()).addText(text);
        if (text.length()>0)Logger.msg("SET Text ( \""+text+"\" )", depth+1);
    }


    //SetProperty
    //To set properties in model elements
    //  name is en xml tag, so it is uppercased
    //  target is the model element
    //  value is the xml child element, or the property value as string
    
    void setProperty(String name, Object target, Object value)
        throws InfiniteCapacityNotSupportedException,
		IllegalAccessException,
	       IllegalArgumentException,
	       InvocationTargetException
    {
        name = fixName(name);
        
	//Select the name of the method to set that property
        Method method = null;

        //Try "add" method with first value
        try{
            // Setters are tried in this order: addX and then setX taking the child's exact class,
            // then addX and then setX taking its text. getMethod matches parameter classes
            // exactly, so a setter declared for a supertype is not found.
            method = target.getClass().getMethod("add"+name, 
                                                 new Class[]{value.getClass()});
        }catch(NoSuchMethodException e){};

        // or "set" method with first value
        if (method==null){
            try{
                method = target.getClass().getMethod("set"+name, 
                                                     new Class[]{value.getClass()});
            }catch(NoSuchMethodException e){};
        }

        //or "add" sith text value, if value is a longdesc node
        if (method==null){
            try{
                // From here on the value is the child's text, not the element, and that is what
                // gets passed and logged.
                value = ((SimpleElement)value).getText();
                method = target.getClass().getMethod("add"+name, 
                                                     new Class[]{String.class});
            }catch(NoSuchMethodException e){};
            
        }
        //or "set" method with value text, if value is a longdesc node
        try{
	    if (method==null){
		method = target.getClass().getMethod("set"+name, 
						     new Class[]{String.class});
	    }
        }catch(NoSuchMethodException e){
	    // A child with no matching setter is dropped without error.
	    Logger.msg("DISCARTING "+name+" (not needed)", depth);
            return;
        }
	
	//call the method
	
	method.invoke(target, new Object[]{value});
	
        // The first three letters of the method name give "ADD" or "SET" for the log.
        Logger.msg(method.getName().toUpperCase().substring(0,3)+" "+name+" ( "+value+" )", depth);
    }
    

    public String fixName(String name){
        // An empty name throws StringIndexOutOfBoundsException. E.g. "initialMarking" becomes
        // "InitialMarking".
        return name.substring(0,1).toUpperCase()+name.substring(1);
    }

    public SimpleElement getModel(){
        return element;
    }
}
