/* Stand-in for the host platform library (bap.util): file helpers. */
package bap.util.file;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;

public final class FileUtil {

    private FileUtil() {
    }

    /** Copies src to dst, replacing dst when it exists. */
    public static void copyFile(String src, String dst) throws IOException {
        Files.copy(Paths.get(src), Paths.get(dst), StandardCopyOption.REPLACE_EXISTING);
    }
}
