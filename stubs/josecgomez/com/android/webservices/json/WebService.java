/*
 * Stand-in for the outside JSON web service client library, which no registry serves: just the
 * members the app calls. webInvoke POSTs the parameters as a JSON object to the base URL plus the
 * method name and returns the answer's body, or null when the call fails.
 */
package josecgomez.com.android.webservices.json;

import android.util.Log;

import com.google.gson.GsonBuilder;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

public class WebService {

	private final String webServiceUrl;

	public WebService(String serviceName) {
		webServiceUrl = serviceName;
	}

	public String webInvoke(String methodName, Map<String, Object> params) {
		try {
			HttpURLConnection connection = (HttpURLConnection) new URL(webServiceUrl + methodName).openConnection();
			connection.setRequestMethod("POST");
			connection.setDoOutput(true);
			connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
			OutputStream out = connection.getOutputStream();
			out.write(new GsonBuilder().serializeNulls().create().toJson(params).getBytes("UTF-8"));
			out.close();
			InputStream in = connection.getInputStream();
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			for (int n; (n = in.read(buffer)) != -1;) {
				body.write(buffer, 0, n);
			}
			in.close();
			return body.toString("UTF-8");
		} catch (Exception e) {
			Log.e("WebService", "call " + methodName + " failed", e);
			return null;
		}
	}
}
