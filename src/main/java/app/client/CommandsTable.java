package app.client;

import app.client.commands.ClientCommand;

import java.util.ArrayList;

/** Commands waiting to be sent with a container's next request. */
public class CommandsTable {
	private final ArrayList<ClientCommand> commands = new ArrayList<>();

	public synchronized void add(ClientCommand command) {
		commands.add(command);
	}

	public synchronized boolean isEmpty() {
		return commands.isEmpty();
	}

	public synchronized ArrayList<ClientCommand> takeAll() {
		ArrayList<ClientCommand> all = new ArrayList<>(commands);
		commands.clear();
		return all;
	}

	/** Writes the commands as &lt;commands&gt;...&lt;/commands&gt; and empties the table. */
	public void buildXml(StringBuilder sb) {
		sb.append("<commands>");
		for (ClientCommand command : takeAll())
			command.buildXml(sb);
		sb.append("</commands>");
	}
}
