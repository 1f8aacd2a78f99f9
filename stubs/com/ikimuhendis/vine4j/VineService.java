package com.ikimuhendis.vine4j;

import android.util.Log;

import com.ikimuhendis.vine4j.util.FileProgressEntity;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Stand-in for vine4j's VineService, the client of the Vine server, which is shut down. It uses no
 * network. With no server to check a password, authenticate() always fails; a session key can only
 * come from setKey (the app's stored "vine-session-key", which a test may set). With a key, the
 * uploads read their whole file and report the bytes read to the listener, and answer the file's
 * path as its key; post only logs what would be posted.
 */
public class VineService {

    private String userName;
    private String key;

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public void setPassword(String password) {
        // there is no server to check it against
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String authenticate() throws IOException {
        throw new IOException("Could not sign in " + userName + ": the Vine server is gone");
    }

    public String uploadVideo(String path, long timestamp, FileProgressEntity.ProgressListener listener) throws IOException {
        return upload(path, listener);
    }

    public String uploadThumbnail(String path, long timestamp, FileProgressEntity.ProgressListener listener) throws IOException {
        return upload(path, listener);
    }

    public void post(String videoKey, String thumbKey, String description) throws IOException {
        checkKey();
        Log.d("VineService", "post " + videoKey + " " + thumbKey + " " + description);
    }

    private String upload(String path, FileProgressEntity.ProgressListener listener) throws IOException {
        checkKey();
        InputStream in = new FileInputStream(path);
        try {
            byte[] buffer = new byte[4096];
            int read;
            while ((read = in.read(buffer)) != -1)
                listener.transferred(read);
        } finally {
            in.close();
        }
        return path;
    }

    private void checkKey() throws IOException {
        if (key == null)
            throw new IOException("Not signed in to Vine");
    }
}
