/*
 * Turns a decoded list of byte values into packet fields and readable text. analyzeDataFrame finds
 * a frame start with AudioUtils, checks the frame's length byte and XOR checksum, and fills an
 * AudioDataPacketInfo. analyze uses its own preamble search instead. It branches on the decode
 * type and the frame's header byte, and fills an AnalyzedPackage with status fields and
 * measurement text. analyze also records in a shared flag whether it read a recognised frame, and
 * getAssertResult reads that flag back. analyze, getAssertResult and the hex helpers are
 * synchronized on the instance.
 */
package com.dalravik.decode;

import com.dalravik.common.AnalyzedPackage;
import com.dalravik.common.AudioDataPacketInfo;
import com.dalravik.common.AudioUtils;
import com.dalravik.common.StatusTable;

import java.util.ArrayList;
import java.util.List;

/**
 * 分析解码结果
 */
public class AudioResultAnalyzer {
    private static final String TAG = "AudioResultAnalyzer";
    
    /** 分析一串发送消息(十进制)中的数据
     * ex. xx xx xx xx xx xx xx -> [消息总长] [消息体] [校验值]  
     */
    public AudioDataPacketInfo analyzeDataFrame(AudioDecodeResult ar) {
    	List<Short> dataLine = new ArrayList<Short>();
    	dataLine.addAll(ar.decimalResultList);
        AudioDataPacketInfo dp = new AudioDataPacketInfo();
        
        // 找到起始点和消息包大小
        int startIndex = AudioUtils.findStartofFrame(dataLine);
        if(startIndex == -1 || startIndex >= dataLine.size()) 
        {
        	AudioUtils.printLogErr(TAG, "错误数据包:未找到起始");
        	dp = null;
        } else {
	        short packetLength = dataLine.get(startIndex);
	        // Counts the elements after the length byte, which must exceed the length so the
	        // checksum fits: size 12 and startIndex 8 give 3, enough for a length of 2 (two body
	        // bytes plus the checksum).
	        int lengthOfData = dataLine.size() - startIndex - 2 + 1;
	        
	        // 消息包不完整，扔掉
	        if(packetLength < 0 || lengthOfData <= packetLength) {
	        	AudioUtils.printLogErr(TAG, "错误数据包:数据包不完整");
	        	dp = null;
	        } else {
		        // 解包并计算校验和
		        short chkSum = 0xFF;
		        // The checksum starts at 0xFF and XORs every body byte: body 01 02 gives 0xFE and
		        // then 0xFC, which must equal the byte right after the body.
		        for(int i = 0; i < packetLength; i++) {
		            chkSum ^= dataLine.get(startIndex+i+1).shortValue();
		        }
		        
		        // 校验失败
		        if(chkSum != dataLine.get(startIndex + packetLength + 1).shortValue()) {
		        	AudioUtils.printLogErr(TAG, "错误数据包:校验错误");
		        	return null;
		        }
		        
		        // 根据数据包大小取出所有有效数据
		        dp.function = dataLine.get(startIndex + 1).shortValue();
		        // packetInfo shows how far the body reached: 1 for function only, 2 once a status
		        // byte exists, and 3 only when data follows the packet number. A three-byte body
		        // therefore stays at 2.
		        dp.packetInfo = 1;
		        if(packetLength >= 2) {
		            dp.status = dataLine.get(startIndex + 2).shortValue();
		            dp.packetInfo = 2;
		        }
		        else 
		        {
		        	return dp;
		        }
		        if(packetLength >= 3) {
		            dp.packetNumber = dataLine.get(startIndex + 3).shortValue();
		        }
		        else 
		        {
		        	return dp;
		        }
		        if(packetLength >= 4) {
		        	// Data is the body after function, status and packet number, so a body length
		        	// of 6 yields 3 data values.
		        	dp.initDataArray(packetLength - 3);
		            for(int i = 0; i < packetLength - 3; i++) {
		                dp.data[i] = dataLine.get(startIndex + 3 + 1 + i).shortValue();
		            }
		            dp.packetInfo = 3;
		        }
				else 
		        {
		        	return dp;
		        }
		    }
        }
        
        return dp;
    }
    
    /**
     * Set false at the start of each analyze call. It becomes true for a type 1 frame with header
     * 0x09 and enough bytes, or for a type 22 frame with at least three bytes from its start, so
     * it holds the outcome of the latest call.
     */
    private boolean assertResult = false;

    public synchronized boolean getAssertResult() {
		return assertResult;
	}

