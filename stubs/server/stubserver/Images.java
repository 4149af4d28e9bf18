package stubserver;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;

import javax.imageio.ImageIO;

/**
 * Stand-in for the image hosts: any path gets a small solid-colour PNG, its colour taken from the
 * path, so different pictures look different and the same picture looks the same.
 */
final class Images {
    static void routes() {
        StubServer.on("images.example share.example", "*", Images::png);
    }

    static Reply png(Req r) throws Exception {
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
