// Backend stand-in (the real backend is a server that cannot be had): makes the seed's media folder.
// seed.json "media" describes each file by its extension: .wav {"tone":Hz,"seconds":s} (16-bit PCM),
// .png/.jpg {"width","height","color":"#rrggbb"}, anything else {"text":"..."} (e.g. WebVTT).
package com.fenvano.standin;

import com.google.gson.JsonObject;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import javax.imageio.ImageIO;

final class Media {
    private Media() {}

    static void generate(JsonObject media, Path dir) throws Exception {
        Files.createDirectories(dir);
        for (String name : media.keySet()) {
            JsonObject spec = media.getAsJsonObject(name);
            String ext = name.substring(name.lastIndexOf('.') + 1).toLowerCase();
            byte[] bytes;
            if (ext.equals("wav")) bytes = wav(spec.get("tone").getAsInt(), spec.get("seconds").getAsInt());
            else if (ext.equals("png") || ext.equals("jpg") || ext.equals("jpeg")) bytes = image(spec, ext.equals("png") ? "png" : "jpg");
            else bytes = spec.get("text").getAsString().getBytes(StandardCharsets.UTF_8);
            Files.write(dir.resolve(name), bytes);
        }
    }

    /** Mono 8 kHz 16-bit PCM sine tone in a RIFF/WAVE container. */
    static byte[] wav(int hz, int seconds) {
        int rate = 8000, samples = rate * seconds, data = samples * 2;
        ByteBuffer b = ByteBuffer.allocate(44 + data).order(ByteOrder.LITTLE_ENDIAN);
        b.put("RIFF".getBytes(StandardCharsets.US_ASCII)).putInt(36 + data).put("WAVE".getBytes(StandardCharsets.US_ASCII));
        b.put("fmt ".getBytes(StandardCharsets.US_ASCII)).putInt(16).putShort((short) 1).putShort((short) 1)
                .putInt(rate).putInt(rate * 2).putShort((short) 2).putShort((short) 16);
        b.put("data".getBytes(StandardCharsets.US_ASCII)).putInt(data);
        for (int i = 0; i < samples; i++) b.putShort((short) (8000 * Math.sin(2 * Math.PI * hz * i / rate)));
        return b.array();
    }

    /** A plain colour field with a lighter band, so posters, thumbnails and diagrams differ visibly. */
    static byte[] image(JsonObject spec, String format) throws Exception {
        int w = spec.get("width").getAsInt(), h = spec.get("height").getAsInt();
        Color c = Color.decode(spec.get("color").getAsString());
        BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(c);
        g.fillRect(0, 0, w, h);
        g.setColor(c.brighter());
        g.fillRect(0, h / 3, w, h / 3);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, format, out);
        return out.toByteArray();
    }
}
