// Stand-in for the ads SDK's AdSize (not served here): only the member that AdsMob calls.
package com.google.android.gms.ads;

public class AdSize {
	public static final AdSize SMART_BANNER = new AdSize();
}
