import java.text.NumberFormat;
import java.text.ParseException;

import javax.swing.JTextField;

/** a text field for a decimal number */
public class DecimalField extends JTextField {
    private NumberFormat format;

    public DecimalField(double value, int columns, NumberFormat format) {
	super(new FormattedDocument(format), null, columns);
	// Must be assigned before setValue below, which formats with it.
	this.format = format;
	setValue(value);
    }

    public double getValue() {
	try {
	    // NumberFormat.parse reads a leading number and ignores any text after it, so "3.5x" gives
	    // 3.5.
	    return format.parse(getText()).doubleValue();
	} catch (ParseException e) {
	    // the text is empty or not a number
	    return 0.0;
	}
    }

    public void setValue(double value) {
	setText(format.format(value));
    }
}
