package telvero;

/**
 * SimpleElement.java
 *
 * Base of the model elements built by SAXModelBuilder, and the plain element it makes for every
 * tag that has no class of its own. A plain element only gathers text for its parent: its own
 * text, the text of its <value> child and its value attribute, as Pipe2 writes labels such as
 * <name><value>Idle</value></name> and <type value="inhibitor"/>.
 */

public class SimpleElement
{
    /**
     * Never reset: SAX pieces, a <value> child and a value attribute all append, so an element
     * with two of them yields their concatenation.
     */
    private StringBuilder text = new StringBuilder();

    /**
     * Appends a piece of the element's text, as SAX may deliver it in several pieces.
     */
    public void addText(String text)
    {
        this.text.append(text);
    }

    public String getText()
    {
        return text.toString();
    }

    /**
     * Called by SAXModelBuilder.setProperty with the text of a <value> child.
     */
    public void setValue(String value)
    {
        addText(value);
    }

    /**
     * Keeps only the value attribute, as the element's text.
     *
     * @return whether the attribute was kept.
     */
    public boolean setAttributeValue(String name, String value)
    {
        // Any other attribute name is ignored and reported with false.
        if( name.equals( "value" ) )
        {
            setValue( value );
            return true;
        }
        else return false;
    }
}
