/*
 * Part of the back-end stand-in (not the app): the image host. It keeps images by media id and each user's avatar
 * (the media id of his head image), and serves them by GET: /head.get8img.do?param.img=<media id> and
 * /head.get8uin.do?param.ta=<uin>; a user with no avatar gets a plain grey placeholder PNG.
 */
package qiniu.standin;

import com.sun.net.httpserver.HttpExchange;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.imageio.ImageIO;

public class ImageApi {
	/** The uploaded images by media id. */
	private final Map<String, byte[]> images = new ConcurrentHashMap<>();
	/** Each user's avatar: uin to the media id of his head image. */
	private final Map<String, String> heads = new ConcurrentHashMap<>();
	private final byte[] placeholder;

	private ImageApi() throws IOException {
		BufferedImage image = new BufferedImage(96, 96, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = image.createGraphics();
		g.setColor(new Color(0xB0B8C4));
		g.fillRect(0, 0, 96, 96);
		g.dispose();
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		ImageIO.write(image, "png", png);
		placeholder = png.toByteArray();
	}

	public static void register(StandInServer server) throws IOException {
		ImageApi api = new ImageApi();
		server.serve("/head.get8uin.do", exchange -> {
			String head = api.heads.get(param(exchange, "param.ta"));
			send(exchange, head == null ? api.placeholder : api.images.get(head));
		});
		server.serve("/head.get8img.do", exchange -> send(exchange, api.images.get(param(exchange, "param.img"))));
	}

	private static String param(HttpExchange exchange, String name) {
		Map<String, String> params = new HashMap<>();
		StandInServer.parseQuery(exchange.getRequestURI().getRawQuery(), params);
		return params.getOrDefault(name, "");
	}

	/** The image's bytes, or 404 when there is none. */
	private static void send(HttpExchange exchange, byte[] image) throws IOException {
		if (image == null) {
			exchange.sendResponseHeaders(404, -1);
			exchange.close();
			return;
		}
		exchange.sendResponseHeaders(200, image.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(image);
		}
	}
}
