/*
 * Downloads the update XML from one fixed address with ten-second connect and read timeouts,
 * parses it with the JDK DOM parser and copies the first version and url elements into an
 * UpdateInfo. The connection is disconnected afterwards whether parsing succeeds or throws.
 */
package com.obmedor.Utility.update;

import org.w3c.dom.Document;
import org.w3c.dom.NodeList;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import javax.xml.parsers.DocumentBuilderFactory;

/**
 * Reads an update file, {@code <update><version>…</version><url>…</url></update>}, over HTTP.
 */
class UpdateParser {
	private final String url;

	UpdateParser(String url) {
		this.url = url;
	}

	private static String text(Document doc, String tag) {
		NodeList nodes = doc.getElementsByTagName(tag);
		// Only the first matching element counts, wherever it sits in the document, and its text
		// is trimmed; a missing tag gives null, not an empty string.
		return nodes.getLength() > 0 ? nodes.item(0).getTextContent().trim() : null;
	}

	/**
	 * Null when the file names no version. An unreachable server or a malformed file throws.
	 */
	UpdateInfo parse() throws Exception {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setConnectTimeout(10000);
		conn.setReadTimeout(10000);
		try (InputStream in = conn.getInputStream()) {
			Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in);
			UpdateInfo info = new UpdateInfo();
			info.version = text(doc, "version");
			info.url = text(doc, "url");
			// A file with a url but no version yields null, while a missing url still returns the
			// info with url null.
			return info.version == null ? null : info;
		} finally {
			conn.disconnect();
		}
	}
}
