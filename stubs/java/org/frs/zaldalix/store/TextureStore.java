// Stands for the ZaldaLix texture store (URL_CAD_STORE): its summary, filter and image answers over a small data set.
// Start: java stubs/java/org/frs/zaldalix/store/TextureStore.java [port]   (default 8765)
package org.frs.zaldalix.store;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

public class TextureStore {
	static final String[] SUPPORTS = { "", "MDF", "Agglo" };

	// id, label, texture name, source, type, support id, thickness (mm), image file, colour
	static final Object[][] COMBINATIONS = {
			{ 1, "Chêne Halifax MDF 18", "Chêne Halifax", "Egger", "BOIS", 1, 18, "chene_halifax.png", 0xB08850 },
			{ 2, "Noyer Lincoln MDF 18", "Noyer Lincoln", "Egger", "BOIS", 1, 18, "noyer_lincoln.png", 0x6B4A2E },
			{ 3, "Chêne Halifax Agglo 19", "Chêne Halifax", "Egger", "BOIS", 2, 19, "chene_halifax_19.png", 0xA07840 },
			{ 4, "Blanc Alpin Agglo 16", "Blanc Alpin", "Kronospan", "UNI", 2, 16, "blanc_alpin.png", 0xF4F4F0 },
			{ 5, "Gris Anthracite Agglo 16", "Gris Anthracite", "Kronospan", "UNI", 2, 16, "gris_anthracite.png", 0x3C3F42 } };

	public static void main(String[] args) throws IOException {
		HttpServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8765);
		System.out.println("texture store on http://localhost:" + server.getAddress().getPort() + "/api/v1");
	}

	// port 0 = a free port
	public static HttpServer start(int port) throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress(port), 0);
		server.createContext("/api/v1/texture-combinations/summary", ex -> send(ex, "application/json", summary()));
		server.createContext("/api/v1/texture-combinations/filter", ex -> send(ex, "application/json", filter(ex)));
		server.createContext("/images/", TextureStore::image);
		server.start();
		return server;
	}

	// the combinations grouped by texture type, source and support, with their count
	static byte[] summary() {
		Map<String, Integer> counts = new LinkedHashMap<>();
		for (Object[] c : COMBINATIONS)
			counts.merge(c[4] + "\t" + c[3] + "\t" + c[5], 1, Integer::sum);
		List<String> items = new ArrayList<>();
		counts.forEach((key, count) -> {
			String[] k = key.split("\t");
			items.add(String.format("{\"comboType\":\"%s\",\"comboSource\":\"%s\",\"comboSupport\":\"%s\",\"comboCount\":%d,"
					+ "\"comboSupportId\":%s}", k[0], k[1], SUPPORTS[Integer.parseInt(k[2])], count, k[2]));
		});
		return ("[" + String.join(",", items) + "]").getBytes(StandardCharsets.UTF_8);
	}

	// the combinations matching supportId, textureType and textureSource (a missing one matches all)
	static byte[] filter(HttpExchange ex) {
		Map<String, String> query = new HashMap<>();
		String raw = ex.getRequestURI().getRawQuery();
		for (String pair : raw == null ? new String[0] : raw.split("&")) {
			String[] kv = pair.split("=", 2);
			query.put(kv[0], kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
		}
		String base = "http://" + ex.getRequestHeaders().getFirst("Host") + "/images/";
		List<String> items = new ArrayList<>();
		for (Object[] c : COMBINATIONS) {
			if (!query.getOrDefault("supportId", "" + c[5]).equals("" + c[5])
					|| !query.getOrDefault("textureType", "" + c[4]).equals(c[4])
					|| !query.getOrDefault("textureSource", "" + c[3]).equals(c[3]))
				continue;
			items.add(String.format("{\"id\":%d,\"label\":\"%s\",\"texture\":{\"name\":\"%s\",\"source\":\"%s\",\"type\":\"%s\","
					+ "\"image\":{\"rowUrl\":\"%s\"}},\"thickness\":{\"value\":%d},\"support\":{\"name\":\"%s\"}}", c[0], c[1], c[2],
					c[3], c[4], base + c[7], c[6], SUPPORTS[(int) c[5]]));
		}
		return ("[" + String.join(",", items) + "]").getBytes(StandardCharsets.UTF_8);
	}

	// a 256 x 256 PNG drawn in the combination's colour, with grain lines for wood
	static void image(HttpExchange ex) throws IOException {
		String file = ex.getRequestURI().getPath().substring("/images/".length());
		for (Object[] c : COMBINATIONS) {
			if (!c[7].equals(file))
				continue;
			BufferedImage img = new BufferedImage(256, 256, BufferedImage.TYPE_INT_RGB);
			Graphics2D g = img.createGraphics();
			Color colour = new Color((int) c[8]);
			g.setColor(colour);
			g.fillRect(0, 0, 256, 256);
			g.setColor(colour.darker());
			for (int y = 8; "BOIS".equals(c[4]) && y < 256; y += 16)
				g.drawLine(0, y, 255, y + 4);
			g.dispose();
			ByteArrayOutputStream png = new ByteArrayOutputStream();
			ImageIO.write(img, "png", png);
			send(ex, "image/png", png.toByteArray());
			return;
		}
		ex.sendResponseHeaders(404, -1);
		ex.close();
	}

	static void send(HttpExchange ex, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(200, body.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(body);
		}
	}
}
