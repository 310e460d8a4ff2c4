/*
 * Opens a text file on construction and writes strings to it as raw bytes until close. The file
 * name comes from the device model and the current time. The directory is external storage when it
 * is mounted. Otherwise, if more than 100,000,000 bytes are free on the data partition, it is the
 * first writable sibling of the external root whose name contains sdcard or internal, or else a
 * writable sibling of the system root whose name contains disk. Writes go through a buffered data
 * stream, so close flushes them.
 */
package com.sellarel.mcloud.acl.common.audio;

import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.util.Log;

import java.io.BufferedOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class AudioDataSaver implements SaveFileInterface {

	private final String TAG = "AudioDataSaver";
	/**
	 * Gates the debug log line written after the file is opened.
	 */
	private final boolean D = true;
	private boolean fileCreated = false;
	private String mobileTypeName = "";
	private DataOutputStream dos = null;
	/**
	 * Only stored and returned through the getter and setter; write does not change it.
	 */
	private int writedNumbers = 0;

	public AudioDataSaver() {
		// The model must be read first, because createFileToMemory builds the file name from it.
		this.mobileTypeName = this.getMobileTyprName();
		this.createFileToMemory();
	}

	private String getMobileTyprName() {
		String typeName = "";

		typeName = Build.MODEL;
		return typeName;
	}

	/**
	 * Free bytes on the data partition, as available blocks times block size; for example, 1,000
	 * blocks of 4,096 bytes give 4,096,000.
	 */
	@SuppressWarnings("deprecation")
	private long getAvailableInternalMemorySize() {
		File path = Environment.getDataDirectory();
		StatFs stat = new StatFs(path.getPath());
		long blockSize = stat.getBlockSize();
		long availableBlocks = stat.getAvailableBlocks();
		return availableBlocks * blockSize;
	}

	private void createFileToMemory() {

		File audioFile = null;
		String fileName = null;
		try {
			// Spaces and hyphens become underscores, so model "AB 12-C" at 03_15_14_30_05 gives
			// AB_12_C_03_15_14_30_05_AAD.txt.
			String mobileName = this.mobileTypeName.replaceAll(" ", "_")
					.replaceAll("-", "_");
			fileName = mobileName + "_" + this.getCurrentTime() + "_AAD.txt";
			File root = Environment.getExternalStorageDirectory();
			if (Environment.getExternalStorageState().equals(
					Environment.MEDIA_MOUNTED)) {

				File audios_dir = new File(root, "/myTest/data");
				if (!audios_dir.exists())
					audios_dir.mkdirs();

				audioFile = new File(audios_dir, fileName);

			} else if (this.getAvailableInternalMemorySize() > 100000000) {

				// Fallback scan, used when external storage is not mounted but the data partition
				// has enough space; the first writable match wins.
				boolean found = false;
				// A null listing throws inside the outer try, which leaves fileCreated false.
				String[] files = root.getParentFile().list();
				for (int i = 0; i < files.length; i++) {

					if (files[i].contains("sdcard")
							|| files[i].contains("internal")) {

						File sd0 = new File(root.getParentFile(), "/"
								+ files[i]);
						if (sd0.canWrite()) {

							File audios_dir = new File(sd0, "/myTest/data");
							if (!audios_dir.exists())
								audios_dir.mkdirs();

							audioFile = new File(audios_dir, fileName);
							found = true;

							break;
						}
					}
				}

				// Second scan, under the parent of the system root; its break ends the loop
				// without setting found.
				if (!found) {
					File root2 = Environment.getRootDirectory();
					String[] files2 = root2.getParentFile().list();
					for (int i = 0; i < files2.length; i++) {
						if (files2[i].contains("disk")) {
							File sd2 = new File(root2.getParentFile(), "/"
									+ files2[i]);
							if (sd2.canWrite()) {

								File audios_dir = new File(sd2, "/myTest/data");
								if (!audios_dir.exists())
									audios_dir.mkdirs();

								audioFile = new File(audios_dir, fileName);

								break;
							}
						}
					}
				}
			} else {
				// Neither storage option applies, so audioFile stays null and the check below
				// returns.
				this.fileCreated = false;
			}

			if (audioFile == null) {
				this.fileCreated = false;
				return;
			}

			FileOutputStream fos = null;
			BufferedOutputStream bos = null;
			DataOutputStream out = null;
			// Data stream over buffered over file stream; on failure, the layers opened so far are
			// closed in reverse order.
			try {
				fos = new FileOutputStream(audioFile);
				bos = new BufferedOutputStream(fos);
				out = new DataOutputStream(bos);
			} catch (Exception ex) {
				ex.printStackTrace();
				// release whatever was opened before the failure
				try {
					if (bos != null)
						bos.close();
				} catch (Exception ex3) {
					ex3.printStackTrace();
				}
				try {
					if (fos != null)
						fos.close();
				} catch (Exception ex4) {
					ex4.printStackTrace();
				}
			}
			// write and close both check dos for null, so they do nothing when no stream was
			// opened.
			this.dos = out;
			this.fileCreated = true;
			if (D)
				Log.i(this.TAG, "audioFile==>" + fileName + "; exists=>"
						+ audioFile.exists() + "; write=>"
						+ audioFile.canWrite());
		} catch (Exception ex5) {
			this.fileCreated = false;
			ex5.printStackTrace();
		}
	}

	@SuppressWarnings("deprecation")
	private String getCurrentTime() {
		// Month, day and time to the second, with no year, so names are unique only per second per
		// model.
		SimpleDateFormat sdf0 = new SimpleDateFormat("MM_dd_HH_mm_ss");
		String dateStr = sdf0.format(new Date(System.currentTimeMillis()));
		return dateStr;
	}

	@Override
	public boolean isFileCreated() {
		return false;
	}

	@Override
	public void write(String str) {
		if (this.dos != null) {
			try {
				// Uses the platform default charset and adds no separator; callers supply their
				// own line breaks.
				this.dos.write(str.getBytes());
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void close() {
		if (this.dos != null) {
			try {
				// Flushes before closing so buffered bytes reach the file; a failure in either
				// step is logged and the other still runs.
				this.dos.flush();
			} catch (IOException e) {
				e.printStackTrace();
			}
			try {
				this.dos.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public int getWritedNumbers() {
		return writedNumbers;
	}

	@Override
	public void setWritedNumbers(int writedNumbers) {
		this.writedNumbers = writedNumbers;
	}

}
