/*
 * Part of the stand-in for the vendor back-end (see StandInServer): the small generated pictures it
 * serves in place of camera snapshots, video thumbnails and icons.
 */
package standin.backend;

import java.awt.Color;
import java.awt.GradientPaint;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

import javax.imageio.ImageIO;

/** Draws plain PNG pictures (no text, so no fonts are needed): a gradient with a few shapes. */
final class Images {

    private Images() {
    }

    /** A landscape "camera view" w x h, its colours chosen by key. */
    static byte[] snapshot(String key, int w, int h) {
        int seed = key.hashCode();
        BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        Color sky = new Color(90 + (seed & 0x3f), 140 + ((seed >> 6) & 0x3f), 200);
        g.setPaint(new GradientPaint(0, 0, sky, 0, h * 0.6f, sky.brighter()));
        g.fillRect(0, 0, w, h);
        g.setColor(new Color(70, 130 + ((seed >> 12) & 0x3f), 60));
        g.fillRect(0, (int) (h * 0.6), w, h);
        g.setColor(new Color(180, 120, 80));
        int hx = (int) (w * (0.2 + ((seed >> 3) & 7) / 20.0));
        g.fillRect(hx, (int) (h * 0.35), w / 4, (int) (h * 0.3));
        g.setColor(new Color(150, 40, 40));
        g.fillPolygon(new int[] {hx - 10, hx + w / 8, hx + w / 4 + 10}, new int[] {(int) (h * 0.35), (int) (h * 0.15),
            (int) (h * 0.35)}, 3);
        g.setColor(new Color(255, 230, 120));
        g.fillOval((int) (w * 0.8), (int) (h * 0.08), h / 6, h / 6);
        g.dispose();
        return png(img);
    }

    /** A square icon of size s: a coloured disc on a transparent background. */
    static byte[] icon(String key, int s) {
        int seed = key.hashCode();
        BufferedImage img = new BufferedImage(s, s, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = img.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        g.setColor(new Color(60 + (seed & 0x7f), 60 + ((seed >> 7) & 0x7f), 60 + ((seed >> 14) & 0x7f)));
        g.fillOval(2, 2, s - 4, s - 4);
        g.setColor(Color.WHITE);
        g.fillRoundRect(s / 3, s / 4, s / 3, s / 2, s / 8, s / 8);
        g.dispose();
        return png(img);
    }

    private static byte[] png(BufferedImage img) {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(img, "png", out);
            return out.toByteArray();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }
}
