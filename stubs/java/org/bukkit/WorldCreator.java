// Stand-in of Bukkit's WorldCreator: every world made here is flat.
package org.bukkit;

public class WorldCreator {

	private final String name;

	public WorldCreator(String name) {
		this.name = name;
	}

	public String name() {
		return name;
	}

	public WorldCreator seed(long seed) {
		return this;
	}

	public WorldCreator type(WorldType type) {
		return this;
	}

	public WorldCreator generateStructures(boolean generate) {
		return this;
	}

	public World createWorld() {
		return Bukkit.createWorld(this);
	}
}
