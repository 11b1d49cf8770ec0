package app.client.commands.types;

import app.client.commands.ClientCommand;

/** Ends the client's context: &lt;command type="terminate"/&gt;. */
public class ContextTerminationCommand extends ClientCommand {
	@Override
	public void buildXml(StringBuilder sb) {
		sb.append("<command type=\"terminate\"/>");
	}
}
