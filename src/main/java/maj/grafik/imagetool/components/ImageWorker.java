package maj.grafik.imagetool.components;

import java.awt.Image;
import java.awt.image.BufferedImage;
import java.io.File;

import javax.swing.ImageIcon;

/**
 * Base for image jobs run as threads: one source file and one destination path, validated at
 * construction.
 */
public abstract class ImageWorker extends Thread {

	protected File file = null;

	protected String dest_filename = null;

	public ImageWorker(File file, String dest_file) {
		init(file, dest_file);
	}

	public ImageWorker(ThreadGroup group, String threadName, File file, String dest_file) {
		super(group, threadName);
		init(file, dest_file);
	}

	/**
	 * Throws NullPointerException for a null argument. Throws IllegalArgumentException for an
	 * unreadable file or a directory.
	 */
	protected void init(File file, String dest_file) {
		if (file == null) {
			throw new NullPointerException("Paramter file can't be null");
		}
		if (dest_file == null) {
			throw new NullPointerException("Parameter dest_file can't be null");
		}
		if (!file.canRead()) {
			throw new IllegalArgumentException("File can't read");
		}
		if (file.isDirectory()) {
			throw new IllegalArgumentException("Wrong Filetype");
		}

		this.file = file;
		this.dest_filename = dest_file;
	}

	protected Image getImageRessource(String filename) {
		ImageIcon returnImage = new ImageIcon(filename);

		if (returnImage == null) {
			return null;
		}
		return returnImage.getImage();
	}

	/**
	 * Text after the last dot, for example "out.png" gives "png". A name without a dot is returned
	 * whole.
	 */
	protected String getDestinationFileType() {
		return dest_filename.substring(dest_filename.lastIndexOf(".") + 1);
	}

	/**
	 * Type for a new image drawn from the source. A custom (0), indexed or binary type is not
	 * rebuilt from its number alone, so for, e.g., a 16-bit or a palette PNG it is RGB, with alpha
	 * where the source has it.
	 */
	protected int getTargetType(BufferedImage source) {
		int type = source.getType();
		if (type == BufferedImage.TYPE_CUSTOM || type == BufferedImage.TYPE_BYTE_INDEXED || type == BufferedImage.TYPE_BYTE_BINARY) {
			return source.getColorModel().hasAlpha() ? BufferedImage.TYPE_INT_ARGB : BufferedImage.TYPE_INT_RGB;
		}
		return type;
	}

	@Override
	public abstract void run();

}