	/** 分析结果 */
    public synchronized AnalyzedPackage analyze(AudioDecodeResult ar) {
    	int type = ar.type;
    	List<Short> resultList = new ArrayList<Short>();
    	resultList.addAll(ar.decimalResultList);

    	AnalyzedPackage ap = new AnalyzedPackage();
    	ap.type = type;
    	
    	// The returned index points at the frame's header byte and equals the list size when the
    	// marker is the last element, hence the bounds checks in each case.
    	int startIndex = findStartofFrame(resultList);
    	String rs = "";
    	assertResult = false;
    	
    	if(startIndex != -1) {
	    	switch(type) {
	    	case 1:
	    	{
	    		// Header, function and status bytes are required; this break leaves the whole type
	    		// switch, so only ap.type is set.
	    		if(startIndex + 2 >= resultList.size()) {
	    			break;
	    		}
	    		short function	=	(short) (resultList.get(startIndex + 1) & 0x0F);
	    		// The status byte is split into nibbles, with status keeping its high bits in
	    		// place: 0x35 gives status 0x30 and info 0x05.
	    		short status	=	(short) (resultList.get(startIndex + 2) & 0xF0);
	    		short info		=	(short) (resultList.get(startIndex + 2) & 0x0F);
	    		List<Short> data = new ArrayList<Short>();
	    		
	    		switch(resultList.get(startIndex)) 
	    		{
	    		case 0x09:
	    			// Data runs from four past the header to just before the last two list
	    			// elements, so this check allows an empty data range but not a negative one.
	    			if(startIndex + 4 > resultList.size() - 2) {
	    				break;
	    			}
	    			// 写入记录
	    			ap.function	=	function;
	    			ap.status	=	status;
	    			ap.info		=	StatusTable.query(info, status);
	    			// 数据部分
	    			data.addAll(resultList.subList(startIndex + 4, resultList.size() - 2));
	    			
	    			switch(info) 
	    			{
	    			case 0x04:
	    				rs += "\n\t";
	    				rs += "耳温: " + convertListToHexStringWithSpace(data)  + ": " + translateDeviceId(data);
	    				break;
	    			case 0x05:
	    				rs += "\n\t";
	    				rs += "血糖: " + convertListToHexStringWithSpace(data)  + ": " + translateDeviceId(data);
	    				break;
	    			}
	    			assertResult = true;
	    			break;
				}
	    	}
	    	break;
	    	
	    	case 21:
	    	{
	    		if(startIndex + 2 >= resultList.size()) {
	    			break;
	    		}
	    		short function	=	(short) (resultList.get(startIndex + 1) & 0x0F);
	    		short status	=	(short) (resultList.get(startIndex + 2) & 0xF0);
	    		short info		=	(short) (resultList.get(startIndex + 2) & 0x0F);
	    		
	    		switch(resultList.get(startIndex))
	    		{
	    		case 0x03:
		    		ap.function	=	function;
	    			ap.status	=	status;
	    			ap.info		=	StatusTable.query(info, status);
		    		break;
	    		}
	    		
	    	}
	    	break;
			
	    	// 收到或发送测量结果
	    	case 22: 
	    	{
	    		if(startIndex + 2 >= resultList.size()) {
	    			break;
	    		}
	    		short function	=	(short) (resultList.get(startIndex + 1) & 0x0F);
	    		short status	=	(short) (resultList.get(startIndex + 2) & 0xF0);
	    		short info		=	(short) (resultList.get(startIndex + 2) & 0x0F);
	    		short value1, value2;
	    		float fvalue1;
	    		
	    		switch(resultList.get(startIndex)) 
	    		{
	    		case 0x05: // 血糖
	    		case 0x07: // 可视血糖
	    		case 0x08: // 血糖与温度
	    			// Value bytes four and five past the header are needed; this break only leaves
	    			// the header switch, so assertResult is still set below.
	    			if(startIndex + 5 >= resultList.size()) {
	    				break;
	    			}
	    			ap.function	=	function;
	    			ap.status	=	status;
	    			ap.info		=	StatusTable.query(info, status);
	    			value1 = resultList.get(startIndex + 4);
	    			value2 = resultList.get(startIndex + 5);
	    			switch(info) 
	    			{
	    			case 0x04:	// 耳温
	    				// Temperature is value1 whole degrees plus value2 hundredths: 36 and 50
	    				// give 36.5.
	    				fvalue1 = (float) (value2 * 0.01);
	    				rs += "\n\t";
	    				rs += "耳温:" + String.valueOf((fvalue1 + value1)) + "℃";
	    				break;
	    			case 0x05:	// 血糖
	    				float bloodValue;
	    				rs += "\n\t";
	    				// Both bytes 255 or both 0 mark an out-of-range reading instead of a
	    				// value.
	    				if(value1 == 255 && value2 == 255) {
	    					rs += "血糖值过高";
	    				} else if(value1 == 0 && value2 ==0) {
	    					rs += "血糖值过低";
	    				} else { 
	    					// The two bytes are big-endian hundredths: 2 and 48 give
	    					// (2*256+48)*0.01 = 5.6.
	    					bloodValue = (float)((float)(value2 + value1 * 256) * 0.01);
	    					rs += "血糖:" + String.valueOf(bloodValue) + "mmol/L";
	    					// Headers 7 and 8 carry a voltage in tenths in the next two bytes: 1
	    					// and 44 give 300*0.1 = 30.0. Header 8 adds a raw temperature byte
	    					// after that.
	    					if((resultList.get(startIndex) == 7 || resultList.get(startIndex) == 8) && startIndex + 7 < resultList.size()) {
	    						short cell = (short) (resultList.get(startIndex + 6));
	    						float voltage = (float) ((cell * 256 + resultList.get(startIndex + 7).shortValue()) * 0.1);
	    						rs += "  电压:" + voltage + "mV";
	    						if(resultList.get(startIndex) == 8 && startIndex + 8 < resultList.size()) {
	    							short temperature = (short) (resultList.get(startIndex + 8));
	    							rs += "  温度:" + temperature + "℃";
	    						}
	    					}
	    				}
	    			}
	    			break;
	    		}
	    		// Reached for any header once the three-byte check above has passed.
	    		assertResult = true;
	    	}
	    	break;
	    	
	    	case 255:
	    		// Echo text needs header 0x01, and it dumps the whole list, preamble included.
	    		if(startIndex < resultList.size() && resultList.get(startIndex) == (short)0x01) {
	    			rs += "回音:" + convertListToHexStringWithSpace(resultList);
	    		}
	    		break;
	    		
	    	case 0:
	    		rs += "多包:" + convertListToHexStringWithSpace(resultList);
	    		break;
	    	case -1:
	    		rs += "错误:" + convertListToHexStringWithSpace(resultList);
	    		break;
	    	}
    	}
    	// The case text is appended after whatever info the status table supplied.
    	ap.info = ap.info + rs;
    	return ap;
    }

