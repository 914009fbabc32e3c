/*
 * Modal prompt for one line of text, with an empty start value when none is given. Pressing Enter
 * in the field or clicking OK closes it, and getResult then returns the text as typed.
 */
import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Color;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.Label;
import java.awt.Point;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/** asks for a name */
class NameDialog extends Dialog implements ActionListener {
    TextField field;

    public NameDialog(Frame owner, String prompt) {
	this(owner, prompt, "");
    }

    public NameDialog(Frame owner, String prompt, String name) {
	super(owner, "Name", true);
	setBackground(Color.lightGray);
	setLayout(new BorderLayout());
	Point location = owner.getLocation();
	setLocation(location.x+30, location.y+30);
	add("West", new Label(prompt));
	field = new TextField(name, 20);
	// Enter in the field fires an action as well, so typing a name and pressing Enter works like
	// OK.
	field.addActionListener(this);
	add("Center", field);
	Button b = new Button("OK");
	b.addActionListener(this);
	add("South", b);
	pack();
    }

    public void actionPerformed(ActionEvent e) {
	setVisible(false);
	dispose();
    }

    public String getResult() {
	return field.getText();
    }
}
