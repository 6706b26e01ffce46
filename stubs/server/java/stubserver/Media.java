package stubserver;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;

/** Images the server hands out: generated PNGs, scaled thumbnails of uploads, and stamp zips. */
final class Media {
    static {
        System.setProperty("java.awt.headless", "true");
    }

    private Media() {
    }

    /** A w x h PNG in a colour derived from seed, with a lighter diagonal band so it is not flat. */
    static byte[] generate(String seed, int w, int h) {
        BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        int hash = seed.hashCode();
        Color c = Color.getHSBColor((hash & 0xff) / 255f, 0.45f, 0.9f);
        g.setColor(c);
        g.fillRect(0, 0, w, h);
        g.setColor(c.brighter());
        g.fillPolygon(new int[]{0, w / 2, w, w / 2}, new int[]{h / 2, 0, h / 2, h}, 4);
        g.dispose();
        return png(img);
    }

    static byte[] png(BufferedImage img) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(img, "png", out);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return out.toByteArray();
    }

    static BufferedImage read(byte[] data) {
        if (data == null) {
            return null;
        }
        try {
            return ImageIO.read(new ByteArrayInputStream(data));
        } catch (IOException e) {
            return null;
        }
    }

    /** Width and height of an image (1 x 1 when it cannot be read). */
    static int[] size(byte[] data) {
        BufferedImage img = read(data);
        return img == null ? new int[]{1, 1} : new int[]{img.getWidth(), img.getHeight()};
    }

    /** The image scaled down so its longer side is at most max (unchanged when smaller or unreadable). */
    static byte[] thumbnail(byte[] data, int max) {
        BufferedImage img = read(data);
        if (img == null || max <= 0 || Math.max(img.getWidth(), img.getHeight()) <= max) {
            return data;
        }
        double k = (double) max / Math.max(img.getWidth(), img.getHeight());
        int w = Math.max(1, (int) (img.getWidth() * k));
        int h = Math.max(1, (int) (img.getHeight() * k));
        BufferedImage out = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = out.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
        g.drawImage(img, 0, 0, w, h, null);
        g.dispose();
        return png(out);
    }

    /** "png", "jpg" or "gif" from the file's first bytes. */
    static String type(byte[] data) {
        if (data != null && data.length > 3) {
            if ((data[0] & 0xff) == 0xff && (data[1] & 0xff) == 0xd8) {
                return "jpg";
            }
            if (data[0] == 'G' && data[1] == 'I' && data[2] == 'F') {
                return "gif";
            }
        }
        return "png";
    }

    static String contentType(byte[] data) {
        String t = type(data);
        return t.equals("jpg") ? "image/jpeg" : "image/" + t;
    }

    /** A stamp package: one folder named after the package holding count PNG stamps. */
    static byte[] stampZip(String folder, int count) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            zip.putNextEntry(new ZipEntry(folder + "/"));
            zip.closeEntry();
            for (int i = 1; i <= count; i++) {
                zip.putNextEntry(new ZipEntry(folder + "/" + i + ".png"));
                zip.write(generate(folder + i, 120, 120));
                zip.closeEntry();
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return bytes.toByteArray();
    }
}
