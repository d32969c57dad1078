package com.privano.bitmap.download;

import java.io.OutputStream;

public interface Downloader {
    /**
     * Download bitmap data from specified url in byte array
     *
     * @param urlString url related to the bitmap location
     * @return byte[] of the bitmap data, null for error
     */
    public byte[] downloadImageFromUrl(String urlString);

    /**
     * Download bitmap from specified url into an output stream
     *
     * @param urlString url related to the bitmap location
     * @param os        the outputStream to write the data
     * @return boolean  true for success
     */
    public boolean downloadToLocalStreamByUrl(String urlString, OutputStream os);
}
