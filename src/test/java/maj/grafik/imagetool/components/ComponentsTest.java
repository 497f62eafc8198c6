/*
 * Exercises the image workers and widgets directly, without the main frame. Rotation and scaling
 * read a source file, write to a given path, and are checked pixel by pixel after reading the
 * result back. Worker threads are either started and joined or have run called on the test thread,
 * so each output exists before it is read. Table model events and the progress dialog's buttons
 * are checked through a listener and through component names.
 */
package maj.grafik.imagetool.components;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Transparency;
import java.awt.color.ColorSpace;
import java.awt.image.BufferedImage;
import java.awt.image.ColorModel;
import java.awt.image.ComponentColorModel;
import java.awt.image.DataBuffer;
import java.awt.image.IndexColorModel;
import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.imageio.ImageIO;
import javax.swing.JButton;
import javax.swing.Timer;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import maj.grafik.imagetool.ImageToolTest;
import maj.grafik.imagetool.conf.ApplicationTexts;

public class ComponentsTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void rotateBy90KeepsSizeAndMovesMarkedPixel() throws Exception {
		File src = tmp.newFile("r.png");
		BufferedImage img = new BufferedImage(100, 60, BufferedImage.TYPE_INT_RGB);
		// a white 4 x 4 block at x 60..63, y 28..31; a 90 degree turn about (50, 30) puts it at
		// x 48..51, y 40..43
		for (int y = 28; y < 32; y++) {
			for (int x = 60; x < 64; x++) {
				img.setRGB(x, y, 0xffffff);
			}
		}
		ImageIO.write(img, "png", src);
		File dest = new File(tmp.getRoot(), "r_90.png");
		// The angle is in degrees. The assertions below expect the canvas to keep its 100 x 60
		// size rather than become 60 x 100.
		Rotater rotater = new Rotater(src, dest.getAbsolutePath(), 90);
		rotater.start();
		rotater.join();
		BufferedImage out = ImageIO.read(dest);
		assertEquals(100, out.getWidth());
		assertEquals(60, out.getHeight());
		// (50, 42) lies inside the moved block, while (61, 29) lay inside the original block and
		// must now be black.
		assertEquals(0xffffff, out.getRGB(50, 42) & 0xffffff);
		assertEquals(0, out.getRGB(61, 29) & 0xffffff);
	}

	@Test
	public void rotateBy0OnlyReencodes() throws Exception {
		File src = ImageToolTest.writeImage(tmp.newFile("s.png"), 30, 20);
		File dest = new File(tmp.getRoot(), "s.bmp");
		new Rotater(src, dest.getAbsolutePath(), 0).run();
		BufferedImage in = ImageIO.read(src);
		BufferedImage out = ImageIO.read(dest);
		for (int y = 0; y < 20; y++) {
			for (int x = 0; x < 30; x++) {
				assertEquals(in.getRGB(x, y), out.getRGB(x, y));
			}
		}
	}

	@Test
	public void scalerDerivesMissingSideFromEitherGivenOne() throws Exception {
		File src = ImageToolTest.writeImage(tmp.newFile("s.png"), 400, 300);
		File byHeight = new File(tmp.getRoot(), "h.png");
		new Scaler(src, byHeight.getAbsolutePath(), 0, 150).run();
		BufferedImage out = ImageIO.read(byHeight);
		assertEquals(200, out.getWidth());
		assertEquals(150, out.getHeight());
		File byWidth = new File(tmp.getRoot(), "w.png");
		new Scaler(src, byWidth.getAbsolutePath(), 100, 0).run();
		out = ImageIO.read(byWidth);
		assertEquals(100, out.getWidth());
		assertEquals(75, out.getHeight());
	}

	@Test
	public void sixteenBitAndPaletteImagesAreScaledAndRotatedInTheirColour() throws Exception {
		ColorModel sixteenBit = new ComponentColorModel(ColorSpace.getInstance(ColorSpace.CS_sRGB), false, false, Transparency.OPAQUE, DataBuffer.TYPE_USHORT);
		// Palette entry 1 has red 0x20, green 0x0a and blue 0x28, so the fill colour 0x200a28 is
		// exactly representable both here and in the 16-bit model.
		ColorModel palette = new IndexColorModel(8, 2, new byte[] { 0, 0x20 }, new byte[] { 0, 0x0a }, new byte[] { 0, 0x28 });
		for (ColorModel cm : new ColorModel[] { sixteenBit, palette }) {
			BufferedImage img = new BufferedImage(cm, cm.createCompatibleWritableRaster(40, 30), false, null);
			Graphics g = img.getGraphics();
			g.setColor(new Color(0x200a28));
			g.fillRect(0, 0, 40, 30);
			g.dispose();
			File src = tmp.newFile();
			ImageIO.write(img, "png", src);
			File scaled = new File(tmp.getRoot(), "scaled.png");
			new Scaler(src, scaled.getAbsolutePath(), 20, 0).run();
			BufferedImage out = ImageIO.read(scaled);
			// Width 40 scaled to 20 gives height 30 * 20 / 40 = 15; the whole image is one colour,
			// so only the colour is checked, not where a given pixel lands.
			assertEquals(15, out.getHeight());
			assertEquals(0x200a28, out.getRGB(10, 7) & 0xffffff);
			File rotated = new File(tmp.getRoot(), "rotated.png");
			new Rotater(src, rotated.getAbsolutePath(), 90).run();
			assertEquals(0x200a28, ImageIO.read(rotated).getRGB(20, 15) & 0xffffff);
		}
	}

	@Test
	public void addingRowsReportsOnlyRowsReallyInserted() throws Exception {
		ImageTableModel model = new ImageTableModel(null, 100, 75, ApplicationTexts.getInstance());
		final List<String> events = new ArrayList<String>();
		model.addTableModelListener(new TableModelListener() {

			public void tableChanged(TableModelEvent e) {
				events.add(e.getType() + " " + e.getFirstRow() + "-" + e.getLastRow());
			}
		});
		File a = tmp.newFile("a.png");
		File b = tmp.newFile("b.png");
		model.addRow(a);
		model.addRow(a);
		model.addRows(Arrays.asList(a, b));
		model.addRows(Arrays.asList(b));
		assertEquals(Arrays.asList(TableModelEvent.INSERT + " 0-0", TableModelEvent.INSERT + " 1-1"), events);
	}

	@Test
	public void progressDialogCountingDownToZeroSwitchesToOk() throws Exception {
		CancelProgressDialog dialog = new CancelProgressDialog(null, "t", 0, 2, null);
		JButton cancel = null;
		JButton ok = null;
		for (JButton b : ImageToolTest.find(dialog.getContentPane(), JButton.class)) {
			if (CancelProgressDialog.CANCEL_BUTTON.equals(b.getName())) {
				cancel = b;
			} else if (CancelProgressDialog.OK_BUTTON.equals(b.getName())) {
				ok = b;
			}
		}
		// At 1 Cancel stays usable and OK stays off; reaching 0 must swap them. OK then has to
		// dispose the dialog and stop its private timer, which is read by reflection.
		dialog.setProgressStatusValue(1);
		assertTrue(cancel.isEnabled());
		assertFalse(ok.isEnabled());
		dialog.setProgressStatusValue(0);
		assertFalse(cancel.isEnabled());
		assertTrue(ok.isEnabled());
		ok.doClick();
		assertFalse(dialog.isDisplayable());
		Field timer = CancelProgressDialog.class.getDeclaredField("timer");
		timer.setAccessible(true);
		assertFalse(((Timer) timer.get(dialog)).isRunning());
	}
}
