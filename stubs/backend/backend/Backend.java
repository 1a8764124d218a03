// Stand-in for the app's backend, whose servers can't be had here: a small in-process HTTP server that
// answers each endpoint that the app calls, told apart by file name, from the data in
// stubs/backend/data.json and from the request. It becomes the JVM's HTTP proxy on 127.0.0.1, so the
// app's own URLs reach it unchanged. Images are small PNGs made on request.
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executors;

import javax.imageio.ImageIO;

public class Backend implements HttpHandler {
	private static final String IMAGE_DIR = "http://vod.example/imgs/2007UI/livetv/";

	public final JSONObject data;
	private final HttpServer server;
	private final Set<String> paidUsers = Collections.synchronizedSet(new HashSet<String>());
	private final Map<String, String> fixedAnswers = Collections.synchronizedMap(new HashMap<String, String>());
	private final List<Map<String, String>> requests = Collections.synchronizedList(new ArrayList<Map<String, String>>());

	public Backend() throws IOException, JSONException {
		data = new JSONObject(new String(Files.readAllBytes(Paths.get("stubs/backend/data.json")), StandardCharsets.UTF_8));
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/", this);
		server.setExecutor(Executors.newCachedThreadPool());
		server.start();
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", Integer.toString(server.getAddress().getPort()));
	}

	public void stop() {
		server.stop(0);
	}

	/** Marks the user as paid: InquiryAuth.jsp answers "success" for this user from now on. */
	public void markPaid(String username) {
		paidUsers.add(username);
	}

	/** From now on the file is answered with this body, as a server in trouble answers it. */
	public void answer(String file, String body) {
		fixedAnswers.put(file, body);
	}

	/** The parameters of the last request for the file, or null when none came. */
	public Map<String, String> lastRequest(String file) {
		synchronized (requests) {
			for (int i = requests.size() - 1; i >= 0; i--) {
				if (file.equals(requests.get(i).get("file")))
					return requests.get(i);
			}
		}
		return null;
	}

