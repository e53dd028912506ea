// Stand-in for kobjects' Base64 encoder: plain standard Base64, without line breaks.
package org.kobjects.base64;

public class Base64 {
	public static String encode(byte[] data) {
		return java.util.Base64.getEncoder().encodeToString(data);
	}
}
