/*
 * Keeps one process-wide client manager that gathers execution properties, starts the program and
 * runs its worker thread. startWithArgs takes the properties from a bundled resource, the
 * arguments or an ini file. Otherwise it resolves a URL that UrlLoader fetches off the UI thread
 * and applies back on it. A successful route ends in startProgram, which registers services, sets
 * up logging and a first data container, and launches the worker. The worker starts tasks and
 * pumps events until the main container aborts, then shuts the GUI down. Parse methods read tags
 * from the shared XmlParser and move its index, and property getters cache their first read.
 */
package app.client;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Environment;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.text.InputType;
import android.util.SparseArray;
import android.util.Xml;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatEditText;

import engine.core.StateStack;
import app.cache.CacheHelper;
import app.cache.EncryptedCache;
import app.client.commands.ClientCommand;
import app.client.commands.types.CommandFactory;
import app.client.commands.types.ContextTerminationCommand;
import app.client.commands.types.TaskCommand;
import app.client.communication.Communicator;
import app.client.communication.CommunicatorFactory;
import app.client.communication.DirectChannel;
import app.client.connector.ClientConnector;
import app.client.connector.DataViewInfo;
import app.client.content.ContentRetriever;
import app.client.data.ActivityInfo;
import app.client.data.Archive;
import app.client.data.ResponseAttributes;
import app.client.environment.EnvironmentHandler;
import app.client.events.EventScope;
import app.client.events.EventsManager;
import app.client.events.RuntimeEvent;
import app.client.gui.TaskForm;
import app.client.gui.TaskVisual;
import app.client.http.HttpManager;
import app.client.local.LocalCommandsProcessor;
import app.client.local.SceneStore;
import app.client.local.messages.MessageBox;
import app.client.pipes.PipeStore;
import app.client.pipes.ProcessingState;
import app.client.remote.ApplicationException;
import app.client.remote.RemoteCommandsProcessor;
import app.client.tables.LanguageData;
import app.client.tables.NetworkStore;
import app.client.tables.SessionStore;
import app.client.tables.TaskStore;
import app.client.util.ClientException;
import app.client.util.ExecutionProperties;
import app.client.util.FileStore;
import app.client.util.HostUtils;
import app.client.util.PropertiesPublisher;
import app.common.ClientCallbacks;
import app.common.RequestChannel;
import app.common.StringCodec;
import app.gui.GuiManager;
import app.menu.LocationProvider;
import app.gui.task.TaskBase;
import app.menu.gui.tasks.TaskInterface;
import app.rtf.ClientState;
import app.rtf.CommandIds;
import app.rtf.Logger;
import app.rtf.MiscUtils;
import app.rtf.NetworkUtils;
import app.rtf.PermissionUtils;
import app.task.DataContainer;
import app.task.DataContainerTable;
import app.task.MessageType;
import app.task.Task;
import app.task.TaskRegistry;
import app.task.TaskService;
import app.task.TaskServiceImpl;
import app.util.xml.XmlParser;

import com.magic.java.elemnts.RefParam;
import com.magic.java.elemnts.StringUtils;
import com.torrazo.core.CoreApplication;
import com.torrazo.core.R;
import com.torrazo.unipaas.gui.Bounds;
import com.torrazo.unipaas.gui.StatusDialog;
import app.ui.tree.TreeNode;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLConnection;
import java.net.UnknownHostException;
import java.security.InvalidKeyException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Pattern;

import org.apache.http.HttpException;

/**
 * Singleton that holds the client's execution properties, starts the program
 * and runs the worker thread.
 */
public class ClientManager {
	public static boolean enabledByDefault = true;
	private final ArrayList<Integer> taskIds = new ArrayList<>();
	private String recentUrl;

	/**
	 * Set by resolveUrl when neither the properties, the launch URI nor the saved preference
	 * supply a URL. UrlLoader.apply then shows the URL dialog instead of an error message.
	 */
	private boolean showUrlPrompt;

	/**
	 * Becomes true when UrlLoader.fetch fails and the execution properties are taken from the copy
	 * cached by the last successful fetch; exposed through isFallbackUsed.
	 */
	private boolean fallbackUsed;

	/**
	 * Pairs a URL with the place it was found. UrlLoader.fetch writes the URL to the preferences
	 * after a successful download only when the source is COMMAND_LINE; the dialog's OK handler
	 * saves its own input before connecting.
	 */
	private class AppUrlInfo {
		private String url;
		private UrlSource source;
	}

	public MessageBox getMessageBox(int messageId, int showFlags) {
		return connector.createMessage(messageId, showFlags);
	}

	private enum UrlSource {
		EXECUTION_PROPERTIES(1),
		COMMAND_LINE(2),
		SETTINGS(3);

		/**
		 * Each constant registers itself under its number while the enum class initializes. Java
		 * builds enum constants before it runs any other static initializer, so the lookup cannot
		 * come from a field initializer and is created on first use by getLookup.
		 */
		private UrlSource(int value) {
			getLookup().put(value, this);
		}

		private static SparseArray<UrlSource> byId;

		private static SparseArray<UrlSource> getLookup() {
			if (byId == null) {
				synchronized (UrlSource.class) {
					if (byId == null) {
						byId = new SparseArray<UrlSource>();
					}
				}
			}
			return byId;
		}
	}

	/**
	 * Only the exact, case-sensitive value "Y" turns the option on. A missing property or "y"
	 * gives false, unlike the flags below that compare with compareToIgnoreCase.
	 */
	public static boolean useXpThemes() {
		String xpt = getInstance().execProperties.getProperty("UseWindowsXPThemes");
		return xpt != null ? xpt.equals("Y") : false;
	}

	/**
	 * Body of the worker thread started by startWorker. If the commands processor manager allows
	 * execution, it repeatedly starts the program and pumps events for the main container until
	 * that container reports it is aborting. Whatever happens, the finally block clears the
	 * connected flag, removes the cache directory in debug mode, and shuts the GUI down once no
	 * windows remain.
	 */
	Runnable workerTask = new Runnable() {
		@Override
		public void run() {
			MiscUtils.setWorkThreadName();
			MiscUtils.setEnabled(ClientManager.this.execProperties.size() > 0);

			// The communicator is created on the worker thread and registered as a service before
			// any command is processed, so later getService(Communicator.class) lookups find it.
			Communicator communicator = CommunicatorFactory.create();
			getInstance().putService(Communicator.class, communicator);

			try {
				if (CommandsProcessorManager.shouldStartExecution()) {
					CommandsProcessor processor = CommandsProcessorManager.getCommandsProcessor();
					DataContainerTable table = DataContainerTable.getInstance();
					DataContainer container = table.getMain();
					// The main container becomes the current one before the first
					// startTaskInternal call, which processes its default request against the
					// table's current container.
					table.setCurrentIndex(container.getId());
					setState(ClientState.EXECUTING);
					// The session's first answer is in: errors from here on show over its windows.
					connected = true;

					// Each pass starts the program unless the container is already aborting. When
					// no task was started, a remote processor first gets its idle handling and the
					// events loop runs for the container alone; otherwise the loop is given the
					// started task. The abort check runs again after the events loop returns, so
					// an abort raised during that loop ends the cycle.
					do {
						Task startedTask;
						if (!container.isAborting()) {
							startedTask = startTaskInternal(false, false, false, processor.getActivityInfo(), null);
						} else {
							startedTask = null;
						}

						if (startedTask == null) {
							if (processor instanceof RemoteCommandsProcessor) {
								((RemoteCommandsProcessor) processor).handleIdle();
							}
							eventProcessor.runEventsLoop(container);
						} else {
							eventProcessor.runEventsLoop(container, startedTask);
						}
					} while (!container.isAborting());

					eventProcessor.exitLoop(true);
				}
			} catch (Exception e) {
				e.printStackTrace();

				// Exceptions go through handleError, which shows a message box, except an
				// ApplicationException with error code -11. A failure inside handleError is only
				// printed, so the loop below is still exited.
				if (!(e instanceof ApplicationException) || ((ApplicationException) e).getErrorCode() != -11) {
					try {
						handleError(e);
					} catch (Exception ePrint) {
						e.printStackTrace();
					}
				}

				// On an HttpException this fixed connection-failure message box is shown after
				// handleError has run.
				if (e instanceof HttpException) {
					LocationProvider.showMessageBox(null, getInstance().localize(CommandIds.ERROR_TITLE),
							"Application not found or failed to connect to application URL.", 16);
				}
				eventProcessor.exitLoop(true);
			} catch (Error e2) {
				e2.printStackTrace();
			} finally {
				connected = false;
				// In debug mode the whole cache directory is deleted when the worker ends; an
				// empty or null path from CacheHelper skips the deletion.
				if (debugMode) {
					String tempPath = CacheHelper.getCacheDir();
					if (!StringUtils.isNullOrEmpty(tempPath)) {
						FileStore.deleteDirectory(tempPath);
					}
				}

				// GuiManager.shutdown runs only after g_Windows is empty; this thread polls until
				// then.
				while (CoreApplication.getInstance().g_Windows.size() > 0) {
					// wait until all the windows are closed
					SystemClock.sleep(10);
				}
				GuiManager.shutdown();
			}
		}
	};
	private String debugParams;
	private String requestsPipeId;
	private EventsManager eventProcessor;
	private PipeStore pipeStore;
	private String arguments;
	private boolean paused;
	private IServiceRegistry serviceRegistry = new IServiceRegistry();
	private StateStack dataListeners;
	private boolean sessionStarted;
	private boolean busy;
	private NetworkStore networkStore;
	private ExecutionProperties execProperties;
	private long startTime;
	private boolean connected;
	/**
	 * -1 means the client is in no context group. terminate only tries the server when the id
	 * differs from -1, and handleError treats any other value as membership.
	 */
	private long ctxGroupId;

	public final void setUserName(String value) {
		this.execProperties.setProperty("userName", value);
	}

	public final void setPassword(String value) {
		this.execProperties.setProperty("password", value);
	}

