/*
 * Builds URL-encoded queries with appendParam and sends them through a Communicator. This is the
 * registered service, or a factory-made one when none is registered. startSession sends the
 * opening parameters with no body and processes the answer as INITIAL into the main container.
 * execute sends ctxgroup, clientid and a fresh reqid together with the data XML, and processes the
 * answer as NORMAL into the current container. Cached files are cleared on prepare.
 */
package app.client.remote;

import app.client.ClientManager;
import app.client.CommandsProcessor;
import app.client.communication.Communicator;
import app.client.communication.CommunicatorFactory;
import app.client.data.ResponseAttributes;
import app.client.pipes.ProcessingState;
import app.task.DataContainer;
import app.task.DataContainerTable;
import app.task.MessageType;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.HttpException;

/**
 * Talks to the application server: the session's first request (appname, prgname, arguments,
 * ctxgroup, clientid as URL parameters) and later POSTs of the pending commands; each answer is
 * parsed into its container.
 */
public class RemoteCommandsProcessor extends CommandsProcessor {
	/** Files the server asked to prefetch while prefetching is active. */
	public static class PrefetchInfo {
		/**
		 * A public list that callers fill and read directly.
		 */
		public final ArrayList<String> files = new ArrayList<>();
		private boolean active;

		public boolean isActive() {
			return active;
		}

		public void setActive(boolean value) {
			active = value;
		}
	}

	private static RemoteCommandsProcessor instance;
	private final HashMap<String, String> cachedFiles = new HashMap<>();
	/**
	 * Null until setPrefetchInfo is called.
	 */
	private PrefetchInfo prefetchInfo;

	public static synchronized RemoteCommandsProcessor getInstance() {
		if (instance == null)
			instance = new RemoteCommandsProcessor();
		return instance;
	}

	/** Drops the singleton; the next session gets a new one. */
	public static synchronized void reset() {
		instance = null;
	}

	/** Server file paths and the URLs their cached copies come from. */
	public HashMap<String, String> getCachedFiles() {
		return cachedFiles;
	}

	public PrefetchInfo getPrefetchInfo() {
		return prefetchInfo;
	}

	public void setPrefetchInfo(PrefetchInfo info) {
		prefetchInfo = info;
	}

	@Override
	public void prepare() {
		super.prepare();
		// Runs after the base preparation, so each new session starts with no cached files.
		cachedFiles.clear();
	}

	@Override
	public boolean startSession() throws Exception {
		ClientManager manager = ClientManager.getInstance();
		StringBuilder query = new StringBuilder();
		appendParam(query, "appname", manager.getAppName());
		appendParam(query, "prgname", manager.getPrgName());
		appendParam(query, "arguments", manager.getArguments());
		appendParam(query, "globalparams", manager.getGlobalParams());
		appendParam(query, "ctxgroup", manager.getCtxGroup());
		appendParam(query, "clientid", manager.getClientId());
		// A null body: this request carries only its query parameters. An HttpException here is
		// not wrapped and leaves as the declared Exception.
		String response = communicator().send(query.toString(), null);
		DataContainer main = DataContainerTable.getInstance().getMain();
		manager.processResponse(response, main.getId(), MessageType.INITIAL, new ResponseAttributes());
		// The session counts as started only if the answer left at least one task in main and main
		// is not aborting.
		return main.getTasksCount() > 0 && !main.isAborting();
	}

	@Override
	public void execute(SendingInstruction instruction, SessionStage stage, ProcessingState state) {
		ClientManager manager = ClientManager.getInstance();
		DataContainer current = DataContainerTable.getInstance().getCurrent();
		// The early return comes before nextRequestId, so a skipped send uses up no request id.
		if (instruction == SendingInstruction.ONLY_COMMANDS && current.getCommandsTable().isEmpty())
			return;
		StringBuilder query = new StringBuilder();
		appendParam(query, "ctxgroup", manager.getCtxGroupString());
		appendParam(query, "clientid", manager.getClientId());
		appendParam(query, "reqid", String.valueOf(manager.getProcessor().nextRequestId()));
		// Task data goes into the body only for TASKS_AND_COMMANDS.
		String body = manager.buildDataXml(instruction == SendingInstruction.TASKS_AND_COMMANDS);
		String response;
		try {
			response = communicator().send(query.toString(), body);
		} catch (HttpException e) {
			// A transport failure becomes an unchecked ApplicationException with ERR_CONNECTION,
			// keeping the HttpException as its cause.
			throw new ApplicationException(e.getMessage(), ApplicationException.ERR_CONNECTION, e);
		}
		// Uses the id of the container that was current before the send.
		manager.processResponse(response, current.getId(), MessageType.NORMAL, new ResponseAttributes());
	}

	/** Called while no task could start: sends any commands still waiting. */
	public void handleIdle() {
		// ONLY_COMMANDS with an empty commands table returns without sending anything.
		execute(SendingInstruction.ONLY_COMMANDS);
	}

	private static Communicator communicator() {
		Communicator communicator = (Communicator) ClientManager.getInstance().getService(Communicator.class);
		return communicator != null ? communicator : CommunicatorFactory.create();
	}

	private static void appendParam(StringBuilder query, String name, String value) {
		// A null value leaves the parameter out entirely. For example, with only appname "a b" and
		// clientid "7" set, the query is appname=a+b&clientid=7.
		if (value == null)
			return;
		try {
			// Puts '&' before every parameter except the first.
			if (query.length() > 0)
				query.append('&');
			query.append(name).append('=').append(URLEncoder.encode(value, "UTF-8"));
		} catch (UnsupportedEncodingException e) {
			// Every Java platform supports UTF-8, so this branch is not expected to run.
			throw new IllegalStateException(e);
		}
	}
}
