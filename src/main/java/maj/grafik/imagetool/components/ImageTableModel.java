/*
 * Backs a JTable that lists image files. Each row is one file, shown as its absolute path, a size
 * and date text, and, when previews are on, a scaled thumbnail. Thumbnails are loaded lazily
 * through a path-keyed cache, which row removal, turning previews off and changing either scale
 * dimension keep in step. Switching previews rebuilds the column names and classes from the
 * localized texts and fires a structure change, so the text source must be set before any column
 * is built.
 */
package maj.grafik.imagetool.components;

import java.awt.Image;
import java.io.File;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import javax.swing.ImageIcon;
import javax.swing.table.AbstractTableModel;

import maj.grafik.imagetool.conf.ApplicationTexts;

public class ImageTableModel extends AbstractTableModel {

	private ApplicationTexts texts = null;

	private boolean generatePreview = false;

	/**
	 * Holds scaled thumbnails keyed by absolute path. Entries are dropped with their rows and
	 * cleared whenever the scale or preview setting changes.
	 */
	private Map<String, ImageIcon> imageCache = Collections.synchronizedMap(new HashMap<String, ImageIcon>(150));

	protected String[] columnNamens = null;

	protected Class<?>[] columnClasses = { String.class, String.class, ImageIcon.class };

	private List<File> files = Collections.synchronizedList(new ArrayList<File>());

	private int scaleImage_width = 100;

	private int scaleImage_height = 75;

	public ImageTableModel(List<File> image_files, int scaleImage_width, int scaleImage_height, ApplicationTexts app_texts) {
		if (image_files != null) {
			// The caller's list is wrapped, not copied, so adding or removing rows here changes
			// that list too.
			files = Collections.synchronizedList(image_files);
		}
		this.scaleImage_height = scaleImage_height;
		this.scaleImage_width = scaleImage_width;
		this.texts = app_texts;
		
		structColumns();
	}

	public void addRow(File file) {
		if (file == null) {
			return;
		}
		// Duplicates, judged by File equality, are skipped silently. With previews on, the
		// thumbnail is loaded before the insert event fires.
		if (!files.contains(file)) {
			files.add(file);
			if (generatePreview) {
				getImageIconFromCache(file.getAbsolutePath());
			}
			fireTableRowsInserted(getRowCount() - 1, getRowCount() - 1);
		}
	}

	public void addRows(List<File> image_files) {
		if (image_files == null) {
			return;
		}

		int added = 0;
		for (int i = 0; i < image_files.size(); i++) {
			File file = image_files.get(i);
			if (!files.contains(file)) {
				files.add(file);
				added++;
				if (generatePreview) {
					getImageIconFromCache(file.getAbsolutePath());
				}
			}
		}
		if (added > 0) {
			// Added rows are appended, so the new block is the tail; e.g. 3 existing rows and 2
			// new ones fire rows 3 to 4.
			fireTableRowsInserted(getRowCount() - added, getRowCount() - 1);
		}
	}

