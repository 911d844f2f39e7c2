/*
 * Stand-in server routes (test support, not part of the app) for the image service: every image the app
 * shows is asked for as http://s.cimg.acmeportal.example/i/<original address>.<W>x<H>[.50].auto.jpg.
 * The answer is a real JPEG of that size (64x64 when a side is 0), one solid shape in a colour taken
 * from the original address, so different images look different.
 */
package stubserver;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

final class ImageRoutes {
    private static final Pattern SIZE = Pattern.compile("^/i/(.*?)\\.(\\d+)x(\\d+)(\\.50)?\\.auto\\.jpg$");

    static void register() {
        StubServer.route("s.cimg.acmeportal.example", "/i/*", ImageRoutes::image);
        StubServer.route("img.cdn.example", "/i/*", ImageRoutes::image);
    }

    static StubServer.Response image(StubServer.Request request) throws Exception {
        Matcher m = SIZE.matcher(request.path);
        String source = m.matches() ? m.group(1) : request.path;
        int w = m.matches() ? Integer.parseInt(m.group(2)) : 0;
        int h = m.matches() ? Integer.parseInt(m.group(3)) : 0;
        return new StubServer.Response(200, jpeg(source, w > 0 ? w : 64, h > 0 ? h : 64), "image/jpeg");
    }

    static byte[] jpeg(String source, int w, int h) throws Exception {
        BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(Color.WHITE);
        g.fillRect(0, 0, w, h);
        g.setColor(Color.getHSBColor((source.hashCode() & 0xff) / 255f, 0.6f, 0.85f));
        g.fillRoundRect(w / 8, h / 8, w * 3 / 4, h * 3 / 4, w / 4, h / 4);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "jpg", out);
        return out.toByteArray();
    }

    private ImageRoutes() {
    }
}
