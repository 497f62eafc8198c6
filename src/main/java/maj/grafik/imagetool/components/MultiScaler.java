/*
 * Scales every file listed in an image table on its own thread. Each readable file goes to a
 * Scaler task on a fixed pool with twice as many threads as processors. While it runs, the parent
 * frame is hidden and disabled and a progress dialog counts down the rows. The dialog's buttons
 * report back through a listener that clears the active flag. Each row is removed from the table
 * as it is handed on, so a cancelled run leaves only the unprocessed files listed.
 */
package maj.grafik.imagetool.components;

import java.awt.Component;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.swing.JOptionPane;

import maj.grafik.imagetool.conf.ApplicationTexts;

public class MultiScaler extends Thread {
	
	private ApplicationTexts texts = null;

	private final ExecutorService pool;

	/**
	 * This is set on the Swing event thread through the dialog listener and read by the worker
	 * loop, hence volatile.
	 */
	private volatile boolean active = false;

	private int end_bild_breite = 0;

	private int end_bild_hoehe = 0;

	private ImageTableModel modell = null;

	private Frame frame_parent = null;

	public MultiScaler(int end_bild_breite, int end_bild_hoehe, ImageTableModel modell, Frame frame_parent, ApplicationTexts app_texts) {
		super();
		this.end_bild_breite = end_bild_breite;
		this.end_bild_hoehe = end_bild_hoehe;
		this.modell = modell;
		this.frame_parent = frame_parent;
		this.texts = app_texts;
		this.pool = Executors.newFixedThreadPool(Runtime.getRuntime().availableProcessors() * 2);
	}

	@Override
	public void run() {
		active = true;

		int rows = modell.getRowCount();
		if (rows == 0) {
			// An empty table returns before the frame is hidden or the dialog shown.
			return;
		}

		frame_parent.setEnabled(false);
		frame_parent.setVisible(false);

		ActionListener listener = new ActionListener() {

			public void actionPerformed(ActionEvent event) {
				Component comp = null;
				try {
					comp = (Component) event.getSource();
				} catch (Exception ex) {
					ex.printStackTrace();
					return;
				}

				String comp_name = comp.getName();
				if (comp_name == null) {
					return;
				}

				if (comp_name.equals(CancelProgressDialog.CANCEL_BUTTON)) {
					active = false;
				} else if (comp_name.equals(CancelProgressDialog.OK_BUTTON)) {
					active = false;
					// Only OK brings the frame back. Cancel stops the loop but leaves the frame
					// hidden until OK is pressed.
					frame_parent.setEnabled(true);
					frame_parent.setVisible(true);
				}
			}
		};

		CancelProgressDialog dialog = new CancelProgressDialog(frame_parent, texts.getLocaledValue("text_Status"), 0, rows, listener);
		dialog.setCancelButtonText(texts.getLocaledValue("text_Cancel"));
		dialog.setOkButtonText(texts.getLocaledValue("text_OK"));
		dialog.setTextCanceled(texts.getLocaledValue("text_Canceled"));
		dialog.setTextEnded(texts.getLocaledValue("text_Ended"));
		dialog.toFront();

		dialog.setVisible(true);

		// work the table from the last row backwards, removing each processed row
		while (rows > 0 && active) {
			Object obj = modell.getValueAt(rows - 1, 0);
			if (obj == null) {
				modell.removeRow(rows - 1);
				rows = modell.getRowCount();
				continue;
			}

			File file = new File((String) obj);
			Scaler scaler_current = null;
			if (file.isFile() && file.canRead()) {

				StringBuffer buffer = new StringBuffer(file.getAbsolutePath());
				// Inserts "_scaled" before the last dot of the file name, so "/img/a.jpg" becomes
				// "/img/a_scaled.jpg"; a name without a dot gets it at its end.
				int dot = buffer.lastIndexOf(".");
				if (dot < buffer.lastIndexOf(File.separator)) {
					dot = buffer.length();
				}
				buffer.insert(dot, "_scaled");

				System.out.println(buffer);

				scaler_current = new Scaler(null, file.getAbsolutePath(), file, buffer.toString(), end_bild_breite, end_bild_hoehe);

				dialog.setProgressValue(file.getName());
			} else {
				// A missing or unreadable file is reported in a blocking message box, and its row
				// is still removed below.
				JOptionPane.showMessageDialog(frame_parent, file.getAbsolutePath() + '\n' + texts.getLocaledValue("warning_text_CantWorkFileLeaveOut"), texts.getLocaledValue("warning_text"), JOptionPane.WARNING_MESSAGE);
				dialog.setProgressValue(texts.getLocaledValue("error_text"));
			}

			// The bar counts down: with 3 rows the values are 2, 1 and 0, and 0 switches the
			// dialog to its finished state with only OK enabled.
			dialog.setProgressStatusValue(rows - 1);
			modell.removeRow(rows - 1);

			if (scaler_current != null) {
				pool.execute(scaler_current);
			}

			rows = modell.getRowCount();
		}
		// Tasks already queued still run; the pool's threads end after them.
		pool.shutdown();
	}

}
