/*
 * Filters a Swing file chooser down to directories and readable files whose names end with a
 * format name that ImageIO can write, and describes itself by listing those names.
 */
package maj.grafik.imagetool;

import java.io.File;

import javax.imageio.ImageIO;
import javax.swing.filechooser.FileFilter;

public class ImageFileFilter extends FileFilter {

	String[] writingformats = null;

	String desc = null;

	public ImageFileFilter() {
		init();
	}

	private void init() {
		writingformats = ImageIO.getWriterFormatNames();

		StringBuilder builder = new StringBuilder();
		for (int i = 0; i < writingformats.length; i++) {
			builder.append(writingformats[i]);
			builder.append(" , ");
		}

		desc = builder.toString();

	}

	@Override
	public boolean accept(File f) {
		try {
			if (f.isDirectory()) {
				return true;
			}
			if (!f.canRead()) {
				return false;
			}

			String name = f.getName();
			for (int i = 0; i < writingformats.length; i++) {
				// Matching is a case-sensitive suffix test that needs no dot, so 'a.jpg' passes
				// through the 'jpg' entry.
				if (name.endsWith(writingformats[i])) {
					return true;
				}
			}
			return false;
		} catch (Exception ex) {
			return false;
		}
	}

	@Override
	public String getDescription() {
		return desc;
	}

}
