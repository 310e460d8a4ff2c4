package com.sellarel.mcloud.background.abHelper;

public class Decode {
	
	static {
		// Loaded once, when the class is first initialized, before any native call.
		System.loadLibrary("measure");
	}
	
	public Decode()
	{

	}

	public static native Reply[] decode( byte[] b , int len , int degree );
	public static native EcgReply ecgAnalysis( int index, int interval );
	public static native double[] biasedXcorr(double[]tmpcycl,double[]presyn);
}
