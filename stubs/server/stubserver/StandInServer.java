/*
 * Stand-in for the servers the app talks to, which are not part of it: the account server (login,
 * terms, terms list, agreement), Twitter's REST and OAuth endpoints that twitter4j calls, and the
 * crash-report receiver /reports.php that ACRA posts to. One loopback port serves all three.
 * Accounts, terms and Twitter users come from server-data.json beside this file; every answer is
 * computed from that data and the request. Twitter's signatures are not checked.
 */
package stubserver;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Answers the app's HTTP calls on a loopback port from the JSON data read in the constructor,
 * which also starts the server, so a new instance is already listening. Each request's query and
 * form body are merged into one parameter map, with the body winning on a repeated name, and the
 * OAuth fields of an Authorization header are decoded into a second map. The route then runs while
 * holding the server's lock, so accounts, tokens, statuses and the status counter change one
 * request at a time. Tokens and accounts made at login live only in memory and are lost when the
 * server stops.
 */
public class StandInServer {
	static class Account {
		long npsn;
		int loginType;
		String id;
		String password;
		boolean withdrawing;
		boolean agreed;
		String npToken;
	}

	static class Term {
		int termID;
		String title;
		String contents;
	}

	static class TwitterUser {
		long id;
		String screen_name;
		String name;
		String profile_image_url;
		List<Long> friends;
	}

	static class Data {
		List<Account> accounts;
		List<Term> terms;
		int twitterPageSize;
		List<TwitterUser> twitterUsers;
	}

	private static final Pattern OAUTH_PARAM = Pattern.compile("(\\w+)=\"([^\"]*)\"");
	private final Gson gson = new Gson();
	private final Data data;
	private final HttpServer http;
	private final Set<String> requestTokens = new HashSet<String>();
	private final Map<String, TwitterUser> accessTokens = new HashMap<String, TwitterUser>();
	private long nextStatusId = 1;
	/** What ACRA posted to /reports.php, one body each. */
	public final List<String> reports = Collections.synchronizedList(new ArrayList<String>());
	/** Each status posted, by the poster's screen name. */
	public final Map<String, List<String>> statuses = new HashMap<String, List<String>>();

	public StandInServer(int port) throws IOException {
		data = gson.fromJson(new InputStreamReader(StandInServer.class.getResourceAsStream("/server-data.json"),
				StandardCharsets.UTF_8), Data.class);
		http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		http.createContext("/account/", handler(new Route() {
			public Answer answer(String path, Map<String, String> p, Map<String, String> oauth) {
				return account(path.substring("/account/".length()), p);
			}
		}));
		http.createContext("/twitter/", handler(new Route() {
			public Answer answer(String path, Map<String, String> p, Map<String, String> oauth) {
				return twitter(path.substring("/twitter/".length()), p, oauth);
			}
		}));
		http.createContext("/reports.php", handler(new Route() {
			public Answer answer(String path, Map<String, String> p, Map<String, String> oauth) {
				reports.add(p.toString());
				String trace = String.valueOf(p.get("STACK_TRACE"));
				System.out.println("crash report received: " + trace.split("\n")[0]);
				return new Answer(200, "text/plain", "ok");
			}
		}));
		http.start();
	}

	public void stop() {
		http.stop(0);
	}

	public static void main(String[] args) throws IOException {
		new StandInServer(args.length > 0 ? Integer.parseInt(args[0]) : 18080);
		System.out.println("stand-in server listening");
	}

	static class Answer {
		final int status;
		final String type;
		final String body;

		Answer(int status, String type, String body) {
			this.status = status;
			this.type = type;
			this.body = body;
		}
	}

	interface Route {
		Answer answer(String path, Map<String, String> parameters, Map<String, String> oauth);
	}

