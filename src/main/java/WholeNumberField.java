/*
 * Text field that holds a whole number, optionally negative: its document filters every insertion
 * to digits plus at most one leading minus sign, and getValue parses the text back. Parsing and
 * formatting use a US number format that reads integers only and writes no grouping separators, so
 * setValue produces text the filter accepts. Unparsable text makes getValue beep and return 0.
 */
import java.awt.Toolkit;
import java.text.NumberFormat;
import java.text.ParseException;
import java.util.Locale;

import javax.swing.JTextField;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.PlainDocument;

/*
 * This class is just like a normal text field, except that it will
 * allow decimal numbers only
 */
public class WholeNumberField extends JTextField {

    private Toolkit toolkit;
    private NumberFormat integerFormatter;

    public WholeNumberField(int value, int columns) {
        super(columns);
        toolkit = Toolkit.getDefaultToolkit();
        integerFormatter = NumberFormat.getNumberInstance(Locale.US);
        integerFormatter.setParseIntegerOnly(true);
        // Without grouping, 12345 is written as 12345 rather than 12,345, whose comma the document
        // would reject.
        integerFormatter.setGroupingUsed(false);
        setValue(value);
    }

    public int getValue() {
        int retVal = 0;
        try {
            retVal = integerFormatter.parse(getText()).intValue();
        } catch (ParseException e) {
            // the text is empty or not a number
            toolkit.beep();
        }
        return retVal;
    }

    public void setValue(int value) {
        setText(integerFormatter.format(value));
    }

    /**
     * Installs the filtering document in place of the plain one.
     */
    protected Document createDefaultModel() {
        return new WholeNumberDocument(this);
    }

    protected static class WholeNumberDocument extends PlainDocument {
        private final WholeNumberField owner;

        protected WholeNumberDocument(WholeNumberField owner) {
            this.owner = owner;
        }

        public void insertString(int offs, String str, AttributeSet a)
                throws BadLocationException {

            char[] source = str.toCharArray();
            char[] result = new char[source.length];
            int j = 0;
	    int i0 = 0;
	    // A minus sign is kept only at offset 0, and only if the text does not already start with
	    // one, so inserting "-5" into an empty field gives "-5" while "-" typed before "-3" is
	    // rejected.
	    if(offs==0 && source[0]=='-' && !getText(0, getLength()).startsWith("-")){result[j++] = source[i0++];}

            // Each remaining character is kept only if it is a digit; others beep, are logged to
            // standard error and are dropped from the inserted string.
            for (int i = i0; i < result.length; i++) {
                if (Character.isDigit(source[i])) {
                    result[j++] = source[i];
                } else {
                    owner.toolkit.beep();
                    System.err.println("insertString: " + source[i]);
                }
            }
            super.insertString(offs, new String(result, 0, j), a);
        }
    }

}
