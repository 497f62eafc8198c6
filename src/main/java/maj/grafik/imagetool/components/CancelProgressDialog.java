/*
 * Shows a non-modal progress dialog for a worker that reports into it from outside: a memory
 * readout, a status text, a progress bar, and Cancel and OK buttons. Both buttons notify the
 * caller's listener and the dialog itself, and the dialog tells them apart by component name.
 * Cancel, or a progress value of zero, puts the dialog into a finished state where only OK is
 * enabled. OK stops the memory timer and disposes the dialog, and because the window's close
 * button does nothing, OK is the only way out.
 */
package maj.grafik.imagetool.components;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.SwingConstants;
import javax.swing.Timer;

public class CancelProgressDialog extends JDialog implements ActionListener {

	/**
	 * Component names, not button labels, identify the buttons, so relabelling them through the
	 * setters never breaks event routing here or in listeners.
	 */
	public static final String CANCEL_BUTTON = CancelProgressDialog.class.getName() + "cancel_CPD";

	public static final String OK_BUTTON = CancelProgressDialog.class.getName() + "ok_CPD";

	private String cancelButtonText = "Cancel";

	private String okButtonText = "OK";

	private String textEnded = "... Ready ...";

	private String textCanceled = "... Canceled ...";

	private Frame frame = null;

	private int maxWidth = 0;

	private int minWidth = 0;

	private JLabel label = null;

	private JLabel mem_label = null;

	private JProgressBar pbar = null;

	private JButton cancel = null;

	private JButton ok = null;

	private Timer timer = null;

	/**
	 * The owner frame sizes and places the dialog, and the minimum and maximum become the progress
	 * bar range. An exception while building is printed, and components not yet built stay null.
	 */
	public CancelProgressDialog(Frame frame, String title, int minWidth, int maxWidth, ActionListener listener) {
		super(frame, title, false);
		this.frame = frame;
		this.maxWidth = maxWidth;
		this.minWidth = minWidth;
		try {
			init(listener);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	public void setProgressValue(String value) {
		label.setText(value);
	}

	public void setProgressStatusValue(int value) {
		pbar.setValue(value);
		if (value == 0) {
			// finished: switch the dialog into its "cancelled" state so only OK remains
			actionPerformed(new ActionEvent(cancel, 0, cancelButtonText));
			// This is set after the synthetic cancel, so the ended text replaces the cancelled
			// text that the cancel writes.
			setProgressValue(textEnded);
		}
	}

	private void init(ActionListener listener) throws Exception {

		JPanel panel = new JPanel();
		panel.setLayout(new BorderLayout());

		JPanel panel_north = new JPanel();
		panel_north.setLayout(new BorderLayout());
		panel.add(panel_north, BorderLayout.NORTH);

		JPanel panel_south = new JPanel();
		panel_south.setLayout(new BorderLayout());
		panel.add(panel_south, BorderLayout.SOUTH);

		mem_label = new JLabel();
		mem_label.setHorizontalAlignment(SwingConstants.CENTER);
		mem_label.setHorizontalTextPosition(SwingConstants.CENTER);
		mem_label.setText(getMemoryView());
		mem_label.setBorder(BorderFactory.createLineBorder(Color.darkGray));

		// Refreshes the memory label every 1000 ms on the Swing event thread, until OK.
		ActionListener taskPerformer = new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				mem_label.setText(getMemoryView());
			}
		};
		timer = new Timer(1000, taskPerformer);
		timer.start();

		panel_north.add(mem_label, BorderLayout.NORTH);

		label = new JLabel();
		label.setHorizontalAlignment(SwingConstants.CENTER);
		label.setHorizontalTextPosition(SwingConstants.CENTER);
		label.setBorder(BorderFactory.createLineBorder(Color.darkGray));
		label.setText(" ");

		panel_north.add(label, BorderLayout.SOUTH);

		pbar = new JProgressBar(minWidth, maxWidth);
		pbar.setBorder(BorderFactory.createLineBorder(Color.black));
		pbar.setStringPainted(true);
		panel.add(pbar, BorderLayout.CENTER);

		cancel = new JButton(cancelButtonText);
		cancel.setName(CANCEL_BUTTON);
		cancel.addActionListener(listener);
		cancel.addActionListener(this);
		panel_south.add(cancel, BorderLayout.NORTH);

		ok = new JButton(okButtonText);
		ok.setName(OK_BUTTON);
		ok.setEnabled(false);
		ok.addActionListener(listener);
		ok.addActionListener(this);
		panel_south.add(ok, BorderLayout.SOUTH);

		setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);
		setResizable(false);

