/*
 * Streams a multipart body straight onto the connection. initConnection opens the POST and stores
 * its output stream, each addParameter or addFile writes one boundary-delimited part, and commit
 * writes the closing boundary, closes the stream and reads the reply. The calls must come in that
 * order, and the add methods need a successful initConnection because they write to the stored
 * stream. A write or file-read error sets failed instead of throwing, so later parts are still
 * written but commit returns null. One instance serves one request, since commit disconnects.
 */
package com.syrezo.opk.tasker.utils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;

/**
 * A multipart/form-data POST over HttpURLConnection: initConnection, then addParameter/addFile,
 * then commit. Must run off the main thread.
 */
public class MultipartUtility {
    private static final String LINE_FEED = "\r\n";
    private final String boundary;
    private HttpURLConnection httpConn;
    private OutputStream outputStream;
    // Set when a part could not be written, so commit reports the upload as failed.
    private boolean failed = false;

    public MultipartUtility() {
        // The boundary must not occur inside any part; a millisecond time stamp makes a clash with
        // ordinary content unlikely.
        boundary = "TaskerBoundary" + System.currentTimeMillis();
    }

    /**
     * Opens the POST connection; the token is sent as the Authorization header as given. Returns
     * false when the server cannot be reached.
     */
    public boolean initConnection(String requestURL, String authToken, int timeoutMs) {
        try {
            httpConn = (HttpURLConnection) new URL(requestURL).openConnection();
            httpConn.setUseCaches(false);
            httpConn.setDoOutput(true);
            httpConn.setDoInput(true);
            httpConn.setRequestMethod("POST");
            httpConn.setConnectTimeout(timeoutMs);
            httpConn.setReadTimeout(timeoutMs);
            httpConn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
            httpConn.setRequestProperty("Authorization", authToken);
            // Getting the output stream makes the connection, so an unreachable server fails here
            // as an IOException.
            outputStream = httpConn.getOutputStream();
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    public void addParameter(String name, String value) {
        write("--" + boundary + LINE_FEED
                + "Content-Disposition: form-data; name=\"" + name + "\"" + LINE_FEED
                + "Content-Type: text/plain; charset=UTF-8" + LINE_FEED + LINE_FEED
                + value + LINE_FEED);
    }

    public void addFile(String fieldName, String filePath) {
        File file = new File(filePath);
        // Guessed from the file name's extension alone, e.g. "a.jpg" gives image/jpeg; an unknown
        // extension gives null and falls back to application/octet-stream.
        String contentType = URLConnection.guessContentTypeFromName(file.getName());
        write("--" + boundary + LINE_FEED
                + "Content-Disposition: form-data; name=\"" + fieldName + "\"; filename=\"" + file.getName() + "\"" + LINE_FEED
                + "Content-Type: " + (contentType == null ? "application/octet-stream" : contentType) + LINE_FEED
                + "Content-Transfer-Encoding: binary" + LINE_FEED + LINE_FEED);
        try (InputStream in = new FileInputStream(file)) {
            Utils.copy(in, outputStream);
        } catch (IOException e) {
            e.printStackTrace();
            failed = true;
        }
        // Ends the file's bytes with a line break so the next boundary starts on its own line.
        write(LINE_FEED);
    }

    /**
     * Ends the body and returns the server's answer on HTTP 200, otherwise null.
     */
    public String commit() {
        try {
            // The trailing "--" after the boundary marks the end of the last part.
            write("--" + boundary + "--" + LINE_FEED);
            outputStream.close();
            // Checking failed first means the response code, and with it the reply, is not read
            // when a part is incomplete.
            if (failed || httpConn.getResponseCode() != HttpURLConnection.HTTP_OK)
                return null;
            try (InputStream in = httpConn.getInputStream()) {
                ByteArrayOutputStream answer = new ByteArrayOutputStream();
                Utils.copy(in, answer);
                // The reply is decoded as UTF-8 whatever charset the server names.
                return answer.toString("UTF-8");
            }
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            // Runs on every path, including the early null return and an exception, so the
            // connection is released each time.
            httpConn.disconnect();
        }
    }

    private void write(String text) {
        try {
            outputStream.write(text.getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            e.printStackTrace();
            failed = true;
        }
    }
}
