package com.sellarel.mcloud.background.abHelper;

/**
 * One step of the R-wave detector: the filtered sample and, when an R wave has just ended, how
 * many samples ago its peak was (delay, else 0) and its width class (rWidth, 0-3). rIndex and
 * content are filled by the caller.
 */
public class EcgReply {
	public int fdatum;
	public int delay;
	public int rIndex;
	public int rWidth;
	public int content;
}
