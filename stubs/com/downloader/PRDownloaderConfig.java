/*
 * Stand-in for the PRDownloader library (not served by the registries here): a small real
 * downloader of a URL to a file, with only the members the app calls. See README, "Stand-ins".
 */
package com.downloader;

public class PRDownloaderConfig {

    final boolean databaseEnabled;

    private PRDownloaderConfig(Builder builder) {
        this.databaseEnabled = builder.databaseEnabled;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public static class Builder {
        private boolean databaseEnabled;

        public Builder setDatabaseEnabled(boolean databaseEnabled) {
            this.databaseEnabled = databaseEnabled;
            return this;
        }

        public PRDownloaderConfig build() {
            return new PRDownloaderConfig(this);
        }
    }
}
