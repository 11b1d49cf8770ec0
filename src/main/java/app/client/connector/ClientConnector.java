package app.client.connector;

import app.client.local.messages.MessageBox;

/** Connects the runtime's answers to their users: message boxes and the last &lt;value&gt; the server sent. */
public class ClientConnector {
	private volatile String tagValue;

	public MessageBox createMessage(int messageId, int showFlags) {
		return new MessageBox(messageId, showFlags);
	}

	public void setTagValue(String value) {
		tagValue = value;
	}

	public String getTagValue() {
		return tagValue;
	}
}
