package app.client.commands;

/** A command the client sends to the server inside the request's XML. */
public abstract class ClientCommand {
	public abstract void buildXml(StringBuilder sb);
}
