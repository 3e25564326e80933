// Stand-in for the app's backend (the real one can't be had here): stored uploads and generated files.
package com.evrorix.server;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.CRC32;
import java.util.zip.Deflater;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Files the server hands out: uploads kept in memory under a path (thumbnails "name_s.ext" share
 * the bytes of "name.ext"), plus small PNG images and an APK made in code.
 */
final class Media {

	private final Map<String, byte[]> files = new HashMap<>();
	private int seq;

	/** Stores bytes under /{dir}/{n}.{ext} and returns that path. */
	synchronized String put(String dir, String fileName, byte[] bytes) {
		String ext = extension(fileName, bytes);
		String path = "/" + dir + "/" + (++seq) + "." + ext;
		files.put(path, bytes);
		return path;
	}

	/** Bytes stored under the path, or under its full-size name for a "_s" thumbnail path; null if none. */
	synchronized byte[] get(String path) {
		byte[] b = files.get(path);
		if (b == null) {
			int dot = path.lastIndexOf('.');
			if (dot > 2 && path.substring(0, dot).endsWith("_s"))
				b = files.get(path.substring(0, dot - 2) + path.substring(dot));
		}
		return b;
	}

	static String contentType(String path) {
		String p = path.toLowerCase();
		if (p.endsWith(".png")) return "image/png";
		if (p.endsWith(".jpg") || p.endsWith(".jpeg")) return "image/jpeg";
		if (p.endsWith(".gif")) return "image/gif";
		if (p.endsWith(".apk")) return "application/vnd.android.package-archive";
		if (p.endsWith(".txt") || p.endsWith(".log")) return "text/plain; charset=utf-8";
		return "application/octet-stream";
	}

	/** Extension from the file name, else from the image magic bytes, else "dat". */
	static String extension(String fileName, byte[] b) {
		if (fileName != null) {
			int dot = fileName.lastIndexOf('.');
			if (dot >= 0 && dot < fileName.length() - 1) {
				String e = fileName.substring(dot + 1).toLowerCase();
				if (e.matches("[a-z0-9]{1,5}")) return e;
			}
		}
		if (b.length > 3 && (b[0] & 0xff) == 0x89 && b[1] == 'P' && b[2] == 'N' && b[3] == 'G') return "png";
		if (b.length > 2 && (b[0] & 0xff) == 0xff && (b[1] & 0xff) == 0xd8) return "jpg";
		if (b.length > 2 && b[0] == 'G' && b[1] == 'I' && b[2] == 'F') return "gif";
		return "dat";
	}

	/**
	 * A small RGB PNG: a filled square of the given colour with a lighter centre square, so that
	 * images made from different seeds can be told apart.
	 */
	static byte[] png(int size, int rgb) {
		try {
			int light = blend(rgb, 0xffffff);
			ByteArrayOutputStream raw = new ByteArrayOutputStream();
			for (int y = 0; y < size; y++) {
				raw.write(0);
				for (int x = 0; x < size; x++) {
					boolean inner = x >= size / 4 && x < size * 3 / 4 && y >= size / 4 && y < size * 3 / 4;
					int c = inner ? light : rgb;
					raw.write(c >> 16 & 0xff);
					raw.write(c >> 8 & 0xff);
					raw.write(c & 0xff);
				}
			}
			Deflater d = new Deflater();
			d.setInput(raw.toByteArray());
			d.finish();
			ByteArrayOutputStream z = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			while (!d.finished())
				z.write(buf, 0, d.deflate(buf));
			d.end();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			out.write(new byte[] { (byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n' });
			ByteArrayOutputStream ihdr = new ByteArrayOutputStream();
			int4(ihdr, size);
			int4(ihdr, size);
			ihdr.write(new byte[] { 8, 2, 0, 0, 0 });
			chunk(out, "IHDR", ihdr.toByteArray());
			chunk(out, "IDAT", z.toByteArray());
			chunk(out, "IEND", new byte[0]);
			return out.toByteArray();
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	/** A colour picked from a text, for per-user or per-image placeholder pictures. */
	static int colorOf(String seed) {
		int h = seed == null ? 0 : seed.hashCode();
		return 0x404040 | (h & 0xbfbfbf);
	}

	/** The downloadable "APK": a tiny zip archive naming the version it stands for. */
	static byte[] apk(int versionCode, String versionName) {
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			try (ZipOutputStream zip = new ZipOutputStream(out)) {
				zip.putNextEntry(new ZipEntry("version.txt"));
				zip.write(("evrorix " + versionName + " (" + versionCode + ")\n").getBytes(StandardCharsets.UTF_8));
				zip.closeEntry();
			}
			return out.toByteArray();
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	private static int blend(int a, int b) {
		int r = ((a >> 16 & 0xff) + (b >> 16 & 0xff)) / 2;
		int g = ((a >> 8 & 0xff) + (b >> 8 & 0xff)) / 2;
		int bl = ((a & 0xff) + (b & 0xff)) / 2;
		return r << 16 | g << 8 | bl;
	}

	private static void int4(ByteArrayOutputStream o, int v) {
		o.write(v >>> 24);
		o.write(v >>> 16 & 0xff);
		o.write(v >>> 8 & 0xff);
		o.write(v & 0xff);
	}

	private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
		byte[] t = type.getBytes(StandardCharsets.US_ASCII);
		int4(out, data.length);
		out.write(t);
		out.write(data);
		CRC32 crc = new CRC32();
		crc.update(t);
		crc.update(data);
		int4(out, (int) crc.getValue());
	}
}
