import java.io.File;
import java.io.FilenameFilter;

/** vocabulary list files: plain files, one word a line */
class ListFileFilter implements FilenameFilter {
    public boolean accept(File dir, String name) {
	// Accepts any plain file and rejects directories; the content is not checked.
	return new File(dir, name).isFile();
    }
}
