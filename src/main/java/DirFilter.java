import java.io.File;
import java.io.FileFilter;

//This filter only returns directories
class DirFilter implements FileFilter {
	@Override
	public boolean accept(File pathname) {
		// Accepts only directories and rejects plain files.
		return pathname.isDirectory();
	}
}
