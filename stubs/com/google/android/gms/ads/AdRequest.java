// Stand-in for the ads SDK's AdRequest (not served here): only the members that AdsMob calls.
package com.google.android.gms.ads;

public class AdRequest {
	public static class Builder {
		public AdRequest build() {
			return new AdRequest();
		}
	}
}
