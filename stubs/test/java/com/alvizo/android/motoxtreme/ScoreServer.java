// Stand-in for the game's score server, which is not rebuilt: one small HTTP server on loopback
// that answers OnlineTimes' form posts from what they carry and keeps everything in memory.
package com.alvizo.android.motoxtreme;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class ScoreServer {
	private final HttpServer server;
	final Map<Long, String> names = new HashMap<Long, String>();
	/** Each player's best time by level. */
	final Map<Integer, Map<Long, Long>> times = new TreeMap<Integer, Map<Long, Long>>();

	public ScoreServer() throws IOException {
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/scoreserver", exchange -> {
			Map<String, String> form = new HashMap<String, String>();
			String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
			for (String pair : body.split("&")) {
				String[] parts = pair.split("=", 2);
				form.put(URLDecoder.decode(parts[0], "UTF-8"), parts.length > 1 ? URLDecoder.decode(parts[1], "UTF-8") : "");
			}
			byte[] answer = answer(form).getBytes(StandardCharsets.UTF_8);
			exchange.sendResponseHeaders(200, answer.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(answer);
			}
		});
		server.start();
	}

	public String url() {
		return "http://" + server.getAddress().getHostString() + ":" + server.getAddress().getPort() + "/scoreserver";
	}

	public void stop() {
		server.stop(0);
	}

	/**
	 * ID registers a name (a known id keeps its number), TIME keeps a player's best time for a
	 * level and TOPTIME lists the best times of the levels up to amount.
	 */
	public synchronized String answer(Map<String, String> form) {
		switch (form.getOrDefault("action", "")) {
		case "ID": {
			String id = form.get("id");
			long number = id != null && names.containsKey(Long.parseLong(id)) ? Long.parseLong(id) : names.size() + 1;
			names.put(number, form.get("name"));
			return "" + number;
		}
		case "TIME": {
			Map<Long, Long> best = times.computeIfAbsent(Integer.parseInt(form.get("level")), level -> new HashMap<Long, Long>());
			best.merge(Long.parseLong(form.get("id")), Long.parseLong(form.get("time")), Math::min);
			return "OK";
		}
		case "TOPTIME": {
			int amount = Integer.parseInt(form.get("amount"));
			int number = Integer.parseInt(form.get("number"));
			StringBuilder lines = new StringBuilder();
			for (Map.Entry<Integer, Map<Long, Long>> level : times.entrySet()) {
				if (level.getKey() > amount) {
					continue;
				}
				List<Map.Entry<Long, Long>> best = new ArrayList<Map.Entry<Long, Long>>(level.getValue().entrySet());
				best.sort(Map.Entry.comparingByValue());
				for (Map.Entry<Long, Long> time : best.subList(0, Math.min(number, best.size()))) {
					lines.append(level.getKey()).append(' ').append(time.getValue()).append(' ')
							.append(time.getKey()).append(' ').append(names.get(time.getKey())).append('\n');
				}
			}
			return lines.toString();
		}
		default:
			return "";
		}
	}
}
