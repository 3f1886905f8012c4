// Stand-in of a Bukkit world: a flat world (grass at y 63, dirt below, air above) keeping a type id per changed block.
package org.bukkit;

import java.util.HashMap;
import java.util.Map;

import org.bukkit.block.Block;

public class World {

	private final String name;
	private final Map<String, Integer> types = new HashMap<String, Integer>();

	public World(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public Block getBlockAt(Location l) {
		return new Block(this, (int) Math.floor(l.getX()), (int) Math.floor(l.getY()), (int) Math.floor(l.getZ()));
	}

	public int getTypeAt(int x, int y, int z) {
		Integer type = types.get(x + "/" + y + "/" + z);
		return type != null ? type : y == 63 ? 2 : y < 63 ? 3 : 0;
	}

	public void setTypeAt(int x, int y, int z, int type) {
		types.put(x + "/" + y + "/" + z, type);
	}
}
