package com.meltafen.pro.utils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

/**
 * Copies a stream (an asset) to a file in the app's folder and makes the file executable, so the
 * copied ffmpeg can be run.
 */
public class FileMover {

    private InputStream inputStream;
    private String destination;

    public FileMover(InputStream inputStream, String destination) {
        this.inputStream = inputStream;
        this.destination = destination;
    }

    /**
     * Overwrites the destination with every byte of the stream and closes it. A destination that
     * can't be opened throws a plain IOException: the caller keeps FileNotFoundException for a
     * missing asset.
     */
    public void moveIt() throws IOException {
        try {
            // writeIStoFile closes the stream, so each FileMover can move its stream only once.
            BitmapUtil.writeIStoFile(inputStream, destination);
        } catch (FileNotFoundException e) {
            throw new IOException("Can't write " + destination, e);
        }
        // (true, false) makes the file executable for everyone, not only the owner, so the copied
        // binary can be run.
        new File(destination).setExecutable(true, false);
    }
}
