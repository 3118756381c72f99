// Stand-in plumbing (no outside counterpart): loopback listeners for the stand-in servers on daemon
// threads, so they end with the program; HTTP/1.0, one request per connection, for the web ones.
package standin;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

final class Loopback {
	interface Answer {
		/** The body for path and the form's fields, or null: no such page (404). */
		String answer(String path, Map<String, String> form) throws Exception;
	}

	interface Connection {
		void serve(Socket socket);
	}

	/** Binds 127.0.0.1:port (0: a free one) and answers HTTP on daemon threads; the bound port, or -1. */
	static int listen(int port, final String name, final Answer answer) {
		return accept(port, name, new Connection() {
			public void serve(Socket socket) {
				Loopback.serve(socket, name, answer);
			}
		});
	}

	/** Binds 127.0.0.1:port (0: a free one) and hands each connection to its own daemon thread; the bound port, or -1. */
	static int accept(int port, final String name, final Connection connection) {
		final ServerSocket server;
		try {
			server = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
		} catch (IOException e) {
			System.out.println("[" + name + "] 127.0.0.1:" + port + " not bound: " + e);
			return -1;
		}
		daemon(name, new Runnable() {
			public void run() {
				while (true) {
					try {
						final Socket socket = server.accept();
						daemon(name, new Runnable() {
							public void run() {
								try {
									connection.serve(socket);
								} finally {
									try {
										socket.close();
									} catch (IOException e) {
									}
								}
							}
						});
					} catch (IOException e) {
						return;
					}
				}
			}
		});
		System.out.println("[" + name + "] listening on 127.0.0.1:" + server.getLocalPort());
		return server.getLocalPort();
	}

	private static void daemon(String name, Runnable r) {
		Thread t = new Thread(r, name);
		t.setDaemon(true);
		t.start();
	}

	private static void serve(Socket socket, String name, Answer answer) {
		try {
			InputStream in = socket.getInputStream();
			String head = readHead(in);
			String[] lines = head.split("\r\n");
			String[] requestLine = lines[0].split(" ");
			int length = 0;
			for (String line : lines) {
				if (line.toLowerCase().startsWith("content-length:")) length = Integer.parseInt(line.substring(15).trim());
			}
			byte[] body = new byte[length];
			for (int n = 0; n < length;) {
				int r = in.read(body, n, length - n);
				if (r < 0) break;
				n += r;
			}
			String target = requestLine.length > 1 ? requestLine[1] : "/";
			int q = target.indexOf('?');
			String path = q < 0 ? target : target.substring(0, q);
			Map<String, String> form = new HashMap<String, String>();
			if (q >= 0) parseForm(target.substring(q + 1), form);
			parseForm(new String(body, "UTF-8"), form);

			String result;
			try {
				result = answer.answer(path, form);
			} catch (Exception e) {
				e.printStackTrace();
				result = null;
			}
			System.out.println("[" + name + "] " + requestLine[0] + " " + path + (result == null ? " -> 404" : " -> 200"));
			byte[] out = (result == null ? "not found" : result).getBytes("UTF-8");
			OutputStream os = socket.getOutputStream();
			os.write(((result == null ? "HTTP/1.0 404 Not Found" : "HTTP/1.0 200 OK")
					+ "\r\nContent-Type: text/plain; charset=UTF-8\r\nContent-Length: " + out.length
					+ "\r\nConnection: close\r\n\r\n").getBytes("UTF-8"));
			os.write(out);
			os.flush();
		} catch (Exception e) {
			System.out.println("[" + name + "] " + e);
		}
	}

	private static String readHead(InputStream in) throws IOException {
		ByteArrayOutputStream head = new ByteArrayOutputStream();
		int c, matched = 0;
		while (matched < 4 && (c = in.read()) >= 0) {
			head.write(c);
			matched = (c == (matched % 2 == 0 ? '\r' : '\n')) ? matched + 1 : (c == '\r' ? 1 : 0);
		}
		return head.toString("UTF-8");
	}

	private static void parseForm(String text, Map<String, String> form) throws IOException {
		for (String pair : text.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) form.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
		}
	}
}
