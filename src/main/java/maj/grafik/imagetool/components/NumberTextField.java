package maj.grafik.imagetool.components;

import javax.swing.JTextField;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.PlainDocument;

/**
 * Text field that takes digits only: an insert, typed or set, holding any other character is
 * refused whole.
 */
public class NumberTextField extends JTextField {

	@Override
	protected Document createDefaultModel() {
		return new PlainDocument() {

			@Override
			public void insertString(int offs, String str, AttributeSet a) throws BadLocationException {
				if (str != null && str.matches("[0-9]*")) {
					super.insertString(offs, str, a);
				}
			}
		};
	}

}
