package maj.grafik.imagetool.components;

import java.awt.Image;
import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

/**
 * Die Klasse Skalierer per <code>java.awt.image.*</code><br>
 * <br>
 * Diese Skalierung kann verwendet werden wenn die Auslasungsbreite und die Auslassungshöhe bekannt ist.<br>
 * Wenn eine der werte is 0 werden diese errechnet.<br>
 * <br>
 * <b>Die Auslassungsbreite oder die Auslassungshöhe muss grösser als 0 sein</b><br>
 * <br>
 * <u>Bekante Skalierungsfehler:</u><br>
 * <br>
 * - Keine Bilder sehr groß Skalieren wenn keine Ausreichende Prozessor-Power und RAM verfügbar ist ! !<br>
 * - Undefiniert bei manchen GIF's<br>
 * - Undefiniert bei animierten GIF's<br>
 * - Bilder werden langsam ruckelig skaliert<br>
 * <br>
 * 
 * @see ImageWorker
 * 
 */
public class Scaler extends ImageWorker
{
	/**
	 * run() replaces a 0 here with the derived size, so a later run on the same object reuses that
	 * size.
	 */
	private int end_bild_breite = 0;
	private int end_bild_hoehe = 0;

	public Scaler(File file, String dest_file, int _bild_breite, int _bild_hoehe)
	{
		super(file, dest_file);
		init(_bild_breite, _bild_hoehe);
	}

	public Scaler(ThreadGroup group, String threadName, File file, String dest_file, int _bild_breite, int _bild_hoehe)
	{
		super(group, threadName, file, dest_file);
		init(_bild_breite, _bild_hoehe);
	}

	protected void init(int _bild_breite, int _bild_hoehe)
	{
		end_bild_breite = _bild_breite;
		end_bild_hoehe = _bild_hoehe;
	}

	public void run()
	{
		String end = getDestinationFileType();

		try
		{
			BufferedImage bimg = ImageIO.read(file);
			if (bimg == null)
			{
				System.err.println("Error while read : " + file.getAbsolutePath());
				return;
			}

			int type = getTargetType(bimg); //Hole den Bildtyp
			// If only one target side is 0, it is derived from the source aspect ratio and
			// truncated. For example, 800x600 with target height 300 gives div 2.0 and width 400.
			// At least one side must be above 0.
			if (end_bild_breite == 0)
			{
				double div = (double) bimg.getHeight() / end_bild_hoehe;
				end_bild_breite = (int) (bimg.getWidth() / div);
			}
			else if (end_bild_hoehe == 0)
			{
				double div = (double) bimg.getWidth() / end_bild_breite;
				end_bild_hoehe = (int) (bimg.getHeight() / div);
			}

			Image scal = bimg.getScaledInstance(end_bild_breite, end_bild_hoehe, Image.SCALE_SMOOTH);

			// Drops the reference to the source buffer before the target buffer is allocated;
			// System.gc only requests a collection.
			bimg = null;
			System.gc(); // GC bitte freisetzen

			BufferedImage bimg_scal = new BufferedImage(end_bild_breite, end_bild_hoehe, type);
			bimg_scal.getGraphics().drawImage(scal, 0, 0, null);

			ImageIO.write(bimg_scal, end, new File(dest_filename));

		}
		catch (Exception ex1)
		{
			ex1.printStackTrace(); //Wenn Kritisch
		}
	}
}
