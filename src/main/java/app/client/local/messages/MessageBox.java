package app.client.local.messages;

/** A message to show: its message id and the message box style flags. */
public class MessageBox {
	private final int messageId;
	private final int showFlags;

	public MessageBox(int messageId, int showFlags) {
		this.messageId = messageId;
		this.showFlags = showFlags;
	}

	public int getMessageId() {
		return messageId;
	}

	public int getShowFlags() {
		return showFlags;
	}
}
