package app.rtf;

import android.os.Looper;

import java.io.PrintStream;

/**
 * Runtime helpers: assertions that log instead of throwing, thread naming and checks, clock
 * readings and index lists.
 */
public final class MiscUtils {
	private static final String WORK_THREAD_NAME = "WorkThread";
	private static final String GUI_THREAD_NAME = "GuiThread";

	private MiscUtils() {
	}

	/** Asserts the condition: a false one is logged as an assertion failure. */
	public static void setEnabled(boolean condition) {
		setEnabled("Assertion failed", condition);
	}

	public static void setEnabled(String message, boolean condition) {
		if (!condition)
			Logger.getInstance().writeErrorToLog(message + "\n" + stackTrace(new Throwable()));
	}

	/** Logs the message when the condition does not hold. */
	public static void setTrace(String message, boolean condition) {
		setEnabled(message, condition);
	}

	public static void printException(Throwable e, PrintStream out) {
		e.printStackTrace(out);
		Logger.getInstance().writeErrorToLog(stackTrace(e));
	}

	private static String stackTrace(Throwable e) {
		StringBuilder sb = new StringBuilder(String.valueOf(e));
		for (StackTraceElement el : e.getStackTrace())
			sb.append("\n\tat ").append(el);
		return sb.toString();
	}

	public static void setWorkThreadName() {
		Thread.currentThread().setName(WORK_THREAD_NAME);
	}

	public static void setGuiThreadName() {
		Thread.currentThread().setName(GUI_THREAD_NAME);
	}

	public static boolean isWorkThread() {
		return WORK_THREAD_NAME.equals(Thread.currentThread().getName());
	}

	public static boolean isGuiThread() {
		return Looper.getMainLooper().getThread() == Thread.currentThread();
	}

	/** A monotonic clock in milliseconds, for measuring durations. */
	public static long getTickMillis() {
		return System.nanoTime() / 1000000L;
	}

	/** The wall-clock time in milliseconds. */
	public static long currentTime() {
		return System.currentTimeMillis();
	}

	/** "2,0,5" gives {2, 0, 5}; an entry that is not a number gives -1, so "" gives {-1}. */
	public static int[] parseIndexes(String indexList) {
		String[] parts = (indexList == null ? "" : indexList).split(",");
		int[] indexes = new int[parts.length];
		for (int i = 0; i < parts.length; i++) {
			try {
				indexes[i] = Integer.parseInt(parts[i].trim());
			} catch (NumberFormatException e) {
				indexes[i] = -1;
			}
		}
		return indexes;
	}

	/** {2, 0, 5} gives "2,0,5". */
	public static String joinIndexes(int[] indexes) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < indexes.length; i++) {
			if (i > 0)
				sb.append(',');
			sb.append(indexes[i]);
		}
		return sb.toString();
	}
}
