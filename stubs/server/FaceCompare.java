// Stand-in for the cloud face-recognition service's CompareFace (served by AppServer), which can't be had here: it compares
// the two pictures it is sent, pixel by pixel on a 16x16 grey thumbnail, and scores their likeness 0-100.
package server;

import org.json.JSONObject;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.util.Base64;

import javax.imageio.ImageIO;

public class FaceCompare {

	static String answer(String body) {
		JSONObject response = new JSONObject();
		try {
			JSONObject request = new JSONObject(body);
			int[] a = thumbnail(request.optString("ImageA"));
			int[] b = thumbnail(request.optString("ImageB"));
			// Only a missing or undecodable picture yields NoFaceInPhoto here, unlike the real
			// service, which looks for a face.
			if (a == null || b == null) {
				response.put("Error", new JSONObject().put("Code", "InvalidParameterValue.NoFaceInPhoto").put("Message", "图片中没有人脸"));
			} else {
				long diff = 0;
				for (int i = 0; i < a.length; i++) diff += Math.abs(a[i] - b[i]);
				response.put("Score", Math.round(10000.0 * (1 - diff / (255.0 * a.length))) / 100.0);
			}
			return new JSONObject().put("Response", response).toString();
		} catch (Exception e) {
			return "{\"Response\":{\"Error\":{\"Code\":\"InvalidParameter\",\"Message\":\"请求参数错误\"}}}";
		}
	}

	private static int[] thumbnail(String base64) throws Exception {
		if (base64.isEmpty()) return null;
		BufferedImage image = ImageIO.read(new ByteArrayInputStream(Base64.getMimeDecoder().decode(base64)));
		if (image == null) return null;
		int[] grey = new int[256];
		for (int y = 0; y < 16; y++) {
			for (int x = 0; x < 16; x++) {
				int rgb = image.getRGB(x * image.getWidth() / 16, y * image.getHeight() / 16);
				grey[y * 16 + x] = (((rgb >> 16) & 255) * 30 + ((rgb >> 8) & 255) * 59 + (rgb & 255) * 11) / 100;
			}
		}
		return grey;
	}
}
