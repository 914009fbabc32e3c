/*
 * Static helpers on arrays: minimum and maximum with or without a value to skip, copying,
 * element-wise sum, reciprocals and scaling in place, and writing a vector to a text file.
 * Matching lengths are up to the caller: vcopy runs over from's length and vadd over sum's.
 */
import java.io.FileOutputStream;
import java.io.PrintWriter;

/** static helpers on vectors */
public class Vis {

    static void vcopy(short[] from, short[] to) {
	System.arraycopy(from, 0, to, 0, from.length);
    }

    /** index of the smallest value */
    static int vimin(double[] v) {
	// Ties keep the first index, since only a strictly smaller value replaces it.
	int imin = 0;
	for (int i = 1; i < v.length; i++)
	    if (v[i] < v[imin]) imin = i;
	return imin;
    }

    static double vmin(double[] v) {
	return v[vimin(v)];
    }

    static double vmax(double[] v) {
	// Needs at least one element, since it starts from v[0].
	double max = v[0];
	for (int i = 1; i < v.length; i++)
	    if (v[i] > max) max = v[i];
	return max;
    }

    /** smallest value that is not skip */
    static double vminx(double[] v, double skip) {
	// If v is empty or every value equals skip, Double.MAX_VALUE is returned.
	double min = Double.MAX_VALUE;
	for (int i = 0; i < v.length; i++)
	    if (v[i] != skip && v[i] < min) min = v[i];
	return min;
    }

    /** largest value that is not skip */
    static double vmaxx(double[] v, double skip) {
	// Starts at the lowest finite double, which is returned if v is empty or every value equals
	// skip.
	double max = -Double.MAX_VALUE;
	for (int i = 0; i < v.length; i++)
	    if (v[i] != skip && v[i] > max) max = v[i];
	return max;
    }

    /** one value a line */
    static void vprint(String file, double[] v) {
	try {
	    PrintWriter out = new PrintWriter(new FileOutputStream(file));
	    for (int i = 0; i < v.length; i++)
		out.println(v[i]);
	    out.close();
	} catch (Exception e) {
	    // A failure is only printed; the caller gets no sign of it.
	    System.out.println("Can not write file " + file);
	}
    }

    static void vadd(double[] a, double[] b, double[] sum) {
	for (int i = 0; i < sum.length; i++)
	    sum[i] = a[i] + b[i];
    }

    static void vinvers(double[] v) {
	for (int i = 0; i < v.length; i++)
	    v[i] = 1.0 / v[i];
    }

    static void vsmult(double s, double[] v) {
	for (int i = 0; i < v.length; i++)
	    v[i] *= s;
    }
}