	private static boolean startedFromStudio;
	private String clientId;
	private ArrayList pendingList;
	private SessionStore sessionStore;
	private LanguageData languageData;
	private Archive archive;
	/**
	 * Nesting depth of startTaskInternal calls. Only the outermost call, seen at depth 1, reports
	 * the task start and processes the default request.
	 */
	private int startProgDepth;
	private XmlParser responseReader;
	private TaskRegistry taskRegistry;
	private TaskForm treeRoot;
	private String requester;
	private SceneStore sceneStore;
	private TaskStore taskStore;
	private static ClientManager instance;
	private static boolean debugMode;
	/**
	 * Starts as true and decides whether buildDataXml scrambles the data it produces; setScramble
	 * and shouldScramble log every change and read.
	 */
	private boolean scrambleMessages;
	private String protocol;
	private String server;
	private final ClientConnector connector;
	private EnvironmentHandler environment;

	private String prgName;

	private String prgDescription;
	private ClientState state;
	private final StateStack listenerRegistry;
	private int startCount;
	private String localId;

	private String executionUrl;
	private String appName;
	private String secureRecentApps;
	private Uri cachedUri;

	/**
	 * Initializes the GUI platform only the first time; later calls find it initialized and do
	 * nothing.
	 */
	public static void initPlatform() {
		if (!GuiManager.isInitialized()) {
			GuiManager.initialize();
		}
	}

	/**
	 * Runs on the GUI thread, which it names, after the properties have been loaded. Service
	 * registration and platform setup always happen. When the properties are empty it stops there
	 * and no worker thread starts, so the program never begins executing. An InvalidKeyException
	 * from the encrypted cache is only logged, and start-up continues.
	 */
	private void startProgram() {
		MiscUtils.setGuiThreadName();
		CoreApplication.getInstance().StartProgram = true;
		// register services
		getInstance().registerServices();
		try {
			EncryptedCache.createInstance().configure(false, null);
		} catch (InvalidKeyException e) {
			Logger.getInstance().logException(e);
		}

		initPlatform();

		if (getInstance().execProperties.size() != 0) {
			// Set initial HTTP request timeout
			getInstance().setRequestTimeout(getInstance().getFirstRequestTimeout());
			getInstance().getProcessor().initRequestId();

			// InternalLog
			Logger.getInstance().initialize(
					getInstance().getInternalLogFile(),
					getInstance().parseMode(getInstance().getInternalLogLevel()),
					"Y".equalsIgnoreCase(getInstance().getInternalLogSync()),
					isStartedFromStudio());
			// The request container is created and added to the table before startWorker, so the
			// table is already populated when the worker thread starts reading it.
			DataContainer request = new DataContainer(0, null, false);
			DataContainerTable.getInstance().add(request, 0, true);

			// The files the app bundles (assets/cache, their types in assets/cachelist.txt) go
			// into its cache once per install or update.
			if (CacheHelper.hasCacheListAsset() && CacheHelper.hasPackageUpdated()) {
				try {
					CacheHelper.loadCacheListFromAssets();
					CacheHelper.copyAssetsRecursive("cache");
				} catch (IOException e) {
					Logger.getInstance().logException(e);
				}
			}

			// Starts the worker task
			getInstance().startWorker();
		}
	}

	/**
	 * Reads the properties text saved by writeCachedUrl, sizing the buffer from available() and
	 * decoding it as UTF-8. Any I/O failure, including a missing file when no fetch has succeeded
	 * yet, is printed and yields null. UrlLoader.apply then treats that null like an empty
	 * response.
	 */
	private String readCachedUrl() {
		{
			try {
				InputStream in = CoreApplication.getInstance().openFileInput("URL_execution.properties");

				// get the size from the file (still in bytes)
				int size = in.available();

				// initialize byte array
				byte[] buffer = new byte[size];

				// read the whole file
				while (buffer.length > 0 && in.read(buffer) != -1) {
				}

				in.close();
				return new String(buffer, 0, size, Xml.Encoding.UTF_8.toString());
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}

			return null;
		}
	}

	/**
	 * Called by UrlLoader.fetch after each successful download, so the file holds the most recent
	 * properties text fetched; readCachedUrl serves it when a later fetch fails.
	 */
	private void writeCachedUrl(String content) {
		try {
			// MODE_PRIVATE makes each write replace the file. Errors are only
			// printed.
			FileOutputStream stream = CoreApplication.getInstance().openFileOutput("URL_execution.properties", Context.MODE_PRIVATE);
			stream.write(content.getBytes(Xml.Encoding.UTF_8.toString()));
			stream.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * After this, the next getInstance call constructs a new manager, whose constructor registers
	 * the static callbacks again. Objects that kept a reference to the old manager keep using it.
	 */
	public static void resetInstance() {
		if (instance != null) {
			instance = null;
		}
	}

	/**
	 * Location of an ini file on public external storage. checkStoragePermission passes it as a
	 * "/ini=" argument when the app starts with no arguments and the file exists.
	 */
	private static String getIniPath() {
		return Environment.getExternalStoragePublicDirectory("MagicSetup").getPath() + "/execution.properties";
	}

	private void startWorker() {
		// The stack size is 1 << 20 = 1 MiB (32 KiB overflowed while classes load), a request the VM may ignore.
		this.workerThread = new Thread(CoreApplication.getInstance().g_ThreadGroup, this.workerTask, "WorkerThread", 1 << 20);
		workerThread.start();
	}

	/**
	 * Builds every store, parser and registry the client uses. The state begins as INITIALIZING
	 * and the context group id as -1, meaning no group.
	 */
	private ClientManager() {
		setState(ClientState.INITIALIZING);
		this.serviceRegistry = new IServiceRegistry();
		this.ctxGroupId = -1L;
		this.responseReader = new XmlParser();
		this.eventProcessor = new EventsManager();
		this.taskStore = new TaskStore();
		debugMode = false;
		this.languageData = new LanguageData();
		this.networkStore = new NetworkStore();
		this.sessionStore = new SessionStore();
		this.pipeStore = new PipeStore();
		this.sceneStore = new SceneStore();
		this.dataListeners = new StateStack();
		this.listenerRegistry = new StateStack();
		this.startCount = 0;
		taskRegistry = new TaskRegistry();
		setStartTime(MiscUtils.getTickMillis());
		treeRoot = null;
		this.sessionStarted = false;
		this.scrambleMessages = true;
		pendingList = new ArrayList();
		archive = new Archive();
		execProperties = new ExecutionProperties();
		this.busy = false;
		this.environment = new EnvironmentHandler();
		connector = new ClientConnector();
		// The client id joins the local host name and the application object's hash code, for
		// example "host_1234". When the host name cannot be resolved, the hash code alone is used.
		try {
			clientId = HostUtils.getLocalHostName() + "_"
					+ CoreApplication.getInstance().hashCode();
		} catch (UnknownHostException e) {
			clientId = "" + CoreApplication.getInstance().hashCode();
			e.printStackTrace();
		}
		// The instance is published before ContextManager is created and the callbacks are
		// registered. Any getInstance call made during the rest of construction then returns this
		// object instead of starting another construction.
		setInstance(this);

		// initializes the context manager singleton
		new ContextManager();
		fallbackUsed = false;

		registerCallbacks();
	}

	private static void setInstance(ClientManager value) {
		instance = value;
	}

	public final void setSkipAuthentication(boolean value) {
		execProperties.setProperty("SkipAuthentication",
				Boolean.valueOf(value).toString());
	}

	public final StateStack getListenerRegistry() {
		return listenerRegistry;
	}

	public final void setBusy(boolean busy) {
		this.busy = busy;
	}

	public final String getEnvVars() {
		return execProperties.getProperty("envvars");
	}

	public static boolean isStartedFromStudio() {
		return startedFromStudio;
	}

	public final NetworkStore getNetworkStore() {
		return networkStore;
	}

	public final LanguageData getLanguageData() {
		return languageData;
	}

	public final EnvironmentHandler getEnvironment() {
		return environment;
	}

	/**
	 * Creates the manager on first use, checking again under a class-level lock. resetInstance
	 * clears it so a later call builds a fresh one.
	 */
	public static ClientManager getInstance() {
		if (instance == null) {
			synchronized (ClientManager.class) {
				if (instance == null) {
					instance = new ClientManager();
				}
			}
		}
		return instance;
	}

	/**
	 * Shows a modal error whose only button ends the application. It cannot be dismissed by back
	 * or outside touches, and it is skipped when the current activity is already finishing.
	 */
	private void showError(String errmsg) {
		AlertDialog.Builder dlgBuilder = new AlertDialog.Builder(CoreApplication.getInstance().currentActivity);
		dlgBuilder.setMessage(errmsg);
		dlgBuilder.setNegativeButton("OK", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				CoreApplication.getInstance().ExitProgram();
			}
		});

		dlgBuilder.setTitle(localize(CommandIds.ERROR_TITLE));
		dlgBuilder.setIcon(android.R.drawable.ic_delete);
		dlgBuilder.setCancelable(false);
		if (!CoreApplication.getInstance().currentActivity.isFinishing()) {
			dlgBuilder.show();
		}
	}

	private String getRequester() {
		return execProperties.getProperty("requester");
	}

	private AppUrlInfo resolveUrl() {
		AppUrlInfo appurl = new AppUrlInfo();
		String url = execProperties.getValue("url");
		if (!StringUtils.isNullOrEmpty(url)) {
			appurl.url = url;
			appurl.source = UrlSource.EXECUTION_PROPERTIES;
		} else {
			Uri applicationURL = CoreApplication.getInstance().applicationURL;
			if (applicationURL != null && applicationURL.getQuery() != null
					&& applicationURL.getQuery().toLowerCase().startsWith("url=")) {
				url = applicationURL.getQuery().substring(4);
			}
			if (!StringUtils.isNullOrEmpty(url)) {
				appurl.url = url;
				appurl.source = UrlSource.COMMAND_LINE;
			} else {
				String savedUrl = PreferenceManager.getDefaultSharedPreferences(CoreApplication.getInstance()
						.getBaseContext()).getString("URL", "");
				if (!StringUtils.isNullOrEmpty(savedUrl)) {
					appurl.url = savedUrl;
					appurl.source = UrlSource.SETTINGS;
				} else {
					showUrlPrompt = true;
				}
			}
		}
		return appurl;
	}

	/**
	 * Records the code both in GuiController and in the task registry under a null task.
	 */
	public final void setErrorCode(int eCode) {
		GuiController.setErrorCode(eCode);
		TaskRegistry registry = this.taskRegistry;
		if (registry != null) {
			registry.put(null, eCode);
		}
	}

