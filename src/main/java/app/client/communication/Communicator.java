package app.client.communication;

import app.client.ClientManager;
import app.client.http.HttpManager;

import org.apache.http.HttpException;

/** Sends the runtime's requests to the application server (the execution properties' requester). */
public class Communicator {
	/** Sends to server URI + "?" + query; body null means a GET. */
	public String send(String query, String body) throws HttpException {
		String url = ClientManager.getInstance().getServerUri().toString();
		return HttpManager.getInstance().send(url + (url.contains("?") ? "&" : "?") + query, body);
	}
}
