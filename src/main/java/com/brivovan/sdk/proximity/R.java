package com.brivovan.sdk.proximity;

public final class R {

    public static final class string {
        public static final int device_type_brivovan = 2131296620;

        public static final int device_type_bluetooth = 2131296618;
        public static final int device_type_wearable = 2131296621;
        public static final int device_type_wifi = 2131296622;
        public static final int device_type_ibeacon = 2131296619;

        public static final int scan_brivovan = 2131296701;
        public static final int scan_bluetooth = 2131296699;
        public static final int scan_ibeacon = 2131296700;
        public static final int scan_wearable = 2131296702;
        public static final int scan_wifi = 2131296703;

        public static final int device_status_in_range = 2131296615;
        public static final int device_status_out_of_range = 2131296616;
        public static final int device_status_unknown = 2131296617;

        public static final int event_type_on_connect = 2131296630;
        public static final int event_type_on_disconnect = 2131296631;

        public static final int logentries_token = 2131296673;

        public static final int server_empty_response = 2131296708;

    }
}
