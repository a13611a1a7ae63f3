/*
 * An OkHttp request body that streams one file to the sink in 2048-byte chunks and reports upload
 * progress on the event bus. The constructor clears the app-wide cancel flag, posts a 0%
 * UploadFileEvent for this file index and registers on the bus. Through that registration,
 * onCancelUploadEvent can set the flag while writeTo runs, and writeTo checks it before each
 * chunk. Progress events are throttled to at most one per 100 ms. The bus registration is dropped
 * when a write ends, unless the upload was cancelled.
 */
package com.cyvotor.android.helper;

import com.cyvotor.android.FCApp;
import com.cyvotor.android.events.CancelUploadEvent;
import com.cyvotor.android.events.UploadFileEvent;
import com.squareup.otto.Subscribe;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import okio.BufferedSink;

public class ProgressRequestBody extends RequestBody {


    private static final int DEFAULT_BUFFER_SIZE = 2048;
    private static final String TAG = "ProgressRequestBody";
    ExecutorService executorService = Executors.newSingleThreadExecutor();
    private String mediaType;
    private String mPath;
    private File mFile;
    private boolean isImage = false;
    private int indexOfFile = 0;
    private int overallProgress = 0;
    /**
     * Minimum gap in milliseconds between two progress events; a timeFromLastEvent of 0 means no
     * event has been sent yet.
     */
    private long DELAY_BETWEEN_EVENTS = 100;
    private long timeFromLastEvent = 0;
    private int totalFiles;

    public ProgressRequestBody(final File file, int indexOfFile, int totalFiles) {
        // A new body clears any earlier cancel, so an older cancellation does not stop this
        // upload.
        FCApp.Companion.setCancelGlobalUpload(false);
        mFile = file;
        this.indexOfFile = indexOfFile;
        this.totalFiles = totalFiles;
        BusProvider.Companion.post(new UploadFileEvent(totalFiles, indexOfFile, 0));
        BusProvider.Companion.register(this);
        // Image files are slowed down inside writeTo by a pause after each chunk.
        isImage = AttachmentsHelper.Companion.isImage(mFile);

    }

    public void setMediaType(String mediaType) {
        this.mediaType = mediaType;
    }

    @Override
    public MediaType contentType() {
        // setMediaType must be called before OkHttp asks for the content type.
        return MediaType.parse(mediaType);
    }

    @Override
    public long contentLength() throws IOException {
        return mFile.length();
    }

    @Override
    public void writeTo(BufferedSink sink) throws IOException {
        long fileLength = mFile.length();
        byte[] buffer = new byte[DEFAULT_BUFFER_SIZE];
        FileInputStream in = new FileInputStream(mFile);
        long uploaded = 0;
        try {
            // The cancel flag is read before each chunk, so a cancel stops the upload after the
            // chunk already in progress.
            while (!FCApp.Companion.getCancelGlobalUpload()) {
                int read = in.read(buffer);
                // An empty file returns -1 on the first read, so the division below never runs
                // with a fileLength of 0.
                if (read == -1) {
                    break;
                }
                // Progress counts only the bytes written before this chunk, and the multiplication
                // is done in long before dividing. For example, with 10000 bytes in total and 4096
                // already sent, 100*4096/10000 gives 40.
                int progress = (int) (100 * uploaded / fileLength);
                // overallProgress only moves upward, so events never report a lower percentage
                // during one write.
                if (overallProgress < progress) {
                    overallProgress = progress;
                }

                if (canSendEvent()) {
                    BusProvider.Companion.post(new UploadFileEvent(totalFiles, indexOfFile, overallProgress));
                    timeFromLastEvent = System.currentTimeMillis();
                }
                Logger.Companion.i(TAG, "file: " + indexOfFile + " progress:" + overallProgress);
                // Because uploaded grows after progress is computed, the reported value lags one
                // chunk behind and does not reach 100 inside the loop.
                uploaded += read;
                sink.write(buffer, 0, read);

                if (isImage) {
                    try {
                        // Each image chunk waits 100 ms, so a 20480-byte image (10 chunks) takes
                        // at least one second.
                        Thread.sleep(100);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        } finally {
            Logger.Companion.i(TAG, "file: " + indexOfFile + " closing");
            // Resetting lets a repeated writeTo call start again from 0%.
            overallProgress = 0;
            in.close();

            if (!FCApp.Companion.getCancelGlobalUpload()) {
                // When the upload was cancelled, the body stays registered on the bus.
                BusProvider.Companion.unregister(this);
            }
        }
    }

    private Boolean canSendEvent() {
        // The first call always returns true; after that, more than 100 ms must have passed since
        // the last event.
        return (timeFromLastEvent == 0 || System.currentTimeMillis() - timeFromLastEvent > DELAY_BETWEEN_EVENTS);
    }

    @Subscribe
    public void onCancelUploadEvent(CancelUploadEvent event) {
        Logger.Companion.i(TAG, "onCancelUploadEvent");
        // Copies the event's value into the global flag that the writeTo loop checks.
        FCApp.Companion.setCancelGlobalUpload(event.isCancelled());
    }
}
