package brivomex.frames.BackupRestore;

import java.io.File;

import brivomex.Common;
import brivomex.Ziper;

/**
 * Backups of the open company's folder (.sbf, a zip made by Ziper).
 */
public class BackupRestore {

	public static final String backupsDir = Common.reportsDir + "backups/";

	/** zips the open company's folder before a schema upgrade; a failure is only logged */
	public static void saveVersionedBackup(String versionTag) {
		try {
			new File(backupsDir).mkdirs();
			String folder = Common.userDataDir;
			Ziper.zipFolder(folder, new File(backupsDir + new File(folder).getName() + "_" + versionTag + ".sbf"));
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
}
