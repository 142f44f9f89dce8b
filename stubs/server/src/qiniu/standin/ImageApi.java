/*
 * Part of the back-end stand-in (not the app): the image host. It keeps images by media id and each user's avatar
 * (the media id of his head image), and serves them by GET: /head.get8img.do?param.img=<media id> and
 * /head.get8uin.do?param.ta=<uin>; a user with no avatar gets a plain grey placeholder PNG. Each user's album
 * (the media ids of his photos, his avatar among them) is kept here too, with its calls: getPhotos, uploadImage,
 * deleteImage and setHeadImage.
 */
package qiniu.standin;

import com.sun.net.httpserver.HttpExchange;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

import javax.imageio.ImageIO;

public class ImageApi {
	/** The uploaded images by media id. */
	private final Map<String, byte[]> images = new ConcurrentHashMap<>();
	/** Each user's avatar: uin to the media id of his head image. */
	private final Map<String, String> heads = new ConcurrentHashMap<>();
	/** Each user's album: uin to the media ids of his photos, oldest first. */
	private final Map<String, List<String>> albums = new ConcurrentHashMap<>();
	private final AtomicLong nextId = new AtomicLong(100000);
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

	public static ImageApi register(StandInServer server) throws IOException {
		ImageApi api = new ImageApi();
		server.route("getPhotos", p -> api.album(String.valueOf(server.accounts.session(p))));
		server.route("uploadImage", p -> {
			String uin = String.valueOf(server.accounts.session(p));
			String id = String.valueOf(api.nextId.incrementAndGet());
			api.images.put(id, Base64.getDecoder().decode(p.getOrDefault("image", "")));
			api.albums.computeIfAbsent(uin, k -> new ArrayList<>()).add(id);
			api.heads.put(uin, id);
			return new JSONObject().put("original", Long.parseLong(id));
		});
		server.route("deleteImage", p -> {
			String uin = String.valueOf(server.accounts.session(p));
			List<String> album = api.albums.getOrDefault(uin, new ArrayList<>());
			if (!album.remove(p.getOrDefault("id", ""))) {
				throw new ApiError(404, "没有这张图片");
			}
			if (!album.contains(api.heads.get(uin))) {
				api.heads.remove(uin);
				if (!album.isEmpty()) {
					api.heads.put(uin, album.get(album.size() - 1));
				}
			}
			return api.album(uin);
		});
		server.route("setHeadImage", p -> {
			String uin = String.valueOf(server.accounts.session(p));
			if (!api.albums.getOrDefault(uin, new ArrayList<>()).contains(p.getOrDefault("id", ""))) {
				throw new ApiError(404, "没有这张图片");
			}
			api.heads.put(uin, p.get("id"));
			return api.album(uin);
		});
		server.serve("/head.get8uin.do", exchange -> {
			String head = api.heads.get(param(exchange, "param.ta"));
			send(exchange, head == null ? api.placeholder : api.images.get(head));
		});
		server.serve("/head.get8img.do", exchange -> send(exchange, api.images.get(param(exchange, "param.img"))));
		return api;
	}

	/** The media id of the user's avatar, "" when he has none. */
	public String head(String uin) {
		return heads.getOrDefault(uin, "");
	}

	/** The user's album as the app reads it: {"photos":[{"original":id,"is_head":bool}, ...]}. */
	private JSONObject album(String uin) throws JSONException {
		JSONArray photos = new JSONArray();
		for (String id : albums.getOrDefault(uin, new ArrayList<>())) {
			photos.put(new JSONObject().put("original", Long.parseLong(id)).put("is_head", id.equals(heads.get(uin))));
		}
		return new JSONObject().put("photos", photos);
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
