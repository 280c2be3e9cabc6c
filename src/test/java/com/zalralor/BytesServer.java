/*
 * Answers every request on a free loopback port with status 200 and the same body; url() names a
 * plist path, though any path gets the body, and close() stops the server without delay.
 */
package com.zalralor;

import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetSocketAddress;

/** Serves fixed bytes at every path from 127.0.0.1, for the tests of the readers. */
public class BytesServer implements AutoCloseable {

	private final HttpServer server;

	public BytesServer(byte[] body) throws Exception {
		// Port 0 lets the system pick a free port; url() reads the real port back.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			exchange.sendResponseHeaders(200, body.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(body);
			}
		});
		server.start();
	}

	public String url() {
		return "http://127.0.0.1:" + server.getAddress().getPort() + "/feed.plist";
	}

	@Override
	public void close() {
		server.stop(0);
	}
}
