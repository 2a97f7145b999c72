/*
 * Stand-in for the PRDownloader library (not served by the registries here): a small real
 * downloader of a URL to a file, with only the members the app calls. See README, "Stand-ins".
 */
package com.downloader;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Downloads on a background thread and calls the listeners on the main thread.
 */
public class PRDownloader {

    private static final ExecutorService executor = Executors.newCachedThreadPool();
    private static final AtomicInteger ids = new AtomicInteger();
    private static final Handler main = new Handler(Looper.getMainLooper());
    private static final Map<Integer, Request> downloads = new ConcurrentHashMap<>();

    /**
     * Both arguments are ignored in this stub, unlike PRDownloader, which sets itself up from its
     * config.
     */
    public static void initialize(Context context, PRDownloaderConfig config) {
    }

    public static Request download(String url, String dirPath, String fileName) {
        return new Request(url, new File(dirPath, fileName));
    }

    /**
     * Stops the download: the partial file is deleted and the cancel listener called.
     */
    public static void cancel(int downloadId) {
        Request request = downloads.remove(downloadId);
        if (request != null) {
            request.cancelled = true;
        }
    }

    public interface OnStartOrResumeListener {
        void onStartOrResume();
    }

    public interface OnPauseListener {
        void onPause();
    }

    public interface OnCancelListener {
        void onCancel();
    }

    public interface OnProgressListener {
        void onProgress(Progress progress);
    }

    public static class Progress {
        public final long currentBytes;

        Progress(long currentBytes) {
            this.currentBytes = currentBytes;
        }
    }

    public static class Request {
        private final String url;
        private final File file;
        private OnStartOrResumeListener onStart;
        private OnProgressListener onProgress;
        private OnCancelListener onCancel;
        private volatile boolean cancelled;

        Request(String url, File file) {
            this.url = url;
            this.file = file;
        }

        public Request build() {
            return this;
        }

        public Request setOnStartOrResumeListener(OnStartOrResumeListener listener) {
            this.onStart = listener;
            return this;
        }

        /**
         * The listener is dropped and there is no pause in this stub, unlike PRDownloader, which
         * can pause a download and calls this listener when it does.
         */
        public Request setOnPauseListener(OnPauseListener listener) {
            return this;
        }

        public Request setOnCancelListener(OnCancelListener listener) {
            this.onCancel = listener;
            return this;
        }

        public Request setOnProgressListener(OnProgressListener listener) {
            this.onProgress = listener;
            return this;
        }

        public int start(OnDownloadListener listener) {
            int id = ids.incrementAndGet();
            downloads.put(id, this);
            if (onStart != null) {
                onStart.onStartOrResume();
            }
            executor.execute(() -> {
                try {
                    HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                    file.getParentFile().mkdirs();
                    // The file is always written again from its first byte, unlike PRDownloader,
                    // which can resume a partial download.
                    try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(file)) {
                        byte[] buffer = new byte[8192];
                        long done = 0;
                        int n;
                        while (!cancelled && (n = in.read(buffer)) != -1) {
                            out.write(buffer, 0, n);
                            done += n;
                            Progress progress = new Progress(done);
                            if (onProgress != null) {
                                main.post(() -> onProgress.onProgress(progress));
                            }
                        }
                    } finally {
                        connection.disconnect();
                    }
                    if (cancelled) {
                        file.delete();
                        if (onCancel != null) {
                            main.post(onCancel::onCancel);
                        }
                    } else {
                        main.post(listener::onDownloadComplete);
                    }
                } catch (Exception e) {
                    file.delete();
                    main.post(() -> listener.onError(new Error(String.valueOf(e.getMessage()))));
                } finally {
                    downloads.remove(id);
                }
            });
            return id;
        }
    }
}
