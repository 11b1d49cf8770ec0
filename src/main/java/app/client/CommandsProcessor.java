package app.client;

import app.client.data.ActivityInfo;
import app.client.pipes.ProcessingState;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

/** Sends a container's pending commands for execution (to the server, or locally). */
public abstract class CommandsProcessor {
	public enum SendingInstruction {
		ONLY_COMMANDS, TASKS_AND_COMMANDS
	}

	public enum SessionStage {
		INITIAL, NORMAL
	}

	private String url;
	private ActivityInfo activityInfo = new ActivityInfo();

	public void setUrl(String url) {
		this.url = url;
	}

	public String getUrl() {
		return url;
	}

	public ActivityInfo getActivityInfo() {
		return activityInfo;
	}

	/** Readies a new session after the execution properties were (re)loaded. */
	public void prepare() {
		activityInfo = new ActivityInfo();
	}

	/** Starts the session; true when the main program arrived and can run. */
	public abstract boolean startSession() throws Exception;

	public final void execute(SendingInstruction instruction) {
		execute(instruction, SessionStage.NORMAL, null);
	}

	public abstract void execute(SendingInstruction instruction, SessionStage stage, ProcessingState state);

	/** Request data go Base64-encoded (UTF-8) inside the request's xml element. */
	public static String scramble(String text) {
		return Base64.getEncoder().encodeToString(text.getBytes(StandardCharsets.UTF_8));
	}
}
