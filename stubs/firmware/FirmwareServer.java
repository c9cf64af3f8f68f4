package firmware;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;

/**
 * STAND-IN for the camera maker's firmware server, which can't be had here: serves the version file and
 * the firmware on this machine (127.0.0.1). UpdateActivity's addresses stay as written; pointing Java's
 * http.proxyHost and http.proxyPort at this server makes its requests arrive here, whatever host they
 * name. Run it alone with: java -cp target/classes firmware.FirmwareServer PORT
 */
public class FirmwareServer {

	/** The version that the server offers: the name of its firmware, which a camera reports once it runs it. */
	public static final String VERSION = "e2.9.1.17.9";

	private final HttpServer server;

	private FirmwareServer(int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/", exchange -> {
			String path = exchange.getRequestURI().getPath();
			byte[] body;
			int status = 200;
			if (path.endsWith("/version.txt")) {
				body = VERSION.getBytes("UTF-8");
			} else if (path.endsWith(".bin")) {
				body = firmware();
			} else {
				body = new byte[0];
				status = 404;
			}
			exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(body);
			}
		});
		server.start();
	}

	/** Starts a server on a free port of 127.0.0.1 and returns it. */
	public static FirmwareServer start() throws IOException {
		return new FirmwareServer(0);
	}

	public int port() {
		return server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	/** The firmware image: 64 kB of a fixed pattern. */
	static byte[] firmware() {
		byte[] image = new byte[64 * 1024];
		for (int i = 0; i < image.length; i++) {
			image[i] = (byte) (i * 31 + 7);
		}
		return image;
	}

	public static void main(String[] args) throws IOException {
		FirmwareServer s = new FirmwareServer(Integer.parseInt(args[0]));
		System.out.println("firmware server on 127.0.0.1:" + s.port());
	}
}
