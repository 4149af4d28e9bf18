package stubserver;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.net.URI;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.imageio.ImageIO;

/**
 * Stand-in for the image hosts: an uploaded file is served as it came at the URL handed out for it;
 * any other path gets a small solid-colour PNG, its colour taken from the path, so different
 * pictures look different and the same picture looks the same.
 */
final class Images {
    /** Uploaded files by host and path of their URL. */
    private static final Map<String, Req.Upload> UPLOADS = new ConcurrentHashMap<String, Req.Upload>();

    static void routes() {
        StubServer.on("images.example share.example", "*", Images::png);
    }

    /** Serves the upload f at url from now on. */
    static void keep(String url, Req.Upload f) {
        URI u = URI.create(url);
        UPLOADS.put(u.getHost() + u.getPath(), f);
    }

    static Reply png(Req r) throws Exception {
        Req.Upload f = UPLOADS.get(r.host + r.path);
        if (f != null) {
            return Reply.of(200, f.type == null ? "application/octet-stream" : f.type, f.data);
        }
        float hue = (r.path.hashCode() & 0xffff) / 65536f;
        BufferedImage img = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
        int rgb = Color.HSBtoRGB(hue, 0.45f, 0.85f);
        for (int y = 0; y < 64; y++) {
            for (int x = 0; x < 64; x++) {
                img.setRGB(x, y, rgb);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return Reply.of(200, "image/png", out.toByteArray());
    }
}
