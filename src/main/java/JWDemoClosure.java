/*
 * Sends the Quit command to JWDemo.actionPerformed when the window is closed, so closing it is
 * handled like Quit.
 */
import java.awt.event.ActionEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

/** closing the main window quits the program */
class JWDemoClosure extends WindowAdapter {
    JWDemo demo;

    JWDemoClosure(JWDemo demo) {
	this.demo = demo;
    }

    public void windowClosing(WindowEvent e) {
	demo.actionPerformed(new ActionEvent(demo, ActionEvent.ACTION_PERFORMED, "Quit"));
    }
}