    /** 找到起始位置(下标) (xx-171) 
     */
    private synchronized int findStartofFrame(List<Short> dataLine) {
        if(dataLine == null)
            return -1;

        // AA AA AA AA AA AA AA AB
        int numberOfIndex = 0;
        // Counts consecutive 0xAA values; a 0xAB after at least seven of them ends the preamble,
        // and any other value resets the count. Seven 0xAA followed by 0xAB at index 7 returns 8.
        for(int i = 0; i < dataLine.size(); i++) {
            if(dataLine.get(i) == 0xAA) {
                numberOfIndex++;
            }
            else {
                if(numberOfIndex >= 7) {
                    // find next index
                    if(dataLine.get(i) == 0xAB) {
                        // the start index is the next one
                        int startOfData = i+1;
                        return startOfData;
                    }
                } 
                numberOfIndex = 0;
            }
        }
        
        return -1;
    }
    
    /** 将结果List的内容返回成字符串 */
    public synchronized String resultListToString(AudioDecodeResult ar) {
    	// Labels the raw list by type and dumps all of it in hex, without searching for a frame.
    	String rs = "";
    	int type = ar.type;
    	List<Short> shortList = ar.decimalResultList;
    	switch(type) {
    	case 21:    rs += "状态:";		break;
    	case 1:		rs += "状态与ID:";	break;
    	case 22:	rs += "状态与结果:";break;
    	case 255:   rs += "回音:";		break;
    	case -1:	rs += "错误:";		break;
    	default:	rs += "其它:";		break;
    	}
    	rs += convertListToHexStringWithSpace(shortList);
    	return rs;
    }
    
    /** 将List<Short>的内容转换成Hex格式的,并以空格分割的字符串 */
    private synchronized String convertListToHexStringWithSpace(List<Short> shortList) {
        String rs = "";
        if(shortList != null) {
            for(int i = 0; i < shortList.size(); i++) {
                // OR-ing in 0xFFFFFF00 forces eight hex digits, and only the last two are kept,
                // giving zero-padded bytes: 0x0A becomes "ffffff0a", then "0a".
                rs += (Integer.toHexString(shortList.get(i) & 0xFF | 0xFFFFFF00).substring(6)) + " ";
            }   
            return rs;
        }
        return rs;
    }
    
    /**
     * Only a six-value list is translated. The first value gets "20" prefixed and 年 appended, the
     * next three get 月, 日 and 批, and the last two combine big-endian, so 1 and 2 give 258. Other
     * sizes give an empty string.
     */
    private String translateDeviceId(List<Short> data) 
    {
    	String res = "";
    	if(data == null)
    		return res;
    	
    	if(data.size() == 6)
    	{
    		res += "";
    		res += "20" + data.get(0) + "年";
    		res += data.get(1) + "月";
    		res += data.get(2) + "日";
    		res += data.get(3) + "批";
    		res += (data.get(4) * 256 + data.get(5));
    	}
    	
    	return res;
    }
}
