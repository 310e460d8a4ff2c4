/*
 * Appends measurement results to one long-lived text file per measure type in a myTest folder,
 * when result recording is enabled. The constructor uses the measure type as the file-name stem,
 * then createFileToMemory searches mounted external storage first. If that is unmounted and
 * internal free space exceeds 100,000,000 bytes, it tries a writable volume named like sdcard or
 * internal, then one named like disk. In each place it reuses the first file whose name starts
 * with the stem or plans stem.txt, and opens a writer that appends to an existing file. write and
 * close use that writer, and getRecordFile returns the chosen file.
 */
package com.dalravik.savedata;

import android.os.Environment;
import android.os.StatFs;

import com.dalravik.common.AudioConfigurations;
import com.dalravik.common.AudioUtils;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;

public class RecordsSaver implements SaveFileInterface {
	private final static String TAG = "RecordsSaver";
	private int writedNumbers = 0;
	private OutputStreamWriter dos = null;
	/**
	 * Static and set only when recording is enabled, so every instance shares the most recently
	 * assigned measure type.
	 */
	private static String fileName;
	/**
	 * Also serves as a found flag during the search: set once an existing or new target file is
	 * chosen, and cleared again if the writer cannot be opened.
	 */
	private boolean fileCreated = false;
	private File saveFile = null;
	private boolean shouldCreateFile = false;

	public RecordsSaver() {
		dos = null;
		
		shouldCreateFile = AudioConfigurations.isRecordResultsToSD();
		if(shouldCreateFile) {
			fileName = AudioConfigurations.getMeasureType();
			createFileToMemory();
		}
	}
	
	private long getAvailableInternalMemorySize() {
		File path = Environment.getDataDirectory();
		StatFs stat = new StatFs(path.getPath());
		long blockSize = stat.getBlockSize();
		long availableBlocks = stat.getAvailableBlocks();
		return blockSize * availableBlocks;
	}
	
	
	private void createFileToMemory(){
		File sdCard = Environment.getExternalStorageDirectory();
		
		boolean findSDCard = false;
		
        File saveFile = null;
        String sdCardState = Environment.getExternalStorageState();
        if (sdCardState.equals(Environment.MEDIA_MOUNTED)){
        	File saveDir = new File(sdCard, "/myTest/");  
			if(!saveDir.exists()) {
				saveDir.mkdirs();
			}
			//find if the file exists, if false, create the file to append results
			File[] records = saveDir.listFiles();
			
			 for(int i=0; i< records.length; ++i){
				// Prefix match, so for BloodSugarMachine either BloodSugarMachine.txt or
				// BloodSugarMachine_old.txt is reused, whichever is listed first.
				if(records[i].getName().startsWith(fileName)){
					saveFile = records[i];
					fileCreated = true;
					break; 
				}
			}			
			
			// No match, so plan a new stem.txt; the file itself is only created when the writer
			// opens it below.
			if(!fileCreated) {
				saveFile = new File(saveDir, fileName + ".txt");
				fileCreated = true;
				AudioUtils.printInfo(TAG, "create file: /myTest/" + fileName + ".txt");
			}
				
        }else if(getAvailableInternalMemorySize() > 100000000){   	   	
        	//read the ext sdcard directory
        	for(int i = 0; i < sdCard.getParentFile().listFiles().length; i++) {
        		// Only the first entry whose name contains sdcard or internal is considered: the
        		// break below ends the scan even when that entry is not writable, which leaves
        		// findSDCard false for the disk fallback.
        		if(sdCard.getParentFile().listFiles()[i].getName().contains("sdcard") || sdCard.getParentFile().listFiles()[i].getName().contains("internal")){
        			if(sdCard.getParentFile().listFiles()[i].canWrite()){
        				sdCard = sdCard.getParentFile().listFiles()[i];
        				File saveDir = new File(sdCard, "/myTest/");
        				if(!saveDir.exists()) {
        					saveDir.mkdirs();
        				}
        				//find if the file exists, if false, create the file to append results
        				File[] records = saveDir.listFiles();
        				for(int j=0; j < records.length; ++j){
        					if(records[j].getName().startsWith(fileName)){
        						saveFile = records[j];
        						fileCreated = true;
        						findSDCard = true;
        						break; 
        					}
        				}
        				if(!fileCreated) {
        					saveFile = new File(saveDir, fileName + ".txt");
        					fileCreated = true;
        					findSDCard = true;
        				} 	
        			}
        			break;
        		}
        	}
        	// Reached when no sdcard/internal entry was used; searches entries beside the system
        	// root whose names contain disk, again stopping at the first name match.
        	if(!findSDCard) {	//read the sdcard directory				
        		File rootDir = Environment.getRootDirectory();
        		for(int i = 0; i < rootDir.getParentFile().listFiles().length; i++) {
        			if(rootDir.getParentFile().listFiles()[i].getName().contains("disk")){
        				if(rootDir.getParentFile().listFiles()[i].canWrite()){
        					rootDir = rootDir.getParentFile().listFiles()[i];
        					File saveDir = new File(rootDir, "/myTest/");
        					if(!saveDir.exists()) {
        						saveDir.mkdirs();
        					}
        				
        					//find if the file exists, if false, create the file to append results
        					File[] records = saveDir.listFiles();
        					for(int j=0; j< records.length; ++j){
        						if(records[j].getName().startsWith(fileName)){
        							saveFile = records[j];
        							fileCreated = true;
        							break; 
        						}
        					}
        					if(!fileCreated) {
        						saveFile = new File(saveDir, fileName + ".txt");
        						fileCreated = true;
        					} 
        				}
        				break;
        			}
        		}
        	}	
        }else{
        	// Neither mounted storage nor enough internal space, so saveFile stays null and no
        	// writer is opened.
        	fileCreated = false;
        }
   
        if(saveFile != null) {
        	// An existing records file is opened with append set to true so earlier results are
        	// kept; a new one is created from scratch.
        	if(saveFile.exists()){
        		try {
   				dos = new OutputStreamWriter(new BufferedOutputStream(new FileOutputStream(saveFile, true)));
   			} catch (FileNotFoundException e) {
   				// The writer stays null, so write and close do nothing and isFileCreated reports
   				// false.
   				fileCreated = false;
   				e.printStackTrace();
   			}
        	} else {
        		try {
   				dos = new OutputStreamWriter(new BufferedOutputStream(new FileOutputStream(saveFile)));
   			} catch (FileNotFoundException e) {
   				fileCreated = false;
   				e.printStackTrace();
   			}
        	}   	
        }
        // Copies the local choice, possibly null, into the field read by getRecordFile.
        this.saveFile = saveFile;	

	}
	
	@Override
	public boolean isFileCreated() {
		return shouldCreateFile && fileCreated;
	}

	@Override
	public void write(String str) {
		if(dos != null) {
			try {
				// Characters are encoded with the writer's default charset and buffered until
				// close flushes them.
				dos.write(str);
			} catch (IOException e) {
				e.printStackTrace();
			}	
		}
	}

	@Override
	public void close() {
		if(dos != null){
			try {		
				// Flushing in its own try block lets close run even if the flush throws.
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
		// write does not change this count; it holds whatever callers last set.
		return writedNumbers;
	}

	@Override
	public void setWritedNumbers(int writedNumbers) {
		this.writedNumbers = writedNumbers;	
	}
	
	public File getRecordFile() {
		return saveFile;
	}

}
