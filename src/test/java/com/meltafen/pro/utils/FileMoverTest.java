/*
 * Checks FileMover, in plain JUnit without Robolectric. A stream's bytes must fully replace a
 * longer existing file, and the file must end up executable. A destination inside a missing folder
 * must fail with an IOException that is not FileNotFoundException.
 */
package com.meltafen.pro.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Random;

public class FileMoverTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void copiesTheBytesWholeOverAnOldFileAndMakesItExecutable() throws IOException {
        byte[] data = new byte[20000];
        // A fixed seed gives the same 20000 bytes on every run.
        new Random(1).nextBytes(data);
        File dest = folder.newFile("ffmpeg");
        // The old file is 30000 zero bytes, longer than the new data, so any old tail left behind
        // would make the byte comparison fail.
        Files.write(dest.toPath(), new byte[30000]);

        new FileMover(new ByteArrayInputStream(data), dest.getPath()).moveIt();

        assertArrayEquals(data, Files.readAllBytes(dest.toPath()));
        assertTrue(dest.canExecute());
    }

    @Test
    public void anUnwritableDestinationIsNotTakenForAMissingAsset() {
        // the splash screen wipes the app's data and starts over on FileNotFoundException
        try {
            // The no/such/dir folders are never created, so the write cannot open its file.
            new FileMover(new ByteArrayInputStream(new byte[1]), folder.getRoot() + "/no/such/dir/ffmpeg").moveIt();
            fail();
        } catch (IOException e) {
            // Any IOException other than FileNotFoundException passes.
            assertFalse(e instanceof FileNotFoundException);
        }
    }
}
