/*
 * Builds the request body in memory except for the file itself: head holds every text part and the
 * file part's headers, the file bytes are copied straight from disk, and tail closes the body.
 * Because head, file and tail sizes are known before sending, the connection uses fixed-length
 * streaming and never buffers the whole upload. Timeouts come from HttpClient.
 */
package com.zalralor.helpers;

import org.apache.http.NameValuePair;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.List;

/**
 * Posts a picture as multipart/form-data: each param as a text part, then the file at filePath
 * under fileField. uploadPicture blocks, so it runs off the main thread, and reports failures
 * through its ReturnCode rather than by throwing.
 */
public class MultipartPostRequest {

	public static final String TAG = MultipartPostRequest.class.getName();

	private static final String LINE_END = "\r\n";
	private static final String HYPHENS = "--";
	private static final String CHARSET = "UTF-8";

	/** The upload's outcome: the server's 200 or 201, another HTTP status, or no reply at all. */
	public enum ReturnCode {
		http200,
		http201,
		httpError,
		ioError
	}

	private final String url;
	private final List<NameValuePair> params;
	private final String filePath;
	private final String fileField;

	public MultipartPostRequest(String url, List<NameValuePair> params, String filePath, String fileField) {
		this.url = url;
		this.params = params;
		this.filePath = filePath;
		this.fileField = fileField;
	}

	public ReturnCode uploadPicture() {
		HttpURLConnection connection = null;
		// The boundary joins the current time and random bits in hex, so it is unlikely to appear
		// inside the file or a value, where it would cut that part short.
		String boundary = StringHelper.build("----moro", Long.toHexString(System.currentTimeMillis()),
				Long.toHexString(Double.doubleToLongBits(Math.random())));
		try {
			File file = new File(filePath);
			InputStream in = new FileInputStream(file);
			try {
				ByteArrayOutputStream head = new ByteArrayOutputStream();
				if (params != null) {
					for (NameValuePair pair : params) {
						if (pair == null || pair.getName() == null) continue;
						writeLine(head, StringHelper.build(HYPHENS, boundary));
						writeLine(head, StringHelper.build("Content-Disposition: form-data; name=\"", pair.getName(), "\""));
						writeLine(head, "Content-Type: text/plain; charset=UTF-8");
						writeLine(head, "");
						// The line break after the value belongs to the next "--boundary"
						// delimiter, not to the value.
						writeLine(head, pair.getValue() == null ? "" : pair.getValue());
					}
				}
				writeLine(head, StringHelper.build(HYPHENS, boundary));
				writeLine(head, StringHelper.build("Content-Disposition: form-data; name=\"", fileField,
						"\"; filename=\"", file.getName(), "\""));
				// The type is guessed from the file name's extension; an unknown one, such as
				// "photo.xyz", falls back to application/octet-stream.
				String type = URLConnection.guessContentTypeFromName(file.getName());
				writeLine(head, StringHelper.build("Content-Type: ", type == null ? "application/octet-stream" : type));
				writeLine(head, "");
				ByteArrayOutputStream tail = new ByteArrayOutputStream();
				// This line break ends the file bytes and begins the closing delimiter, which
				// carries two trailing hyphens.
				writeLine(tail, "");
				writeLine(tail, StringHelper.build(HYPHENS, boundary, HYPHENS));

				connection = (HttpURLConnection) new URL(url).openConnection();
				connection.setConnectTimeout(HttpClient.CONNECT_TIMEOUT);
				connection.setReadTimeout(HttpClient.READ_TIMEOUT);
				connection.setDoOutput(true);
				connection.setRequestMethod("POST");
				// The length must match the bytes written exactly; writing more, or closing early,
				// throws, and that ends as ioError.
				connection.setFixedLengthStreamingMode(head.size() + file.length() + tail.size());
				connection.setRequestProperty("Content-Type", StringHelper.build("multipart/form-data; boundary=", boundary));

				OutputStream out = connection.getOutputStream();
				try {
					head.writeTo(out);
					byte[] buffer = new byte[8192];
					int read;
					while ((read = in.read(buffer)) != -1) out.write(buffer, 0, read);
					tail.writeTo(out);
				} finally {
					out.close();
				}
			} finally {
				in.close();
			}

			// The status is read only after the body is sent. Only 200 and 201 count as success,
			// so a 204 gives httpError.
			int status = connection.getResponseCode();
			Logger.logi(TAG, StringHelper.build("upload of ", filePath, " -> HTTP ", String.valueOf(status)));
			if (status == HttpURLConnection.HTTP_CREATED) return ReturnCode.http201;
			if (status == HttpURLConnection.HTTP_OK) return ReturnCode.http200;
			return ReturnCode.httpError;
		} catch (Exception e) {
			Logger.loge(TAG, StringHelper.build("upload of ", filePath, " failed: ", String.valueOf(e)));
			return ReturnCode.ioError;
		} finally {
			if (connection != null) connection.disconnect();
		}
	}

	/**
	 * Each line goes out as UTF-8 followed by CRLF, the line ending that multipart headers use.
	 */
	private static void writeLine(ByteArrayOutputStream out, String line) throws IOException {
		out.write(line.getBytes(CHARSET));
		out.write(LINE_END.getBytes(CHARSET));
	}
}
