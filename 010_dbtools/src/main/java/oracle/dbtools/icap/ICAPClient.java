/*
 * Sends a file to an ICAP server as the body of a fake HTTP 200 response and turns the server's
 * status line into a scan verdict. When preview is on, only the headers go first, and the server
 * either decides at once (204) or asks for the body (100). The body is then streamed with chunked
 * encoding. The builder fixes server, port, service name, preview and TLS, and each scanfile call
 * opens and closes its own connection.
 */
package oracle.dbtools.icap;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import javax.net.ssl.SSLSocketFactory;

/**
 * A client of an ICAP (RFC 3507) virus scanning service: a file is sent in a RESPMOD request, and
 * the service answers 204 for a clean file, or 200 with the response it would put in its place for
 * an infected one.
 */
public final class ICAPClient {

	/**
	 * Milliseconds, used both for connecting plain sockets and for every blocking read.
	 */
	private static final int TIMEOUT = 30000;

	private final String server;
	private final int port;
	private final String service;
	private final boolean sendPreview;
	private final boolean secure;

	private ICAPClient(ICAPClientBuilder b) {
		this.server = b.server;
		this.port = b.port;
		this.service = b.scanPolicy;
		this.sendPreview = b.sendPreview;
		this.secure = b.secure;
	}

	/**
	 * Scans the file.
	 */
	public AVResponse scanfile(String path) throws IOException {
		Path file = Path.of(path);
		// The size is read before connecting, because it goes into the encapsulated
		// Content-Length.
		long length = Files.size(file);
		try (Socket socket = socket()) {
			socket.setSoTimeout(TIMEOUT);
			OutputStream out = socket.getOutputStream();
			// ISO-8859-1 maps each byte to one char, so header lengths in chars equal byte
			// offsets.
			BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.ISO_8859_1));
			// Example: a 5-byte file gives a header 38 characters long, so the Encapsulated line
			// says res-body=38.
			String httpHeader = "HTTP/1.1 200 OK\r\nContent-Length: " + length + "\r\n\r\n";
			StringBuilder request = new StringBuilder();
			request.append("RESPMOD icap://").append(server).append(':').append(port).append('/').append(service).append(" ICAP/1.0\r\n");
			request.append("Host: ").append(server).append("\r\n");
			// Lets the server answer 204 when it would leave the response unchanged, which is read
			// as clean.
			request.append("Allow: 204\r\n");
			if (sendPreview) {
				// A zero-byte preview: the server sees only the headers before it must decide.
				request.append("Preview: 0\r\n");
			}
			request.append("Encapsulated: res-hdr=0, res-body=").append(httpHeader.length()).append("\r\n\r\n");
			request.append(httpHeader);
			out.write(request.toString().getBytes(StandardCharsets.ISO_8859_1));
			if (sendPreview) {
				// The empty chunk ends the preview, after which the answer is awaited before any
				// body is sent.
				out.write("0\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1));
				out.flush();
				String status = in.readLine();
				int code = code(status);
				// The interim headers are consumed so that the next readLine returns the final
				// status line.
				skipHeaders(in);
				if (code == 204) {
					return new AVResponse(AVStatus.CLEAN, null);
				}
				// 100 means send the rest; any other code is final and goes through verdict, so
				// 200 is infected and anything else unavailable.
				if (code != 100) {
					return verdict(code, status);
				}
			}
			try (InputStream content = Files.newInputStream(file)) {
				byte[] buffer = new byte[8192];
				// Each chunk is its size in hex, the bytes, then CRLF. A full 8192-byte buffer is
				// sent as "2000".
				for (int n = content.read(buffer); n != -1; n = content.read(buffer)) {
					out.write((Integer.toHexString(n) + "\r\n").getBytes(StandardCharsets.ISO_8859_1));
					out.write(buffer, 0, n);
					out.write("\r\n".getBytes(StandardCharsets.ISO_8859_1));
				}
			}
			// The zero-length chunk ends the body.
			out.write("0\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1));
			out.flush();
			String status = in.readLine();
			// Only the status line is read; headers and any replacement body are left unread when
			// the socket closes.
			return verdict(code(status), status);
		}
	}

	private Socket socket() throws IOException {
		if (secure) {
			// TLS uses the default SSL socket factory, which connects while the socket is created.
			return SSLSocketFactory.getDefault().createSocket(server, port);
		}
		Socket socket = new Socket();
		socket.connect(new InetSocketAddress(server, port), TIMEOUT);
		return socket;
	}

	private static AVResponse verdict(int code, String status) {
		// 204 means the server left the file as it was.
		if (code == 204) {
			return new AVResponse(AVStatus.CLEAN, null);
		}
		// 200 means the server returned a replacement response, so the file counts as infected.
		if (code == 200) {
			return new AVResponse(AVStatus.INFECTED, null);
		}
		// Any other answer, including none at all, is unavailable with the status line as the
		// error.
		return new AVResponse(AVStatus.UNAVAILABLE, status == null ? "no answer" : status);
	}

	/**
	 * Example: "ICAP/1.0 204 No Content" gives 204; null, a single word or a non-number gives -1,
	 * which verdict reports as unavailable.
	 */
	private static int code(String status) {
		if (status == null) {
			return -1;
		}
		String[] parts = status.split(" ");
		try {
			return parts.length > 1 ? Integer.parseInt(parts[1]) : -1;
		} catch (NumberFormatException e) {
			return -1;
		}
	}

	private static void skipHeaders(BufferedReader in) throws IOException {
		// Stops at the blank line that ends the headers, or at end of stream.
		for (String line = in.readLine(); line != null && !line.isEmpty(); line = in.readLine()) {
			// headers of an interim answer are not needed
		}
	}

	public static final class ICAPClientBuilder {
		private final String server;
		private final int port;
		/**
		 * Defaults: service "SCAN", preview on, plain socket.
		 */
		private String scanPolicy = "SCAN";
		private boolean sendPreview = true;
		private boolean secure;

		public ICAPClientBuilder(String server, int port) {
			this.server = server;
			this.port = port;
		}

		/**
		 * The name of the scanning service on the server.
		 */
		public ICAPClientBuilder scanPolicy(String scanPolicy) {
			this.scanPolicy = scanPolicy;
			return this;
		}

		public ICAPClientBuilder sendPreview(boolean sendPreview) {
			this.sendPreview = sendPreview;
			return this;
		}

		public ICAPClientBuilder secure(boolean secure) {
			this.secure = secure;
			return this;
		}

		public ICAPClient build() {
			return new ICAPClient(this);
		}
	}
}
