/*
 * Writes a component's current bounds into GlobalParams under a fixed key each time it is moved or
 * resized, so a window that reads that key when built, as Meter does, starts where the last one
 * was left.
 */
import java.awt.Component;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;

/** keeps the location and size of a window in the GlobalParams */
class MyComponentAdapter extends ComponentAdapter {
    GlobalParams params;
    String item;

    MyComponentAdapter(GlobalParams params, String item) {
	this.params = params;
	this.item = item;
    }

    public void componentMoved(ComponentEvent e) {
	store(e.getComponent());
    }

    public void componentResized(ComponentEvent e) {
	store(e.getComponent());
    }

    void store(Component c) {
	params.setWinInfo(item, new WinInfo(c.getX(), c.getY(), c.getWidth(), c.getHeight()));
    }
}
