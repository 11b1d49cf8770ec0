/*
 * AppServer: a stand-in for the application server, which can't be had here. It serves one
 * application, kept in a data file (app.xml beside it), to the runtime over HTTP on localhost.
 *
 *   java stubs/AppServer.java PORT [DATAFILE]      (PORT 0 takes a free port; the URL is printed)
 *
 * Data file: <app appname=".." prgname=".." requester="..">, holding <task id=".." name=".." ...>
 * elements, each with <exp id=".." [line=".."] val=".."/> values ("{N}" in a value stands for the
 * current value of exp N, so the value is computed; line gives the value on a row of the form's
 * table), <on ctl="INDEX" do="close"/> (an event on that control closes the task), <on ctl="INDEX"
 * do="photo|gallery|crop|location" exp="N"/> (a click on that control asks the device for it; the
 * value that comes back, a picture's path or "latitude,longitude", goes into exp N; crop crops the
 * picture whose path exp N holds), its <form> in
 * the format app.task.Task reads (controls by index from 0, the exp attribute of a control is the
 * exp it shows; <prop id="53" val="0"/> makes an edit read-only, <prop id="52" val="1"/> makes it
 * mandatory; the form's attributes pulldown, context, toolbar, navigation_drawer and action_bar
 * name the id of its menu of that kind) and its <menus> (the menu table, as the runtime's MenuBar
 * reads it; a PROGRAM entry takes height="N" above 0, or it stays off once enabled by name, and
 * may take lineNumber, its line in MenuManager.getMenuLocation). The app may also hold
 * <globalparams val=".."/> (the session's global params), <env name=".." val=".."/> (an environment
 * value) and <cachedFile filepath=".." file=".." [encrypted="Y"]/> (the server file path a task names,
 * kept as that file of the folder "files" beside the data file; encrypted="Y" sends it encrypted). The subform_task attribute of a
 * subform control (type S) names the task whose form the subform shows: that task opens and
 * closes with the task holding the control, and its own parent attribute gives that task's id.
 *
 * Requests, as the runtime sends them:
 *   GET  /                      the execution properties (appname, prgname, server, protocol, requester
 *                               pointing back here), in Java's properties XML (with its DOCTYPE)
 *   GET  /REQUESTER?appname=..&prgname=..   starts a session running program prgname
 *   POST /REQUESTER?ctxgroup=N&...          body <xml id="MGDATA">Base64 of the commands</xml>;
 *        each <command type="event" task=".." ctl="INDEX" [line="N"] value=".." program=".."/> sets
 *        the exp the control shows (its value on row N of the form's table, for a control shown on
 *        the table's rows) to the value, closes the task (an "on" of the control) or starts the
 *        program; <command type="terminate"/> closes the session's tasks
 *   GET  /task/NAME              the task: its attributes, its exps with "[:" for each value, its form
 *   GET  /menus/NAME             the task's menu table
 *   GET  /files?name=FILE        the bytes of that file of the folder "files" (each such request is printed)
 * Each session answer is <xml ctxgroup="N"> with, for each open task,
 * <taskURL url="/task/NAME" values="|v1;v2;..."></taskURL> (the values fill the "[:" places in
 * order, ';' and '\' escaped by '\'; the values and then the attribute are XML-escaped), and
 * <close task="ID"/> for a task that closed, then <device request="DO" path="VALUE OF EXP N"/> for a
 * click that asks the device; or <xml><error val="TEXT"/></xml> when the application or program
 * is not in the data file. A session's first answer begins with
 * <globalparams val=".."/>, <env val="NAME=VALUE&NAME=VALUE"/> (URL-encoded) and, for each cached
 * file, <cachedFile filepath=".." cacheUrl="/files?name=FILE&CACHE=FILE%7CTYPE&ENCRYPTED=N"/> (the
 * runtime keeps the file in its cache under that name and content type, unencrypted; without
 * &ENCRYPTED=N for an encrypted file, which /files sends in AES/CFB8 with the runtime's cache IV
 * (app.cache.EncryptedCache) and the MD5 of "/FILE" as key, the entry name the runtime decrypts
 * under); an answer
 * to commands that set an exp begins with <value val=".."/>, the last value set (not escaped, as
 * the runtime reads it).
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.StringWriter;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.StringJoiner;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class AppServer {
	/** A session: the exp values of its tasks (by task id) and its open tasks. */
	static class Session {
		final Map<String, Map<String, String>> exps = new HashMap<>();
		final LinkedHashSet<Element> open = new LinkedHashSet<>();
	}

	static Element app;
	static File files;
	static int port;
	static final Map<String, Session> sessions = new HashMap<>();

	public static void main(String[] args) throws Exception {
		File data = new File(args.length > 1 ? args[1] : "stubs/app.xml");
		app = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(data).getDocumentElement();
		files = new File(data.getAbsoluteFile().getParentFile(), "files");
		HttpServer server = HttpServer.create(new InetSocketAddress("localhost", Integer.parseInt(args[0])), 0);
		port = server.getAddress().getPort();
		server.createContext("/", AppServer::handle);
		server.start();
		System.out.println("AppServer serving " + data + " at http://localhost:" + port + "/");
	}

	static void handle(HttpExchange ex) {
		try {
			String path = ex.getRequestURI().getPath();
			Map<String, String> query = params(ex.getRequestURI().getRawQuery());
			String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
			String answer;
			if (path.equals("/files")) {
				file(ex, query.get("name"));
				return;
			}
			if (path.equals("/"))
				answer = properties();
			else if (path.equals("/" + app.getAttribute("requester")))
				answer = session(query, body);
			else if (path.startsWith("/task/"))
				answer = taskFile(task(path.substring(6)));
			else if (path.startsWith("/menus/"))
				answer = xml(child(task(path.substring(7)), "menus"));
			else
				answer = null;
			byte[] bytes = answer == null ? new byte[0] : answer.getBytes(StandardCharsets.UTF_8);
			ex.getResponseHeaders().set("Content-Type", "text/xml; charset=UTF-8");
			ex.sendResponseHeaders(answer == null ? 404 : 200, bytes.length == 0 ? -1 : bytes.length);
			ex.getResponseBody().write(bytes);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			ex.close();
		}
	}

	static String properties() {
		return "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
				+ "<!DOCTYPE properties SYSTEM \"http://java.sun.com/dtd/properties.dtd\">\n<properties>\n"
				+ entry("appname", app.getAttribute("appname")) + entry("prgname", app.getAttribute("prgname"))
				+ entry("server", "localhost:" + port) + entry("protocol", "http")
				+ entry("requester", app.getAttribute("requester")) + "</properties>\n";
	}

	static String entry(String key, String value) {
		return "<entry key=\"" + key + "\">" + esc(value) + "</entry>\n";
	}

	static synchronized String session(Map<String, String> query, String body) throws Exception {
		String ctxgroup = query.get("ctxgroup");
		Session session = sessions.get(ctxgroup);
		StringBuilder tags = new StringBuilder();
		StringBuilder closed = new StringBuilder();
		StringBuilder device = new StringBuilder();
		if (session == null) {
			ctxgroup = String.valueOf(sessions.size() + 1);
			session = new Session();
			if (!app.getAttribute("appname").equals(query.get("appname")))
				return error("Application " + query.get("appname") + " was not found.");
			if (!start(session, query.get("prgname")))
				return error("Program " + query.get("prgname") + " was not found.");
			sessions.put(ctxgroup, session);
			sessionTags(tags);
		} else {
			String commands = body.replaceAll("(?s)^<xml[^>]*>(.*)</xml>$", "$1");
			commands = new String(Base64.getDecoder().decode(commands.trim()), StandardCharsets.UTF_8);
			Matcher m = Pattern.compile("<command ([^>]*?)/?>").matcher(commands);
			while (m.find()) {
				Map<String, String> cmd = attributes(m.group(1));
				Element task = null;
				for (Element t : session.open)
					if (t.getAttribute("id").equals(cmd.get("task")))
						task = t;
				if (cmd.get("type").equals("terminate")) {
					for (Element t : session.open)
						closed.append("<close task=\"").append(t.getAttribute("id")).append("\"/>");
					session.open.clear();
				} else if (cmd.get("program") != null) {
					if (!start(session, cmd.get("program")))
						return error("Program " + cmd.get("program") + " was not found.");
				} else if (task != null && cmd.get("ctl") != null) {
					String ctl = cmd.get("ctl");
					for (Element on : children(task, "on"))
						if (on.getAttribute("ctl").equals(ctl) && on.getAttribute("do").equals("close"))
							close(session, task, closed);
						else if (on.getAttribute("ctl").equals(ctl) && on.hasAttribute("exp"))
							deviceRequest(session.exps.get(task.getAttribute("id")), on, cmd.get("value"), device);
					String exp = shownExp(task, ctl);
					if (exp != null && cmd.get("line") != null)
						exp += "/" + cmd.get("line");
					Map<String, String> exps = session.exps.get(task.getAttribute("id"));
					if (exp != null && cmd.get("value") != null && exps.containsKey(exp)) {
						exps.put(exp, cmd.get("value"));
						tags.setLength(0);
						tags.append("<value val=\"").append(cmd.get("value")).append("\"/>");
					}
				}
			}
		}
		StringBuilder sb = new StringBuilder("<xml ctxgroup=\"" + ctxgroup + "\">").append(tags).append(closed);
		for (Element task : session.open) {
			Map<String, String> exps = session.exps.get(task.getAttribute("id"));
			StringJoiner values = new StringJoiner(";", "|", ""); // each value but the first follows a ';', even after an empty one
			for (String id : exps.keySet())
				values.add(esc(value(exps, id)).replace("\\", "\\\\").replace(";", "\\;"));
			sb.append("<taskURL url=\"/task/").append(task.getAttribute("name")).append("\" values=\"")
					.append(esc(values.toString())).append("\"></taskURL>");
		}
		return sb.append(device).append("</xml>").toString();
	}

	/** A click (no value) asks the device for what the "on" names; the value it sends back goes into the on's exp. */
	static void deviceRequest(Map<String, String> exps, Element on, String value, StringBuilder device) {
		String exp = on.getAttribute("exp");
		if (value == null)
			device.append("<device request=\"").append(on.getAttribute("do")).append("\" path=\"")
					.append(esc(value(exps, exp))).append("\"/>");
		else
			exps.put(exp, value);
	}

	/** Opens the program's task in the session (its exps as the data file has them); false if there is none. */
	static boolean start(Session session, String program) {
		Element task = task(program);
		if (task == null)
			return false;
		if (session.open.add(task)) {
			Map<String, String> exps = new LinkedHashMap<>();
			for (Element exp : children(task, "exp"))
				exps.put(key(exp), exp.getAttribute("val"));
			session.exps.put(task.getAttribute("id"), exps);
			for (Element subform : subformTasks(task))
				start(session, subform.getAttribute("name"));
		}
		return true;
	}

	/** The session's global params, env and cached files, as a session's first answer gives them. */
	static void sessionTags(StringBuilder sb) {
		for (Element params : children(app, "globalparams"))
			sb.append("<globalparams val=\"").append(esc(params.getAttribute("val"))).append("\"/>");
		StringBuilder env = new StringBuilder();
		for (Element e : children(app, "env"))
			env.append(env.length() > 0 ? "&" : "").append(URLEncoder.encode(e.getAttribute("name"), StandardCharsets.UTF_8))
					.append('=').append(URLEncoder.encode(e.getAttribute("val"), StandardCharsets.UTF_8));
		if (env.length() > 0)
			sb.append("<env val=\"").append(env).append("\"/>");
		for (Element cached : children(app, "cachedFile")) {
			String file = cached.getAttribute("file");
			String url = "/files?name=" + URLEncoder.encode(file, StandardCharsets.UTF_8) + "&CACHE="
					+ URLEncoder.encode(file + "|" + URLConnection.guessContentTypeFromName(file), StandardCharsets.UTF_8)
					+ (encrypted(file) ? "" : "&ENCRYPTED=N");
			sb.append("<cachedFile filepath=\"").append(esc(cached.getAttribute("filepath"))).append("\" cacheUrl=\"")
					.append(esc(url)).append("\"/>");
		}
	}

	/** Sends the bytes of a file of the folder "files" (404 for any other name), encrypted when its cachedFile says so. */
	static void file(HttpExchange ex, String name) throws Exception {
		File file = new File(files, name == null ? "" : name);
		boolean found = name != null && !name.contains("/") && !name.contains("\\") && file.isFile();
		byte[] bytes = found ? Files.readAllBytes(file.toPath()) : new byte[0];
		if (found && encrypted(name)) {
			byte[] key = MessageDigest.getInstance("MD5").digest(("/" + name.replace(':', '_')).getBytes(StandardCharsets.US_ASCII));
			Cipher cipher = Cipher.getInstance("AES/CFB8/NoPadding");
			cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"),
					new IvParameterSpec("PLACEHOLDER_IV__".getBytes(StandardCharsets.US_ASCII)));
			bytes = cipher.doFinal(bytes);
		}
		System.out.println("GET file " + name + (found ? ": " + bytes.length + " bytes" : ": not found"));
		if (found)
			ex.getResponseHeaders().set("Content-Type", URLConnection.guessContentTypeFromName(name));
		ex.sendResponseHeaders(found ? 200 : 404, found ? bytes.length : -1);
		ex.getResponseBody().write(bytes);
	}

	/** Whether the app's cachedFile of that file says encrypted="Y". */
	static boolean encrypted(String file) {
		for (Element cached : children(app, "cachedFile"))
			if (cached.getAttribute("file").equals(file) && "Y".equals(cached.getAttribute("encrypted")))
				return true;
		return false;
	}

	/** Closes the task in the session, with the tasks of its subforms. */
	static void close(Session session, Element task, StringBuilder closed) {
		if (session.open.remove(task))
			closed.append("<close task=\"").append(task.getAttribute("id")).append("\"/>");
		for (Element subform : subformTasks(task))
			close(session, subform, closed);
	}

	/** The tasks that the subform controls of the task's form show (their subform_task). */
	static List<Element> subformTasks(Element task) {
		List<Element> tasks = new ArrayList<>();
		for (Element form : children(task, "form"))
			for (Element control : children(form, "control"))
				if (task(control.getAttribute("subform_task")) != null)
					tasks.add(task(control.getAttribute("subform_task")));
		return tasks;
	}

	static String error(String text) {
		return "<xml><error val=\"" + esc(text) + "\"/></xml>";
	}

	/** The value of exp id, each {N} in it replaced by the value of exp N. */
	static String value(Map<String, String> exps, String id) {
		Matcher m = Pattern.compile("\\{(\\d+)\\}").matcher(exps.get(id));
		StringBuilder sb = new StringBuilder();
		while (m.find())
			m.appendReplacement(sb, Matcher.quoteReplacement(value(exps, m.group(1))));
		return m.appendTail(sb).toString();
	}

	/** The exp shown by the task's control at that index (its exp attribute), or null. */
	static String shownExp(Element task, String index) {
		List<Element> controls = children(child(task, "form"), "control");
		int i = Integer.parseInt(index);
		return i < controls.size() && controls.get(i).hasAttribute("exp") ? controls.get(i).getAttribute("exp") : null;
	}

	/** An exp's key among the session's values: its id, with "/LINE" for a row's value. */
	static String key(Element exp) {
		return exp.getAttribute("id") + (exp.hasAttribute("line") ? "/" + exp.getAttribute("line") : "");
	}

	static String taskFile(Element task) throws Exception {
		StringBuilder sb = new StringBuilder("<task");
		for (int i = 0; i < task.getAttributes().getLength(); i++) {
			Node a = task.getAttributes().item(i);
			sb.append(' ').append(a.getNodeName()).append("=\"").append(esc(a.getNodeValue())).append('"');
		}
		if (children(task, "menus").iterator().hasNext())
			sb.append(" menus=\"/menus/").append(task.getAttribute("name")).append('"');
		sb.append('>');
		for (Element exp : children(task, "exp"))
			sb.append("<exp id=\"").append(exp.getAttribute("id"))
					.append(exp.hasAttribute("line") ? "\" line=\"" + exp.getAttribute("line") : "").append("\" val=\"[:\"/>");
		// a control's type goes first (the DOM gives attributes by name): the runtime reads the others by its kind
		String form = xml(child(task, "form")).replaceAll("<control ([^>]*?) (type=\"[^\"]*\")", "<control $2 $1");
		return sb.append(form).append("</task>").toString();
	}

	static Element task(String name) {
		for (Element task : children(app, "task"))
			if (task.getAttribute("name").equals(name))
				return task;
		return null;
	}

	static Element child(Element parent, String tag) {
		return children(parent, tag).iterator().next();
	}

	static List<Element> children(Element parent, String tag) {
		ArrayList<Element> list = new ArrayList<>();
		NodeList nodes = parent.getChildNodes();
		for (int i = 0; i < nodes.getLength(); i++)
			if (nodes.item(i) instanceof Element && nodes.item(i).getNodeName().equals(tag))
				list.add((Element) nodes.item(i));
		return list;
	}

	static String xml(Element element) throws Exception {
		Transformer t = TransformerFactory.newInstance().newTransformer();
		t.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
		StringWriter out = new StringWriter();
		t.transform(new DOMSource(element), new StreamResult(out));
		return out.toString();
	}

	static Map<String, String> params(String query) {
		Map<String, String> map = new HashMap<>();
		if (query != null)
			for (String pair : query.split("&")) {
				int eq = pair.indexOf('=');
				if (eq > 0)
					map.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
			}
		return map;
	}

	static Map<String, String> attributes(String text) throws Exception {
		Element e = DocumentBuilderFactory.newInstance().newDocumentBuilder()
				.parse(new ByteArrayInputStream(("<c " + text + "/>").getBytes(StandardCharsets.UTF_8))).getDocumentElement();
		Map<String, String> map = new HashMap<>();
		for (int i = 0; i < e.getAttributes().getLength(); i++)
			map.put(e.getAttributes().item(i).getNodeName(), e.getAttributes().item(i).getNodeValue());
		return map;
	}

	static String esc(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}
}
