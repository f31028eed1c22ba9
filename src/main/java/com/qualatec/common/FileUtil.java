/*
 * Local file helpers: a storage check, whole-file UTF-8 reads, copying a stream to a file, and
 * copying the bundled number.text asset to a path. That copied table is what getUniqueToken reads.
 * All copies use one 4 KB loop.
 */
package com.qualatec.common;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 本地文件读写。
 */
public final class FileUtil {

	/**
	 * 存储类型：1为内部存储可用，2为不可用。
	 */
	public static int storageType;

	/**
	 * Returns 1 only when the files directory exists or can be created and is writable; otherwise
	 * it returns 2.
	 */
	public static int getStorageType(Context context) {
		File dir = context.getFilesDir();
		return (dir != null && (dir.isDirectory() || dir.mkdirs()) && dir.canWrite()) ? 1 : 2;
	}

	/**
	 * @return 文件内容，文件不存在或读取失败时为""
	 */
	public static String readFile(String path) {
		File file = new File(path);
		if (!file.isFile()) {
			return "";
		}
		try (InputStream in = new FileInputStream(file)) {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			copy(in, out);
			return out.toString("UTF-8");
		} catch (IOException e) {
			return "";
		}
	}

	/**
	 * 将输入流写入文件，流随后关闭。
	 * @return 是否写入成功
	 */
	public static boolean writeStream(InputStream in, String path) {
		// Both streams are try-with-resources, so the caller's stream is closed even if opening
		// the output file fails.
		try (InputStream source = in; OutputStream out = new FileOutputStream(path)) {
			copy(source, out);
			return true;
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * 将assets中的号段表保存到指定路径。
	 */
	public static boolean saveNumberFile(String path, Context context) {
		try {
			return writeStream(context.getAssets().open("number.text"), path);
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
	}

	private static void copy(InputStream in, OutputStream out) throws IOException {
		byte[] buffer = new byte[4096];
		int count;
		while ((count = in.read(buffer)) > 0) {
			out.write(buffer, 0, count);
		}
	}
}
