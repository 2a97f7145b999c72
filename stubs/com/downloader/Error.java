/*
 * Stand-in for the PRDownloader library (not served by the registries here): a small real
 * downloader of a URL to a file, with only the members the app calls. See README, "Stand-ins".
 */
package com.downloader;

public class Error {

    private final String message;

    Error(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
