package com.zalralor.streaming;

import com.zalralor.helpers.Logger;
import com.zalralor.helpers.StringHelper;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.net.URL;

/**
 * A local HTTP proxy for MP3 streams, for platforms whose player cannot open the stream itself.
 * The player asks for http://127.0.0.1:getPort()/&lt;stream url&gt;; the proxy fetches the stream
 * url and relays its bytes with a plain HTTP/1.1 200 header. Call init(), then start().
 */
public class StreamProxy implements Runnable {

	public static final String TAG = StreamProxy.class.getName();

	/**
	 * 0 lets the system choose a free port; init() then stores the one it picked.
	 */
	private int port = 0;
	private boolean isRunning = true;
	private ServerSocket socket;
	private Thread thread;

	public int getPort() {
		return port;
	}

	/** Opens the listening socket on a free loopback port. */
	public void init() {
		try {
			// Bound to loopback only, so only apps on this device can connect.
			socket = new ServerSocket(port, 0, InetAddress.getByAddress(new byte[] {127, 0, 0, 1}));
			// accept() waits at most 5 s, so run() sees a cleared isRunning within about that
			// time.
			socket.setSoTimeout(5000);
			port = socket.getLocalPort();
			Logger.logd(TAG, StringHelper.build("port ", String.valueOf(port)));
		} catch (IOException e) {
			// On failure socket stays null and port stays 0, so start() throws.
			Logger.loge(TAG, StringHelper.build("Error initializing server: ", String.valueOf(e.getMessage())));
		}
	}

	public void start() {
		if (socket == null) {
			throw new IllegalStateException("Cannot start proxy; it has not been initialized.");
		}
		thread = new Thread(this, TAG);
		thread.start();
	}

	public void stop() {
		isRunning = false;
		if (thread == null) {
			return;
		}
		// interrupt() does not end a blocking accept(); the socket timeout is what lets the loop
		// check isRunning again.
		thread.interrupt();
		try {
			thread.join(5000);
		} catch (InterruptedException e) {
			// stopping anyway
		}
	}

	public void run() {
		while (isRunning) {
			try {
				final Socket client = socket.accept();
				new Thread(new Runnable() {
					public void run() {
						processRequest(client);
					}
				}, StringHelper.build(TAG, "->client")).start();
			} catch (SocketTimeoutException e) {
				// checks isRunning again
			} catch (IOException e) {
				Logger.loge(TAG, StringHelper.build("Error connecting to client: ", String.valueOf(e.getMessage())));
			}
		}
		try {
			socket.close();
		} catch (IOException e) {
			// closing anyway
		}
	}

	/** Reads the request line "GET /&lt;url&gt; HTTP/1.x" and relays the url's body to the client. */
	private void processRequest(Socket client) {
		HttpURLConnection conn = null;
		InputStream data = null;
		try {
			BufferedReader reader = new BufferedReader(new InputStreamReader(client.getInputStream()), 8192);
			String firstLine = reader.readLine();
			if (firstLine == null) {
				return;
			}
			String[] parts = firstLine.split(" ");
			if (parts.length < 2 || parts[1].length() < 2) {
				return;
			}
			String url = parts[1].substring(1);
			Logger.logd(TAG, StringHelper.build("relaying ", url));

			conn = (HttpURLConnection) new URL(url).openConnection();
			// Asks the server not to mix stream metadata into the audio bytes, which the player
			// would receive as sound data.
			conn.setRequestProperty("Icy-MetaData", "0");
			data = conn.getInputStream();
			String contentType = conn.getContentType();

			OutputStream out = client.getOutputStream();
			StringBuilder header = new StringBuilder("HTTP/1.1 200 OK\r\n");
			header.append("Content-Type: ").append(contentType == null ? "audio/mpeg" : contentType).append("\r\n");
			// No Content-Length is sent, so the player sees the end of the body when the socket
			// closes.
			header.append("Connection: close\r\n\r\n");
			out.write(header.toString().getBytes("US-ASCII"));

			byte[] buff = new byte[8192];
			int readBytes;
			// Also stops early once stop() clears isRunning.
			while (isRunning && (readBytes = data.read(buff, 0, buff.length)) != -1) {
				out.write(buff, 0, readBytes);
			}
			out.flush();
		} catch (IOException e) {
			// the player closed the connection or the stream ended
			Logger.logd(TAG, StringHelper.build("Relay ended: ", String.valueOf(e.getMessage())));
		} finally {
			// Each close runs even if an earlier one failed, so the connection and client socket
			// are always released.
			try {
				if (data != null) data.close();
			} catch (IOException e) {
				// closing anyway
			}
			if (conn != null) conn.disconnect();
			try {
				client.close();
			} catch (IOException e) {
				// closing anyway
			}
		}
	}
}