	public void setRequestTimeout(int timeout) {
		HttpManager.getInstance().setCurrentTimeout(timeout);
	}

	public void setExecutionUrl(String value) {
		executionUrl = value;
	}

	public final void setDebugMode(boolean isDebug) {
		debugMode = isDebug;
	}

	public XmlParser getResponseReader() {
		return responseReader;
	}

	/**
	 * A null value removes the property instead of storing null.
	 */
	public final void setGlobalParams(String value) {
		if (value != null) {
			execProperties.setProperty("globalparams", value);
		} else {
			execProperties.remove("globalparams");
		}
	}

	public final void setCtxGroup(String value) {
		execProperties.setProperty("CtxGroup", value);
	}

	public final void setInternalLogLevel(String value) {
		execProperties.setProperty("InternalLogLevel", value);
	}

	/**
	 * Installs static providers so shared code can ask this manager for the context group, client
	 * id and generic-error setting. The client id and generic-error providers are bound to this
	 * instance, while the context group provider reads through getInstance.
	 */
	public void registerCallbacks() {
		ClientCallbacks.ctxGroupProvider = new ClientCallbacks.CtxGroupProvider() {
			@Override
			public String getCtxGroup() {
				return getCtxGroupString();
			}
		};

		ClientCallbacks.clientIdProvider = new ClientCallbacks.ClientIdProvider() {
			@Override
			public String getClientId() {
				return ClientManager.this.getClientId();
			}
		};

		ClientCallbacks.genericErrorProvider = new ClientCallbacks.GenericErrorProvider() {
			@Override
			public boolean showGenericError() {
				return ClientManager.this.showGenericError();
			}
		};
	}

	/**
	 * Turns the numeric id into text, so a client outside any group reports "-1".
	 */
	public String getCtxGroupString() {
		return String.valueOf(getInstance().getCtxGroupId());
	}

	public final String getClientId() {
		return clientId;
	}

	public final String getUserName() {
		return execProperties.getProperty("userName");
	}

	public final String getPassword() {
		return execProperties.getProperty("password");
	}

	public final String getCtxGroup() {
		return execProperties.getProperty("CtxGroup");
	}

	public final String getGlobalParams() {
		return execProperties.getProperty("globalparams");
	}

	/**
	 * True only for the exact text "true", which is what setSkipAuthentication stores; "TRUE" or
	 * "Y" count as false.
	 */
	public final boolean isAuthSkipped() {
		String skipAuth = execProperties.getProperty("SkipAuthentication");
		return (!StringUtils.isNullOrEmpty(skipAuth) && Boolean.toString(true)
				.equals(skipAuth));
	}

	public final String getInternalLogLevel() {
		return execProperties.getValue("InternalLogLevel");
	}

	public final String getInternalLogFile() {
		return execProperties.getValue("InternalLogFile");
	}

	public final String getInternalLogSync() {
		return execProperties.getValue("InternalLogSync");
	}

	public ClientState getState() {
		return state;
	}

	/**
	 * Connecting is the default. A missing property, or any value other than "n" after
	 * lower-casing, keeps it on, so "N" turns it off while "No" does not.
	 */
	public boolean shouldConnectOnStartup() {
		String autoConnect = execProperties.getProperty("ConnectOnStartup");
		return autoConnect == null
				|| StringUtils.compare(autoConnect.toLowerCase(Locale.getDefault()), "n") != 0;
	}

	public boolean isFallbackUsed() {
		return this.fallbackUsed;
	}

	public final boolean isConnected() {
		return connected;
	}

	public final PipeStore getPipeStore() {
		return pipeStore;
	}

	public void setState(ClientState value) {
		state = value;
	}

	/**
	 * "Y" in any case turns the option on; a missing or different value leaves it off.
	 */
	public final boolean logSequenceForMonitor() {
		String clientLogseq = execProperties.getProperty("LogClientSequenceForActivityMonitor");
		return (clientLogseq != null && clientLogseq.compareToIgnoreCase("Y") == 0);
	}

	public final boolean isStatisticsShown() {
		String showStat = execProperties.getProperty("DisplayStatisticInformation");
		return (showStat != null && showStat.compareToIgnoreCase("Y") == 0);
	}

	/**
	 * On by default; only "N", in any case, turns generic error messages off.
	 */
	public boolean showGenericError() {
		String isGenericErrorEnabled = execProperties
				.getProperty("DisplayGenericError");

		return (isGenericErrorEnabled == null || !isGenericErrorEnabled
				.equalsIgnoreCase("N"));
	}

	/**
	 * Converts the property from seconds to milliseconds, so "30" gives 30000. A zero or negative
	 * value falls back to HttpManager.defaultTimeout, and a value that is not an integer throws
	 * NumberFormatException.
	 */
	public int getFirstRequestTimeout() {
		if (execProperties.getProperty("FirstHTTPRequestTimeout") != null) {
			int firstRequestTimeout = Integer.parseInt(execProperties
					.getProperty("FirstHTTPRequestTimeout"));
			if (firstRequestTimeout > 0) {
				return firstRequestTimeout * 1000; // seconds to milliseconds
			}
		}
		return HttpManager.defaultTimeout;
	}

	/**
	 * Walks the tasks of every live container and handles each visible task whose visual is marked
	 * as having a connection change. The mark is cleared; a visual that is not open then gets its
	 * connection state updated inside its own execution-stack frame, while an open one is
	 * refreshed. The success argument reaches updateConnectionState negated.
	 */
	private void updateConnection(boolean success) {
		DataContainerTable table = DataContainerTable.getInstance();
		for (int i = 0; i < table.size(); i++) {
			DataContainer container = table.get(i);

			if (container != null && !container.isAborting()) {
				int tasksLength = container.getTasksCount();
				for (int j = 0; j < tasksLength; j++) {
					Task task = container.getTask(j);
					TaskVisual taskVisual = task
							.getVisual();

					if (task.isVisible()
							&& taskVisual != null
							&& taskVisual
									.isConnectionChanged()) {
						taskVisual.setConnectionChanged(
								false);
						if (!taskVisual.isOpen()) {
							this.eventProcessor.pushExecStack();
							taskVisual.updateConnectionState(false,
									!success);
							this.eventProcessor.popExecStack();
							// Once a closed visual has been updated, the remaining tasks of the
							// same container are skipped; the outer loop goes on with the next
							// container.
							break;
						}

						this.eventProcessor.refreshTask(task);
					}
				}
			}
		}
	}

	/**
	 * Reruns internal events 1003 and then 1004 for every remote task that is listening, each task
	 * in its own pushed execution-stack frame. Listening is off while they run and is turned back
	 * on afterwards. Event 1004 is skipped when handling 1003 asked to stop execution.
	 */
	public final void refreshTasks() {
		DataContainerTable table = DataContainerTable.getInstance();
		for (int i = 0; i < table.size(); i++) {
			DataContainer container = table.get(i);

			if (container != null && !container.isAborting()) {
				Task currentTask;
				int tasksLength = container.getTasksCount();
				for (int j = 0; j < tasksLength; j++) {
					currentTask = container.getTask(j);

					if (currentTask.isRemote()
							&& currentTask.isListening()) {
						currentTask.setListening(false);
						eventProcessor.pushExecStack();
						eventProcessor.handleInternalEvent(currentTask, 1003, true);
						if (!eventProcessor.getStopExecution())
							eventProcessor.raiseInternalEvent(currentTask, 1004);

						eventProcessor.popExecStack();
						currentTask.setListening(true);
					}
				}
			}
		}
	}

	/**
	 * Marks local tasks that need a refresh for a full redraw, and activates each visible visual
	 * that is not yet activated. Because setActivated(true) comes first, a visual gets
	 * updateVisibility only on the first pass that finds it inactive.
	 */
	public final void updateTaskStates() {
		DataContainerTable table = DataContainerTable.getInstance();
		for (int i = 0; i < table.size(); i++) {

			DataContainer container = table.get(i);
			if (container != null && !container.isAborting()) {
				for (int j = 0; j < container.getTasksCount(); j++) {
					Task task = container.getTask(j);
					if (task != null) {
						TaskVisual taskVisual = task.getVisual();
						if (taskVisual != null && !task.isRemote()
								&& task.needsRefresh())
							taskVisual.setRefreshAll(true);

						if (taskVisual != null && task.isVisible()
								&& !taskVisual.isActivated()) {
							taskVisual.setActivated(true);
							task.updateVisibility();
						}
					}
				}
			}
		}
	}

	/**
	 * Clears the mark on every task of each live container; updateDisplay calls it before queuing
	 * a new command.
	 */
	public final void clearAllFlags() {
		DataContainerTable table = DataContainerTable.getInstance();
		for (int i = 0; i < table.size(); i++) {
			DataContainer container = table.get(i);
			if (container != null && !container.isAborting()) {
				int tasksLength = container.getTasksCount();
				for (int k = 0; k < tasksLength; k++) {
					container.getTask(k).setMarked(false);
				}
			}
		}
	}

	/**
	 * A null or empty response returns false and leaves the state alone. Otherwise clearState
	 * drops the cached values so the getters read the new properties, and the properties are
	 * replaced by what the response text loads. The result is true only when none of the five
	 * required values is missing.
	 */
	private boolean loadUrl(String url) {
		boolean appLoaded = false;
		if (!StringUtils.isNullOrEmpty(url)) {
			clearState();
			execProperties = new ExecutionProperties();
			execProperties.load(url);
			appLoaded = (!hasMissingParams());
		}
		return appLoaded;
	}

	/**
	 * Starts every task found at control indices 1 to maxCtlIdx of the first container; index 0 is
	 * left to startTaskInternal. The result is the first non-null task any of them returned: null
	 * from index 1 and T from index 3 give T. A second non-null task triggers the setEnabled call
	 * in startTaskAt.
	 */
	public Task startTask(boolean delayUpdate,
			boolean noPermCheck,
			ActivityInfo activity,
			DataViewInfo dataView) {
		DataContainerTable table = DataContainerTable.getInstance();
		Task result = null;
		RefParam<Task> lastStarted = new RefParam<>(null);
		RefParam<Task> nonInteractive = new RefParam<>(null);
		int maxCtlIdx = table.get(0).getMaxCtlIdx();
		for (int i = 1; i <= maxCtlIdx; i++) {
			if (table.getTask(i) != null) {
				startTaskAt(i, delayUpdate, noPermCheck, activity, dataView,
						lastStarted, nonInteractive);
				result = nonInteractive.value;
			}
		}
		return result;
	}

