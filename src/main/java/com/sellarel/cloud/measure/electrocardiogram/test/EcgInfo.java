/*
 * Holds one ECG sample's timestamps at each stage from generation to drawing, filled in by
 * Performance, and formats the gaps between consecutive stages as a one-line report.
 */
package com.sellarel.cloud.measure.electrocardiogram.test;

public class EcgInfo {
    
    public int  ecgIndex = 0;
    public long tsGenerate = 0;
    public long tsSend = 0;
    public long tsReceived = 0;
    public long tsBufferIn = 0;
    public long tsFetch = 0;
    public long tsBufferOut = 0;
    public long tsDrawed = 0;
    public EcgInfo() {
    }

    @Override
    public String toString() {
        StringBuffer sb = new StringBuffer();
        // Each cost is a later stamp minus an earlier one, so a stage never stamped stays 0 and
        // shows up as a negative cost; generate 1000 and drawn 1250 gives total cost=250.
        sb.append("Index = " + ecgIndex)
                .append(", total cost=" + (tsDrawed - tsGenerate))
                .append(", send cost = " + (tsSend - tsGenerate))
                .append(", receive cost = " + (tsReceived - tsSend))
                .append(", buffer cost = " + (tsBufferIn - tsReceived))
                .append(", wait   cost = " + (tsFetch - tsBufferIn))
                .append(", fetch  cost = " + (tsBufferOut - tsFetch))
                .append(", draw  cost = " + (tsDrawed - tsBufferOut)+"\r\n");
        return sb.toString();
        
    }
}
