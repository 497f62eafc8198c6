package maj.tools.zip;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.Deflater;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

/**
 * Diese Klasse ist für das einpacken und Auspacken von Zip datein zuständig.<br>
 * <br>
 * Mit der Klasse können Dateien Rausgenommen und Eingefügt werden. Aus der kann auch vor dem Ausführen ein
 * backup erzeugt werden.
 * 
 */

public class ZipChanger
{

	private File quellFile = null;

	private ZipFile zipFile = null;

	/**
	 * Der Standardkonstruktor der Klasse. Die Methode öffnet die übergebene Zip-Datei.
	 * 
	 * @param zipFilename der Dateiname der Zip-Datei
	 * 
	 * @throws FileNotFoundException
	 * @throws ZipException
	 * @throws IOException
	 * 
	 */
	public ZipChanger(String zipFilename) throws FileNotFoundException, ZipException, IOException
	{
		super();
		initFiles(zipFilename);
	}

	/**
	 * Methode ersetzt das übergebene ZipEntry mit der übergebenen Daten an der Stelle des
	 * übergebenen ZipEntrys.
	 * 
	 * 
	 * @param zipEntry der zu ersetzende zipEntry
	 * 
	 * @param data der Stream mit den neuen Daten des Eintrags.
	 * 
	 * @param generateBackup Wenn true soll ein backup vor den ersetzen erzeugt werden, sonst
	 * nicht.
	 * 
	 * @throws FileNotFoundException
	 * @throws ZipException
	 * @throws IOException
	 * 
	 * @see #copyZipEntryMapFromThisZipFile_In_DestFile_AndAddNewEntry(Map, File, ZipEntry, InputStream)
	 */
	public void replaceEntry(ZipEntry zipEntry, InputStream data, boolean generateBackup) throws FileNotFoundException, ZipException, IOException {
		Map<String,ZipEntry> map= getAllZipEntrysAsMap(zipFile);
		ArrayList<ZipEntry> list= new ArrayList<ZipEntry>(map.values());
		// removeEntry legt das Backup bereits vor dem Entfernen an
		boolean backupDone = false;
		for (int i = 0; i < list.size(); i++) 
		{
			ZipEntry curr = list.get(i);
			// An existing entry with this name is removed first, because ZipOutputStream rejects a
			// second entry with the same name.
			if(curr.getName().equals(zipEntry.getName()))
			{
				removeEntry(curr.getName(),generateBackup);
				backupDone = generateBackup;
				break;		
			}
		}
		list = null;
		// removeEntry rewrote and reopened the archive, so the map is read again from the new
		// zipFile.
		map = getAllZipEntrysAsMap(zipFile);
		
		// The backup is made only once. If an entry was removed, removeEntry already saved the
		// archive before changing it; otherwise the backup is made here.
		if(generateBackup && !backupDone)
			generateBackupFile();
		
		// The archive name is used as the temp file prefix, which createTempFile requires to be at
		// least three characters long.
		File tmpFile = File.createTempFile(quellFile.getName(), null);
		tmpFile.deleteOnExit();
		
		copyZipEntryMapFromThisZipFile_In_DestFile_AndAddNewEntry(map,tmpFile,zipEntry,data);
		// The temp file is copied over the source rather than renamed, so the archive keeps its
		// path.
		copyFileA_TO_FileB(tmpFile.getAbsolutePath(),quellFile.getAbsolutePath());
		// Reopens the archive, because the open handle still reflects the old content.
		syncZipFile();
	}

	/**
	 * Methode erzeuhgt ein backup des Zip-Files und Entfernt das übergebene ZipEntry<br>
	 * 
	 * @param entryName der Name des zu entfernenden zip-Eintrag.
	 * 
	 * @param generateBackup Wenn true soll ein backup vor den "enfernen" erzeugt werden, sonst
	 * nicht.
	 * 
	 * @throws FileNotFoundException
	 * @throws ZipException
	 * @throws IOException
	 * 
	 * @see #getAllZipEntrysAsMap(ZipFile)
	 * @see #generateBackupFile()
	 * @see #copyZipEntryMapFromThisZipFile_In_DestFile(Map, File)
	 * @see #copyFileA_TO_FileB(String, String)
	 * 
	 */
	public void removeEntry(String entryName, boolean generateBackup) throws FileNotFoundException, ZipException, IOException
	{
		Map<String,ZipEntry> map= getAllZipEntrysAsMap(zipFile);
		ZipEntry entry =zipFile.getEntry(entryName);
		// entryName must exist. getEntry returns null otherwise, and getName then throws a
		// NullPointerException.
		map.remove(entry.getName());
		if(generateBackup)
			generateBackupFile();
		File tmpFile = File.createTempFile(quellFile.getName(), null);
		tmpFile.deleteOnExit();
		
		copyZipEntryMapFromThisZipFile_In_DestFile(map,tmpFile);
		copyFileA_TO_FileB(tmpFile.getAbsolutePath(),quellFile.getAbsolutePath());
		syncZipFile();
	}

