package com.zalralor.helpers;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;

import com.zalralor.constants.Vals;

import org.apache.http.NameValuePair;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.util.List;
import java.util.Locale;

/**
 * The app's HTTP access, over java.net.HttpURLConnection. Every request blocks, so callers run it
 * off the main thread. Failures are logged and answered with null, never thrown: a body is
 * returned only for a 2xx reply.
 */
public class HttpClient {

	public static final String TAG = HttpClient.class.getName();

	/**
	 * Milliseconds: 15 s to connect and 30 s of silence between reads. MultipartPostRequest uses
	 * the same pair.
	 */
	public static final int CONNECT_TIMEOUT = 15000;
	public static final int READ_TIMEOUT = 30000;
	/**
	 * executeHttpMethod makes at most MAX_REDIRECTS + 1 requests: the first url, then up to 10
	 * redirects.
	 */
	public static final int MAX_REDIRECTS = 10;

	private static final String DEFAULT_CHARSET = "UTF-8";
	private static final String MOZILLA_USER_AGENT = StringHelper.build("Mozilla/5.0 (Linux; U; Android ",
			Build.VERSION.RELEASE, ") AppleWebKit/533.1 (KHTML, like Gecko) Version/4.0 Mobile Safari/533.1");

	private static HttpClient instance;

	private final String userAgent;

	private HttpClient(Context context) {
		userAgent = buildUserAgent(context);
	}

	/**
	 * Synchronized so that concurrent first calls make only one instance. The first caller's
	 * context fixes the user agent for the life of the process.
	 */
	public static synchronized HttpClient getInstance(Context context) {
		if (instance == null) instance = new HttpClient(context);
		return instance;
	}

	/** "package/version (Android release)", e.g. "com.zalralor.app_1601/1.0 (Android 15)". */
	private static String buildUserAgent(Context context) {
		// Without a context the agent still reads "app (Android <release>)".
		String app = "app";
		if (context != null) {
			app = context.getPackageName();
			try {
				String version = context.getPackageManager().getPackageInfo(app, 0).versionName;
				if (!Utils.isEmpty(version)) app = StringHelper.build(app, "/", version);
			} catch (Exception e) {
				Logger.logd(TAG, e.getMessage());
			}
		}
		return StringHelper.build(app, " (Android ", Build.VERSION.RELEASE, ")");
	}

	/** The body of a GET as text, or null when the request fails. */
	public String makeHttpGetRequestGetString(String url) {
		Reply reply = request(url, null);
		return reply == null ? null : reply.text();
	}

	/** The body of a GET, e.g. a binary plist, or null when the request fails. */
	public byte[] getBinaryBytes(String url) {
		Reply reply = request(url, null);
		return reply == null ? null : reply.body;
	}

	/** The body of a GET, e.g. an image, or null when the request fails. */
	public byte[] getBytes(String url) {
		return getBinaryBytes(url);
	}

	/** The image at url, or null when it cannot be fetched or decoded. */
	public Bitmap getImageBitmap(String url) {
		byte[] data = getBytes(url);
		return data == null ? null : BitmapFactory.decodeByteArray(data, 0, data.length);
	}

	/** A form POST (application/x-www-form-urlencoded); the reply body as text, or null. */
	public String postRequest(String url, List<NameValuePair> params) {
		Reply reply = request(url, params);
		return reply == null ? null : reply.text();
	}

	/** A form POST; the reply body as a stream, or null when the request fails. */
	public InputStream postRequestGetInputStream(String url, List<NameValuePair> params) {
		Reply reply = request(url, params);
		// The body is already read in full and the connection closed, so this stream reads from
		// memory.
		return reply == null ? null : new ByteArrayInputStream(reply.body);
	}

	/** An unopened connection to url with the app's user agent, or null for a bad address. */
	public URLConnection makeUrlConnection(String url) {
		return openConnection(url, userAgent);
	}

	/** As makeUrlConnection, but announcing a browser, as some stream servers require. */
	public URLConnection makeUrlConnectionMozillaCompliant(String url) {
		return openConnection(url, MOZILLA_USER_AGENT);
	}

	/**
	 * Follows url's redirects with GETs and returns the address that finally answers 2xx. A
	 * redirect to another scheme (such as moro://) ends there and is returned; so is a url that
	 * is not http(s) to begin with. Null when the link is dead.
	 */
	public String executeHttpMethod(String url) {
		if (Utils.isEmpty(url)) return null;
		String current = url.trim();
		try {
			for (int hop = 0; hop <= MAX_REDIRECTS; hop++) {
				// Checked before any request, so a non-http url comes back untouched, whether it
				// was the first one or a redirect target.
				if (!isHttp(current)) return current;
				HttpURLConnection connection = (HttpURLConnection) openConnection(current, userAgent);
				if (connection == null) return null;
				try {
					// Redirects are taken one hop at a time so each Location can be checked for
					// its scheme and counted against MAX_REDIRECTS.
					connection.setInstanceFollowRedirects(false);
					int status = connection.getResponseCode();
					if (status >= 300 && status < 400) {
						String location = connection.getHeaderField("Location");
						// A redirect without a Location counts as a dead link.
						if (Utils.isEmpty(location)) return null;
						current = resolve(current, location.trim());
					} else if (status >= 200 && status < 300) {
						return current;
					} else {
						Logger.loge(TAG, StringHelper.build("HTTP ", String.valueOf(status), " for ", current));
						return null;
					}
				} finally {
					// Each hop opens its own connection, so each one is released here, on return
					// and on error alike.
					connection.disconnect();
				}
			}
			// Reached only when all 11 replies were redirects.
			Logger.loge(TAG, StringHelper.build("too many redirects: ", url));
		} catch (Exception e) {
			Logger.loge(TAG, StringHelper.build(String.valueOf(e), " for ", current));
		}
		return null;
	}

