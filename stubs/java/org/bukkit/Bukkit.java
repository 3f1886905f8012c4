// Stand-in of Bukkit's static server access: Bukkit is served by no registry here.
package org.bukkit;

public class Bukkit {

	static Server server;

	public static Server getServer() {
		return server;
	}

	public static World createWorld(WorldCreator creator) {
		return server.createWorld(creator);
	}
}
