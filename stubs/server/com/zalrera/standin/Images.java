/*
 * Stand-in for the image host's pictures (business photos, logos, icons, posters, member pictures):
 * a small PNG drawn from the picture's key, so each picture looks different but needs no file.
 */
package com.zalrera.standin;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;

import javax.imageio.ImageIO;

final class Images {

    private Images() {
    }

    static byte[] png(String key, int width, int height) {
        int w = Math.max(8, Math.min(1024, width)), h = Math.max(8, Math.min(1024, height));
        int hash = key.hashCode();
        Color base = Color.getHSBColor((hash & 0xffff) / 65536f, 0.45f, 0.85f);
        BufferedImage im = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = im.createGraphics();
        g.setColor(base);
        g.fillRect(0, 0, w, h);
        g.setColor(base.darker());
        g.fillRect(0, h * 2 / 3, w, h - h * 2 / 3);
        int r = Math.min(w, h) / 3;
        g.setColor(base.brighter());
        g.fillOval(Math.floorMod(hash >> 8, Math.max(1, w - r)), h / 3 - r / 2, r, r);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(im, "png", out);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return out.toByteArray();
    }
}
