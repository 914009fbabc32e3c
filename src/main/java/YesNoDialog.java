/*
 * Modal dialog that shows a message with Yes and No buttons, placed 30 pixels right of and below
 * its owner. Because it is modal, showing it blocks until a button is pressed; the handler records
 * the answer, hides and disposes the dialog, and getResult reports the answer afterwards.
 */
import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Color;
import java.awt.Dialog;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.Label;
import java.awt.Panel;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/** simple help for getting a yes/no */

class YesNoDialog extends Dialog implements ActionListener{
    boolean result;
    public YesNoDialog(Frame owner, String msg){
	super(owner, "Yes/No", true);
	setBackground(Color.lightGray);
	setLayout(new BorderLayout());
	// Generate the message label
	Point location = owner.getLocation();
	setLocation(location.x+30, location.y+30);
	add("Center",new Label(msg));
	// Generate the button panel
        Panel panel = new Panel();
        panel.setLayout(new FlowLayout(FlowLayout.CENTER));
        Button b;
        b = new Button("Yes");
        b.addActionListener(this);
        panel.add(b);
        b = new Button("No");
        b.addActionListener(this);
        panel.add(b);
        add("South",panel);
        pack();
    }
    public void actionPerformed(ActionEvent e){
        String arg = e.getActionCommand();
        // A Button's action command defaults to its label, so only the Yes button sets result to
        // true.
        result = arg.equals("Yes");
	setVisible(false);
        dispose();
    }
    public boolean getResult(){
        return result;
    }  
}