	/**
	 * Starts the task stored at ctlIdx and reports through both holders: lastStarted always takes
	 * the returned task, while nonInteractive keeps the first non-null one.
	 */
	private static void startTaskAt(int ctlIdx, boolean delayUpdate, boolean noPermCheck,
			ActivityInfo activity, DataViewInfo dataView,
			RefParam<Task> lastStarted, RefParam<Task> nonInteractive) {
		Task task = DataContainerTable.getInstance().getTask(ctlIdx);
		Logger.getInstance().writeDevToLog("  ClientManager.startProg: ctlIdx=%d, task=%s",
				new Object[]{ctlIdx, task});
		Task startedTask = (Task) task.start(noPermCheck, delayUpdate, activity, dataView, delayUpdate);
		lastStarted.value = startedTask;
		if (nonInteractive.value == null) {
			nonInteractive.value = startedTask;
		} else if (startedTask != null) {
			MiscUtils.setEnabled("more than 1 non interactive tasks in startProg", false);
		}
	}

	/**
	 * Saves the stop-execution flag and event scope, widens the scope to ALL and raises
	 * startProgDepth. It then starts controls 1 to maxCtlIdx and finally control 0, seeding the
	 * holder with the earlier result so it still yields the first non-null task. The GUI session
	 * starts only on the first call. Exceptions are logged and rethrown unchanged. In the finally
	 * block the depth drops, and a stop flag that was set on entry is set again if the start
	 * cleared it; a flag raised during the start is kept.
	 */
	public final Task startTaskInternal(boolean delayUpdate, boolean noPermCheck, boolean isRestart,
			ActivityInfo activity, DataViewInfo dataView) {
		boolean stopExecution = eventProcessor.getStopExecution();
		EventScope scope = eventProcessor.getEventScope();
		eventProcessor.setEventScope(EventScope.ALL);
		Task startedTask;
		try {
			Logger.getInstance().writeDevToLog("Start \"startProg\"", new Object[0]);
			startProgDepth++;
			eventProcessor.setStopExecution(false);
			Task task = startTask(delayUpdate, noPermCheck, activity, dataView);
			DataContainerTable table = DataContainerTable.getInstance();
			RefParam<Task> nonInteractive = new RefParam<>(task);
			RefParam<Task> lastStarted = new RefParam<>(null);
			startTaskAt(0, delayUpdate, noPermCheck, activity, dataView, lastStarted, nonInteractive);
			startedTask = nonInteractive.value;
			if (!sessionStarted) {
				GuiController.getInstance().startSession(table.get(0), ContextManager.getContext(0), true);
				sessionStarted = true;
			}
			GuiManager.setDelayUpdate(delayUpdate);
			updateTaskStates();
			updateConnection(delayUpdate);
			// Only the outermost call reports the task start. It processes the current container's
			// request when a default task exists and the started task can display, and a null
			// started task counts as displayable. The saved event scope is restored only when a
			// task was started; otherwise the scope stays ALL.
			if (getStartProgDepth() == 1) {
				boolean canDisplay;
				if (startedTask != null) {
					eventProcessor.handleTaskStart(startedTask.canDisplay(), startedTask);
					canDisplay = startedTask.canDisplay();
				} else {
					canDisplay = true;
				}
				if (getDefaultTask() != null && canDisplay) {
					eventProcessor.pushExecStack();
					eventProcessor.processRequest(table.getCurrent(), 0L);
					eventProcessor.popExecStack();
				}
				Logger.getInstance().writeDevToLog("End \"startProg\"", new Object[0]);
				if (startedTask != null) {
					eventProcessor.setEventScope(scope);
				}
			}
		} catch (Exception e) {
			Logger.getInstance().writeErrorToLog("While starting the program...");
			try {
				e.printStackTrace();
			} catch (Exception ePrint) {
			}
			throw e;
		} finally {
			startProgDepth--;
			if (stopExecution && !eventProcessor.getStopExecution()) {
				eventProcessor.setStopExecution(stopExecution);
			}
		}
		return startedTask;
	}

	/**
	 * When no properties resource is bundled, the storage permission check may swap the arguments
	 * for the permission sentinel, which stops here, or for a "/ini=" argument. With no arguments
	 * and no resource, the URL dialog opens with the failure text. Otherwise a URL is needed only
	 * when parseArguments loaded properties and a required value is still missing. For ["a=b"],
	 * parseArguments sets the property but returns false, so startProgram runs directly.
	 */
	public void startWithArgs(String[] args) {

		if (CoreApplication.getInstance().MainAct.getExecutionPropertiesResource() == -1) {
			RefParam<String[]> refArgs = new RefParam<String[]>(args);
			checkStoragePermission(refArgs);
			args = refArgs.value;

			if (args.length == 1 && args[0] == "REQUEST_PERMISSION")
				return;
		}

		if (args.length <= 0 && CoreApplication.getInstance().MainAct.getExecutionPropertiesResource() == -1) {
			// no execution properties: show URL prompt, cancel ends the application
			showUrlDialog(true);
		} else {
			boolean isConnectionNeeded = parseArguments(args);
			isConnectionNeeded = isConnectionNeeded ? hasMissingParams() : false;
			if (isConnectionNeeded) {
				AppUrlInfo appurl = resolveUrl();
				if (StringUtils.isNullOrEmpty(appurl.url)) {
					showUrlDialog(false);
				} else {
					connectToUrl(appurl);
				}
			} else {
				startProgram();
			}
		}
	}

	private void showUrlDialog(boolean isHardError) {
		String errorMessage;
		if (isHardError) {
			errorMessage = "Application not found or failed to connect to application URL.\nPlease enter the application URL:";
		} else {
			errorMessage = "Please enter the application URL:";
		}
		final AlertDialog.Builder dlgBuilder = new AlertDialog.Builder(CoreApplication.getInstance().currentActivity);
		dlgBuilder.setTitle("Application URL");
		dlgBuilder.setMessage(errorMessage);

		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(CoreApplication.getInstance().getBaseContext());
		pref.edit();
		final AppCompatEditText inputUrl = new AppCompatEditText(
				CoreApplication.getInstance().currentActivity);
		inputUrl.setSingleLine();
		inputUrl.setInputType(InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
		inputUrl.setId(R.id.UrlID);
		dlgBuilder.setView(inputUrl);

		// Set default url
		inputUrl.setText(pref.getString("URL", "http://"));

		dlgBuilder.setPositiveButton("OK",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						String inputValue = inputUrl.getText().toString();

						saveUrl(inputValue);
						dialog.dismiss();

						AppUrlInfo appurl = new AppUrlInfo();
						appurl.url = inputValue;
						appurl.source = UrlSource.SETTINGS;
						connectToUrl(appurl);
					}
				});

