/*
 * Signs each request the TC3-HMAC-SHA256 way: a canonical request of method, path, the two signed
 * headers and the body hash is hashed into a string to sign, which is signed with a key derived
 * from the secret through date, service and "tc3_request". The signature and its scope go in the
 * Authorization header next to the action, timestamp, API version and region headers. The reply
 * body is returned as text whatever the HTTP status.
 */
package app.face;

import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Client of the cloud face-recognition API (service "iai"): each call is a JSON POST signed with
 * TC3-HMAC-SHA256. It blocks, so callers run it off the main thread. The answer is the service's JSON,
 * {"Response":{...}}; a failed connection is answered the same way with Response.Error.Message.
 */
public class FaceApiClient {

	/**
	 * Endpoint, credential pair and region used by request; region is sent as X-TC-Region.
	 */
	public static class Config {
		public final String url;
		public final String secretId;
		public final String secretKey;
		public final String region;

		public Config(String url, String secretId, String secretKey, String region) {
			this.url = url;
			this.secretId = secretId;
			this.secretKey = secretKey;
			this.region = region;
		}
	}

	// 接口地址可由设置 jinducon.faceUrl 指向其他服务器
	public static final Config defaultConfig = new Config(
			System.getProperty("jinducon.faceUrl", "https://iai.tencentcloudapi.com/"),
			"YOUR_SECRET_ID", "YOUR_SECRET_KEY", "ap-beijing");

	public static String request(String action, String json, Config config) {
		try {
			URL url = new URL(config.url);
			// Seconds since the epoch; the date below comes from the same value, so the scope date
			// and X-TC-Timestamp cannot disagree across midnight.
			long timestamp = System.currentTimeMillis() / 1000;
			SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
			// The scope date is UTC, not device time: timestamp 86400 gives "1970-01-02"
			// everywhere.
			format.setTimeZone(TimeZone.getTimeZone("UTC"));
			String date = format.format(new Date(timestamp * 1000));
			String contentType = "application/json; charset=utf-8";
			// Only content-type and host are signed, so the values sent below must match these
			// exactly; the empty line between "/" and the headers stands for the empty query
			// string.
			String canonical = "POST\n/\n\ncontent-type:" + contentType + "\nhost:" + url.getHost()
					+ "\n\ncontent-type;host\n" + sha256Hex(json);
			String scope = date + "/iai/tc3_request";
			String toSign = "TC3-HMAC-SHA256\n" + timestamp + "\n" + scope + "\n" + sha256Hex(canonical);
			// Derivation chain: the secret prefixed with "TC3" signs the date, that key signs the
			// service name, that one signs "tc3_request", and the final key signs the string to
			// sign.
			byte[] key = hmac(("TC3" + config.secretKey).getBytes(StandardCharsets.UTF_8), date);
			key = hmac(hmac(key, "iai"), "tc3_request");
			String signature = hex(hmac(key, toSign));

			HttpURLConnection connection = (HttpURLConnection) url.openConnection();
			connection.setConnectTimeout(10000);
			connection.setReadTimeout(10000);
			connection.setDoOutput(true);
			connection.setRequestMethod("POST");
			connection.setRequestProperty("Content-Type", contentType);
			connection.setRequestProperty("Authorization", "TC3-HMAC-SHA256 Credential=" + config.secretId + "/" + scope
					+ ", SignedHeaders=content-type;host, Signature=" + signature);
			connection.setRequestProperty("X-TC-Action", action);
			connection.setRequestProperty("X-TC-Timestamp", String.valueOf(timestamp));
			connection.setRequestProperty("X-TC-Version", "2018-03-01");
			connection.setRequestProperty("X-TC-Region", config.region);
			OutputStream out = connection.getOutputStream();
			out.write(json.getBytes(StandardCharsets.UTF_8));
			out.close();
			// Status 400 and above reads the error stream, so service errors come back as their
			// JSON body rather than as an exception.
			InputStream in = connection.getResponseCode() < 400 ? connection.getInputStream() : connection.getErrorStream();
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			for (int n; (n = in.read(buffer)) > 0; ) body.write(buffer, 0, n);
			in.close();
			return body.toString("UTF-8");
		} catch (Exception e) {
			Log.e("人脸比对", "请求失败", e);
			return "{\"Response\":{\"Error\":{\"Message\":\"网络连接失败，请稍后再试！\"}}}";
		}
	}

	private static byte[] hmac(byte[] key, String message) throws Exception {
		Mac mac = Mac.getInstance("HmacSHA256");
		mac.init(new SecretKeySpec(key, "HmacSHA256"));
		return mac.doFinal(message.getBytes(StandardCharsets.UTF_8));
	}

	private static String sha256Hex(String text) throws Exception {
		return hex(MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8)));
	}

	private static String hex(byte[] bytes) {
		StringBuilder hex = new StringBuilder();
		// Masking with 0xff keeps negative bytes to two hex digits, e.g. (byte) -1 prints as "ff".
		for (byte b : bytes) hex.append(String.format("%02x", b & 0xff));
		return hex.toString();
	}
}
