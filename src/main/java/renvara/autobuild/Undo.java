package renvara.autobuild;

import java.io.File;
import java.util.LinkedList;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.entity.Player;

/**
 * Makes an undo project from the undo file named at a line of the player's undo index.
 */
public class Undo {

	/**
	 * Returns null when the line or its file is missing or can't be read.
	 */
	public Building loadUndo(int num, Player player, LinkedList iList, int id, int bps, int undostep) {
		if (num >= iList.size()) {
			return null;
		}
		File file = new File("plugins/ab/data/" + player.getName() + "/undo/" + iList.get(num) + ".doNotEdit");
		if (!file.exists()) {
			return null;
		}
		Settings set = new Settings();
		LinkedList uList = set.listFromString(set.getContents(file));
		try {
			World world = Bukkit.getServer().getWorld(value(uList, 3));
			Location location = new Location(world, Double.parseDouble(value(uList, 4)), Double.parseDouble(value(uList, 5)),
					Double.parseDouble(value(uList, 6)));
			LinkedList pll = new LinkedList(uList.subList(9, uList.size()));
			return new Building(null, location, world, player, Material.getMaterial(id), value(uList, 1),
					value(uList, 8), true, false, id, bps, 0, pll, undostep);
		} catch (Exception e) {
			return null;
		}
	}

	private String value(LinkedList list, int line) {
		return ((String) list.get(line)).split("=")[1];
	}
}
