/*
 * Framing contract: pack turns a Request into bytes, and unpack parses the arrived bytes into
 * Reply objects. The other methods judge replies from arrived and used lengths or from command
 * codes.
 */
package com.sellarel.mcloud.background.abHelper;

import com.sellarel.mcloud.background.abHelper.Reply;

public interface IProtocal {
    public static final int MSG_START_MEASURE = 0x4000;
    
    public static final int MSG_END_MEASURE = 0x4001;
    
    public byte[] pack(Request req);
    
    public Reply[] unpack(int nLenArrived, byte[] bufUnpack);
    
    public boolean isValid(int nLenArrived, int nLenUsed);
    
    public int getExpiration(int nLenArrived);

    public boolean isIgnore(int nCommand, int nReplyCommand);
}
