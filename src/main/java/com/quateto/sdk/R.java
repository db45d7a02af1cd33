package com.quateto.sdk;

public final class R {
    private R() {}

    public static final class string {
        private string() {}

        public static final int app_name = 0x7f130052;
        public static final int default_web_client_id = 0x7f13008f;
        public static final int firebase_database_url = 0x7f13009a;
        public static final int fn = 0x7f13009b;
        public static final int gcm_defaultSenderId = 0x7f13009c;
        public static final int google_api_key = 0x7f13009d;
        public static final int google_app_id = 0x7f13009e;
        public static final int google_crash_reporting_api_key = 0x7f13009f;
        public static final int google_storage_bucket = 0x7f1300a0;
        public static final int project_id = 0x7f130114;
    }
}
