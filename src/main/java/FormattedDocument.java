/*
 * Swing text document that accepts an edit only if the resulting text still parses with the given
 * java.text.Format. A rejected edit beeps, is logged to standard error and leaves the content
 * unchanged. Both insertString and remove rebuild the would-be string from the current text before
 * passing the edit to PlainDocument.
 */
import java.awt.Toolkit;
import java.text.Format;
import java.text.ParseException;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

public class FormattedDocument extends PlainDocument
{
    private Format format;

    public FormattedDocument(Format format)
    {   
	this.format = format;
    }   

    public Format getFormat()
    {   
	return format;
    }   

    public void insertString(int offs, String str, AttributeSet atts)
	throws BadLocationException
    {
	String currentString = getText(0, getLength());
	
	String leftSubString = currentString.substring(0,offs);

	String rightSubString = currentString.substring(offs,
							currentString.length());

	String inputString    = leftSubString + str + rightSubString;
	
	try 
	{   
	    // parseObject(String) may consume only a leading part, so trailing text that does not fit
	    // can still be accepted.
	    format.parseObject(inputString);
	    super.insertString( offs, str, atts );
	} 
	catch (ParseException exception)
	{   
	    Toolkit.getDefaultToolkit().beep();
	    System.err.println("insertString: could not parse: "
			       + inputString);
	}   
    }   

    public void remove(int offs, int len)
	throws BadLocationException
    {
	String currentString = getText(0, getLength());

	String leftSubString = currentString.substring(0,offs);

	String rightSubString = currentString.substring(len+offs,
					currentString.length());
	String inputString    = leftSubString + rightSubString;
	try 
	{   
	    // Removing all text is allowed without parsing the empty string, so the field can be
	    // cleared.
	    if (inputString.length() != 0)
		format.parseObject(inputString);

	    super.remove( offs, len );
	} 
	catch (ParseException exception)
	{   
	    Toolkit.getDefaultToolkit().beep();
	    System.err.println("remove: could not parse: " + inputString);
	}
    }
}
