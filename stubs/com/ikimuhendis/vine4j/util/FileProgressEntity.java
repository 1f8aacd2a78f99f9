package com.ikimuhendis.vine4j.util;

/**
 * Stand-in for vine4j's FileProgressEntity (client of the Vine server, which is shut down): only
 * its listener, told of each chunk of bytes an upload has read.
 */
public class FileProgressEntity {

    public interface ProgressListener {
        void transferred(long num);
    }
}
