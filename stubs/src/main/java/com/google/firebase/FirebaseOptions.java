/* Stand-in for Firebase (not served by any registry): no Google backend here; an app is kept on this device and
 * analytics events are written to Logcat (tag FA) instead of being uploaded. */
package com.google.firebase;

public class FirebaseOptions {
    public static class Builder {
        String projectId, applicationId, gcmSenderId, databaseUrl, apiKey;

        public Builder setProjectId(String projectId) {
            this.projectId = projectId;
            return this;
        }

        public Builder setApplicationId(String applicationId) {
            this.applicationId = applicationId;
            return this;
        }

        public Builder setGcmSenderId(String gcmSenderId) {
            this.gcmSenderId = gcmSenderId;
            return this;
        }

        public Builder setDatabaseUrl(String databaseUrl) {
            this.databaseUrl = databaseUrl;
            return this;
        }

        public Builder setApiKey(String apiKey) {
            this.apiKey = apiKey;
            return this;
        }

        public FirebaseOptions build() {
            // Drops every value and checks none; the real build keeps them and requires an
            // application id.
            return new FirebaseOptions();
        }
    }
}