	public void removeRow(int rowIndex) {
		try {
			File removed = files.remove(rowIndex);
			if (removed != null) {
				imageCache.remove(removed.getAbsolutePath());
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		fireTableRowsDeleted(rowIndex, rowIndex);
	}

	public void removeRows(int[] rowIndexs) {
		try {
			// Removing from the end of the index array keeps the remaining indices valid only if
			// the array is in ascending order, e.g. {1, 3} removes row 3, then row 1.
			for (int i = rowIndexs.length - 1; i >= 0; i--) {
				File removed = files.remove(rowIndexs[i]);
				if (removed != null) {
					imageCache.remove(removed.getAbsolutePath());
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		fireTableDataChanged();
	}

	public void clear() {
		imageCache.clear();
		files.clear();
		fireTableDataChanged();
	}

	public int getRowCount() {
		return files.size();
	}

	@Override
	public Class<?> getColumnClass(int columnIndex) {
		return columnClasses[columnIndex];
	}

	public int getColumnCount() {
		return columnNamens.length;
	}

	@Override
	public String getColumnName(int columnIndex) {
		return columnNamens[columnIndex];
	}

	public Object getValueAt(int rowIndex, int columnIndex) {
		if (getRowCount() == 0) {
			return null;
		}

		switch (columnIndex) {
		case 0:

			return files.get(rowIndex).getAbsolutePath();

		case 1:
			// For example, a 2,500,000-byte file gives 2441 before the unit text and the date.
			File file = files.get(rowIndex);
			DateFormat df = DateFormat.getDateInstance(DateFormat.MEDIUM);
			String lastMod = df.format(new Date(file.lastModified()));
			// Text is the size in whole kilobytes (integer division by 1024), the localized unit
			// text, "/", and the medium-format modification date.
			return file.length() / 1024 + " " + texts.getLocaledValue("text_kByte") + " " + '/' + ' ' + lastMod;

		case 2:
			if (generatePreview) {
				return getImageIconFromCache(files.get(rowIndex).getAbsolutePath());
			}
			return null;
		}
		return null;
	}

	public List<File> getAllRows_AsRawData() {
		// Returns a snapshot copy, so the caller can iterate over it or change it without
		// affecting the rows.
		return new ArrayList<File>(files);
	}

	public Object[] getValuesAt(int columnIndex) {

		int rowCount = getRowCount();
		if (rowCount <= 0) {
			return new Object[0];
		}
		Object[] objects = new Object[rowCount];

		for (int i = 0; i < rowCount; i++) {
			objects[i] = getValueAt(i, columnIndex);
		}
		return objects;
	}

	private boolean checkScaledImageSize() {
		// Both dimensions zero means there is no thumbnail size, so no preview is made. A single
		// zero dimension is derived later from the image's aspect ratio.
		if (scaleImage_height == 0 && scaleImage_width == 0) {
			return false;
		} else {
			return true;
		}
	}

	private Lock loadCacheLock = new ReentrantLock();

	public ImageIcon getImageIconFromCache(String filename) {
		if (!checkScaledImageSize()) {
			return null;
		}

		try {
			ImageIcon img = null;
			try {
				// The lock guards only the lookup and the store, and decoding runs unlocked. Two
				// callers missing the same path may therefore both load it, and the later store
				// wins.
				loadCacheLock.lock();
				img = imageCache.get(filename);
			} finally {
				loadCacheLock.unlock();
			}

			if (img != null) {
				return img;
			}
			ImageIcon image = getImageIconRessource(filename);
			try {
				loadCacheLock.lock();
				imageCache.put(filename, image);
			} finally {
				loadCacheLock.unlock();
			}

			return image;
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return null;
	}

	protected ImageIcon getImageIconRessource(String filename) {
		if (scaleImage_width == 0 && scaleImage_height == 0) {
			return null;
		}

		ImageIcon returnImage = new ImageIcon(filename);
		int tmp_scaleImage_width = scaleImage_width;
		int tmp_scaleImage_height = scaleImage_height;

		// a zero dimension is derived from the other one, keeping the aspect ratio
		if (tmp_scaleImage_width == 0) {
			// E.g. an 800x600 image with height 75 gives div 8 and width 100.
			double div = (double) returnImage.getIconHeight() / scaleImage_height;
			tmp_scaleImage_width = (int) (returnImage.getIconWidth() / div);
		} else if (tmp_scaleImage_height == 0) {
			double div = (double) returnImage.getIconWidth() / scaleImage_width;
			tmp_scaleImage_height = (int) (returnImage.getIconHeight() / div);
		}

		Image tmp = returnImage.getImage();
		// With both dimensions given, the image is stretched to exactly that size, ignoring its
		// aspect ratio; SCALE_FAST trades quality for speed.
		tmp = tmp.getScaledInstance(tmp_scaleImage_width, tmp_scaleImage_height, Image.SCALE_FAST);
		return new ImageIcon(tmp);
	}

	public boolean isGeneratePreview() {
		return generatePreview;
	}

	public void setGeneratePreview(boolean generatePreview) {
		if (generatePreview != this.generatePreview) {
			this.generatePreview = generatePreview;
			structColumns();
			// Only a real change rebuilds the columns and fires a structure change, while turning
			// previews off always empties the cache.
			fireTableStructureChanged();
		}
		if (!generatePreview) {
			imageCache.clear();
		}
	}

	public int getScaleImage_height() {
		return scaleImage_height;
	}

	public void setScaleImage_height(int scaleImage_height) {
		if (scaleImage_height != this.scaleImage_height) {
			this.scaleImage_height = scaleImage_height;
			// Clearing the cache forces every thumbnail to be rescaled at the new size on its next
			// request.
			imageCache.clear();
			fireTableDataChanged();
		}
	}

	public int getScaleImage_width() {
		return scaleImage_width;
	}

	public void setScaleImage_width(int scaleImage_width) {
		if (scaleImage_width != this.scaleImage_width) {
			this.scaleImage_width = scaleImage_width;
			imageCache.clear();
			fireTableDataChanged();
		}
	}
	
	public void structColumns() {
		if (generatePreview) {
			columnClasses = new Class<?>[] { String.class, String.class, ImageIcon.class };
			columnNamens = new String[] { 
					texts.getLocaledValue("table_colum_0_name"), 
					texts.getLocaledValue("table_colum_1_name"),
					texts.getLocaledValue("table_colum_2_name") };
		} else {
			columnClasses = new Class<?>[] { String.class, String.class };
			columnNamens = new String[] { 
					texts.getLocaledValue("table_colum_0_name"), 
					texts.getLocaledValue("table_colum_1_name") };
		}
	}

}
