/*
 * Stand-in for the ad server, which is an ad service and is not rebuilt here. It listens on
 * loopback with the JDK's own HTTP server and answers the two SOAP methods that the ad
 * activities call: getFullIntAds (SDKFullAds) and getFullRecAds (SDKRectangleAds), told apart
 * by the element in the request's body. The answer is computed from the request's fields: the
 * ad id is the request's AdsId, and the ad is a small HTML link sized to the requested W x H,
 * sent as <adId>~#~<url-encoded html> inside the method's result element.
 */
package adserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

public class AdServerStandIn implements AutoCloseable {
	private final HttpServer server;
	/** The body of the last SOAP request received. */
	public volatile String lastRequest;

	public AdServerStandIn() throws IOException {
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/", this::answer);
		server.start();
	}

	/** The address to give SDKFullAds.URL and SDKRectangleAds.URL. */
	public String url() {
		return "http://" + InetAddress.getLoopbackAddress().getHostAddress() + ":" + server.getAddress().getPort()
				+ "/V5/Services/unity_android.php?wsdl";
	}

	private void answer(HttpExchange exchange) throws IOException {
		String request = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
		lastRequest = request;
		String method = request.contains("<getFullIntAds ") ? "getFullIntAds"
				: request.contains("<getFullRecAds ") ? "getFullRecAds" : null;
		byte[] body;
		if (method == null) {
			body = "unknown SOAP method".getBytes(StandardCharsets.UTF_8);
			exchange.sendResponseHeaders(400, body.length);
		} else {
			String adId = field(request, "AdsId");
			String html = "<a href='http://ads.example/click?ad=" + adId + "'><div style='width:" + field(request, "W")
					+ "px;height:" + field(request, "H") + "px'>Ad " + adId + "</div></a>";
			body = ("<?xml version=\"1.0\" encoding=\"utf-8\"?><soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\">"
					+ "<soap:Body><" + method + "Response xmlns=\"http://tempuri.org/\"><" + method + "Result>" + adId + "~#~"
					+ URLEncoder.encode(html, StandardCharsets.UTF_8) + "</" + method + "Result></" + method
					+ "Response></soap:Body></soap:Envelope>").getBytes(StandardCharsets.UTF_8);
			exchange.getResponseHeaders().set("Content-Type", "text/xml; charset=utf-8");
			exchange.sendResponseHeaders(200, body.length);
		}
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}

	private static String field(String xml, String name) {
		int start = xml.indexOf("<" + name + ">");
		int end = xml.indexOf("</" + name + ">");
		return start < 0 || end < start ? "" : xml.substring(start + name.length() + 2, end);
	}

	@Override
	public void close() {
		server.stop(0);
	}
}
