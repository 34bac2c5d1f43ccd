package utilities;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.concurrent.TimeoutException;

/**
 * Plain blocking HTTP for the search clients. Call it off the UI thread.
 */
public class SearchHelper {

	/**
	 * Sent as the User-Agent header when set. Subclasses put their own agent here before a request
	 * (see YPSearchHelper).
	 */
	public static String USER_AGENT = null;

	private static final int CONNECT_TIMEOUT = 10000;
	private static final int READ_TIMEOUT = 10000;

	/**
	 * GETs the URL and returns the body as UTF-8 text, line breaks kept. A connect or read taking
	 * longer than 10 s throws TimeoutException; an HTTP error status or any other I/O failure
	 * throws as well.
	 */
	public static String getInputStreamResponse(URL requestedURL) throws TimeoutException, Exception {
		HttpURLConnection con = (HttpURLConnection) requestedURL.openConnection();
		try {
			con.setRequestMethod("GET");
			con.setConnectTimeout(CONNECT_TIMEOUT);
			con.setReadTimeout(READ_TIMEOUT);
			if (USER_AGENT != null) {
				con.setRequestProperty("User-Agent", USER_AGENT);
			}

			StringBuilder sb = new StringBuilder();
			BufferedReader in = new BufferedReader(new InputStreamReader(con.getInputStream(), "UTF-8"));
			try {
				String line;
				while ((line = in.readLine()) != null) {
					sb.append(line).append("\n");
				}
			} finally {
				in.close();
			}
			return sb.toString();
		} catch (SocketTimeoutException e) {
			throw new TimeoutException(e.getMessage());
		} finally {
			con.disconnect();
		}
	}
}
