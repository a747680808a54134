/*
 * Appends timestamped lines to a file in the app's private files directory, but only while writing
 * is switched on.
 */
package zenmeza.qpos.Record;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * SDK日志写文件（应用私有目录下的 qpos_log.txt），打开后才写
 */
public final class Lw {
	private static final String FILE_NAME = "qpos_log.txt";
	private static volatile boolean isWrite = false;

	private Lw() {
	}

	public static void setWrite(boolean write) {
		isWrite = write;
	}

	/**
	 * synchronized so lines from different threads do not interleave. A null context, or writing
	 * switched off, drops the message.
	 */
	public static synchronized void WriteLog(Context context, String msg) {
		if (!isWrite || context == null) {
			return;
		}
		String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
		File file = new File(context.getFilesDir(), FILE_NAME);
		// Append mode keeps earlier lines. A failure goes to L.e, which prints only when L is
		// switched on.
		try (FileOutputStream out = new FileOutputStream(file, true)) {
			out.write((time + " " + msg + "\n").getBytes(StandardCharsets.UTF_8));
		} catch (Exception e) {
			L.e("write log failed: " + e);
		}
	}
}
