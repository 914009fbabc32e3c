/*
 * Modal AWT dialog titled "Info" that shows a message with an OK button, placed 50 pixels right of
 * and below the owner frame. The first constructor uses a Label and packs to fit. The other two
 * use a read-only TextArea at a fixed given size, one without scrollbars and one with both. No
 * constructor shows the dialog, so the caller calls setVisible(true), which blocks until OK hides
 * and disposes it.
 */
import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Color;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.Label;
import java.awt.Point;
import java.awt.TextArea;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class InfoBox extends Dialog implements ActionListener
{ 
   public InfoBox(Frame frame, String message)
   {
       // The true argument makes the dialog modal.
       super(frame, "Info", true);
       setBackground(Color.lightGray);
       this.setLayout(new BorderLayout());
       
       Point loc = frame.getLocation();
       this.setLocation(loc.x + 50, loc.y + 50);

       this.add("Center", new Label (message));

       Button button = new Button("OK");
       button.addActionListener(this);
       this.add("South", button);
 
       this.pack();
    }
 
   public InfoBox(Frame frame, String message, int width, int height)
   {
       super(frame, "Info", true);
       setBackground(Color.lightGray);
       this.setLayout(new BorderLayout());
       
       Point loc = frame.getLocation();
       this.setLocation(loc.x + 50, loc.y + 50);

       // A fixed size replaces pack, so the TextArea's 5 rows and 12 columns only set its
       // preferred size.
       this.setSize(width, height);
       TextArea area = new TextArea(message,5,12,TextArea.SCROLLBARS_NONE);
       area.setEditable(false);
       area.setBackground(Color.lightGray);
       this.add("Center", area);

       Button button = new Button("OK");
       button.addActionListener(this);
       this.add("South", button);
   }

   public InfoBox(Frame frame, String message, int width, int height, boolean scrollable)
   {
       super(frame, "Info", true);
       setBackground(Color.lightGray);
       this.setLayout(new BorderLayout());
       
       Point loc = frame.getLocation();
       this.setLocation(loc.x + 50, loc.y + 50);

       this.setSize(width, height);
       TextArea area = new TextArea(message,5,12,TextArea.SCROLLBARS_BOTH);
       area.setEditable(false);
       area.setBackground(Color.lightGray);
       this.add("Center", area);

       Button button = new Button("OK");
       button.addActionListener(this);
       this.add("South", button);
   }

   public void actionPerformed(ActionEvent e)
   {
       this.setVisible(false);
       this.dispose();
    }
}
