/*
 * Drives the ImageTool frame end to end. Each test builds a fresh frame, finds its buttons and
 * number fields by localized text or tooltip, clicks or types into them, and checks the table
 * model, the files written, the stored preferences or the info pane. Helpers write random-pixel
 * images into a temporary folder, walk the component tree recursively, and poll a condition until
 * it holds or twenty seconds pass. Work the tool hands to other threads or to the event queue is
 * awaited with waitFor rather than assumed finished after a click.
 */
package maj.grafik.imagetool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.image.BufferedImage;
import java.io.File;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Random;
import java.util.concurrent.Callable;
import java.util.prefs.Preferences;

import javax.imageio.ImageIO;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFileChooser;
import javax.swing.JTextPane;
import javax.swing.SwingUtilities;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import maj.grafik.imagetool.components.CancelProgressDialog;
import maj.grafik.imagetool.components.NumberTextField;
import maj.grafik.imagetool.conf.ApplicationConfig;
import maj.grafik.imagetool.conf.ApplicationTexts;

public class ImageToolTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Holds the frame of the running test so disposeTool can close it even when an assertion
	 * fails; it stays null in tests that build no frame, such as the file filter check.
	 */
	private ImageTool tool = null;

	@After
	public void disposeTool() {
		if (tool != null) {
			tool.dispose();
		}
	}

	/** Writes a w x h image of random pixels, in the format named by the file's extension. */
	public static File writeImage(File file, int w, int h) throws Exception {
		BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
		// Seeding with the pixel count gives images of the same size the same pixels on every run;
		// nextInt(0xffffff) yields colours from 0 up to 0xfffffe.
		Random random = new Random(w * h);
		for (int y = 0; y < h; y++) {
			for (int x = 0; x < w; x++) {
				img.setRGB(x, y, random.nextInt(0xffffff));
			}
		}
		// The format name is the text after the last dot, so "b.jpg" gives "jpg"; with no dot
		// lastIndexOf returns -1 and the whole name is passed.
		ImageIO.write(img, file.getName().substring(file.getName().lastIndexOf('.') + 1), file);
		return file;
	}

	/**
	 * Collects matching descendants depth first in child order, including those nested inside
	 * components that matched; parent itself is never tested.
	 */
	public static <T extends Component> List<T> find(Container parent, Class<T> type) {
		List<T> found = new ArrayList<T>();
		for (Component c : parent.getComponents()) {
			if (type.isInstance(c)) {
				found.add(type.cast(c));
			}
			if (c instanceof Container) {
				found.addAll(find((Container) c, type));
			}
		}
		return found;
	}

	/**
	 * Polls on the calling thread every 50 ms and fails the test once the 20 second deadline has
	 * passed; an exception thrown by the condition ends the wait at once.
	 */
	public static void waitFor(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 20000;
		while (!condition.call()) {
			if (System.currentTimeMillis() > end) {
				fail("timed out");
			}
			Thread.sleep(50);
		}
	}

	private static String text(String key) throws Exception {
		return ApplicationTexts.getInstance().getLocaledValue(key);
	}

	/**
	 * Matches on displayed text in the current locale, so the lookup follows whatever language the
	 * texts resolve to; the first match in tree order wins.
	 */
	private JButton button(String key) throws Exception {
		for (JButton b : find(tool, JButton.class)) {
			if (text(key).equals(b.getText())) {
				return b;
			}
		}
		throw new AssertionError("no button " + key);
	}

	/**
	 * Number fields carry no label text of their own, so they are told apart by tooltip.
	 */
	private NumberTextField field(String toolTipKey) throws Exception {
		for (NumberTextField f : find(tool, NumberTextField.class)) {
			if (text(toolTipKey).equals(f.getToolTipText())) {
				return f;
			}
		}
		throw new AssertionError("no field " + toolTipKey);
	}

	@Test
	public void startBuildsTitledFrameWithThreeTabs() throws Exception {
		tool = new ImageTool();
		assertEquals(ApplicationConfig.getInstance().getConfigValue("app_title"), tool.getTitle());
		assertTrue(tool.isVisible());
		assertEquals(3, tool.jTabbedPane_middle.getTabCount());
		assertEquals(text("title_text_AddImages"), tool.jTabbedPane_middle.getTitleAt(0));
		assertEquals(text("title_text_Settings"), tool.jTabbedPane_middle.getTitleAt(1));
		assertEquals(text("title_text_Info"), tool.jTabbedPane_middle.getTitleAt(2));
		assertFalse(button("button_text_StartRotate").isEnabled());
	}

	/**
	 * Adding the same file twice must leave a single row. The size column is whole kilobytes by
	 * integer division, then the medium-format modification date. The preview icon must match the
	 * model's scale width and height.
	 */
	@Test
	public void addImagesSkipsPresentFileAndShowsSizeDateAndPreview() throws Exception {
		tool = new ImageTool();
		File a = writeImage(tmp.newFile("a.png"), 400, 300);
		tool.imageTableModel.addRow(a);
		tool.imageTableModel.addRow(a);
		assertEquals(1, tool.imageTableModel.getRowCount());
		assertEquals(a.getAbsolutePath(), tool.imageTableModel.getValueAt(0, 0));
		// Keeps the kilobyte figure at 2 or more, so the size part of the expected text is not
		// trivially 0.
		assertTrue(a.length() > 2048);
		String date = DateFormat.getDateInstance(DateFormat.MEDIUM).format(new Date(a.lastModified()));
		assertEquals(a.length() / 1024 + " " + text("text_kByte") + " / " + date, tool.imageTableModel.getValueAt(0, 1));
		ImageIcon icon = (ImageIcon) tool.imageTableModel.getValueAt(0, 2);
		assertEquals(tool.imageTableModel.getScaleImage_width(), icon.getIconWidth());
		assertEquals(tool.imageTableModel.getScaleImage_height(), icon.getIconHeight());
	}

	@Test
	public void addImagesThroughChooserChangesTableOnEventThread() throws Exception {
		tool = new ImageTool();
		final File[] files = { writeImage(tmp.newFile("a.png"), 8, 6), writeImage(tmp.newFile("b.png"), 8, 6) };
		final List<Boolean> onEventThread = Collections.synchronizedList(new ArrayList<Boolean>());
		tool.imageTableModel.addTableModelListener(new TableModelListener() {

			public void tableChanged(TableModelEvent e) {
				onEventThread.add(SwingUtilities.isEventDispatchThread());
			}
		});
		final JButton add = button("button_text_AddImages");
		// The click goes on the event queue so that the test thread stays free to find and drive
		// the chooser while the click is still in progress.
		SwingUtilities.invokeLater(new Runnable() {

			public void run() {
				add.doClick();
			}
		});
		final List<JFileChooser> chooser = new ArrayList<JFileChooser>();
		waitFor(new Callable<Boolean>() {

			public Boolean call() {
				for (Window w : Window.getWindows()) {
					if (w.isShowing()) {
						chooser.addAll(find(w, JFileChooser.class));
					}
				}
				return !chooser.isEmpty();
			}
		});
		// Selection and approval run on the event thread, as Swing components expect;
		// invokeAndWait returns only after both calls are done.
		SwingUtilities.invokeAndWait(new Runnable() {

			public void run() {
				chooser.get(0).setSelectedFiles(files);
				chooser.get(0).approveSelection();
			}
		});
		waitFor(new Callable<Boolean>() {

			public Boolean call() {
				return onEventThread.size() == 2;
			}
		});
		// Two entries, both true, mean each chosen file raised its own change event and none was
		// fired from another thread.
		assertEquals(Collections.nCopies(2, true), onEventThread);
		assertEquals(files[1].getAbsolutePath(), tool.imageTableModel.getValueAt(1, 0));
	}

	@Test
	public void clearRemovesOnlySelectedRows() throws Exception {
		tool = new ImageTool();
		File[] files = { writeImage(tmp.newFile("0.png"), 8, 6), writeImage(tmp.newFile("1.png"), 8, 6), writeImage(tmp.newFile("2.png"), 8, 6) };
		for (File f : files) {
			tool.imageTableModel.addRow(f);
		}
		// Row 0 is selected, then row 2 is toggled in, leaving row 1 unselected; after Clear only
		// the middle file may remain, now at row 0.
		tool.bilder_vorschau_table.changeSelection(0, 0, false, false);
		tool.bilder_vorschau_table.changeSelection(2, 0, true, false);
		button("button_text_ClearImage").doClick();
		assertEquals(1, tool.imageTableModel.getRowCount());
		assertEquals(files[1].getAbsolutePath(), tool.imageTableModel.getValueAt(0, 0));
	}

	@Test
	public void scaleWritesScaledFilesBesideOriginals() throws Exception {
		tool = new ImageTool();
		final File a = writeImage(tmp.newFile("a.png"), 400, 300);
		final File b = writeImage(tmp.newFile("b.jpg"), 800, 600);
		// a name without a dot, scaled first; no format is named, so nothing is written for it
		File plain = new File(tmp.getRoot(), "c");
		assertTrue(writeImage(tmp.newFile("c.png"), 40, 30).renameTo(plain));
		tool.imageTableModel.addRow(a);
		tool.imageTableModel.addRow(b);
		tool.imageTableModel.addRow(plain);
		// Width 200 with height 0 leaves the height to be derived: 400 x 300 and 800 x 600 both
		// become 200 x 150.
		field("toolTip_label_Width").setText("200");
		field("toolTip_label_Height").setText("0");
		button("button_text_StartScal").doClick();
		// Outputs are polled because scaling does not finish within the click; each name gains
		// "_scaled" before its extension.
		for (final String name : new String[] { "a_scaled.png", "b_scaled.jpg" }) {
			waitFor(new Callable<Boolean>() {

				public Boolean call() {
					try {
						BufferedImage img = ImageIO.read(new File(tmp.getRoot(), name));
						return img != null && img.getWidth() == 200 && img.getHeight() == 150;
					} catch (Exception ex) {
						return false;
					}
				}
			});
		}
		assertEquals(0, tool.imageTableModel.getRowCount());
		assertFalse(tool.isVisible());
		// The progress dialog is looked for among the frame's owned windows, and its OK button by
		// component name; once that button is enabled, clicking it must show the frame again.
		final List<JButton> ok = new ArrayList<JButton>();
		waitFor(new Callable<Boolean>() {

			public Boolean call() {
				for (Window w : tool.getOwnedWindows()) {
					for (JButton b : find((Container) w, JButton.class)) {
						if (CancelProgressDialog.OK_BUTTON.equals(b.getName()) && b.isEnabled()) {
							ok.add(b);
							return true;
						}
					}
				}
				return false;
			}
		});
		ok.get(0).doClick();
		assertTrue(tool.isVisible());
	}

	@Test
	public void previewSwitchChangesColumnsAndHeightChangesRows() throws Exception {
		tool = new ImageTool();
		JCheckBox box = find(tool, JCheckBox.class).get(0);
		assertTrue(box.isSelected());
		box.doClick();
		assertEquals(2, tool.bilder_vorschau_table.getColumnCount());
		box.doClick();
		assertEquals(3, tool.bilder_vorschau_table.getColumnCount());
		field("toolTip_label_Preview_Height").setText("90");
		assertEquals(95, tool.bilder_vorschau_table.getRowHeight());
	}

	@Test
	public void saveStoresChangedScaleWidth() throws Exception {
		tool = new ImageTool();
		ApplicationConfig config = ApplicationConfig.getInstance();
		// Picks a width that differs from the current one, so the save can be seen in both the
		// preferences node and the in-memory config.
		String width = "321".equals(config.getConfigValue("scaled_with")) ? "322" : "321";
		field("toolTip_label_Width").setText(width);
		button("button_text_SaveConfig").doClick();
		assertEquals(width, Preferences.userRoot().node(ApplicationConfig.CONFIG_PACKAGE).get("scaled_with", null));
		assertEquals(width, config.getConfigValue("scaled_with"));
	}

	@Test
	public void infoTabFillsSystemPaneWhileShown() throws Exception {
		tool = new ImageTool();
		final JTextPane system = find(tool, JTextPane.class).get(0);
		tool.jTabbedPane_middle.setSelectedIndex(2);
		waitFor(new Callable<Boolean>() {

			public Boolean call() {
				return system.getText().contains(System.getProperty("java.vm.version"));
			}
		});
		assertTrue(system.getText().contains("png , "));
		tool.jTabbedPane_middle.setSelectedIndex(0);
		waitFor(new Callable<Boolean>() {

			public Boolean call() {
				return !system.getText().contains(System.getProperty("java.vm.version"));
			}
		});
	}

	@Test
	public void fileFilterAcceptsDirectoriesAndImagesOnly() throws Exception {
		ImageFileFilter filter = new ImageFileFilter();
		assertTrue(filter.accept(tmp.getRoot()));
		assertTrue(filter.accept(tmp.newFile("x.png")));
		assertFalse(filter.accept(tmp.newFile("x.txt")));
	}
}