	private static boolean isHttp(String url) {
		String lower = url.toLowerCase(Locale.US);
		return lower.startsWith(Vals.HTTP_PREFIX) || lower.startsWith(Vals.HTTPS_PREFIX);
	}

	/** The location resolved against base, unless it carries a scheme of its own. */
	private static String resolve(String base, String location) throws IOException {
		if (location.matches("^[a-zA-Z][a-zA-Z0-9+.-]*:.*")) return location;
		return new URL(new URL(base), location).toString();
	}

	private static URLConnection openConnection(String url, String agent) {
		// An empty url yields null without a log line.
		if (Utils.isEmpty(url)) return null;
		try {
			// Nothing is sent yet. The request goes out when a caller reads the status or opens
			// the output.
			URLConnection connection = new URL(url.trim()).openConnection();
			connection.setConnectTimeout(CONNECT_TIMEOUT);
			connection.setReadTimeout(READ_TIMEOUT);
			connection.setRequestProperty(Vals.USER_AGENT, agent);
			return connection;
		} catch (IOException e) {
			Logger.loge(TAG, StringHelper.build(String.valueOf(e), " for ", url));
			return null;
		}
	}

	/** Encodes params as name=value pairs joined by &. */
	private static String encodeForm(List<NameValuePair> params) throws UnsupportedEncodingException {
		StringBuilder form = new StringBuilder();
		if (params == null) return "";
		for (NameValuePair pair : params) {
			// Pairs without a name are dropped. A null value still sends the name, with an empty
			// value.
			if (pair == null || pair.getName() == null) continue;
			if (form.length() > 0) form.append(Vals.AMP);
			form.append(URLEncoder.encode(pair.getName(), DEFAULT_CHARSET)).append(Vals.EQ);
			if (pair.getValue() != null) form.append(URLEncoder.encode(pair.getValue(), DEFAULT_CHARSET));
		}
		return form.toString();
	}

	/** A GET (params null) or a form POST; the 2xx reply, or null. */
	private Reply request(String url, List<NameValuePair> params) {
		HttpURLConnection connection = null;
		try {
			// A url whose connection is not HTTP fails this cast, and the catch below answers
			// null.
			connection = (HttpURLConnection) openConnection(url, userAgent);
			if (connection == null) return null;
			// Null params make a GET. An empty list still makes a POST, with an empty body.
			if (params != null) {
				// Encoded to bytes first because fixed-length mode must be told the exact byte
				// count before anything is written.
				byte[] form = encodeForm(params).getBytes(DEFAULT_CHARSET);
				connection.setDoOutput(true);
				connection.setRequestMethod("POST");
				connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
				connection.setFixedLengthStreamingMode(form.length);
				OutputStream out = connection.getOutputStream();
				try {
					out.write(form);
				} finally {
					out.close();
				}
			}
			int status = connection.getResponseCode();
			// The body of an error reply is never read.
			if (status < 200 || status >= 300) {
				Logger.loge(TAG, StringHelper.build("HTTP ", String.valueOf(status), " for ", url));
				return null;
			}
			InputStream in = connection.getInputStream();
			try {
				return new Reply(readAll(in), connection.getContentType());
			} finally {
				in.close();
			}
		} catch (Exception e) {
			Logger.loge(TAG, StringHelper.build(String.valueOf(e), " for ", url));
			return null;
		} catch (OutOfMemoryError e) {
			Logger.loge(TAG, StringHelper.build("out of memory reading ", url));
			return null;
		} finally {
			if (connection != null) connection.disconnect();
		}
	}

	static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		int read;
		while ((read = in.read(buffer)) != -1) {
			// Checked after each chunk, so a cancelled download stops at the next read, and the
			// IOException becomes a null reply. A read that is blocked still waits up to
			// READ_TIMEOUT.
			if (Thread.currentThread().isInterrupted()) throw new IOException("interrupted");
			bytes.write(buffer, 0, read);
		}
		return bytes.toByteArray();
	}

	/** A reply body with the charset its Content-Type names, UTF-8 when none. */
	private static class Reply {
		final byte[] body;
		final String contentType;

		Reply(byte[] body, String contentType) {
			this.body = body;
			this.contentType = contentType;
		}

		String text() {
			// UTF-8 unless the Content-Type names a charset. An unknown name is logged and
			// ignored.
			Charset charset = Charset.forName(DEFAULT_CHARSET);
			if (contentType != null) {
				for (String part : contentType.split(";")) {
					String p = part.trim();
					if (p.toLowerCase(Locale.US).startsWith("charset=")) {
						try {
							// Drops "charset=" (8 characters) and any quotes: text/html;
							// charset="ISO-8859-1" gives ISO-8859-1. When several charset
							// parameters appear, the last valid one wins.
							charset = Charset.forName(p.substring(8).replace("\"", "").trim());
						} catch (Exception e) {
							Logger.logd(TAG, e.getMessage());
						}
					}
				}
			}
			return new String(body, charset);
		}
	}
}
