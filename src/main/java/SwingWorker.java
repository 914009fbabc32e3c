/** runs construct() on a thread of its own */
public abstract class SwingWorker {

    public abstract Object construct();

    public void start() {
	new Thread(new Runnable() {
		public void run() {
		    // Runs off the event thread; the value construct returns is dropped.
		    construct();
		}
	    }).start();
    }
}
