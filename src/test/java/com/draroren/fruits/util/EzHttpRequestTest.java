/*
 * Checks that EzHttpRequest.getWebResponse returns a whole body that the server writes in two
 * pieces with a pause between them. slowServer answers on a free local port from a daemon thread
 * and serves exactly two connections, one for each getWebResponse overload the test calls.
 */
package com.draroren.fruits.util;

import static org.junit.Assert.assertEquals;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;

import org.junit.Test;

public class EzHttpRequestTest {

	/** Answers each GET with a body sent in two pieces, the second 300 ms after the first. */
	static int slowServer(final String first, final String second) throws Exception {
		// Port 0 lets the system choose a free port, which is returned for the URL.
		final ServerSocket server = new ServerSocket(0);
		Thread t = new Thread(new Runnable() {
			public void run() {
				try {
					// Two accepts match the test's two requests; a third request would find no one
					// accepting.
					for (int i = 0; i < 2; i++) {
						Socket s = server.accept();
						BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream()));
						// Skips the request's header lines up to the blank line that ends them.
						while (!in.readLine().isEmpty()) {
						}
						OutputStream out = s.getOutputStream();
						// Content-Length covers both pieces: 16 + 14 = 30 characters, so the
						// client must keep reading past the first write.
						out.write(("HTTP/1.0 200 OK\r\nContent-Length: " + (first.length() + second.length()) + "\r\n\r\n" + first).getBytes());
						out.flush();
						// The 300 ms gap makes the second piece arrive in a separate read.
						Thread.sleep(300);
						out.write(second.getBytes());
						s.close();
					}
					server.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		// As a daemon, a thread still blocked in accept does not keep the JVM alive.
		t.setDaemon(true);
		t.start();
		return server.getLocalPort();
	}

	// A GET answer that arrives in more than one piece is read whole
	@Test
	public void getReadsTheWholeAnswer() throws Exception {
		String url = "http://127.0.0.1:" + slowServer("{\"ResultCode\":0,", "\"news\":\"none\"}") + "/news";
		EzHttpRequest request = new EzHttpRequest();
		assertEquals("{\"ResultCode\":0,\"news\":\"none\"}", request.getWebResponse(url, "id=1", "UTF-8"));
		assertEquals("{\"ResultCode\":0,\"news\":\"none\"}", request.getWebResponse(url, "id=1"));
	}
}
