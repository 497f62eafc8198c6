/*
 * Rotates one image file by a whole number of degrees on its own thread and writes the result to
 * the destination, in the format named by that path's extension.
 */
package maj.grafik.imagetool.components;

import java.awt.geom.AffineTransform;
import java.awt.image.AffineTransformOp;
import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

public class Rotater extends ImageWorker {

	private int winkel = 0;

	public Rotater(File file, String dest_file, int winkel) {
		super(file, dest_file);
		init(winkel);
	}

	public Rotater(ThreadGroup group, String threadName, File file, String dest_file, int winkel) {
		super(group, threadName, file, dest_file);
		init(winkel);
	}

	protected void init(int winkel) {
		this.winkel = winkel;
	}

	@Override
	public void run() {

		try {
			BufferedImage bimg = ImageIO.read(file);
			if (bimg == null) {
				System.err.println("Error while read : " + file.getAbsolutePath());
				return;
			}
			// A zero or full-turn angle skips the transform and only re-encodes the image.
			if (winkel == 0 || winkel == 360) {
				ImageIO.write(bimg, getDestinationFileType(), new File(dest_filename));
				return;
			}

			int type = getTargetType(bimg);
			// Where the type differs, the source is drawn into it first, because the transform
			// cannot read a 16-bit source.
			if (type != bimg.getType()) {
				BufferedImage converted = new BufferedImage(bimg.getWidth(), bimg.getHeight(), type);
				converted.getGraphics().drawImage(bimg, 0, 0, null);
				bimg = converted;
			}
			int width = bimg.getWidth();
			int height = bimg.getHeight();

			// rotate around the image centre
			AffineTransform tr = new AffineTransform();
			// The centre uses integer halves, e.g. 800x600 rotates about 400,300.
			tr.rotate(Math.toRadians(winkel), width >> 1, height >> 1);

			AffineTransformOp op = new AffineTransformOp(tr, AffineTransformOp.TYPE_BILINEAR);

			// The output keeps the source size, so rotated corners are cut off and uncovered areas
			// stay zero-filled: black for RGB, transparent for ARGB.
			BufferedImage bimg_erg = new BufferedImage(width, height, type);
			op.filter(bimg, bimg_erg);

			ImageIO.write(bimg_erg, getDestinationFileType(), new File(dest_filename));
		} catch (Exception ex1) {
			ex1.printStackTrace();
		}

	}

	public static void main(String[] args) {
		new Rotater(new File("c:\\Wallpaper_test\\Bl\u00fctentraum.jpg"), "c:\\test.jpg", 10).start();

	}

}
