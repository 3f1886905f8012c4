// Stand-in of a Bukkit player: chat lines go to standard output.
package org.bukkit.entity;

import java.util.HashSet;

import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.command.CommandSender;

public class Player implements CommandSender {

	private final String name;
	private Location location;

	public Player(String name, Location location) {
		this.name = name;
		this.location = location;
	}

	public String getName() {
		return name;
	}

	public Location getLocation() {
		return location;
	}

	public World getWorld() {
		return location.getWorld();
	}

	public boolean teleport(Location to) {
		location = to;
		return true;
	}

	/** Looks straight down from the eye: the first non-air block within the distance, else the air block at the distance. */
	public Block getTargetBlock(HashSet<Byte> transparent, int distance) {
		World world = getWorld();
		double eye = location.getY() + 1.62;
		Block block = null;
		for (int d = 0; d <= distance; d++) {
			block = world.getBlockAt(new Location(world, location.getX(), eye - d, location.getZ()));
			if (block.getTypeId() != 0) {
				break;
			}
		}
		return block;
	}

	public void sendMessage(String message) {
		System.out.println(message);
	}
}
