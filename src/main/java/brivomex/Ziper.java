/*
 * Packs a folder into a zip archive and unpacks archives into directories, with helpers that
 * inspect the first entry to see how an archive is laid out. Packing recurses through
 * addFolderToZip and addToZip, building entry names from each folder's own name. Unpacking goes
 * entry by entry through extractEntry or extractUserdataEntry. Both resolve the output file
 * through resolveInside before writing and create parent folders as needed.
 */
package brivomex;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

public class Ziper {

	public static void zipFolder(String srcFolder, File destZipFile) throws Exception {
		ZipOutputStream zip = null;
		FileOutputStream fileWriter = null;

		fileWriter = new FileOutputStream(destZipFile);
		zip = new ZipOutputStream(fileWriter);

		// Entry names begin with the source folder's own name rather than an empty prefix, and an
		// empty folder adds no entry.
		addFolderToZip("", srcFolder, zip);

		zip.flush();
		zip.close();
	}

	protected static void addToZip(String path, String srcFile, ZipOutputStream zip) throws Exception {
		File folder = new File(srcFile);
		if (folder.isDirectory()) {
			addFolderToZip(path, srcFile, zip);
		} else {
			byte[] buf = new byte[1024];
			int len;

			FileInputStream in = new FileInputStream(srcFile);
			// Entry names use / whatever the platform separator is. With srcFolder data holding
			// a/b.txt, the calls pass the prefixes data and then data/a, giving the entry
			// data/a/b.txt.
			zip.putNextEntry(new ZipEntry(path + "/" + folder.getName()));
			while ((len = in.read(buf)) > 0) {
				zip.write(buf, 0, len);
			}
			in.close();
		}
	}

	protected static void addFolderToZip(String path, String srcFolder, ZipOutputStream zip) throws Exception {
		File folder = new File(srcFolder);

		// list() returns null when the path is not a readable directory, and in that case nothing
		// is added.
		if (folder.list() != null) {
			for (String fileName : folder.list()) {
				if (path.equals("")) {
					addToZip(folder.getName(), srcFolder + "/" + fileName, zip);
				} else {
					addToZip(path + "/" + folder.getName(), srcFolder + "/" + fileName, zip);
				}
			}
		}
	}

	public static void extractAll(ZipFile zip) throws IOException {
		Enumeration all = zip.entries();

		while (all.hasMoreElements()) {
			ZipEntry ze = (ZipEntry) all.nextElement();
			// Extracts into the current working directory.
			extractEntry(ze, zip, "./");
		}
		zip.close();
	}

	public static void extractAllTo(ZipFile zip, String toDir) throws IOException {
		Enumeration all = zip.entries();

		while (all.hasMoreElements()) {
			extractEntry((ZipEntry) all.nextElement(), zip, toDir);
		}
		zip.close();
	}

	protected static void extractEntry(ZipEntry entry, ZipFile zipFile, String toDirectory) throws IOException {
		String zipName = entry.getName();

		// A leading slash is dropped so the name resolves under the target directory. Names ending
		// in / are directory entries and need no file.
		if (zipName.startsWith("/")) {
			zipName = zipName.substring(1);
		}
		if (zipName.endsWith("/")) {
			return;
		}

		int ix = zipName.lastIndexOf('/');

		if (!toDirectory.endsWith("/")) {
			toDirectory = toDirectory + "/";
		}

		// The target is checked before any folder is created, so an entry whose canonical path
		// lies outside the target directory throws without touching the disk.
		File target = resolveInside(toDirectory, zipName);

		if (ix > 0) {
			String dirName = toDirectory + zipName.substring(0, ix);
			File d = new File(dirName);
			if (!d.exists() || !d.isDirectory()) {
				// A failed mkdirs only prints a warning; opening the output file below then fails
				// if the parent folder is still missing.
				if (!d.mkdirs()) {
					System.err.println("Warning: unable to mkdir " + dirName);
				}
			}
		}

		FileOutputStream os = new FileOutputStream(target);
		InputStream is = null;
		try {
			is = zipFile.getInputStream(entry);

			int n = 0;
			byte[] buffer = new byte[8092];
			while ((n = is.read(buffer)) > 0) {
				os.write(buffer, 0, n);
			}
		} finally {
			if (is != null) is.close();
			os.close();
		}
	}

	private static File resolveInside(String toDirectory, String zipName) throws IOException {
		// Both paths are made canonical, so .. segments and links are resolved before the
		// comparison. The separator appended to the base stops a sibling such as /tmp/outx from
		// matching a base of /tmp/out.
		File base = new File(toDirectory.length() == 0 ? "." : toDirectory).getCanonicalFile();
		File target = new File(toDirectory + zipName).getCanonicalFile();
		String basePath = base.getPath();
		if (!basePath.endsWith(File.separator)) {
			basePath = basePath + File.separator;
		}
		if (!target.getPath().startsWith(basePath)) {
			throw new IOException("Entry is outside of the target dir: " + zipName);
		}
		return target;
	}

	/**
	 * Only the first entry is inspected. Returns userdata when that entry's name begins with
	 * userdata; otherwise returns null, including for an empty archive.
	 */
	public static String detectUserdataRoot(ZipFile zip) throws IOException {
		Enumeration all = zip.entries();

		if (all.hasMoreElements()) {
			String name = ((ZipEntry) all.nextElement()).getName();
			if (name.indexOf("userdata") == 0) {
				return "userdata";
			}
		}

		return null;
	}

	/**
	 * Returns the text before the first / of the first entry's name, or null when that name has no
	 * / or the archive is empty.
	 */
	public static String getTopFolder(ZipFile zip) throws IOException {
		Enumeration all = zip.entries();

		if (all.hasMoreElements()) {
			String name = ((ZipEntry) all.nextElement()).getName();
			int ix = -1;
			if ((ix = name.indexOf("/")) < 0) {
				return null;
			} else {
				return name.substring(0, ix);
			}
		}
		return null;
	}

	public static void extractUserdata(ZipFile zip, String toDir) throws IOException {
		Enumeration all = zip.entries();

		try {
			while (all.hasMoreElements()) {
				extractUserdataEntry((ZipEntry) all.nextElement(), zip, toDir);
			}
		} finally {
			// The archive is closed in finally, even when an entry fails.
			zip.close();
		}
	}

	protected static void extractUserdataEntry(ZipEntry entry, ZipFile zipFile, String toDirectory) throws IOException {
		String zipName = entry.getName();
		// Drops everything before the first / but keeps the slash itself; a name without any slash
		// is kept whole.
		zipName = zipName.substring(Math.max(zipName.indexOf("/"), 0));
		if (zipName.endsWith("/")) {
			return;
		}

		zipName = zipName.replace("userdata/", "");

		File target = resolveInside(toDirectory, zipName);

		int ix = zipName.lastIndexOf('/');

		if (ix > 0) {
			String dirName = toDirectory + zipName.substring(0, ix);
			File d = new File(dirName);
			if (!d.exists() || !d.isDirectory()) {
				if (!d.mkdirs()) {
					System.err.println("Warning: unable to mkdir " + dirName);
				}
			}
		}

		FileOutputStream os = null;
		InputStream is = null;

		try {
			os = new FileOutputStream(target);
			is = zipFile.getInputStream(entry);

			int n = 0;
			byte[] buffer = new byte[8092];
			while ((n = is.read(buffer)) > 0) {
				os.write(buffer, 0, n);
			}
		} catch (IOException excep) {
			excep.printStackTrace();
			throw excep;
		} finally {
			if (is != null) is.close();
			if (os != null) os.close();
		}
	}

}
