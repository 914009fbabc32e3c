/*
 * Maps between the colour names used in the settings and AWT colours by position in two parallel
 * arrays, which must keep the same length and order.
 */
import java.awt.Color;

/** names for the colours of the settings */
class MyColor {
    static final String[] names = { "black", "blue", "cyan", "darkGray", "gray", "green",
	"lightGray", "magenta", "orange", "pink", "red", "white", "yellow" };
    static final Color[] colors = { Color.black, Color.blue, Color.cyan, Color.darkGray,
	Color.gray, Color.green, Color.lightGray, Color.magenta, Color.orange, Color.pink,
	Color.red, Color.white, Color.yellow };

    static String toString(Color c) {
	for (int i = 0; i < colors.length; i++)
	    if (colors[i].equals(c)) return names[i];
	// A colour with no name falls back to Color.toString, a text that fromName throws on.
	return c.toString();
    }

    static Color fromName(String name) {
	for (int i = 0; i < names.length; i++)
	    if (names[i].equals(name)) return colors[i];
	throw new IllegalArgumentException("unknown colour " + name);
    }
}
