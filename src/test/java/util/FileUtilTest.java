/*
 * Checks three FileUtil helpers against files in a TemporaryFolder. getFileMd5 is checked on a
 * known file. unzip must write every entry straight into the destination folder and release the
 * archive. createDirectory must make missing parents and accept an existing directory.
 */
package util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FileUtilTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void md5OfAKnownFile() throws Exception {
        File file = tmp.newFile("a.txt");
        Files.write(file.toPath(), "hello".getBytes(StandardCharsets.UTF_8));
        // The expected value is the lowercase hex MD5 of the five UTF-8 bytes of hello.
        assertEquals("5d41402abc4b2a76b9719d911017c592", FileUtil.getFileMd5(file.getPath()));
    }

    @Test
    public void unzipFlattensFolders() throws Exception {
        File zip = tmp.newFile("game.zip");
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            // The archive holds a directory entry, a nested file and a top-level file. After
            // unzip, tile.png sits directly in dest and no assets folder exists.
            out.putNextEntry(new ZipEntry("assets/"));
            out.closeEntry();
            out.putNextEntry(new ZipEntry("assets/img/tile.png"));
            out.write(new byte[]{1, 2, 3});
            out.closeEntry();
            out.putNextEntry(new ZipEntry("main.js"));
            out.write("go".getBytes(StandardCharsets.UTF_8));
            out.closeEntry();
        }
        File dest = tmp.newFolder("out");
        assertTrue(FileUtil.unzip(zip.getPath(), dest.getPath()));
        assertArrayEquals(new byte[]{1, 2, 3}, Files.readAllBytes(new File(dest, "tile.png").toPath()));
        assertEquals("go", new String(Files.readAllBytes(new File(dest, "main.js").toPath()), StandardCharsets.UTF_8));
        assertFalse(new File(dest, "assets").exists());
        // Nothing holds the archive open afterwards.
        for (File descriptor : new File("/proc/self/fd").listFiles()) {
            assertNotEquals(zip.getCanonicalPath(), descriptor.getCanonicalPath());
        }
        // A missing archive makes unzip return false rather than throw.
        assertFalse(FileUtil.unzip(new File(tmp.getRoot(), "missing.zip").getPath(), dest.getPath()));
    }

    @Test
    public void createDirectoryMakesMissingParents() {
        File dir = new File(tmp.getRoot(), "a/b/c");
        assertTrue(FileUtil.createDirectory(dir.getPath()));
        assertTrue(dir.isDirectory());
        // A second call on a directory that already exists still returns true.
        assertTrue(FileUtil.createDirectory(dir.getPath()));
    }
}
