/** one entry of an HTK master label file: words with start and end times in 100 ns units */
class MlfEntry {
    String[] word = new String[0];
    long[] startTime = new long[0];
    long[] endTime = new long[0];

    int wordCount() {
	return word.length;
    }

    String words(int i) {
	return word[i];
    }

    long start(int i) {
	return startTime[i];
    }

    long end(int i) {
	return endTime[i];
    }

    /** index of the word whose span holds that time, or -1 */
    int GetSegment(double seconds) {
	// Seconds to 100 ns units: 0.25 s is 2,500,000.
	double t = seconds * 1E7;
	// Spans are half open, so a time equal to an end falls in the next word.
	for (int i = 0; i < word.length; i++)
	    if (startTime[i] <= t && t < endTime[i]) return i;
	return -1;
    }
}
