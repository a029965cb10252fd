/*
 * A STAND-IN for the vendor's update server (http://updates.example/is-new-license/), not the real one, which cannot be
 * had. It answers Common.checkForUpdates from what is posted: INSTALLER and PATCH are "ok" when the posted version
 * (nr_version) is the newest version this stand-in was started with, else the file to fetch; DATE is the current date
 * and time in the format Common parses (yyyy-MM-dd HH:mm:ss). It prints each request it answers.
 *
 * Run from the repository root (no build needed):  java stubs/UpdateServer.java <newest-version> [port]
 * The port defaults to 80, the port of the program's fixed URL.
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class UpdateServer {

	public static void main(String[] args) throws IOException {
		final String newest = args[0];
		int port = args.length > 1 ? Integer.parseInt(args[1]) : 80;
		HttpServer server = HttpServer.create(new InetSocketAddress(port), 0);
		server.createContext("/is-new-license/", (HttpExchange exchange) -> {
			String version = "", os = "";
			List<String> companies = new ArrayList<>();
			for (String pair : new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).split("&")) {
				String[] kv = pair.split("=", 2);
				String value = kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "";
				if (kv[0].equals("nr_version")) {
					version = value;
				} else if (kv[0].equals("osType")) {
					os = value;
				} else if (kv[0].equals("name")) {
					companies.add(value);
				} else if (kv[0].equals("days") && !companies.isEmpty()) {
					companies.set(companies.size() - 1, companies.get(companies.size() - 1) + " (licence days " + value + ")");
				}
			}
			boolean latest = version.equals(newest);
			String installer = latest ? "ok" : "http://updates.example/download/sleekbill-" + newest + "-" + os + "-setup";
			String patch = latest ? "ok" : "http://updates.example/download/sleekbill-patch-" + version + "-to-" + newest;
			String date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
			byte[] answer = ("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<UPDATE><INSTALLER>" + installer + "</INSTALLER><PATCH>" + patch
					+ "</PATCH><DATE>" + date + "</DATE></UPDATE>\n").getBytes(StandardCharsets.UTF_8);
			System.out.println(date + " version " + version + " os " + os + " companies " + companies + " -> INSTALLER " + installer
					+ ", PATCH " + patch);
			exchange.getResponseHeaders().set("Content-Type", "text/xml; charset=UTF-8");
			exchange.sendResponseHeaders(200, answer.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(answer);
			}
		});
		server.start();
		System.out.println("Update server stand-in on port " + port + ", newest version " + newest);
	}
}