		dlgBuilder.setNegativeButton("Cancel",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						CoreApplication.getInstance().ExitProgram();
					}
				});

		dlgBuilder.setCancelable(false);

		dlgBuilder.show();
	}

	/**
	 * commit writes the preference synchronously; UrlLoader.fetch also calls this from its
	 * executor thread.
	 */
	private void saveUrl(String url) {
		SharedPreferences pref = PreferenceManager
				.getDefaultSharedPreferences(CoreApplication.getInstance().getBaseContext());
		SharedPreferences.Editor editor = pref.edit();
		editor.putString("URL", url);
		editor.commit();
	}

	/**
	 * Points the commands processor at the URL and replaces any previous loader. A still-running
	 * loader is cancelled first, which shows its error dialog. Any exception thrown while setting
	 * this up ends in the connection-failure error, whose button exits.
	 */
	private void connectToUrl(AppUrlInfo apUrl) {
		try {
			CommandsProcessorManager.getCommandsProcessor().setUrl(apUrl.url);
			// Cancelling a loader that is still running also shows the connection error dialog
			// before the new load starts; a finished one has shut its executor down.
			if (urlLoader != null && !urlLoader.executor.isShutdown()) {
				urlLoader.cancel();
			}

			urlLoader = new UrlLoader();
			urlLoader.load(apUrl);
		} catch (Exception e) {
			showError("Application not found or failed to connect to application URL.");
		}
	}

	/**
	 * The current form's bounds are set to an empty rectangle at 0,0 before the HTML is shown.
	 */
	public void displayHtml(String html) {
		TaskBase form = getInstance().getProcessor().getCurrentForm();
		if (form != null) {
			Bounds bounds = new Bounds(0, 0, 0, 0);
			LocationProvider.setBounds(form.getForm(), bounds);
		}
		GuiController.getInstance().showHtml(html);
	}

	/**
	 * Refreshes the task at index 0, if one exists, and then the whole display.
	 */
	public final void refreshDisplay() {
		Task currentTask = DataContainerTable.getInstance().getTask(0);
		if (currentTask != null) {
			currentTask.refreshDisplay();
		}

		GuiManager.getDisplayManager().refresh();
	}

	/**
	 * Expands a task info tag in the response being parsed. The tag's quoted attributes give the
	 * content URL and a value list. The content is fetched, decoded as UTF-8, and each "[:"
	 * placeholder in it is replaced in order by the next value. The tag is cut out of the XML, the
	 * expanded content is spliced in its place, and the reader moves back to where the tag began
	 * so parsing continues with the inserted text. Checked exceptions escape through sneakyThrow.
	 */
	public final void parseTaskInfo() {
		try {
			String xml = getInstance().getResponseReader().getXMLData();
			int endOfTaskInfoMark = xml.indexOf(">", getResponseReader().getCurrIndex());

			boolean condition = endOfTaskInfoMark != -1 && endOfTaskInfoMark < xml.length();
			MiscUtils.setEnabled(condition);

			String strXml = getResponseReader().getXMLSubstring(endOfTaskInfoMark);
			// The index moves past the attribute name. For a substring starting "<taskURL",
			// indexOf gives 1, and adding 7 moves the index 8 characters, which the later "- 8"
			// undoes.
			getResponseReader().addToIndex(strXml.indexOf("taskURL") + "taskURL".length());

			ArrayList<String> taskInfo = XmlParser.splitTrimmedTokens(
					getResponseReader().getXMLSubstring(endOfTaskInfoMark), "\"");
			// After splitting on quotes, tokens 1 and 3 are the first two quoted values: the URL
			// and the placeholder values.
			String strURL = taskInfo.get(1);
			String strValues = taskInfo.get(3);
			byte[] pageContents = ContentRetriever.getInstance().getContent(strURL, true);

			String fileContents;
			try {
				try {
					fileContents = new String(pageContents, 0, pageContents.length,
							Xml.Encoding.UTF_8.toString());
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
					throw new Exception("Unable to parse task info, due to unsupported encoding.");
				}
			} catch (RuntimeException e) {
				// Any runtime failure during decoding, such as a NullPointerException when no
				// content came back, is reported with the same encoding message.
				throw new Exception("Unable to parse task info, due to unsupported encoding.");
			}

			// merge the task info with the xml before and after the task info tag
			StringBuilder mergeResult = new StringBuilder(xml.substring(0,
					getResponseReader().getCurrIndex() - 8));
			// The merge keeps the XML up to the tag's '<', found 8 characters back from the
			// current index.
			String valuePlaceholder = "[:";
			// Values are split on ';' after skipping the list's first character. For the list
			// ";x;y" and content "a[:b[:c", the merge yields "axbyc". More placeholders than
			// values make values.next() throw NoSuchElementException.
			Iterator values = splitEscaped(strValues, ';', true, -1);
			// search in task Info string
			int currIndex = fileContents.indexOf(valuePlaceholder);

			int prevIndex = 0;
			while (currIndex != -1) {
				// replace placeholder with the actual value
				mergeResult.append(fileContents.substring(prevIndex, currIndex));
				mergeResult.append(values.next());

				// continue searching beyond the replaced placeholder
				prevIndex = currIndex + valuePlaceholder.length();
				currIndex = fileContents.indexOf(valuePlaceholder, prevIndex);
			}

			// copy the rest of the task info string and the xml after the tag
			String merged = mergeResult.append(fileContents.substring(prevIndex))
					.append(xml.substring(xml.indexOf(">", endOfTaskInfoMark + 1) + 1)).toString();

			Logger.getInstance().writeDevToLog(String.format("%s -------> %s", strURL, merged), new Object[0]);
			// The reader's data becomes the merged text, and its index goes back 8 characters, to
			// the position where the tag began and the expanded content now starts.
			getResponseReader().setXMLData(merged);
			getResponseReader().setCurrIndex(getResponseReader().getCurrIndex() - 8);
		} catch (Throwable ex) {
			throw sneakyThrow(ex);
		}
	}

	/**
	 * Rethrows any Throwable without declaring it: the cast to T is unchecked after erasure, so a
	 * checked exception travels as if it were unchecked. The RuntimeException return type only
	 * lets callers write "throw sneakyThrow(ex)"; the method never returns.
	 */
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		throw (T) thrown;
	}

	/**
	 * Splits a string into tokens, treating backslash as an escape character.
	 * Parsing starts at the second character.
	 *
	 * @param str
	 *            the source string
	 * @param seperator
	 *            the separator character
	 * @param removeInternalBackslashChar
	 *            remove the backslash, or keep it and the subsequent character
	 *            in the result.
	 * @param limit
	 *            the upper limit on number of tokens to extract.
	 * @return an iterator over the tokens
	 */
	private Iterator splitEscaped(
			String str, char seperator, boolean removeInternalBackslashChar,
			int limit) {
		// Scanning begins at index 1, so the first character is always dropped. A limit of -1, as
		// parseTaskInfo passes, never matches tokenCount, which only grows from 1, so every
		// separator ends a token. Whatever the builder holds after the loop becomes the last
		// token: "" yields one empty token, and ";a;b" yields "a" and "b".
		StringBuilder sb = new StringBuilder();
		ArrayList<String> tokens = new ArrayList<>();
		int tokenCount = 0; // counter for number of tokens returned.

		for (int i = 1; i < str.length(); i++) {
			// if current character belongs to the token, copy it
			if (str.charAt(i) != '\\' && str.charAt(i) != seperator) {

				sb.append(str.charAt(i));
			}

			// else if it is the separator, create a new token and continue
			else if (str.charAt(i) == seperator) {
				tokens.add(sb.toString());

				sb = new StringBuilder();
				tokenCount++;

				// limit the amount of tokens to extract.
				if (tokenCount == limit) {
					break;
				}
			}

			// backslash char
			else if (str.charAt(i) == '\\') {
				// keep the backslash only when internal backslashes are preserved
				// and it does not escape the separator
				if (!removeInternalBackslashChar && str.charAt(i + 1) != seperator) {
					// A backslash always makes the next character literal, so with removal on,
					// ";a\;b" gives the single token "a;b". With removal off, the backslash is
					// kept except before the separator. A trailing backslash reads past the end
					// and throws StringIndexOutOfBoundsException.
					sb.append(str.charAt(i));
				}
				// always copy the succeeding char
				i++;
				sb.append(str.charAt(i));
			}
		}

		// add the last token
		tokens.add(sb.toString());

		return tokens.iterator();
	}

	/**
	 * The five values every connection needs. Each getter caches its first read, so clearState
	 * must run before new properties are checked, as loadUrl does. The requester is read raw here.
	 */
	boolean hasMissingParams() {
		return StringUtils.isNullOrEmpty(getAppName())
				|| StringUtils.isNullOrEmpty(getPrgName())
				|| StringUtils.isNullOrEmpty(getRequester())
				|| StringUtils.isNullOrEmpty(getServer())
				|| StringUtils.isNullOrEmpty(getProtocol());
	}

	/**
	 * Drops the cached values that hasMissingParams checks, plus the arguments and the server URI,
	 * so their getters read the current properties again.
	 */
	public final void clearState() {
		this.appName = null;
		this.prgName = null;
		this.arguments = null;
		this.requester = null;
		this.protocol = null;
		this.cachedUri = null;
		this.server = null;
	}

	/**
	 * True when no tree root form is set or its task is not the current one.
	 */
	public final boolean isNotCurrentTask() {
		TaskForm form = this.treeRoot;
		return form == null
				|| !form.getTask().isCurrent();
	}

	/**
	 * Fetches execution properties from a URL without blocking the UI. load gives each request its
	 * own single-thread executor, fetch runs there, and apply runs on the UI thread through the
	 * current activity. The executor is shut down after apply, which is how connectToUrl tells a
	 * finished loader from a running one.
	 */
	private class UrlLoader {

		/**
		 * Written by fetch on the executor thread and handed to apply on the UI thread.
		 */
		String content = new String();
		String currentUrl = new String();
		ExecutorService executor = null;

		public void load(final AppUrlInfo apUrl) {
			ExecutorService service = this.executor = Executors.newSingleThreadExecutor();

			try {
				service.execute(new Runnable() {
					@Override
					public void run() {
						fetch(apUrl);

						CoreApplication.getInstance().currentActivity.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								apply(content);
								executor.shutdownNow();
							}
						});

					}

				});
			} catch (Exception e) {
				e.printStackTrace();
			}

		}

		/**
		 * Downloads the properties text with a connect timeout from getUrlTimeout, reading through
		 * the application's shared temp buffer. A device without network throws at once to reach
		 * the fallback. On success, a command-line URL is saved to the preferences in its
		 * normalized form, and the text is cached through writeCachedUrl. On any failure,
		 * fallbackUsed is set and the last cached text, or null, becomes the content.
		 */
		private void fetch(final AppUrlInfo appUrl) {
			try {
				currentUrl = appUrl.url;
				if (!NetworkUtils.isNetworkAvailable()) {
					throw new Exception();
				}

				currentUrl = StringCodec.normalizeUrl(currentUrl);

				URL url = new URL(currentUrl);
				URLConnection conn = url.openConnection();
				conn.setConnectTimeout(getUrlTimeout());
				InputStream urlStream = conn.getInputStream();
				byte[] buffer = CoreApplication.getInstance().g_tempByteArray;
				ByteArrayOutputStream response = new ByteArrayOutputStream();
				int numberOfBytesRead = 0;
				while (true) {
					numberOfBytesRead = urlStream.read(buffer);
					if (numberOfBytesRead <= 0) {
						break;
					}
					response.write(buffer, 0, numberOfBytesRead);
				}
				urlStream.close();
				if (appUrl.source == UrlSource.COMMAND_LINE) {
					saveUrl(currentUrl);
				}
				String strResponse = response.toString();
				content = strResponse;
				ClientManager.this.writeCachedUrl(strResponse);
				return;
			} catch (Exception ex) {
				// fall back to the last retrieved execution properties
				fallbackUsed = true;
				content = readCachedUrl();
			}
		}

		/**
		 * A response that loads all required values prepares the commands processor and starts the
		 * program; an exception from startProgram is only printed. Otherwise the URL dialog
		 * appears if resolveUrl found no URL, a null or empty response gets "Cannot access the
		 * server.", and any other response gets the not-found message. A failed fetch with no
		 * cached copy yields null and, unless the prompt flag is set, the server message.
		 */
		private void apply(String myUrlResponse) {
			if (loadUrl(myUrlResponse)) {
				CommandsProcessorManager.getCommandsProcessor().prepare();
				try {
					startProgram();
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else if (showUrlPrompt) {
				showUrlDialog(true);
			} else if (StringUtils.isNullOrEmpty(myUrlResponse)) {
				showError("Cannot access the server.");
			} else {
				showError("Application not found or failed to connect to application URL.");
			}
		}

		/**
		 * Stops the executor, interrupting a running fetch, and shows the connection-failure
		 * error, whose button ends the application.
		 */
		public void cancel() {
			this.executor.shutdownNow();
			showError("Application not found or failed to connect to application URL.");
		}
	}

	public static void setStartedFromStudio(boolean value) {
		ClientManager.startedFromStudio = value;
	}

	public String getExecutionUrl() {
		return this.executionUrl;
	}

	public void setScramble(boolean value) {
		scrambleMessages = value;

		Logger.getInstance().writeSupportToLog(String.format("ShouldScrambleAndUnscrambleMessages.Set: %s", scrambleMessages), new Object[0]);
	}

	public boolean shouldScramble() {
		Logger.getInstance().writeSupportToLog(String.format("ShouldScrambleAndUnscrambleMessages.Get: %s", scrambleMessages), new Object[0]);
		return scrambleMessages;
	}

	/**
	 * Writes every property into one text, hex-encodes its UTF-8 form and hands it to
	 * PropertiesPublisher; handleError calls this when the user answers yes.
	 */
	public final void publishExecutionProps() {
		StringBuilder sb = new StringBuilder();
		execProperties.writeTo(sb);
		PropertiesPublisher.publish(StringCodec.toHex(sb.toString(), Xml.Encoding.UTF_8));
	}

	public static boolean shouldPublishHtml() {
		return false;
	}

	/**
	 * When logging is on or statistics display is requested, logs each property as its key padded
	 * to 35 characters and its value. The password is masked as "***". prgname shows the
	 * description with the name, e.g. "Orders" and "ORD1" give "\"Orders\" (\"ORD1\")", unless
	 * they are equal or the description is empty. HTTPCompressionLevel adds the level actually in
	 * use.
	 */
	public final void logExecutionProperties() {
		if (Logger.getInstance().isLoggingEnabled() || getInstance().isStatisticsShown()) {
			Logger.getInstance().writeToLog(false, "-----------------------------------------------------------------------------",
					new Object[0]);
			if (shouldPublishHtml()) {
				Logger.getInstance().writeToLog(false, "Publish HTML containing the execution properties:", new Object[0]);
				Logger.getInstance().writeToLog(false, "-----------------------------------------------------------------------------",
						new Object[0]);
			}
			Logger.getInstance().writeToLog(false, "Execution Properties:", new Object[0]);
			for (String key : execProperties.keys()) {
				String line;
				if (key.equalsIgnoreCase("password")) {
					line = String.format("%1$-35s : ***", key);
				} else {
					String value = execProperties.getValue(key);
					if (key.equalsIgnoreCase("prgname")) {
						String description = getPrgDescription();
						if (!StringUtils.isNullOrEmpty(description) && !value.equals(description)) {
							value = String.format("\"%1$s\" (\"%2$s\")", description, value);
						}
					} else if (key.equalsIgnoreCase("HTTPCompressionLevel")) {
						value = String.format("%1$s (actual: %2$s)", value, HttpManager.getInstance().getCompressionLevel());
					}
					line = String.format("%1$-35s : %2$s", key, value);
				}
				Logger.getInstance().writeToLog(false, line, new Object[0]);
			}
			Logger.getInstance().writeToLog(false, "-----------------------------------------------------------------------------",
					new Object[0]);
		}
	}

	/**
	 * Takes the text from the reader's current index up to the next "/>". It keeps what follows
	 * the first "val" plus the five characters of val=" and drops the final character, so `
	 * val="abc"` gives abc for the connector. The reader then moves past the tag. Without a "/>"
	 * ahead, nothing changes.
	 */
	public void parseValueTag() {
		String valueTag = null;
		int endOfTagMark = getInstance().getResponseReader().getXMLData().indexOf(
				"/>", getInstance().getResponseReader().getCurrIndex());
		if (!(endOfTagMark == -1)
				&& !(endOfTagMark >= getInstance().getResponseReader().getXMLData().length())) {
			valueTag = getInstance().getResponseReader().getXMLSubstring(endOfTagMark);
			int valueIndex = valueTag.indexOf("val");
			// get value string
			valueTag = valueTag.substring(valueIndex + "val=\"".length());
			valueTag = valueTag.substring(0, valueTag.length() - 1);
			connector.setTagValue(valueTag);
			getInstance().getResponseReader().moveToEndOfTag();
		}
		return;
	}

	/**
	 * Moves the index past the name "globalparams", splits the rest of the tag on quotes and
	 * stores token 1, the quoted value after "val", as the global params. The index is then set to
	 * the next '<' after the "/>", or to the end of the data when none follows. Nothing happens
	 * without a "/>" ahead.
	 */
	public final void parseGlobalParams() {
		String paramsTag = null;
		int nextTagIndex = -1;
		String xmlData = getInstance().getResponseReader().getXMLData();
		int endOfTagMark = getInstance().getResponseReader().getXMLData().indexOf("/>", getInstance().getResponseReader().getCurrIndex());
		if (!(endOfTagMark == -1)
				&& !(endOfTagMark >= xmlData.length())) {
			paramsTag = getInstance().getResponseReader().getXMLSubstring(endOfTagMark);
			int nameIndex = paramsTag.indexOf("globalparams");
			getInstance().getResponseReader().addToIndex(
					nameIndex + "globalparams".length());

			String attributesText = getInstance().getResponseReader().getXMLSubstring(endOfTagMark);
			ArrayList<String> resultSet = XmlParser.splitTrimmedTokens(attributesText, "\"");
			MiscUtils.setEnabled(resultSet.get(0).equals("val"));

			String strToEvaluate = resultSet.get(1);
			setGlobalParams(strToEvaluate);

			nextTagIndex = xmlData.indexOf("<", endOfTagMark);
			if (nextTagIndex == -1) {
				nextTagIndex = xmlData.length();
			}
			getInstance().getResponseReader().setCurrIndex(nextTagIndex);

		}
		return;
	}

	/**
	 * Extracts the val attribute as parseValueTag does and passes it to the environment handler.
	 * The second substring starts at the string's length, so it is always empty, and the result is
	 * the text without its last character.
	 */
	public final void parseEnvTag() {
		String envTag = null;
		int endOfTagMark = getInstance().getResponseReader().getXMLData().indexOf("/>", getInstance().getResponseReader().getCurrIndex());
		if (!(endOfTagMark == -1)
				&& !(endOfTagMark >= getInstance().getResponseReader().getXMLData().length())) {
			envTag = getInstance().getResponseReader().getXMLSubstring(endOfTagMark);
			int valueIndex = envTag.indexOf("val");

			envTag = envTag.substring(valueIndex + "val=\"".length());
			envTag = envTag.substring(0, envTag.length() - 1) + envTag.substring(envTag.length());

			environment.fill(envTag);
			getInstance().getResponseReader().moveToEndOfTag();
		}
		return;
	}

	/**
	 * Registers a cached file from a tag with quoted filepath and cacheUrl attributes: tokens 0
	 * and 2 are the names, 1 and 3 their values. A blank URL is skipped. Otherwise the path maps
	 * to the URL in the remote processor's cache table and joins the prefetch list while a
	 * prefetch is active. The index then moves to the next '<', or to the end of the data.
	 */
	public final void parseCachedFile() {
		int cachedFileIndex;
		String cachedFileTag = null;
		int nextTagIndex = -1;
		String xmlData = getInstance().getResponseReader().getXMLData();
		int endOfTagMark = xmlData.indexOf("/>", getInstance().getResponseReader().getCurrIndex());
		if (!(endOfTagMark == -1)
				&& !(endOfTagMark >= getInstance().getResponseReader().getXMLData().length())) {
			cachedFileTag = getInstance().getResponseReader().getXMLSubstring(endOfTagMark);
			cachedFileIndex = cachedFileTag.indexOf("cachedFile");
			getInstance().getResponseReader().addToIndex(
					cachedFileIndex + "cachedFile".length());

			String attributesText = getInstance().getResponseReader().getXMLSubstring(endOfTagMark);

			ArrayList<String> resultSet = XmlParser.splitTrimmedTokens(attributesText, "\"");
			MiscUtils.setEnabled(resultSet.get(0).equals("filepath"));
			MiscUtils.setEnabled(resultSet.get(2).equals("cacheUrl"));

			String strFilePath = resultSet.get(1);
			String strFileURL = resultSet.get(3);
			if (!StringUtils.isNullOrEmpty(strFileURL.trim())) {
				RemoteCommandsProcessor cache = RemoteCommandsProcessor.getInstance();
				cache.getCachedFiles().put(strFilePath, strFileURL);
				if (cache.getPrefetchInfo() != null && cache.getPrefetchInfo().isActive()) {
					cache.getPrefetchInfo().files.add(strFilePath);
				}
			}

			nextTagIndex = xmlData.indexOf("<", endOfTagMark);
			if (nextTagIndex == -1) {
				nextTagIndex = xmlData.length();
			}
			getInstance().getResponseReader().setCurrIndex(nextTagIndex);

		}
	}

	/**
	 * Seconds from URLRetrievalTimeout become milliseconds, so "5" gives 5000; a missing or
	 * non-positive value gives 2000 ms. UrlLoader.fetch reads it from the properties held when the
	 * fetch starts, which may still be the previous ones.
	 */
	public int getUrlTimeout() {
		if (execProperties.getProperty("URLRetrievalTimeout") != null) {
			int urlTimeout = Integer.parseInt(execProperties
					.getProperty("URLRetrievalTimeout"));
			if (urlTimeout > 0)
				return urlTimeout * 1000; // seconds to milliseconds
		}
		return 2000;
	}

	public final boolean isPaused() {
		return paused;
	}

	/**
	 * A bundled properties resource wins: it is loaded, and true is returned without looking at
	 * the arguments. Otherwise each argument is XML (plain, or percent-encoded with a lowercase
	 * "%3c" prefix), the StartedFromStudio flag, a name=value pair, or "/ini=" plus a file path,
	 * with the prefix matched in any case. The result is true only when at least one XML or ini
	 * argument loaded without a RuntimeException; flags and pairs alone leave it false.
	 */
	public final boolean parseArguments(String[] args) {
		Xml.Encoding encoding = Xml.Encoding.UTF_8;
		if (CoreApplication.getInstance().MainAct.getExecutionPropertiesResource() != -1) {
			String executionProperies = FileStore.readResource(
					CoreApplication.getInstance().MainAct.getExecutionPropertiesResource(),
					CoreApplication.getInstance().getApplicationContext(), encoding);
			execProperties.loadFromXml(executionProperies, encoding.toString());
			return true;   // execution properties from the resource file
		}

		boolean canConnect = false;
		for (int argIndex = 0; argIndex < args.length; argIndex++) {
			// Encoded arguments
			if (args[argIndex].startsWith("%3c") || args[argIndex].startsWith("<")) {
				try {
					String decodedArg = StringCodec.decode(args[argIndex], encoding);
					execProperties.loadFromXml(decodedArg, encoding.toString());
				} catch (RuntimeException e) {
					Logger.getInstance().writeExceptionToLog(e);
					continue;
				}
			} else if (!args[argIndex].toLowerCase().startsWith("/ini=")) {
				if (args[argIndex].equals("StartedFromStudio")) {
					setStartedFromStudio(true);
					continue;
				}

				// argument of the type name=value:
				String[] propval = args[argIndex].split(Pattern.quote("="), -1);
				if (propval.length == 2) {
					execProperties.setProperty(propval[0], propval[1]);
				}
				continue;
			} else {

				// "/ini=" is five characters long. A "|" separates the path from a studio marker,
				// so "/ini=/data/x.xml|StartedFromStudio" reads /data/x.xml and sets the studio
				// flag.
				String iniPath = args[argIndex].substring(5);
				if (iniPath.contains("|")) {
					String[] parts = iniPath.split("[|]", -1);
					MiscUtils.setEnabled(parts.length == 2 && parts[1].startsWith("StartedFromStudio"));
					iniPath = parts[0];
					setStartedFromStudio(true);
				}

				new AlertDialog.Builder(CoreApplication.getInstance()).setMessage("Arguments start with \"/ini=\"");

				try {
					String fileContent = FileStore.readFile(iniPath, encoding);
					execProperties.loadFromXml(fileContent, encoding.toString());
				} catch (RuntimeException e) {
					Logger.getInstance().writeExceptionToLog(e);
					continue;
				}
			}
			canConnect = true;
		}

		return canConnect;
	}

	/**
	 * If the storage permission has never been requested and is not granted, it is requested with
	 * code 200 and the arguments become the REQUEST_PERMISSION sentinel. Otherwise, when there are
	 * no arguments, an existing ini file at getIniPath becomes a "/ini=" argument.
	 */
	private static void checkStoragePermission(RefParam<String[]> argBox) {
		if (!CoreApplication.getInstance().MainAct.externalStoragePermissionRequested
				&& !PermissionUtils.isPermissionGranted(CoreApplication.getInstance().getApplicationContext(),
				"android.permission.READ_EXTERNAL_STORAGE")) {
			PermissionUtils.requestPermissions(((CoreApplication) CoreApplication.getInstance().getApplicationContext()).currentActivity,
					new String[]{"android.permission.READ_EXTERNAL_STORAGE"}, 200);
			argBox.value = new String[]{"REQUEST_PERMISSION"};
		} else {
			if (argBox.value.length == 0) {
				String filePath = getIniPath();
				if (FileStore.exists(filePath)) {
					argBox.value = new String[]{"/ini=" + filePath};
				}
			}
		}
	}

	public final ArrayList getPendingList() {
		return pendingList;
	}

	/**
	 * Prepares and exits execution.
	 */
	public void terminate() {
		// Does nothing unless a task is active. Inside a context group, the termination command is
		// first sent to the server through a DirectChannel with the state TERMINATING, and the
		// original channel is restored even on failure. If that step is skipped or throws
		// ApplicationException, the local processor runs the command with the state briefly
		// EXECUTING, then set back to TERMINATING.
		DataContainerTable table = DataContainerTable.getInstance();

		MiscUtils.setEnabled(
				getState() == ClientState.TERMINATING);

		if (hasActiveTask()) {
			ContextTerminationCommand context = CommandFactory.createContextTerminationCommand();

			boolean sentToServer = false;
			if (getCtxGroupId() != -1L) {
				RequestChannel requestChannel = HttpManager.getInstance().getChannel();
				try {
					setState(ClientState.TERMINATING);
					HttpManager.getInstance().setChannel(new DirectChannel());
					table.getMain().getCommandsTable().add(context);
					RemoteCommandsProcessor.getInstance().execute(CommandsProcessor.SendingInstruction.ONLY_COMMANDS);
					sentToServer = true;
				} catch (ApplicationException me) {
					// executed locally below
				} finally {
					HttpManager.getInstance().setChannel(requestChannel);
				}
			}

			if (!sentToServer) {
				setState(ClientState.EXECUTING);
				table.getMain().getCommandsTable().add(context);

				// send all the pending commands
				LocalCommandsProcessor.getInstance().execute(CommandsProcessor.SendingInstruction.ONLY_COMMANDS);

				setState(ClientState.TERMINATING);
			}
		}
	}

	public final void setStartTime(long value) {
		this.startTime = value;
	}

	public long getCtxGroupId() {
		return ctxGroupId;
	}

	public void setCtxGroupId(long value) {
		ctxGroupId = value;
	}

	public final long getStartTime() {
		return startTime;
	}

	/**
	 * Active means the local processor is executing or the main container's first task is open; a
	 * missing container or task counts as inactive.
	 */
	public boolean hasActiveTask() {
		DataContainer request = DataContainerTable.getInstance().getMain();
		return LocalCommandsProcessor.getInstance().isExecuting()
				|| (request != null
				&& request.getFirstTask() != null && request
						.getFirstTask().isOpen());
	}

	public final boolean isUpdating() {
		return this.busy;
	}

	public final StateStack getDataListeners() {
		return dataListeners;
	}

	public void removeListener(ClientCommand listener) {
		this.listenerRegistry.remove(listener);
	}

	protected void addListener(ClientCommand handler) {
		listenerRegistry.add(handler);
	}

	public final void setFlag(boolean on) {
	}

	/**
	 * Updates the tasks inside their own execution-stack frame; processResponse calls this after
	 * every response it parses.
	 */
	public void stopTasks() {
		DataContainerTable table = DataContainerTable.getInstance();
		getProcessor().pushExecStack();
		table.updateTasks();
		getProcessor().popExecStack();
	}

	/**
	 * Caches "DEBUG_CLIENT=1" once debugclient is exactly "true"; otherwise it returns null and
	 * checks the property again on each call.
	 */
	public final String getDebugParams() {

		if (this.debugParams == null) {
			String value = execProperties.getProperty("debugclient");
			if (value != null && value.equals("true"))
				this.debugParams = "DEBUG_CLIENT=1";
		}
		return this.debugParams;
	}

	public final void setTreeRoot(TaskForm root) {
		this.treeRoot = root;
	}

	public final TaskForm getTreeRoot() {
		return treeRoot;
	}

	/**
	 * Uses the task that owns the current event's control, found again in the registry by its task
	 * index. With no event, control or task context, it falls back to getDefaultTask.
	 */
	public final Task getCurrentTask() {
		RuntimeEvent currentEvent = this.getProcessor().getCurrentEvent();

		return (currentEvent != null)
				&& (currentEvent.getControl() != null)
				&& (currentEvent.getControl().getTaskContext() != null)
				? getTaskAt(((Task) currentEvent.getControl().getTaskContext()).getTaskIndex())
				: getDefaultTask();
	}

	public final Task getDefaultTask() {
		return getTaskAt(DataContainerTable.getInstance().getCurrentTaskIndex());
	}

	public final void bindNode(TaskForm form) {
		GuiController.bindForm(form.getTask(),
				form);
	}

	/**
	 * Reads the registry that updateTaskView fills, keyed by task index.
	 */
	public final Task getTaskAt(int storeIndex) {
		return taskRegistry.get(storeIndex);
	}

	/**
	 * Like the other property getters below, reads the property once and caches it; a null result
	 * is looked up again on the next call. clearState resets the cache for the fields it names.
	 */
	public final String getPrgName() {
		if (prgName == null)
			prgName = execProperties.getProperty("prgname");

		return prgName;
	}

	public final String getPrgDescription() {
		if (prgDescription == null)
			prgDescription = execProperties.getProperty("prgdescription");
		return prgDescription;
	}

	/**
	 * Caches the requester with all leading and trailing slashes removed, so "/app/req/" becomes
	 * "app/req". getRequester reads the raw property instead.
	 */
	public final String getRequesterPath() {
		if (requester == null && (requester = execProperties.getProperty("requester")) != null) {
			// Strip leading and trailing slashes
			while (requester.startsWith("/")) {
				requester = requester.substring(1);
			}
			while (requester.endsWith("/")) {
				requester = requester.substring(0, requester.length() - 1);
			}
		}
		return requester;
	}

	public final Uri getServerUri() {
		Uri uri = cachedUri;
		if (uri == null || uri.toString().contains("null")) {
			String address = getProtocol() + "://" + getServer() + "/" + getRequesterPath();
			try {
				cachedUri = Uri.parse(address);
			} catch (Exception e) {
				// keep the previous value
			}
		}
		return cachedUri;
	}

	public final String getLocalId() {
		if (localId == null) {
			localId = execProperties.getProperty("localid");
		}

		return localId;
	}

	public final String getArguments() {
		if (arguments == null) {
			arguments = execProperties.getProperty("arguments");
		}
		return arguments;
	}

	public final String getProtocol() {
		if (protocol == null)
			protocol = execProperties.getProperty("protocol");

		return protocol;
	}

	public final String getAppName() {
		if (appName == null)
			appName = execProperties.getProperty("appname");

		return appName;
	}

	public final String getServer() {
		if (server == null)
			server = execProperties.getProperty("server");

		return server;
	}

	public final String getRequestsPipeId() {
		if (requestsPipeId == null)
			requestsPipeId = execProperties.getProperty("requestsPipeID");
		return requestsPipeId;
	}

	/**
	 * Returns the previous state so a caller can put it back later.
	 */
	public final boolean setPaused(boolean state) {
		boolean wasPaused = paused;
		paused = state;
		return wasPaused;
	}

	public final EventsManager getProcessor() {
		return this.eventProcessor;
	}

	public final EventsManager getEventsQueue() { return getProcessor(); }

	public final LanguageData getRequestStore() { return getLanguageData(); }

	public final void setLastActivityTime(long value) { setStartTime(value); }

	/**
	 * Services are stored by class; the worker registers its Communicator here and
	 * registerServices the TaskService.
	 */
	public Object getService(Class type) {
		return this.serviceRegistry.get(type);
	}

	public void putService(Class type, Object value) {
		this.serviceRegistry.put(type, value);
	}

	/**
	 * Wraps the container table's XML in an MGDATA element, scrambled when scrambleMessages is on.
	 * With no current container, the result is just the empty wrapper.
	 */
	public final String buildDataXml(boolean withTasks) {
		StringBuilder sb = new StringBuilder();
		sb.append("<xml id=\"MGDATA\">");

		DataContainerTable table = DataContainerTable.getInstance();
		if (table.getCurrent() != null) {
			StringBuilder dataXml = new StringBuilder();
			table.buildXml(dataXml, withTasks);

			if (scrambleMessages) {
				sb.append(CommandsProcessor.scramble(dataXml.toString()));
			} else {
				sb.append(dataXml);
				if (Logger.getInstance().getLogLevel().compareTo(Logger.LogLevel.SERVER_MESSAGES) >= 0)
					dataXml.toString();
			}
		}
		return sb.append("</xml>").toString();
	}

	/**
	 * Registers the task in the registry under its own task index, where getTaskAt looks it up.
	 */
	public final void updateTaskView(TaskInterface viewable) {
		Task task = (Task) viewable;
		int viewId = task.getTaskIndex();
		taskRegistry.put(task, viewId);
	}

	public final ExecutionProperties copyExecProps() {
		return execProperties.clone();
	}

	protected final void addDataListener(ClientCommand listener) {
		this.dataListeners.add(listener);
	}

	public SceneStore getStore() {
		return sceneStore;
	}

	public final SessionStore getSessionStore() {
		return sessionStore;
	}

	/**
	 * A null or blank response returns at once and leaves the current container index unchanged.
	 * Otherwise the target container becomes current, the reader state is pushed, and the response
	 * is parsed into the container from index 0. The reader is then cleared and popped so earlier
	 * parsing state comes back. Finally the response attributes are stored on the container and
	 * the tasks updated.
	 */
	public void processResponse(String response, int containerIndex,
			MessageType msgType,
			ResponseAttributes responseAttrs) {
		long startTime = MiscUtils.getTickMillis();
		if (response == null || response.trim().length() == 0) {
			return;
		}

		DataContainerTable table = DataContainerTable.getInstance();
		table.setCurrentIndex(containerIndex);

		getResponseReader().push();
		getResponseReader().setXMLData(response);
		getResponseReader().setCurrIndex(0);

		DataContainer container = table.getCurrent();
		container.fillData(msgType);

		getResponseReader().setXMLData(null);
		getResponseReader().pop();

		Logger.getInstance().writeDevToLog("<-- ProcessResponse finished --> (" + (MiscUtils.getTickMillis() - startTime) + ")", new Object[0]);

		// set the attributes parsed from the response into the current container
		container.getAttributes().set(responseAttrs);

		stopTasks();
	}

	public final TaskStore getTaskStore() {
		return taskStore;
	}

	/**
	 * Clears all task marks, queues the command and picks the processor: a TaskCommand's own
	 * target task decides if it has one, otherwise the current task. The processor sends tasks and
	 * commands in the NORMAL stage, and listening remote tasks are refreshed afterwards.
	 */
	public final void updateDisplay(CommandsTable commandsTable,
			ClientCommand command,
			ProcessingState pState,
			Task currentTask) {
		clearAllFlags();

		commandsTable.add(command);

		CommandsProcessor sender;
		TaskCommand taskCommand;
		if (command instanceof TaskCommand && (taskCommand = (TaskCommand) command).getTargetTask() != null) {
			sender = CommandsProcessorManager.getCommandsProcessor(taskCommand.getTargetTask());
		} else {
			sender = CommandsProcessorManager.getCommandsProcessor(currentTask);
		}

		sender.execute(CommandsProcessor.SendingInstruction.TASKS_AND_COMMANDS,
				CommandsProcessor.SessionStage.NORMAL, pState);
		refreshTasks();
	}

	public final String localize(String key) {
		return getLanguageData().get(key);
	}

	public final Archive getArchive() {
		return this.archive;
	}

	public String getRecentUrl() {
		return recentUrl;
	}

	/**
	 * Defaults to "N" when the property is missing and caches that default.
	 */
	public final String getSecureRecentApps() {
		if (secureRecentApps == null && (secureRecentApps = execProperties
				.getProperty("SecureRecentApps")) == null) {
			secureRecentApps = "N";
		}

		return secureRecentApps;
	}

	public final ArrayList<Integer> getTaskIds() {
		return taskIds;
	}

	public final int getStartProgDepth() {
		return startProgDepth;
	}

	protected final void incrementStartCount() {
		startCount++;
	}

	protected final int getStartCount() {
		return startCount;
	}

	public final boolean isBusy() {
		return busy;
	}

	/**
	 * Maps the log mode text by its prefix, testing "SERVER" before "S". So "SERVER#" gives
	 * SERVER_MESSAGES and "SERVER" gives SERVER, while text starting with "S" or "Q" gives
	 * SUPPORT, "G" GUI, "D" DEVELOPMENT and "B" BASIC. Null, empty or other text gives NONE.
	 */
	public Logger.LogLevel parseMode(String mode) {
		Logger.LogLevel level = Logger.LogLevel.NONE;
		if (!StringUtils.isNullOrEmpty(mode)) {
			if (StringUtils.startsWith(mode, "SERVER")) {
				level = mode.endsWith("#") ? Logger.LogLevel.SERVER_MESSAGES : Logger.LogLevel.SERVER;
			} else if (StringUtils.startsWith(mode, "S") || StringUtils.startsWith(mode, "Q")) {
				level = Logger.LogLevel.SUPPORT;
			} else if (StringUtils.startsWith(mode, "G")) {
				level = Logger.LogLevel.GUI;
			} else if (StringUtils.startsWith(mode, "D")) {
				level = Logger.LogLevel.DEVELOPMENT;
			} else if (StringUtils.startsWith(mode, "B")) {
				level = Logger.LogLevel.BASIC;
			}
		}
		return level;
	}

	/**
	 * Hands the shared task store, events manager, response reader and data container table to
	 * GuiManager, with the theme flag and whether no internal log file is set, then registers the
	 * TaskService.
	 */
	private void registerServices() {
		ClientManager manager = getInstance();
		GuiManager.setTaskStore(manager.taskStore);
		GuiManager.setEventsManager(manager.getProcessor());
		GuiManager.setResponseReader(manager.getResponseReader());
		GuiManager.setDataContainerTable(DataContainerTable.getInstance());
		GuiManager.setUseXpThemes(useXpThemes());
		GuiManager.setNoLogFile(StringUtils.isNullOrEmpty(manager.getInternalLogFile()));
		putService(TaskService.class, new TaskServiceImpl());
	}

	/**
	 * Shows an error to the user and cleans up. It logs the exception, resets windows if the
	 * session never connected, makes container 0 current, then shows either HTML or a message box.
	 * A ClientException uses the warning title and style 48; others use the error title and style
	 * 16.
	 */
	public final void handleError(Exception ex) {
		boolean isApplicationException = ex instanceof ApplicationException;
		String message;
		if (isApplicationException) {
			message = ex.getMessage();
		} else if (ex instanceof ClientException) {
			message = ex.getMessage();
		} else if (ex.getMessage() != null) {
			message = ex.getMessage();
		} else {
			message = ex.getClass().toString();
		}
		if (ex.getCause() != null) {
			Logger.getInstance().writeExceptionToLog(ex, ex.getMessage());
		} else if (!isApplicationException || Logger.getInstance().getLogLevel() != Logger.LogLevel.BASIC) {
			Logger.getInstance().writeErrorToLog(message);
		}
		int answer = 7;
		boolean inContextGroup = this.ctxGroupId != -1L;
		if (!getInstance().isConnected()) {
			GuiManager.resetWindows();
		}
		DataContainerTable.getInstance().setCurrentIndex(0);
		String title = getInstance().localize(CommandIds.ERROR_TITLE);
		int style = 16;
		boolean isClientException = ex instanceof ClientException;
		if (isClientException) {
			style = 48;
			title = getInstance().localize(CommandIds.WARNING_TITLE);
		}
		// When a requests pipe is set and the cause is an EOFException, the message names the pipe
		// id after its first '_' (char 95). "pipe_7" gives "7", and an id without '_' is used
		// whole.
		if (getInstance().getRequestsPipeId() != null && ex.getCause() != null
				&& ex.getCause().getClass().getName().equals("java.io.EOFException")) {
			String pipeId = getInstance().getRequestsPipeId();
			message = getInstance().localize(CommandIds.PIPE_DISCONNECTED) + " " + pipeId.substring(pipeId.indexOf(95) + 1);
		}
		// HTML text is displayed instead of a message box, leaving answer at its initial 7, so the
		// yes branch below is skipped.
		if (StringUtils.startsWith(ex.getMessage(), "<HTML")) {
			displayHtml(ex.getMessage());
		} else {
			answer = LocationProvider.showMessageBox(null, title, message, style);
		}
		// The context is terminated for every ClientException. Otherwise the client must be in a
		// context group, and an ApplicationException qualifies only with code -11. Because &&
		// binds tighter than ||, a ClientException alone is enough. A failure while sending the
		// termination is only logged.
		boolean terminateContext = isApplicationException && ((ApplicationException) ex).getErrorCode() != -11
				? false : inContextGroup;
		if (isClientException
				|| !(isApplicationException && ((ApplicationException) ex).getErrorCode() == -197) && terminateContext) {
			try {
				ContextTerminationCommand command = CommandFactory.createContextTerminationCommand();
				DataContainerTable.getInstance().get(0).getCommandsTable().add(command);
				CommandsProcessorManager.getCommandsProcessor().execute(CommandsProcessor.SendingInstruction.TASKS_AND_COMMANDS);
			} catch (Exception e) {
				Logger.getInstance().writeExceptionToLog(e);
			}
		}
		GuiController.getInstance().abort();
		// 6 is the "yes" answer of the message box
		if (answer == 6) {
			// On yes, the CtxGroup property is dropped when the processor is remote and the
			// property matches the current group id. A studio start turns statistics display off,
			// and the properties are then published.
			if (CommandsProcessorManager.getCommandsProcessorType() == CommandsProcessorManager.CommandsProcessorType.REMOTE
					&& Long.toString(this.ctxGroupId).equals(getInstance().execProperties.getValue("CtxGroup"))) {
				getInstance().execProperties.remove("CtxGroup");
			}
			if (isStartedFromStudio()) {
				getInstance().execProperties.setProperty("DisplayStatisticInformation", "N");
			}
			getInstance().publishExecutionProps();
		}
	}

	private Thread workerThread;
	public StatusDialog primaryDialog;
	public StatusDialog secondaryDialog;
	/**
	 * The loader started by the most recent connectToUrl call; null until the first one.
	 */
	UrlLoader urlLoader = null;
}