		if (frame != null) {
			// With an owner, an 800x600 frame gives a 400x300 dialog at screen position 400,300,
			// whatever the frame's own position. Without one, a 300x300 dialog is centred on the
			// screen.
			setBounds(frame.getWidth() / 2, frame.getHeight() / 2, frame.getWidth() / 2, frame.getHeight() / 2);
		} else {
			Toolkit aToolkit = Toolkit.getDefaultToolkit();
			Dimension screenSize = aToolkit.getScreenSize();
			setBounds(screenSize.width / 2 - 150, screenSize.height / 2 - 150, 300, 300);
		}

		getContentPane().add(panel);
	}

	public void actionPerformed(ActionEvent e) {
		Component comp = null;
		try {
			// A source that is not a component makes the cast throw, and the event is dropped
			// after printing.
			comp = (Component) e.getSource();
		} catch (Exception ex) {
			ex.printStackTrace();
			return;
		}

		String comp_name = comp.getName();
		if (comp_name == null) {
			return;
		}

		if (comp_name.equals(CANCEL_BUTTON)) {
			// After cancel the dialog turns modal and stays until OK is pressed, since Cancel is
			// then disabled and closing the window does nothing.
			setModal(true);
			cancel.setEnabled(false);
			ok.setEnabled(true);
			setProgressValue(textCanceled);
		} else if (comp_name.equals(OK_BUTTON)) {
			timer.stop();
			dispose();
		}
	}

	private String getMemoryView() {
		Runtime rt = Runtime.getRuntime();
		// Both figures are in kilobytes by integer division, e.g. '51200 / 1048576 kB'. Free is
		// what the current heap has left, not the headroom up to the maximum.
		long free = rt.freeMemory() / 1024;
		long max = rt.maxMemory() / 1024;

		StringBuffer buff = new StringBuffer(10 + 8);

		buff.append(free);
		buff.append(' ');
		buff.append('/');
		buff.append(' ');
		buff.append(max);
		buff.append(' ');
		buff.append('k');
		buff.append('B');

		return buff.toString();
	}

	public String getCancelButtonText() {
		return cancelButtonText;
	}

	public void setCancelButtonText(String cancelButtonText) {
		this.cancelButtonText = cancelButtonText;
		this.cancel.setText(this.cancelButtonText);
	}

	public String getOkButtonText() {
		return okButtonText;
	}

	public void setOkButtonText(String okButtonText) {
		this.okButtonText = okButtonText;
		this.ok.setText(this.okButtonText);
	}

	public String getTextCanceled() {
		return textCanceled;
	}

	/**
	 * The text is only stored here; it shows when the next cancel or finish happens.
	 */
	public void setTextCanceled(String textCanceled) {
		this.textCanceled = textCanceled;
	}

	public String getTextEnded() {
		return textEnded;
	}

	public void setTextEnded(String textEnded) {
		this.textEnded = textEnded;
	}

	public int getMaxWidth() {
		return maxWidth;
	}

	public void setMaxWidth(int maxWidth) {
		this.maxWidth = maxWidth;
		this.pbar.setMaximum(this.maxWidth);
	}

	public int getMinWidth() {
		return minWidth;
	}

	public void setMinWidth(int minWidth) {
		this.minWidth = minWidth;
		this.pbar.setMinimum(this.minWidth);
	}

	public Frame getFrame() {
		return frame;
	}

	public void setFrame(Frame frame) {
		this.frame = frame;
	}

	public static void main(String[] args) {
		// A null owner takes the centred 300x300 layout.
		CancelProgressDialog cpd = new CancelProgressDialog(null, "Test", 0, 100, null);
		cpd.setOkButtonText("OKiDogi");
		cpd.setVisible(true);
	}

}
