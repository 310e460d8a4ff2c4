package com.zallevia.audiorecorder;

import android.annotation.SuppressLint;
import android.os.Environment;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * 存储设备工具类
 */
public class StorageUtils {

	/**
	 * Returns the primary shared/external storage directory if it is mounted,
	 * otherwise the first writable mount point that can be found.
	 *
	 * @return Absolute path for the directory or null if none is found.
	 */
	public static String getExternalStorageDirectory() {
		// Tries mounted primary storage first, then the first writable vold mount, then the first
		// entry under /storage or /mnt. Returns null when all three find nothing.
		String dir = null;
		if (isMounted()) {
			File sdcardFile = new File(android.os.Environment
					.getExternalStorageDirectory().getAbsolutePath());
			dir = sdcardFile.getAbsolutePath();
		} else {
			File[] mountList = getDevMountList();
			if ((mountList != null) && (mountList.length > 0)) {
				dir = mountList[0].getAbsolutePath();
			}
			if (dir == null) {
				File[] fsList = getEnumStorage();
				if ((fsList != null) && (fsList.length > 0)) {
					dir = fsList[0].getAbsolutePath();
				}
			}
		}
		return dir;

	}

	/**
	 * 判断SD卡是否已经装载
	 */
	private static boolean isMounted() {
		boolean mounted = Environment.getExternalStorageState().equals(android.os.Environment.MEDIA_MOUNTED);
		return mounted;
	}

	/**
	 * Returns a list of all mount points for a directory that the user can
	 * write to.
	 *
	 * @return List of mount points for writable volumes.
	 */
	@SuppressLint("SimpleDateFormat")
	private static File[] getDevMountList() {
		String fstab = readFile("/etc/vold.fstab");
		if (fstab == null) {
			return new File[0];
		}
		// Splits only on spaces. The mount path is the second token after each token containing
		// "dev_mount", e.g. "dev_mount sdcard /mnt/sdcard auto" gives "/mnt/sdcard".
		String[] toSearch = fstab.split(" ");

		ArrayList<String> out = new ArrayList<String>();
		for (int i = 0; i < toSearch.length; i++) {
			if (toSearch[i].contains("dev_mount") && i + 2 < toSearch.length) {
				if (new File(toSearch[i + 2]).exists()) {
					out.add(toSearch[i + 2]);
				}
			}
		}

		ArrayList<File> checkList = new ArrayList<File>();
		for (String candidate : out) {
			File f = new File(candidate);
			// writable only if a test directory can actually be created
			if (f.isDirectory() && f.canWrite()) {
				String dir = f.getAbsolutePath();
				final SimpleDateFormat sDateFormat = new SimpleDateFormat(
						"ddMMyyyy_HHmmss");
				String testName = "test_"
						+ sDateFormat.format(new Date());
				File testPath = new File(dir, testName);
				// The probe directory is removed at once. If a directory of that name already
				// exists, mkdirs returns false and the mount is skipped.
				if (testPath.mkdirs()) {
					testPath.delete();
					checkList.add(f);
				}
			}
		}
		return checkList.toArray(new File[checkList.size()]);
	}

	/**
	 * Returns the writable, visible, non-symlink directories under /storage,
	 * or under /mnt if /storage does not exist.
	 */
	private static File[] getEnumStorage() {

		File file = new File("/storage");
		if (!file.exists()) {
			file = new File("/mnt");
		}
		// listFiles returns null when the directory cannot be listed; the caller checks for that.
		return file.listFiles(new FileFilter() {
			@Override
			public boolean accept(File file) {
				if (file.isDirectory() && file.exists() && file.canWrite()
						&& (!file.isHidden()) && (!isSymlink(file))) {
					return true;
				}
				return false;
			}
		});
	}

	/**
	 * Returns true if a file is a symlink, or if that cannot be determined.
	 */
	public static boolean isSymlink(File file) {
		boolean isSymlink = true;
		try {
			File fileInCanonicalDir = file;
			// Only the parent is made canonical, so a linked ancestor does not count. The two
			// paths differ only when the last element itself is a link.
			if (file.getParent() != null) {
				File canonicalDir = file.getParentFile()
						.getCanonicalFile();
				fileInCanonicalDir = new File(canonicalDir, file.getName());
			}
			if (fileInCanonicalDir.getCanonicalFile().equals(fileInCanonicalDir
							.getAbsoluteFile())) {
				isSymlink = false;
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return isSymlink;
	}

	/**
	 * <p>
	 * Read all the text in a file.
	 * </p>
	 * <p>
	 * Beware that may cause a RuntimeException with an IOException caused, if
	 * one I/O error occurs.
	 * </p>
	 *
	 * @param filePath
	 *            The absolute path of the file you want to read.
	 * @return The file content, or null if the path is not a file.
	 */
	public static String readFile(String filePath) {

		File file = new File(filePath);
		StringBuilder sb = new StringBuilder("");
		BufferedReader br = null;
		String tmpLine = null;
		try {
			if (file.isFile()) {
				br = new BufferedReader(new InputStreamReader(new FileInputStream(file)));
			} else {
				return null;
			}
			while ((tmpLine = br.readLine()) != null) {
				// Lines are joined with "\r\n". A separator is added only once the buffer is
				// non-empty, so leading empty lines are dropped.
				if (!sb.toString().equals("")) {
					sb.append("\r\n");
				}
				sb.append(tmpLine);
			}
			// The reader is closed again in finally; a second close of a closed reader has no
			// effect.
			br.close();
		} catch (IOException e) {
			// I/O failures surface as unchecked exceptions, so getDevMountList can throw instead
			// of returning an empty array.
			throw new RuntimeException("IOException occurred. ", e);
		} finally {
			if (br != null) {
				try {
					br.close();
				} catch (IOException e) {
					throw new RuntimeException("IOException occurred. ", e);
				}
			}
		}
		return sb.toString();

	}
}