	/**
	 * Methode, welche die Datei prüft und als <blockquote>quellFile</blockquote>
	 * in den globalen Bereich übernimmt
	 * 
	 * 
	 * @param zipFilename der Dateiname der Zip-Datei.
	 * 
	 * @throws FileNotFoundException
	 * @throws ZipException
	 * @throws IOException
	 * 
	 * @see #quellFile
	 */
	private void initFiles(String zipFilename) throws FileNotFoundException, ZipException, IOException {
		quellFile= new File(zipFilename); 
		// Write access is checked up front because every change overwrites this file in place.
		if(!quellFile.exists())
			throw new FileNotFoundException("File ["+zipFilename+"] not Exist.");
		if(!quellFile.canRead())
			throw new FileNotFoundException("File ["+zipFilename+"] can't Read.");
		if(!quellFile.canWrite())
			throw new FileNotFoundException("File ["+zipFilename+"] can't Write.");
		syncZipFile();
	}

	/**
	 * Diese Methode schließt das ZipFile und öffnet es neu.
	 * 
	 * 
	 * @throws ZipException
	 * @throws IOException
	 * 
	 * @see #zipFile
	 * @see #quellFile 
	 */
	private void syncZipFile() throws ZipException, IOException 
	{
		// The old handle is closed first so it is not leaked when the field is replaced.
		if(zipFile!=null)
			zipFile.close();
		zipFile = new ZipFile(quellFile);
	}

	/**
	 * Erzeugt ein Backup des "Quell"-File in den quell.parent
	 * 
	 * 
	 * @throws IOException
	 * 
	 * @see #copyFileA_TO_FileB(String, String)
	 */
	private void generateBackupFile() throws IOException
	{
		String parent = quellFile.getAbsoluteFile().getParent();
		if(parent==null)
			parent="";
		// An existing BACKUP_ file is overwritten, so it holds only the state before the latest
		// change.
		File backupFile = new File(parent+File.separator+"BACKUP_"+quellFile.getName());
		copyFileA_TO_FileB(quellFile.getAbsolutePath(),backupFile.getAbsolutePath());
		
	}

	/**
	 * die Methode kopiert all ZipEntrys (aus der Map) von diesem File in das angegebene it dem übergebenem
	 * destFile 
	 * 
	 * @param map DS aller ZipEntry dieses Files in der HashMap
	 * 
	 * 
	 * @param destFile
	 * @throws FileNotFoundException
	 * @throws IOException
	 * 
	 * @see #copyInStreamToOutStream(InputStream, OutputStream)
	 * @see #zipFile 
	 */
	private void copyZipEntryMapFromThisZipFile_In_DestFile(Map<String, ZipEntry> map, File destFile) throws FileNotFoundException, IOException
	{
		FileOutputStream fos = null;
		ZipOutputStream zos = null;
		try 
		{
			fos = new FileOutputStream(destFile);
			zos = new ZipOutputStream(fos);
			
			// The deflater level is set to no compression. Each entry keeps the method set on the
			// ZipEntry passed to putNextEntry; its compressed size is cleared, because the new level
			// writes a different one.
			zos.setLevel(Deflater.NO_COMPRESSION);
			// HashMap values have no defined order, so the entry order in the new archive may
			// differ from the source.
			ArrayList<ZipEntry> list = new ArrayList<ZipEntry>(map.values());
			for (int i = 0; i < list.size(); i++) 
			{
				ZipEntry curr = list.get(i);
				curr.setCompressedSize(-1);
				zos.putNextEntry(curr);
					InputStream in = zipFile.getInputStream(curr);
					try
					{
						// A read failure within one entry is printed and thrown, so the archive is
						// not overwritten with a truncated entry.
						copyInStreamToOutStream(in, zos);
					}
					catch (IOException ex){ex.printStackTrace();throw ex;}
					finally{if(in!=null)in.close();}
			}
			
		}
		catch (FileNotFoundException fnfe)
		{
			fnfe.printStackTrace();
			throw fnfe;
		}
		catch (IOException ioe)
		{
			ioe.printStackTrace();
			throw ioe;
		}
		finally
		{
			// zos is closed before fos so the central directory is written before the file stream
			// closes.
			if(zos!=null)zos.close();
			if(fos!=null)fos.close();
		}
	}

