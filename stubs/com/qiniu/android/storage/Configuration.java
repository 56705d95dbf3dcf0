/*
 * Stand-in for the Qiniu upload SDK (its server cannot be had here): the upload settings. Uploads go
 * to the backend stand-in at the API setting's address (system property cylatec.api.url).
 */
package com.qiniu.android.storage;

public class Configuration {
    final int chunkSize;
    final int connectTimeout;
    final int responseTimeout;
    final String uploadUrl;

    private Configuration(Builder builder) {
        chunkSize = builder.chunkSize;
        connectTimeout = builder.connectTimeout;
        responseTimeout = builder.responseTimeout;
        uploadUrl = System.getProperty("cylatec.api.url", "https://v.example/") + "qiniu/upload";
    }

    public static class Builder {
        private int chunkSize = 256 * 1024;
        private int connectTimeout = 10;
        private int responseTimeout = 60;

        public Builder chunkSize(int size) {
            chunkSize = size;
            return this;
        }

        /** Files are always sent in one request here, in chunks of chunkSize. */
        public Builder putThreshhold(int size) {
            return this;
        }

        public Builder connectTimeout(int seconds) {
            connectTimeout = seconds;
            return this;
        }

        /** The address comes from the API setting, whatever the scheme asked for. */
        public Builder useHttps(boolean useHttps) {
            return this;
        }

        public Builder responseTimeout(int seconds) {
            responseTimeout = seconds;
            return this;
        }

        /** Resuming is not offered here, so no recorder is kept. */
        public Builder recorder(Object recorder) {
            return this;
        }

        public Builder recorder(Object recorder, Object keyGenerator) {
            return this;
        }

        public Configuration build() {
            return new Configuration(this);
        }
    }
}