	private HttpHandler handler(final Route route) {
		return new HttpHandler() {
			public void handle(HttpExchange exchange) throws IOException {
				Map<String, String> parameters = parse(exchange.getRequestURI().getRawQuery());
				parameters.putAll(parse(new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8)));
				Map<String, String> oauth = new HashMap<String, String>();
				String authorization = exchange.getRequestHeaders().getFirst("Authorization");
				if (authorization != null) {
					Matcher m = OAUTH_PARAM.matcher(authorization);
					while (m.find())
						oauth.put(m.group(1), URLDecoder.decode(m.group(2), "UTF-8"));
				}
				Answer answer;
				synchronized (StandInServer.this) {
					answer = route.answer(exchange.getRequestURI().getPath(), parameters, oauth);
				}
				byte[] body = answer.body.getBytes(StandardCharsets.UTF_8);
				exchange.getResponseHeaders().set("Content-Type", answer.type + "; charset=UTF-8");
				exchange.sendResponseHeaders(answer.status, body.length);
				OutputStream out = exchange.getResponseBody();
				out.write(body);
				out.close();
			}
		};
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		int n;
		while ((n = in.read(buffer)) != -1)
			out.write(buffer, 0, n);
		return out.toByteArray();
	}

	private static Map<String, String> parse(String query) throws IOException {
		Map<String, String> map = new HashMap<String, String>();
		if (query == null || query.isEmpty())
			return map;
		for (String pair : query.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0)
				map.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
		}
		return map;
	}

	// ---- account server

	private Answer json(Object body) {
		return new Answer(200, "application/json", gson.toJson(body));
	}

	private Answer error(int code, String text) {
		JsonObject o = new JsonObject();
		o.addProperty("errorCode", code);
		o.addProperty("errorText", text);
		return json(o);
	}

	private Answer account(String call, Map<String, String> p) {
		if (call.equals("login"))
			return login(Integer.parseInt(p.get("loginType")), p.get("id"), p.get("password"));
		if (call.equals("terms") || call.equals("termsList")) {
			if (call.equals("termsList") && !"app".equals(p.get("method")))
				return error(10005, "unknown terms method " + p.get("method"));
			List<JsonObject> terms = new ArrayList<JsonObject>();
			for (Term t : data.terms) {
				JsonObject o = new JsonObject();
				o.addProperty("termID", t.termID);
				o.addProperty("title", t.title);
				if (call.equals("terms"))
					o.addProperty("contents", t.contents);
				o.addProperty("isAgree", 0);
				terms.add(o);
			}
			JsonObject result = new JsonObject();
			result.add("terms", gson.toJsonTree(terms));
			JsonObject o = new JsonObject();
			o.addProperty("errorCode", 0);
			o.add("result", result);
			return json(o);
		}
		if (call.equals("agree")) {
			for (Account a : data.accounts) {
				if (String.valueOf(a.npsn).equals(p.get("npsn")) && a.npToken != null && a.npToken.equals(p.get("npToken"))) {
					List<String> agreed = List.of(p.get("termIDs").split(","));
					for (Term t : data.terms)
						if (!agreed.contains(String.valueOf(t.termID)))
							return error(99001, "term " + t.termID + " is not agreed");
					a.agreed = true;
					return error(0, "");
				}
			}
			return error(2012, "unknown npsn or token");
		}
		return new Answer(404, "text/plain", "no such call");
	}

	/** Nexon.com (1) and email (4) accounts must exist with that password; others are made at first login. */
	private Answer login(int loginType, String id, String password) {
		Account account = null;
		long maxNpsn = 0;
		for (Account a : data.accounts) {
			maxNpsn = Math.max(maxNpsn, a.npsn);
			if (a.loginType == loginType && a.id.equals(id))
				account = a;
		}
		if (loginType == 1 || loginType == 4) {
			if (account == null || !account.password.equals(password))
				return error(loginType == 1 ? 10012 : 1405, "wrong id or password");
			if (account.withdrawing)
				return error(1301, "the account is being withdrawn");
		} else if (account == null) {
			account = new Account();
			account.npsn = maxNpsn + 1;
			account.loginType = loginType;
			account.id = id;
			data.accounts.add(account);
		}
		account.npToken = UUID.randomUUID().toString();
		JsonObject o = new JsonObject();
		o.addProperty("errorCode", 0);
		o.addProperty("npsn", account.npsn);
		o.addProperty("npToken", account.npToken);
		o.addProperty("masterKey", UUID.nameUUIDFromBytes((account.npsn + account.npToken).getBytes()).toString());
		o.addProperty("needAgreeTerms", !account.agreed);
		return json(o);
	}

	// ---- Twitter

	private TwitterUser twitterUser(String key, String value) {
		for (TwitterUser u : data.twitterUsers)
			if (key.equals("id") ? String.valueOf(u.id).equals(value) : u.screen_name.equals(value))
				return u;
		return null;
	}

	private Answer twitterError(int status, String message) {
		// The code field carries the HTTP status, whereas Twitter puts its own error numbers
		// there.
		return new Answer(status, "application/json", "{\"errors\":[{\"code\":" + status + ",\"message\":\"" + message + "\"}]}");
	}

	private JsonObject userJson(TwitterUser u) {
		JsonObject o = new JsonObject();
		o.addProperty("id", u.id);
		o.addProperty("id_str", String.valueOf(u.id));
		o.addProperty("name", u.name);
		o.addProperty("screen_name", u.screen_name);
		o.addProperty("profile_image_url", u.profile_image_url);
		return o;
	}

	private Answer twitter(String call, Map<String, String> p, Map<String, String> oauth) {
		try {
			if (call.equals("oauth/request_token")) {
				String token = "request-" + UUID.randomUUID();
				requestTokens.add(token);
				return new Answer(200, "text/plain", "oauth_token=" + token + "&oauth_token_secret=" + UUID.randomUUID()
						+ "&oauth_callback_confirmed=true");
			}
			if (call.equals("oauth/access_token")) {
				// The verifier names the user who allowed the app on the authorization page.
				String verifier = p.containsKey("oauth_verifier") ? p.get("oauth_verifier") : oauth.get("oauth_verifier");
				TwitterUser user = twitterUser("screen_name", verifier);
				if (!requestTokens.remove(oauth.get("oauth_token")) || user == null)
					return twitterError(401, "Invalid request token or verifier");
				String token = user.id + "-" + UUID.randomUUID();
				accessTokens.put(token, user);
				return new Answer(200, "text/plain", "oauth_token=" + token + "&oauth_token_secret=" + UUID.randomUUID()
						+ "&user_id=" + user.id + "&screen_name=" + URLEncoder.encode(user.screen_name, "UTF-8"));
			}
			TwitterUser me = accessTokens.get(oauth.get("oauth_token"));
			if (me == null)
				return twitterError(401, "Invalid or expired token");
			if (call.equals("1.1/account/verify_credentials.json"))
				return json(userJson(me));
			if (call.equals("1.1/users/show.json")) {
				TwitterUser user = twitterUser("id", p.get("user_id"));
				return user == null ? twitterError(404, "User not found") : json(userJson(user));
			}
			if (call.equals("1.1/statuses/update.json")) {
				String text = p.get("status");
				if (!statuses.containsKey(me.screen_name))
					statuses.put(me.screen_name, new ArrayList<String>());
				statuses.get(me.screen_name).add(text);
				JsonObject o = new JsonObject();
				// Status ids here count up from 1 and a repeated text is stored again, whereas
				// Twitter gives large ids and refuses a duplicate status.
				o.addProperty("id", nextStatusId++);
				o.addProperty("text", text);
				o.add("user", userJson(me));
				return json(o);
			}
			if (call.equals("1.1/friends/list.json")) {
				TwitterUser user = twitterUser("id", p.get("user_id"));
				if (user == null)
					return twitterError(404, "User not found");
				// Unlike Twitter, whose cursors are opaque numbers, the cursor here is the plain
				// index into the friends list. With 5 friends and a page size of 2, cursor -1
				// gives friends 0 and 1 with next_cursor 2. Cursor 4 gives friend 4 with
				// next_cursor 0, which marks the last page.
				long cursor = Long.parseLong(p.containsKey("cursor") ? p.get("cursor") : "-1");
				int from = cursor == -1 ? 0 : (int) cursor;
				int count = Math.min(p.containsKey("count") ? Integer.parseInt(p.get("count")) : 20, data.twitterPageSize);
				int to = Math.min(from + count, user.friends.size());
				List<JsonObject> users = new ArrayList<JsonObject>();
				for (long id : user.friends.subList(from, to))
					users.add(userJson(twitterUser("id", String.valueOf(id))));
				JsonObject o = new JsonObject();
				o.add("users", gson.toJsonTree(users));
				o.addProperty("next_cursor", to < user.friends.size() ? to : 0);
				o.addProperty("previous_cursor", from == 0 ? 0 : -from);
				return json(o);
			}
			return twitterError(404, "Sorry, that page does not exist");
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}
}
