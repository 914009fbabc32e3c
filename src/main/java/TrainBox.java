/*
 * Shows a modal dialog that prompts for one word with a Start, Next or OK button and a ReDo
 * button. The outcome is left in the static status, and the caller reads it once setVisible
 * returns.
 */
import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Color;
import java.awt.Dialog;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.Label;
import java.awt.Panel;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

class TrainBox extends Dialog implements ActionListener {
	/**
	 * The mode picks the heading and button text: LAST shows "Check:" with OK, FIRST shows Start,
	 * and any other value shows Next.
	 */
	static final int FIRST = 0;
	static final int MIDDLE = 1;
	static final int LAST = 2;
	
	static final int OKAY = 0;
	static final int CLOSED = 1;
	static final int REPEAT = 2;
	/**
	 * Static, so one value is shared by all dialogs; each constructor resets it to OKAY.
	 */
	public static int status = OKAY;
	
	static int verbose = 0;
	
	public TrainBox(Frame p, String word, int mode) {
		
		// Modal, so setVisible(true) blocks the caller until the dialog is hidden.
		super(p, "Info", true);
		
		addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent e) {
				if (verbose > 0)
					System.out.println("Closing TrainBox");
				status = CLOSED;
				setVisible(false);
				dispose();
			}
		});
		
		status = OKAY;
		
		setBackground(Color.lightGray);
		setLayout(new BorderLayout());
		
		Point loc = p.getLocation();
		// The dialog opens 50 pixels right of and below the parent frame's position.
		setLocation(loc.x + 50, loc.y + 50);
		
		setFont(new Font("SansSerif", Font.PLAIN, 26));
		if (mode == LAST)
			add("North", new Label("Check:"));
		else
			add("North", new Label("Please say:"));
		add("Center", new Label(word, Label.CENTER));
		
		Panel lp = new Panel();
		lp.setLayout(new GridLayout(1, 2));
		
		Button ok;
		if (mode == LAST)
			ok = new Button("OK");
		else if (mode == FIRST)
			ok = new Button("Start");
		else
			ok = new Button("Next");
		
		ok.addActionListener(this);
		lp.add(ok);
		
		Button redo = new Button("ReDo");
		redo.addActionListener(this);
		lp.add(redo);
		
		add("South", lp);
		
		pack();
	}
	
	/**
	 * Either button closes the dialog, but only ReDo changes status (to REPEAT); the other button
	 * leaves it at OKAY.
	 */
	public void actionPerformed(ActionEvent e) {
		Object source = e.getSource();
		
		if (source instanceof Button && e.getActionCommand().equals("ReDo")) {
			System.out.println("ReDo");
			status = REPEAT;
		}

		setVisible(false);
		dispose();
	}
}
