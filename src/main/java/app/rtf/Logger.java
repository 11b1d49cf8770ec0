/*
 * Keeps one shared instance whose level starts at NONE, so nothing is logged until initialize sets
 * a level. Every message passes through write, which drops those finer than the level, echoes the
 * rest to Log.d and appends them to the file when one is named.
 */
package app.rtf;

import android.util.Log;

import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * The runtime's internal log: messages go to the Android log and, once initialize names a file,
 * are appended to that file too, as far as the chosen level lets them through.
 */
public class Logger {
	/** Log levels, from the least to the most detailed; BASIC logs errors only. */
	public enum LogLevel { NONE, BASIC, SERVER, SERVER_MESSAGES, SUPPORT, GUI, DEVELOPMENT }

	private static final String TAG = "Torrazo";
	private static final Logger instance = new Logger();

	private String logFile;
	private LogLevel level = LogLevel.NONE;
	private boolean sync;

	public static Logger getInstance() {
		return instance;
	}

	public static Logger get() {
		return instance;
	}

	public synchronized void initialize(String file, LogLevel logLevel, boolean syncWrites, boolean startedFromStudio) {
		// An empty name is treated like null, so only the Android log is written.
		logFile = (file == null || file.length() == 0) ? null : file;
		level = logLevel == null ? LogLevel.NONE : logLevel;
		// Starting from Studio forces a flush after every line even without syncWrites.
		sync = syncWrites || startedFromStudio;
	}

	public LogLevel getLogLevel() {
		return level;
	}

	public boolean isLoggingEnabled() {
		return level != LogLevel.NONE;
	}

	public void log(String format, Object... args) {
		write(LogLevel.DEVELOPMENT, format(format, args));
	}

	public void log(Throwable e) {
		logException(e);
	}

	public void error(String format, Object... args) {
		writeErrorToLog(format(format, args));
	}

	public void logError(String message) {
		writeErrorToLog(message);
	}

	public void logException(Throwable e) {
		writeExceptionToLog(e, e.getMessage());
	}

	public void writeDevToLog(String format, Object... args) {
		write(LogLevel.DEVELOPMENT, format(format, args));
	}

	public void writeSupportToLog(String format, Object... args) {
		write(LogLevel.SUPPORT, format(format, args));
	}

	/**
	 * With always set the message sits at BASIC and shows at any level but NONE; otherwise it
	 * needs SERVER or finer.
	 */
	public void writeToLog(boolean always, String format, Object... args) {
		write(always ? LogLevel.BASIC : LogLevel.SERVER, format(format, args));
	}

	public void writeErrorToLog(String message) {
		// Log.e runs even when the level is NONE; only the copy through write is filtered.
		Log.e(TAG, String.valueOf(message));
		write(LogLevel.BASIC, "ERROR: " + message);
	}

	public void writeExceptionToLog(Throwable e) {
		writeExceptionToLog(e, e.getMessage());
	}

	public void writeExceptionToLog(Throwable e, String message) {
		StringWriter trace = new StringWriter();
		e.printStackTrace(new PrintWriter(trace));
		Log.e(TAG, String.valueOf(message), e);
		write(LogLevel.BASIC, "ERROR: " + message + "\n" + trace);
	}

	private static String format(String format, Object... args) {
		// Without arguments the pattern is not formatted, so a literal percent sign survives; a
		// bad pattern falls back to the raw text.
		if (args == null || args.length == 0)
			return format;
		try {
			return String.format(format, args);
		} catch (java.util.IllegalFormatException e) {
			return format;
		}
	}

	private synchronized void write(LogLevel messageLevel, String message) {
		// Levels compare by declaration order: at SUPPORT a GUI message is dropped and a SERVER
		// one kept.
		if (level == LogLevel.NONE || messageLevel.compareTo(level) > 0)
			return;
		Log.d(TAG, message);
		if (logFile == null)
			return;
		try (FileWriter out = new FileWriter(logFile, true)) {
			out.write(message);
			out.write('\n');
			if (sync)
				out.flush();
		} catch (IOException e) {
			Log.w(TAG, "cannot write the log file " + logFile, e);
		}
	}
}
