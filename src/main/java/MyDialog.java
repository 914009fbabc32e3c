/*
 * Shows a modal dialog with one row of label and text field for each ConfigItem, each field filled
 * with the item's value. On OK, each field whose text differs from the item's value sets newValue
 * and changed on that item. OK and Cancel both close and dispose the dialog. The items array is
 * the only result, so the caller reads the flags once the dialog is no longer shown.
 */
import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Color;
import java.awt.Dialog;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.Label;
import java.awt.Panel;
import java.awt.Point;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/** edits the values of the settings */
class MyDialog extends Dialog implements ActionListener {
    ConfigItem[] items;
    TextField[] fields;

    public MyDialog(Frame owner, ConfigItem[] items) {
	// Modal: showing it blocks the calling thread until actionPerformed hides it.
	super(owner, "Settings", true);
	this.items = items;
	setBackground(Color.lightGray);
	setLayout(new BorderLayout());
	Point location = owner.getLocation();
	setLocation(location.x+30, location.y+30);
	Panel p = new Panel();
	p.setLayout(new GridLayout(items.length, 2));
	fields = new TextField[items.length];
	for (int i = 0; i < items.length; i++) {
	    p.add(new Label(items[i].name));
	    fields[i] = new TextField(items[i].value, 20);
	    p.add(fields[i]);
	}
	add("Center", p);
	Panel panel = new Panel();
	panel.setLayout(new FlowLayout(FlowLayout.CENTER));
	Button b = new Button("OK");
	b.addActionListener(this);
	panel.add(b);
	b = new Button("Cancel");
	b.addActionListener(this);
	panel.add(b);
	add("South", panel);
	pack();
    }

    public void actionPerformed(ActionEvent e) {
	if (e.getActionCommand().equals("OK")) {
	    for (int i = 0; i < items.length; i++) {
		// Only differing fields are flagged; an unchanged field never sets changed back to false.
		if (!fields[i].getText().equals(items[i].value)) {
		    items[i].newValue = fields[i].getText();
		    items[i].changed = true;
		}
	    }
	}
	setVisible(false);
	dispose();
    }
}
