package dressing.util;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

// reads the JSON answers of the texture store into the dto classes
public class UtilDTO {
	private static final ObjectMapper MAPPER = new ObjectMapper()
			.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);

	/** GET url and map its JSON body to type; an unreachable server gives a ConnectException */
	public static <T> T parseUrlResposne(URL url, Class<T> type) throws IOException {
		URLConnection connection = url.openConnection();
		connection.setConnectTimeout(10000);
		connection.setReadTimeout(30000);
		connection.setRequestProperty("Accept", "application/json");
		try {
			if (connection instanceof HttpURLConnection http && http.getResponseCode() >= 400)
				throw new IOException("HTTP " + http.getResponseCode() + " from " + url);
			try (InputStream in = connection.getInputStream()) {
				return MAPPER.readValue(in, type);
			}
		} finally {
			if (connection instanceof HttpURLConnection http)
				http.disconnect();
		}
	}
}
