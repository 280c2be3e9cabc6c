package com.zalralor.helpers;

import android.content.Context;
import android.text.TextUtils;
import android.webkit.WebView;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.regex.Pattern;

/**
 * Builds the HTML pages of the detail screens from an HTML template under assets and the list
 * text colours of the configuration, and loads them into WebViews.
 */
public class WebHelper {
	public static final String TAG = WebHelper.class.getName();

	/** Template used when the caller names none. */
	public static final String DEFAULT_TEMPLATE = "htmltemplates/detail.html";
	/** Base URL of loaded pages, so that relative links in a template resolve under its folder. */
	public static final String BASE_URL = "file:///android_asset/htmltemplates/";

	public static final String FIELD_BODY			= "{{body}}";
	public static final String FIELD_TEXT_COLOR		= "{{text_color}}";
	public static final String FIELD_TITLE_COLOR	= "{{title_color}}";
	public static final String FIELD_LINK_COLOR		= "{{link_color}}";

	/**
	 * A "<" counts as the start of a tag only before a letter, "/" or "!", so plain text such as
	 * "a < b" or "3<4" is still treated as text and escaped.
	 */
	private static final Pattern HTML_TAG = Pattern.compile("<\\s*[a-zA-Z/!][^>]*>");

	/**
	 * The page for body in the default template; "" when body is empty.
	 */
	public static String constructWebDetail(Context context, String body, ConfigurationManager confMan) {
		return constructWebDetail(context, body, confMan, DEFAULT_TEMPLATE);
	}

	/**
	 * The page for body in the template at templatePath (under assets); "" when body is empty.
	 * Plain text (no HTML tags) is escaped and keeps its line breaks. Without a readable template the
	 * body is wrapped in a bare page of the same colours.
	 */
	public static String constructWebDetail(Context context, String body, ConfigurationManager confMan, String templatePath) {
		// A body of only whitespace counts as empty too.
		if (Utils.isEmpty(body) || Utils.isEmpty(body.trim()))
			return "";

		String content = body;
		// Only a body without any tag is escaped. "\r\n" is folded first so that a Windows line
		// break gives one <br/>, not two.
		if (!HTML_TAG.matcher(body).find())
			content = TextUtils.htmlEncode(body).replace("\r\n", "\n").replace("\n", "<br/>");

		String template = readAsset(context, templatePath);
		if (Utils.isEmpty(template)) {
			template = StringHelper.build("<html><head><meta charset=\"utf-8\"></head>",
					"<body style=\"background:transparent;color:", FIELD_TEXT_COLOR, "\">", FIELD_BODY, "</body></html>");
		}

		// Without a ConfigurationManager the theme's colours are used for all three fields.
		int textColor = confMan != null ? confMan.getListTextColorBody() : ThemeManager.getListTextColorBody().getDefaultColor();
		int titleColor = confMan != null ? confMan.getListTextColorTitle() : ThemeManager.getTitleColor();
		int linkColor = confMan != null ? confMan.getListTextColorInfo() : ThemeManager.getInfoColor();

		// The body goes in last, so that field names inside the body are left as they are.
		return template
				.replace(FIELD_TEXT_COLOR, cssColor(textColor))
				.replace(FIELD_TITLE_COLOR, cssColor(titleColor))
				.replace(FIELD_LINK_COLOR, cssColor(linkColor))
				.replace(FIELD_BODY, content);
	}

	/**
	 * Shows html in webView, with relative addresses resolved under the templates folder.
	 */
	public static void loadWebPage(WebView webView, String html) {
		if (webView == null) return;
		webView.loadDataWithBaseURL(BASE_URL, html == null ? "" : html, "text/html", "utf-8", null);
	}

	/** #rrggbb for the colour; the alpha is dropped, since old WebViews ignore it. */
	private static String cssColor(int color) {
		// Only the low 24 bits are kept and padded to six digits, e.g. 0x800000FF gives "#0000FF".
		return String.format("#%06X", 0xFFFFFF & color);
	}

	private static String readAsset(Context context, String path) {
		// Returning null here makes the caller fall back to the bare page.
		if (context == null || Utils.isEmpty(path)) return null;
		InputStream in = null;
		try {
			in = context.getAssets().open(path);
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int read;
			while ((read = in.read(buffer)) != -1)
				out.write(buffer, 0, read);
			// The template is decoded as UTF-8, the same charset that loadWebPage gives the
			// WebView.
			return out.toString("UTF-8");
		} catch (IOException e) {
			Logger.loge(TAG, StringHelper.build("template not readable: ", path));
			return null;
		} finally {
			// A failed close is ignored, since the content has already been read or the read has
			// already failed.
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					// nothing left to do
				}
			}
		}
	}
}
