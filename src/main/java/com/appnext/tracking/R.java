package com.appnext.tracking;

// Subset of Google Play Services 'R' class.
public final class R {

	public static final class string {
        public static final int common_google_play_services_unknown_issue=0x7f090031;
	}
	public static final class integer {
		public static final int google_play_services_version=0x7f0d0008;
	}
}
