/*
 * Runs the wave viewer as a standalone program: main loads a wave, wraps it in a WaveView placed
 * inside a frame, and ends the process when the window is closed. The frame nests the view in a
 * plain JPanel, whose flow layout keeps the view at the preferred size set in main. The document
 * listener and the frame's actionPerformed only print what they receive.
 */
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.UIManager;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

public class WaveViewFrame extends JFrame implements ActionListener {

    static int verbose = 0;
    static int xsize = 800;
    static int ysize = 550;

    public WaveViewFrame(WaveView wv){
	System.out.println("creating  WaveViewFrame ");

        JPanel panel = new JPanel();
	// The panel's default flow layout honours the preferred size that main gives the view.
	panel.add(wv);
	getContentPane().add(panel);

    }

    void cleanup(){
	System.exit(0);
    }



    public static void main(String args[]) throws Exception {
	System.out.println("RB spectrum viewer  Version 0.0");
	String uttName = "singen.voc";


	// Asks for the cross-platform look and feel; if that fails, the default stays.
	try {
	    UIManager.setLookAndFeel(
                    UIManager.getCrossPlatformLookAndFeelClassName());
	} catch (Exception exc) {
	    // keep the default look and feel
	}

	Wave wave = new Wave();
	// The wave is read before setWave, which sizes the visible window from the samples already
	// loaded.
	wave.read(uttName);
	WaveView wv = new WaveView();
	wv.setWave(wave);
	wv.setPreferredSize(new Dimension(xsize, ysize));
	WaveViewFrame wf = new WaveViewFrame(wv);
	// Closing the window exits the process through cleanup.
	wf.addWindowListener(new WindowAdapter() {
		public void windowClosing(WindowEvent e) {
		    wf.cleanup();
		}
	    });
	wf.setSize(xsize, ysize);
	wf.setVisible(true);
    }

    class MyDocumentListener implements DocumentListener {
        public void insertUpdate(DocumentEvent e) {
	    if(verbose>0){System.out.println("change occured");}
            calculateValue(e);
        }
        /**
         * Insertions and removals both go to calculateValue, which only fetches the document.
         */
        public void removeUpdate(DocumentEvent e) {
	    if(verbose>0){System.out.println("change occured");}
            calculateValue(e);
        }
        public void changedUpdate(DocumentEvent e) {
            // Plain text components don't fire these events.
        }

        private void calculateValue(DocumentEvent e) {
            e.getDocument();
	    // in case we want to check document info we can search now for it
	}
    }

    /** action listener part of WaveViewFrame
     */
    public void actionPerformed(ActionEvent e) {
	if(verbose>0){System.out.println("Event at "+e.getSource()); }
	// Prints the action command; any exception is caught and printed.
	try{
	    String command = e.getActionCommand();
	    System.out.println("command: "+command);
	}
	catch (Exception e2){
	    System.out.println("Exception occured"+e2+" in SpectralView->actionPerformed");
	}
    }
}
