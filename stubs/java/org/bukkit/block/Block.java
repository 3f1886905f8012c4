// Stand-in of a Bukkit block: one position of a world.
package org.bukkit.block;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;

/**
 * A class here; Bukkit's Block is an interface.
 */
public class Block {

	private final World world;
	private final int x, y, z;

	public Block(World world, int x, int y, int z) {
		this.world = world;
		this.x = x;
		this.y = y;
		this.z = z;
	}

	public Location getLocation() {
		return new Location(world, x, y, z);
	}

	public int getTypeId() {
		return world.getTypeAt(x, y, z);
	}

	public void setTypeId(int type) {
		world.setTypeAt(x, y, z, type);
	}

	public void setType(Material type) {
		setTypeId(type.getId());
	}
}
