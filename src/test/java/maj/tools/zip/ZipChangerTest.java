/*
 * Tests rewriting a zip archive in place through ZipChanger. Entries are replaced, added and
 * removed, and the result is read back with ZipFile helpers that return one entry's text as UTF-8
 * or the entry count. A damaged entry must make both remove and replace throw and leave the
 * archive's bytes unchanged.
 */
package maj.tools.zip;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Scanner;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ZipChangerTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private static String read(File zip, String name) throws Exception {
		ZipFile file = new ZipFile(zip);
		try {
			ZipEntry entry = file.getEntry(name);
			// The \A delimiter makes the scanner return the whole stream as one token; a missing
			// entry gives null, which the removal check relies on.
			return entry == null ? null : new Scanner(file.getInputStream(entry), "UTF-8").useDelimiter("\\A").next();
		} finally {
			file.close();
		}
	}

	private static int count(File zip) throws Exception {
		ZipFile file = new ZipFile(zip);
		try {
			return file.size();
		} finally {
			file.close();
		}
	}

	private static ByteArrayInputStream data(String text) throws Exception {
		return new ByteArrayInputStream(text.getBytes("UTF-8"));
	}

	@Test
	public void replaceAddAndRemoveEntriesOfArchiveNamedByBareName() throws Exception {
		// a bare name, so the archive and its backup stand in the working directory
		File zip = new File("ZipChangerTest.zip");
		File backup = new File("BACKUP_ZipChangerTest.zip");
		try {
			ZipOutputStream zos = new ZipOutputStream(new FileOutputStream(zip));
			for (String name : new String[] { "a.txt", "b.txt" }) {
				zos.putNextEntry(new ZipEntry(name));
				zos.write(name.toUpperCase().getBytes("UTF-8"));
			}
			zos.close();

			ZipChanger changer = new ZipChanger(zip.getName());
			// After this call with true, the backup beside the archive is expected to hold the old
			// contents, while b.txt passes through unchanged.
			changer.replaceEntry(new ZipEntry("a.txt"), data("new a"), true);
			assertEquals(2, count(zip));
			assertEquals("new a", read(zip, "a.txt"));
			assertEquals("B.TXT", read(zip, "b.txt"));
			assertEquals("A.TXT", read(backup, "a.txt"));

			// A name not yet in the archive is added, so the count grows from 2 to 3.
			changer.replaceEntry(new ZipEntry("c.txt"), data("c"), false);
			assertEquals(3, count(zip));
			assertEquals("c", read(zip, "c.txt"));

			changer.removeEntry("b.txt", false);
			assertEquals(2, count(zip));
			assertNull(read(zip, "b.txt"));
			assertEquals("new a", read(zip, "a.txt"));
		} finally {
			// Both files sit in the working directory rather than the temporary folder, so they
			// are deleted by hand even when an assertion fails.
			zip.delete();
			backup.delete();
		}
	}

	@Test
	public void entryThatCannotBeReadStopsRemoveAndReplaceAndKeepsArchive() throws Exception {
		File zip = tmp.newFile("damaged.zip");
		ZipOutputStream zos = new ZipOutputStream(new FileOutputStream(zip));
		for (String name : new String[] { "a.txt", "b.txt" }) {
			zos.putNextEntry(new ZipEntry(name));
			zos.write(name.getBytes("UTF-8"));
		}
		zos.close();
		byte[] bytes = Files.readAllBytes(zip.toPath());
		// the first byte of a.txt's deflated data, after its 30 + 5 byte local header, now names an
		// invalid block type
		bytes[35] = 7;
		Files.write(zip.toPath(), bytes);
		ZipChanger changer = new ZipChanger(zip.getPath());
		try {
			// Neither call targets a.txt, yet each is expected to throw, because rewriting the
			// archive also has to read the damaged entry.
			changer.removeEntry("b.txt", false);
			fail("removed");
		} catch (IOException expected) {
		}
		try {
			changer.replaceEntry(new ZipEntry("c.txt"), data("c"), false);
			fail("replaced");
		} catch (IOException expected) {
		}
		// The file on disk must still be byte for byte the damaged archive, so a failed rewrite
		// leaves it as it was.
		assertArrayEquals(bytes, Files.readAllBytes(zip.toPath()));
	}
}
