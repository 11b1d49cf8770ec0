package app.client;

import java.util.HashMap;

/** Services of the runtime by their type. */
public class IServiceRegistry {
	private final HashMap<Class, Object> services = new HashMap<>();

	public synchronized Object get(Class type) {
		return services.get(type);
	}

	public synchronized void put(Class type, Object service) {
		services.put(type, service);
	}
}
