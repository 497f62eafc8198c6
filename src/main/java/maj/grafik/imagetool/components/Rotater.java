package maj.grafik.imagetool.components;

import java.awt.geom.AffineTransform;
import java.awt.image.AffineTransformOp;
import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

/**
 * Worker that rotates an image about its centre by winkel degrees and writes it in the format
 * named by the destination's extension.
 */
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
			BufferedImage bimg = ImageIO.read(new File(file.getAbsolutePath()));
			if (bimg == null) {
				System.err.println("Error while read : " + file.getAbsolutePath());
				return;
			}
			// At 0 or 360 degrees the image is only re-encoded to the destination. Other values,
			// including 720, go through the transform.
			if (winkel == 0 || winkel == 360) {
				ImageIO.write(bimg, getDestinationFileType(), new File(dest_filename));
				return;
			}

			int type = bimg.getType();
			// A custom (0), indexed or binary type is not rebuilt from its number alone, so the
			// target of, e.g., a 16-bit or a palette PNG is RGB, with alpha where the source has it.
			// The source is drawn into that type first, because the transform cannot read a
			// 16-bit source.
			if (type == BufferedImage.TYPE_CUSTOM || type == BufferedImage.TYPE_BYTE_INDEXED || type == BufferedImage.TYPE_BYTE_BINARY) {
				type = bimg.getColorModel().hasAlpha() ? BufferedImage.TYPE_INT_ARGB : BufferedImage.TYPE_INT_RGB;
				BufferedImage converted = new BufferedImage(bimg.getWidth(), bimg.getHeight(), type);
				converted.getGraphics().drawImage(bimg, 0, 0, null);
				bimg = converted;
			}
			int width = bimg.getWidth();
			int height = bimg.getHeight();

			// rotate around the image centre
			AffineTransform tr = new AffineTransform();
			// Integer halving: a width of 801 rotates around x = 400.
			tr.rotate(Math.toRadians(winkel), width >> 1, height >> 1);

			AffineTransformOp op = new AffineTransformOp(tr, AffineTransformOp.TYPE_BILINEAR);

			// The output keeps the source's width, height and type, so rotated corners falling
			// outside it are cut off.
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
