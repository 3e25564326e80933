package com.evrorix.socket;

public class SocketUitl {

	/**
	 * total is a comma-separated list of byte values; the header is everything up to "|BODY:|"
	 * within the first 100 bytes.
	 */
	public static byte[] GetBody(String total, StringBuffer headStr) {
		byte[] allByte = getByte(total);
		if (allByte == null || allByte.length <= 0)
			return new byte[1];
		int bn = 100;
		if (allByte.length < bn)
			bn = allByte.length;
			
		byte head[] = new byte[bn];
		for (int i = 0; i < head.length; i++) {
			head[i] = allByte[i];
		}
		String _headStr = new String(head);
		String body = "|BODY:|";
		int headint = _headStr.indexOf(body);
		if (headint != -1) {
			headStr.append(_headStr.substring(0, headint + body.length()));
			byte[] headbyte = headStr.toString().getBytes();
			// Offset is the header's length re-encoded with the default charset, e.g. a 20-byte
			// header leaves 80 of 100 bytes.
			byte body_bs[] = new byte[allByte.length - headbyte.length];
			for (int ii = 0; ii < body_bs.length; ii++) {
				body_bs[ii] = allByte[headbyte.length + ii];
			}
			return body_bs;
		} else 
			return new byte[1];
	}

	/**
	 * 用于将字符串转换成byte[]
	 */
	public static byte[] getByte(String text) {
		String newStr[] = text.split(",");
		byte[] ten = new byte[newStr.length];
		for (int j = 0; j < newStr.length; j++) {
			// Each value must fit -128..127, otherwise parseByte throws.
			ten[j] = Byte.parseByte(newStr[j]);
		}
		return ten;
	}
}
