// Stand-in for the unzip helper the app used (not served): extracts a zip archive with java.util.zip.
package ads;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class Unzipper {
    private final String zipFilePath;

    public Unzipper(String zipFilePath) {
        this.zipFilePath = zipFilePath;
    }

    /** Extracts every entry under targetPath, keeping the archive's folders. */
    public void extract(String targetPath) throws IOException {
        File target = new File(targetPath);
        try (ZipFile zip = new ZipFile(zipFilePath)) {
            Enumeration<? extends ZipEntry> entries = zip.entries();
            byte[] buffer = new byte[8192];
            while (entries.hasMoreElements()) {
                ZipEntry entry = entries.nextElement();
                File file = new File(target, entry.getName());
                if (entry.isDirectory()) {
                    file.mkdirs();
                    continue;
                }
                file.getParentFile().mkdirs();
                try (InputStream in = zip.getInputStream(entry); OutputStream out = new FileOutputStream(file)) {
                    int n;
                    while ((n = in.read(buffer)) != -1) {
                        out.write(buffer, 0, n);
                    }
                }
            }
        } catch (IOException e) {
            throw new IOException("cannot unzip " + zipFilePath, e);
        }
    }
}