	@Override
	public void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		String file = path.substring(path.lastIndexOf('/') + 1);
		Map<String, String> params = parse(exchange.getRequestURI().getRawQuery());
		params.putAll(parse(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
		params.put("file", file);
		requests.add(params);
		byte[] body;
		try {
			body = fixedAnswers.containsKey(file) ? fixedAnswers.get(file).getBytes(StandardCharsets.UTF_8)
					: file.endsWith(".png") ? png(path) : answer(file, params).getBytes(StandardCharsets.UTF_8);
		} catch (Exception e) {
			exchange.sendResponseHeaders(404, -1);
			exchange.close();
			return;
		}
		exchange.getResponseHeaders().set("Content-Type", file.endsWith(".png") ? "image/png" : "text/plain; charset=utf-8");
		exchange.sendResponseHeaders(200, body.length == 0 ? -1 : body.length);
		OutputStream out = exchange.getResponseBody();
		out.write(body);
		out.close();
	}

	private String answer(String file, Map<String, String> p) throws JSONException {
		switch (file) {
		case "liveTVLogin.jsp":
			JSONObject account = data.getJSONObject("account");
			return account.getString("username").equals(p.get("username"))
					&& account.getString("password").equals(p.get("password")) ? "1" : "400";
		case "InquiryAuth.jsp":
			return paidUsers.contains(p.get("min")) ? "success" : "fail";
		case "CheckClick.jsp":
			return "0";
		case "ClickLog.jsp":
		case "ClickLog1.jsp":
		case "RegFCMClient.jsp":
			return "ok";
		case "GetSendMSG.jsp":
			return wrap("GCMMSG", data.getJSONArray("messages"));
		case "GetServiceMSG.jsp":
			return data.getString("notice");
		case "GetNewsBanner.jsp":
			return wrap("NEWS", data.getJSONArray("news"));
		case "GetBanner.jsp":
			return wrap("BANNER", data.getJSONArray("banners"));
		case "getTVList_v1.jsp":
		case "getTVList_v2.jsp":
			JSONArray tv = new JSONArray();
			JSONArray channels = data.getJSONArray("channels");
			for (int i = 0; i < channels.length(); i++) {
				JSONObject c = channels.getJSONObject(i);
				tv.put(file.equals("getTVList_v1.jsp") ? new JSONObject().put("ID", c.getInt("id")).put("image", c.getString("image"))
						: new JSONObject().put("TITLE", c.getString("title")));
			}
			return wrap("TV", tv);
		case "GetVODListForMain.jsp":
		case "GetVODListForSearch.jsp":
			JSONArray vod = new JSONArray();
			JSONArray shows = data.getJSONArray("shows");
			for (int i = 0; i < shows.length(); i++) {
				JSONObject s = shows.getJSONObject(i);
				if (file.equals("GetVODListForSearch.jsp"))
					vod.put(new JSONObject().put("showid", s.getInt("showid")).put("cateid", s.getInt("cateid"))
							.put("title", s.getString("title")).put("image", s.getString("image")));
				else if (p.containsKey("category") ? p.get("category").equals(s.getString("cateid")) : s.getBoolean("main"))
					vod.put(new JSONObject().put("showid", s.getInt("showid")).put("image", IMAGE_DIR + s.getString("image")));
			}
			return vod.length() == 0 ? "" : wrap("VOD", vod);
		case "ServerVer.jsp":
			return data.getJSONArray("versions").toString();
		case "GetProgramList.jsp":
			return wrap("PROG", find("channels", "id", p.get("channel_id")).getJSONArray("programs"));
		case "ChannelList.jsp":
			return find("channels", "id", p.get("channel")).getString("stream");
		case "GetVODContent.jsp":
			JSONObject show = find("shows", "showid", p.get("showid"));
			return wrap("VOD", new JSONArray().put(new JSONObject().put("title", show.getString("title"))
					.put("description", show.getString("description")).put("image", IMAGE_DIR + show.getString("image"))));
		case "getCategoryID.jsp":
			return find("shows", "showid", p.get("showid")).getString("cateid");
		case "GetStreamSource.jsp":
			return find("shows", "showid", p.get("showid")).getString("stream");
		case "GetYoutubeLink.jsp":
			return find("shows", "showid", p.get("showid")).getString("youtube");
		}
		throw new IllegalArgumentException("no such endpoint: " + file);
	}

	private static String wrap(String name, JSONArray items) throws JSONException {
		return new JSONObject().put(name, items).toString();
	}

	private JSONObject find(String list, String key, String value) throws JSONException {
		JSONArray items = data.getJSONArray(list);
		for (int i = 0; i < items.length(); i++) {
			if (items.getJSONObject(i).getString(key).equals(value))
				return items.getJSONObject(i);
		}
		throw new IllegalArgumentException("no " + key + " " + value + " in " + list);
	}

	private static Map<String, String> parse(String form) {
		Map<String, String> params = new HashMap<String, String>();
		if (form == null || form.isEmpty())
			return params;
		for (String pair : form.split("&")) {
			int eq = pair.indexOf('=');
			params.put(decode(eq < 0 ? pair : pair.substring(0, eq)), eq < 0 ? "" : decode(pair.substring(eq + 1)));
		}
		return params;
	}

	private static String decode(String s) {
		try {
			return URLDecoder.decode(s, "UTF-8");
		} catch (Exception e) {
			return s;
		}
	}

	/** A small square PNG in a colour of the image's own path. */
	private static byte[] png(String path) throws IOException {
		BufferedImage image = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
		for (int y = 0; y < 64; y++)
			for (int x = 0; x < 64; x++)
				image.setRGB(x, y, path.hashCode() & 0xFFFFFF);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(image, "png", out);
		return out.toByteArray();
	}
}