	/**
	 * die Methode kopiert all ZipEntrys (aus der Map) von diesem File in das angegebene it dem übergebenem
	 * destFile 
	 * 
	 * @param map DS aller ZipEntry dieses Files in der HashMap
	 * 
	 * @param destFile
	 * @param add_Entry
	 * @param in_addEntry
	 * @throws FileNotFoundException
	 * @throws IOException
	 * 
	 * @see #copyInStreamToOutStream(InputStream, OutputStream)
	 * @see #zipFile 
	 */
	private void copyZipEntryMapFromThisZipFile_In_DestFile_AndAddNewEntry(Map<String, ZipEntry> map, File destFile, ZipEntry add_Entry, InputStream in_addEntry) throws FileNotFoundException, IOException
	{
		FileOutputStream fos = null;
		ZipOutputStream zos = null;
		try 
		{
			fos = new FileOutputStream(destFile);
			zos = new ZipOutputStream(fos);
			
			zos.setLevel(Deflater.NO_COMPRESSION);
			ArrayList<ZipEntry> list = new ArrayList<ZipEntry>(map.values());
			for (int i = 0; i < list.size(); i++) 
			{
				ZipEntry curr = list.get(i);
				curr.setCompressedSize(-1);
				zos.putNextEntry(curr);
					InputStream in = zipFile.getInputStream(curr);
					try
					{
						copyInStreamToOutStream(in, zos);
					}
					catch (IOException ex){ex.printStackTrace();throw ex;}
					finally{if(in!=null)in.close();}
			}
			// The new entry is written last, and its name must not be in map. The caller's stream
			// is read to the end but not closed here.
			zos.putNextEntry(add_Entry);
			copyInStreamToOutStream(in_addEntry, zos);
		}
		catch (FileNotFoundException fnfe)
		{
			fnfe.printStackTrace();
			throw fnfe;
		}
		catch (IOException ioe)
		{
			ioe.printStackTrace();
			throw ioe;
		}
		finally
		{
			if(zos!=null)zos.close();
			if(fos!=null)fos.close();
		}
	}

	/**
	 * Diese Methode liest alle EntryObjekte aus dem <blockquote>ZipFile</blockquote>.
	 * 
	 * @param zipfile

	 * 
	 * @return eine Map aller Einträge, Key ist der Name des Eintrags
	 * 
	 * @see ZipEntry.getName()
	 * @see #zipFile
	 */
	private Map<String, ZipEntry> getAllZipEntrysAsMap(ZipFile zipfile)
	{						
		if(zipfile.size()>0)
		{
			Enumeration<? extends ZipEntry> en = zipfile.entries();
			HashMap<String,ZipEntry> map= new HashMap<String, ZipEntry>();
			while (en.hasMoreElements()) 
			{
				ZipEntry curr = en.nextElement();
				// If the archive repeats a name, the later entry replaces the earlier one in the
				// map.
				map.put(curr.getName(), curr);
			}
			return map;
		}
		else
			return new HashMap<String, ZipEntry>(0);
	}

	/**
	 * Kopiert von FileA in FileB. Wenn FileB nicht exitiert wird er neu angelegt
	 * 
	 * 
	 * @param filenameA der Filename der Quelldatei
	 * 
	 * @param filenameB
	 * @throws IOException
	 * 
	 * @see #copyInStreamToOutStream(InputStream, OutputStream)
	 */
	private void copyFileA_TO_FileB(String filenameA, String filenameB) throws IOException
	{
		File fileA = new File(filenameA);
		File fileB = new File(filenameB);
		FileInputStream inA = new FileInputStream(fileA);
		FileOutputStream outB = null;
		try
		{
			// FileOutputStream truncates an existing target before the copy.
			outB = new FileOutputStream(fileB);
			copyInStreamToOutStream(inA, outB);
		}
		catch (IOException ex){ex.printStackTrace();throw ex;}
		finally
		{
			if(inA!=null)inA.close();
			if(outB!=null)outB.close();
		}
	}

	/**
	 * Hilfsmethode copiert den Inhalt eines InputStreams in einen OutStream. Vorraussetzung beide
	 * muessen gueltig Initializiers seien, und geoffnet ist.
	 * 
	 * @param in der InputStream woraus gelesen wird
	 * 
	 * @param out der outputstream der beschrieben wird
	 * 
	 * 
	 * 
	 * @throws IOException
	 */
	private void copyInStreamToOutStream(InputStream in, OutputStream out) throws IOException
	{
		byte[] buffer = new byte[2048];
		int rb=0;
		// read returns -1 at the end of the stream and never 0 for a non-empty buffer, so the loop
		// ends only at the end. Neither stream is closed here.
		while ((rb = in.read(buffer,0, buffer.length)) > 0)
		{
			out.write(buffer, 0, rb);
		}
	}

}
