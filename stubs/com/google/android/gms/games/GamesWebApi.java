/*
 * Stand-in for Google's Games web API (a game's server, not rebuilt here): a small HTTP server on
 * this machine's loopback answering the three calls of GooglePlay's resets from the game's server
 * stand-in. A call without a token that the GoogleAuthUtil stand-in gave is refused with 401.
 */
package com.google.android.gms.games;

import com.google.android.gms.auth.GoogleAuthUtil;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class GamesWebApi implements HttpHandler {

	private static final int PAGE_SIZE = 2;
	private static final Pattern LEADERBOARD_RESET = Pattern.compile("/games/v1management/leaderboards/([^/]+)/scores/reset");

	/** Starts the server on a free loopback port; its base address is http://127.0.0.1:port. */
	public static HttpServer start() throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/", new GamesWebApi());
		server.start();
		return server;
	}

	@Override public void handle(HttpExchange exchange) throws IOException {
		Map<String, String> query = parseQuery(exchange.getRequestURI().getRawQuery());
		String path = exchange.getRequestURI().getPath();
		boolean post = exchange.getRequestMethod().equals("POST");
		Matcher leaderboardReset = LEADERBOARD_RESET.matcher(path);
		int status = 200;
		String body = "{}";
		try {
			if (!GoogleAuthUtil.isTokenGiven(query.get("access_token"))) {
				status = 401;
			} else if (!post && path.equals("/games/v1/leaderboards")) {
				body = leaderboardPage(query.get("pageToken"));
			} else if (post && path.equals("/games/v1management/achievements/reset")) {
				GamesServer.resetAchievements();
			} else if (post && leaderboardReset.matches()) {
				GamesServer.resetScores(leaderboardReset.group(1));
			} else {
				status = 404;
			}
		} catch (JSONException exception) {
			status = 500;
		}
		byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "application/json");
		exchange.sendResponseHeaders(status, bytes.length);
		OutputStream responseBody = exchange.getResponseBody();
		responseBody.write(bytes);
		responseBody.close();
	}

	/** A page of at most PAGE_SIZE leaderboards; the next page's token is the index it starts at. */
	private static String leaderboardPage(String pageToken) throws JSONException {
		List<String> ids = GamesServer.leaderboardIds();
		int from = pageToken != null ? Integer.parseInt(pageToken) : 0;
		int to = Math.min(from + PAGE_SIZE, ids.size());
		JSONArray items = new JSONArray();
		for (int i = from; i < to; ++i) {
			items.put(new JSONObject().put("id", ids.get(i)));
		}
		JSONObject page = new JSONObject().put("items", items);
		if (to < ids.size()) {
			page.put("nextPageToken", Integer.toString(to));
		}
		return page.toString();
	}

	private static Map<String, String> parseQuery(String query) {
		Map<String, String> parameters = new HashMap<String, String>();
		if (query != null) {
			for (String parameter : query.split("&")) {
				int equals = parameter.indexOf('=');
				if (equals > 0) {
					parameters.put(parameter.substring(0, equals), parameter.substring(equals + 1));
				}
			}
		}
		return parameters;
	}
}
