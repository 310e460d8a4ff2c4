/*
 * Writes raw text to a new, timestamped .txt file in a myTest/data folder, but only when the
 * configuration enables wave recording. The constructor picks a measure-type suffix, then
 * createFileToMemory chooses where the file goes and opens one buffered stream: mounted external
 * storage first, otherwise, if internal free space exceeds 100,000,000 bytes, a writable sibling
 * volume. write sends bytes to that stream until close flushes and closes it, and isFileCreated
 * tells callers whether a file was opened. The written-count field is only kept for callers
 * through its getter and setter.
 */
package com.dalravik.savedata;

import android.os.Build;
import android.os.Environment;
import android.os.StatFs;

import com.dalravik.common.AudioConfigurations;
import com.dalravik.common.AudioUtils;

import java.io.BufferedOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class AudioDataSaver implements SaveFileInterface {
	private final String TAG = "AudioDataSaver";
	private String mobileTypeName = "";
	/**
	 * Static, so all instances share the suffix; when neither measure type matches, the last value
	 * assigned by any instance (or null) goes into the name.
	 */
	private static String fileName;
	private DataOutputStream dos = null;
	private int writedNumbers = 0;
	/**
	 * isFileCreated needs both flags: shouldCreateFile mirrors the configuration, and fileCreated
	 * records whether a stream was actually opened.
	 */
	private boolean fileCreated = false;
	private boolean shouldCreateFile = false;

	public AudioDataSaver() {
		mobileTypeName = getMobileTyprName();
		dos = null;
		
		shouldCreateFile = AudioConfigurations.isRecordWavesToSD();
        if(shouldCreateFile) {
        	if(AudioConfigurations.getMeasureType() == "EarTemperatureMachine") {
        		fileName = "_ETM";
        	}else if(AudioConfigurations.getMeasureType() == "BloodSugarMachine"){
        		fileName = "_BSM";
        	}
        	createFileToMemory();
        }
		
	}
	
	private String getMobileTyprName() {
		return Build.MODEL;
	}
	
	private long getAvailableInternalMemorySize() {
		File path = Environment.getDataDirectory();
		StatFs stat = new StatFs(path.getPath());
		long blockSize = stat.getBlockSize();
		long availableBlocks = stat.getAvailableBlocks();
		// Free bytes are block size times available blocks, e.g. 4096 × 30,000 = 122,880,000,
		// which passes the 100,000,000 threshold used below.
		return blockSize * availableBlocks;
	}
	
	private void createFileToMemory(){
		try {
			String fileNameTxt = mobileTypeName.replaceAll(" ", "_");
			fileNameTxt = fileNameTxt.replaceAll("-", "_");
			// For a model "A B-C" with the ETM suffix this gives A_B_C_MM_dd_HH_mm_ss_ETM.txt with
			// the current time filled in, so each session gets its own file.
			fileNameTxt += ("_" + getCurrentTime() + fileName + ".txt");
			
			File sdCard = Environment.getExternalStorageDirectory();
			boolean findSDCard = false;
	        File saveFile = null;
	        String sdCardState = Environment.getExternalStorageState();
	        if (sdCardState.equals(Environment.MEDIA_MOUNTED)){
	        	File saveDir = new File(sdCard, "/myTest/data");
				if (!saveDir.exists()) {
					saveDir.mkdirs();
				}
	            saveFile = new File(saveDir, fileNameTxt);
	      
	        }else if(getAvailableInternalMemorySize() > 100000000){
	        	//read the ext sdcard directory
	        	String sdCardStr;
	        	// Only tried when external storage is not mounted: scans the storage parent
	        	// directory for the first writable entry whose name contains sdcard or internal.
	        	for(int i = 0; i < sdCard.getParentFile().list().length; i++) {
	        		if(sdCard.getParentFile().list()[i].contains("sdcard") || sdCard.getParentFile().list()[i].contains("internal")){
	        			if(new File(sdCard.getParentFile(),"/" + sdCard.getParentFile().list()[i]).canWrite()){
	        				sdCardStr = sdCard.getParentFile().list()[i];
	        				findSDCard = true;
	        				File saveDir = new File(new File(sdCard.getParentFile(),"/" + sdCardStr), "/myTest/data");
	        				if (!saveDir.exists()) {
	        					saveDir.mkdirs();
	        				}
	        				saveFile = new File(saveDir, fileNameTxt);
	        				break;
	        			}
	        		}
	        	}
	        	// Second fallback uses entries beside the system root whose names contain disk; if
	        	// none is writable, saveFile stays null and no file is made.
	        	if(!findSDCard) {	//read the sdcard directory		
	        		File rootDir = Environment.getRootDirectory();
	        		String[] rootDirList = rootDir.getParentFile().list();
	        		for(int i = 0; i < rootDirList.length; i++) {
	        			if(rootDirList[i].contains("disk")){
	        				if(new File(rootDir.getParentFile(), "/" + rootDirList[i]).canWrite()){
	        					sdCardStr = rootDirList[i];
	        					findSDCard = true;
	        					File saveDir = new File(new File(rootDir.getParentFile(), "/" + sdCardStr), "/myTest/data");
	        					if (!saveDir.exists()) {
	        						saveDir.mkdirs();
	        					}
	        					saveFile = new File(saveDir, fileNameTxt);
	        					break;
	        				}
	        			}
	        		}
	        	}
	        }else{       	
	        	fileCreated = false;
	        }
	        
	        if(saveFile != null){ 
	        	// Opened without append, so only the timestamp in the name keeps earlier files
	        	// from being replaced, unless two are created within the same second.
	        	dos = new DataOutputStream(new BufferedOutputStream(new FileOutputStream(saveFile)));
	        	fileCreated = true;
	        	AudioUtils.printInfo(TAG, "create file: /myTest/data/" + fileNameTxt);
	        }else{
	        	fileCreated = false;
	        }
	
		} catch (IOException e) {
			fileCreated = false;
			e.printStackTrace();
		}  
	}

	
	private String getCurrentTime(){
	    SimpleDateFormat sdf = new SimpleDateFormat("MM_dd_HH_mm_ss");
	    String currentTime = sdf.format(new Date(System.currentTimeMillis()));

		return currentTime;	
	}
	
	@Override
	public boolean isFileCreated() {
		return shouldCreateFile && fileCreated;
	}

	@Override
	public void write(String str) {
		// Bytes use the platform default charset; calls made when no stream could be opened are
		// dropped silently.
		if(dos != null) {
			try {
				dos.write(str.getBytes());
			} catch (IOException e) {
				e.printStackTrace();
			}	
		}

	}

	@Override
	public void close() {	
		if(dos != null){
			try {		
				// Flush and close sit in separate try blocks so close still runs if flushing
				// fails.
				dos.flush();
			} catch (IOException e) {
				e.printStackTrace();
			}
			try {
				dos.close();	
			} catch (IOException e) {
				e.printStackTrace();
			}
			
		}
		
	}
	@Override
	public int getWritedNumbers() {
		// write never updates this count; it only holds what callers set.
		return writedNumbers;
	}
	@Override
	public void setWritedNumbers(int writedNumbers) {
		this.writedNumbers = writedNumbers;
	}
}
