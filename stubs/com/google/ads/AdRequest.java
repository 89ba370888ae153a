// Stand-in for the AdMob ad service: a request for an ad, which the stand-in never fills.
package com.google.ads;

public class AdRequest {

	public enum ErrorCode {
		NO_FILL
	}
}
