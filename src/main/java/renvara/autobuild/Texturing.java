/*
 * Runs texturing sessions, in which a player is moved into a generated room at a slot reserved for
 * a building plan and later sent back. Slots are kept in the shared file
 * plugins/ab/data/texturing.doNotEdit as a flat list of triples: plan name, a
 * "world/x/y/z/x2/y2/z2" region string and an in-use flag. Each player's texLog.doNotEdit holds
 * the open flag at index 0, the return location at index 1 and the plan at index 2. Starting a
 * session runs getPosition, createSpawn, setInUse, the teleport and addPlayer, in that order.
 * Ending one reads the return location, teleports the player, and then removePlayer clears the
 * flag and frees the slot.
 */
package renvara.autobuild;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.HashMap;
import java.util.LinkedList;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.entity.Player;

public class Texturing {

	private HashMap<Player, Boolean> isBuild = new HashMap();
	private HashMap<Player, Location> pPosition = new HashMap();
	private World world;
	/**
	 * Resolves the world names read from slot strings in setTexturing.
	 */
	Server s;

	public Texturing(Server s) {
		this.s = s;
		// Bukkit returns null here if no world with this name is loaded.
		this.world = s.getWorld("texturing");
		System.out.println("World:" + this.world);
	}

	/**
	 * start true starts a session and start false ends one; start false with no open session does
	 * nothing.
	 */
	public void setTexturing(Player player, Building building, boolean start,
			boolean soc, Location prvLoc) {
		// Whether a session is open is decided by index 0 of the player's log file, so the answer
		// depends on disk state rather than memory.
		if (isTexturing(player)) {
			if (start == true) {
				infoMsg(
						"You're building right now! "
								+ "Please save your progress with /ab texture save or cancel with /ab texture cancel.",
						player);
			} else {
				// The return location is read before removePlayer rewrites the log. A missing or
				// malformed entry gives null, and then the player is released without being moved.
				Location loc = getLocation(player);
				if (loc != null) {
					player.teleport(loc);
				}
				removePlayer(player);
			}
		} else {
			if (start == true) {
				// The result has the form flag/world/x/y/z/x2/y2/z2. For a first plan 10 by 10 by
				// 10 it is false/world/0/5/0/42/32/42, where parts[2] to parts[4] are the room's
				// corner.
				String ttLoc = getPosition(building);
				infoMsg(ttLoc, player);
				String[] parts = ttLoc.split("/");
				// A slot may be entered only when its flag is false; true means another session
				// holds it.
				if (parts[0].equals("false")) {
					createSpawn(s.getWorld(parts[1]), Integer.parseInt(parts[2]), Integer.parseInt(parts[3]),
							Integer.parseInt(parts[4]));
					// The room is built before the claim is made. If the plan is missing from the
					// slot file, the method stops here and the player is not moved.
					if (!setInUse(true, building.plan, player)) {
						return;
					}
					// Places the player inside the room. With corner 0/5/0 the room spans x 0..7,
					// y 5..11 and z 0..7, and the player arrives at 4, 7, 4.
					player.teleport(new Location(s.getWorld(parts[1]), Integer.parseInt(parts[2]) + 4,
							Integer.parseInt(parts[3]) + 2, Integer.parseInt(parts[4]) + 4));
					addPlayer(player, prvLoc, building.plan);
				} else {
					badMsg("Someone is already edeting this fiel :/", player);
				}
			}
		}
	}

	/**
	 * Finds the plan in the slot list and overwrites the entry two places after it, which is the
	 * flag of its triple. Returns false if the file is missing or the plan is not listed. A failed
	 * write is only printed, and true is still returned.
	 */
	private boolean setInUse(boolean value, String plan, Player player) {
		Settings s = new Settings();
		File ff = new File("plugins/ab/data/texturing.doNotEdit");
		if (!ff.exists()) {
			badMsg("The file is gone :/", player);
			return false;
		}
		LinkedList list = s.listFromString(s.getContents(ff));
		int tInd = list.indexOf(plan);
		if (tInd != -1) {
			list.set(tInd + 2, Boolean.valueOf(value));
			try {
				s.setContents(ff, s.stringFromList(list));
			} catch (IOException e) {
				e.printStackTrace();
			}
		} else {
			return false;
		}
		return true;
	}

	/**
	 * Marks the player's log closed, then clears the in-use flag of the plan stored at index 2 so
	 * that anyone can enter that slot again. The room's blocks stay in place.
	 */
	private void removePlayer(Player player) {
		File f = new File("plugins/ab/data/" + player.getName()
				+ "/texturing/texLog.doNotEdit");
		if (!f.exists()) {
			try {
				f.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		Settings set = new Settings();
		LinkedList log = set.listFromString(set.getContents(f));
		log.set(0, Boolean.valueOf(false));
		try {
			set.setContents(f, set.stringFromList(log));
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		setInUse(false, log.get(2) + "", player);
	}

	/**
	 * Builds a hollow box that is 8 blocks on x and z and 7 blocks tall, starting at the given
	 * corner. Every block inside the box is set to type 0, which overwrites whatever was there,
	 * and fixed fittings are then placed against the inner walls.
	 */
	private void createSpawn(World targetWorld, int x, int y, int z) {
		int loopY = y;
		int loopZ = z;

		for (int loopX = x; loopX <= x + 7; loopX++) {
			for (loopY = y; loopY <= y + 6; loopY++) {
				for (loopZ = z; loopZ <= z + 7; loopZ++) {
					// The checks run in order, so each block on any of the six boundary planes
					// gets id 112 exactly once, even where planes meet at edges and corners.
					if (loopY == y) {
						targetWorld.getBlockAt(
								new Location(targetWorld, loopX, loopY, loopZ))
								.setTypeId(112);
					} else if (loopY == y + 6) {
						targetWorld.getBlockAt(
								new Location(targetWorld, loopX, loopY, loopZ))
								.setTypeId(112);
					} else if (loopX == x) {
						targetWorld.getBlockAt(
								new Location(targetWorld, loopX, loopY, loopZ))
								.setTypeId(112);
					} else if (loopX == x + 7) {
						targetWorld.getBlockAt(
								new Location(targetWorld, loopX, loopY, loopZ))
								.setTypeId(112);
					} else if (loopZ == z) {
						targetWorld.getBlockAt(
								new Location(targetWorld, loopX, loopY, loopZ))
								.setTypeId(112);
					} else if (loopZ == z + 7) {
						targetWorld.getBlockAt(
								new Location(targetWorld, loopX, loopY, loopZ))
								.setTypeId(112);
					} else {
						targetWorld.getBlockAt(
								new Location(targetWorld, loopX, loopY, loopZ))
								.setTypeId(0);
					}
				}
			}
		}
		// Places id 50 at height y+2: two on the z-side wall and two on each x-side wall.
		targetWorld.getBlockAt(new Location(targetWorld, x + 2, y + 2, z + 1))
				.setTypeId(50);

		targetWorld.getBlockAt(new Location(targetWorld, x + 5, y + 2, z + 1))
				.setTypeId(50);

		targetWorld.getBlockAt(new Location(targetWorld, x + 1, y + 2, z + 2))
				.setTypeId(50);

		targetWorld.getBlockAt(new Location(targetWorld, x + 1, y + 2, z + 5))
				.setTypeId(50);

		targetWorld.getBlockAt(new Location(targetWorld, x + 6, y + 2, z + 2))
				.setTypeId(50);

		targetWorld.getBlockAt(new Location(targetWorld, x + 6, y + 2, z + 5))
				.setTypeId(50);

		// Fills the row at z+6, beside the far wall, with id 54: columns 1, 2, 5 and 6 at y+1 and
		// y+3, and columns 3 and 4 at y+2 and y+4.
		targetWorld.getBlockAt(new Location(targetWorld, x + 1, y + 1, z + 6))
				.setTypeId(54);

		targetWorld.getBlockAt(new Location(targetWorld, x + 2, y + 1, z + 6))
				.setTypeId(54);

		targetWorld.getBlockAt(new Location(targetWorld, x + 5, y + 1, z + 6))
				.setTypeId(54);

		targetWorld.getBlockAt(new Location(targetWorld, x + 6, y + 1, z + 6))
				.setTypeId(54);

		targetWorld.getBlockAt(new Location(targetWorld, x + 1, y + 3, z + 6))
				.setTypeId(54);

		targetWorld.getBlockAt(new Location(targetWorld, x + 2, y + 3, z + 6))
				.setTypeId(54);

		targetWorld.getBlockAt(new Location(targetWorld, x + 5, y + 3, z + 6))
				.setTypeId(54);

		targetWorld.getBlockAt(new Location(targetWorld, x + 6, y + 3, z + 6))
				.setTypeId(54);

		targetWorld.getBlockAt(new Location(targetWorld, x + 3, y + 2, z + 6))
				.setTypeId(54);

		targetWorld.getBlockAt(new Location(targetWorld, x + 4, y + 2, z + 6))
				.setTypeId(54);

		targetWorld.getBlockAt(new Location(targetWorld, x + 3, y + 4, z + 6))
				.setTypeId(54);

		targetWorld.getBlockAt(new Location(targetWorld, x + 4, y + 4, z + 6))
				.setTypeId(54);

		// The sign and the ids 77 and 68 are placed in adjacent pairs on three walls, all at
		// height y+2.
		targetWorld.getBlockAt(new Location(targetWorld, x + 1, y + 2, z + 4))
				.setType(Material.SIGN);

		targetWorld.getBlockAt(new Location(targetWorld, x + 1, y + 2, z + 3))
				.setTypeId(77);

		targetWorld.getBlockAt(new Location(targetWorld, x + 4, y + 2, z + 1))
				.setTypeId(68);

		targetWorld.getBlockAt(new Location(targetWorld, x + 3, y + 2, z + 1))
				.setTypeId(77);

		targetWorld.getBlockAt(new Location(targetWorld, x + 6, y + 2, z + 3))
				.setTypeId(68);

		targetWorld.getBlockAt(new Location(targetWorld, x + 6, y + 2, z + 4))
				.setTypeId(77);
	}

	/**
	 * Returns a plan's region prefixed with its in-use flag, and reserves a new slot if the plan
	 * has none. Slots are laid out along x, each beginning where the previous one ends. A slot
	 * spans the building plus 32 on x and z and plus 22 on y, and always starts at y 5 and z 0.
	 * Returns null if the file cannot be created or written.
	 */
	private String getPosition(Building building) {
		try {
			int width = building.width;
			int depth = building.depth;
			int height = building.height;
			Settings s = new Settings();
			File ff = new File("plugins/ab/data/texturing.doNotEdit");
			if (!ff.exists()) {
				// This is the first slot ever: the file is created holding one triple at x 0, with
				// its flag false.
				ff.createNewFile();
				LinkedList ll = new LinkedList();
				ll.add(building.plan);
				ll.add(building.world.getName() + "/" + 0 + "/" + 5 + "/"
						+ 0 + "/" + (width + 32) + "/" + (height + 22) + "/"
						+ (depth + 32));
				ll.add(Boolean.valueOf(false));
				s.setContents(ff, s.stringFromList(ll));
				return "false/" + building.world.getName() + "/" + 0 + "/"
						+ 5 + "/" + 0 + "/" + (width + 32) + "/" + (height + 22)
						+ "/" + (depth + 32);
			}
			LinkedList ll = s.listFromString(s.getContents(ff));
			int tInd = ll.indexOf(building.plan);
			if (tInd != -1) {
				// For a known plan, the stored flag and region are returned unchanged, even if the
				// building's size is now different.
				return ll.get(tInd + 2) + "/" + ll.get(tInd + 1);
			}
			// The second-to-last entry is the last slot's region, and its fifth part is that
			// slot's end x. For example, a last region world/0/5/0/42/32/42 and a new building 20
			// wide give a slot from x 42 to 42+20+32 = 94.
			String ts = ll.get(ll.size() - 2) + "";
			String[] parts = ts.split("/");
			ll.add(building.plan);
			ll.add(building.world.getName() + "/" + parts[4] + "/" + 5 + "/"
					+ 0 + "/" + (width + 32 + Integer.parseInt(parts[4]))
					+ "/" + (height + 22) + "/" + (depth + 32));
			ll.add(Boolean.valueOf(false));
			s.setContents(ff, s.stringFromList(ll));
			// Returns the new false flag followed by the new region, the same shape as the other
			// returns.
			return ll.get(ll.size() - 1) + "/" + ll.get(ll.size() - 2);
		} catch (IOException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Opens the player's session by setting index 0 to true. Coordinates are written as doubles so
	 * that getLocation can parse them back.
	 */
	private void addPlayer(Player player, Location prvLoc, String plan) {
		File f = new File("plugins/ab/data/" + player.getName()
				+ "/texturing/texLog.doNotEdit");
		if (!f.exists()) {
			try {
				f.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		Settings set = new Settings();
		LinkedList log = set.listFromString(set.getContents(f));
		// Index 1 holds the player's location before teleporting, as "world/x/y/z", and index 2 the
		// plan whose slot is taken. Both are appended on first use and overwritten after that.
		log.set(0, Boolean.valueOf(true));
		if (log.size() < 2) {
			log.add(prvLoc.getWorld().getName() + "/" + prvLoc.getX() + "/"
					+ prvLoc.getY() + "/" + prvLoc.getZ());
		} else {
			log.set(1,
					prvLoc.getWorld().getName() + "/" + prvLoc.getX() + "/"
							+ prvLoc.getY() + "/" + prvLoc.getZ());
		}
		if (log.size() < 3) {
			log.add(plan);
		} else {
			log.set(2, plan);
		}
		try {
			set.setContents(f, set.stringFromList(log));
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Rebuilds the return location from index 1 of the log, looking up the world by name. Gives
	 * null if the log was missing (it is then created empty) or holds fewer than two entries.
	 */
	private Location getLocation(Player player) {
		File f = new File("plugins/ab/data/" + player.getName()
				+ "/texturing/texLog.doNotEdit");
		if (!f.exists()) {
			try {
				f.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
			return null;
		}
		Settings set = new Settings();
		LinkedList log = set.listFromString(set.getContents(f));
		if (log.size() < 2) {
			return null;
		}
		String stored = log.get(1) + "";
		String[] parts = stored.split("/");
		Location loc = null;
		try {
			loc = new Location(Bukkit.getServer().getWorld(parts[0]),
					Double.parseDouble(parts[1]), Double.parseDouble(parts[2]), Double.parseDouble(parts[3]));
		} catch (Exception e) {
			// malformed stored location: fall back to null
		}
		return loc;
	}

	/**
	 * File.mkdir creates only the last directory level, so the player's folder under
	 * plugins/ab/data must already exist for the log to be created. A missing log, or one with
	 * fewer than two entries, counts as no open session. Index 0 is read with
	 * Boolean.parseBoolean, so any value other than true, ignoring case, reads as false.
	 */
	private boolean isTexturing(Player player) {
		File dd = new File("plugins/ab/data/" + player.getName()
				+ "/texturing/");
		dd.mkdir();
		File f = new File("plugins/ab/data/" + player.getName()
				+ "/texturing/texLog.doNotEdit");
		if (!f.exists()) {
			try {
				f.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
			return false;
		}
		Settings set = new Settings();
		LinkedList log = set.listFromString(set.getContents(f));
		if (log.size() < 2) {
			return false;
		}
		return Boolean.parseBoolean(log.get(0) + "");
	}

	/**
	 * Sends the text in gold after a dark green AutoBuild tag; the two methods below differ only
	 * in the body color.
	 */
	public void goodMsg(String m, Player player) {
		m = ChatColor.DARK_GREEN + "<AutoBuild> " + ChatColor.GOLD + m;
		ChatFixUtil.sendMessage(player, m);
	}

	/**
	 * Uses a dark red body, as for the message about a slot that is already taken.
	 */
	public void badMsg(String m, Player player) {
		m = ChatColor.DARK_GREEN + "<AutoBuild> " + ChatColor.DARK_RED + m;
		ChatFixUtil.sendMessage(player, m);
	}

	/**
	 * Uses a gray body, as for the slot string shown when a session starts.
	 */
	public void infoMsg(String m, Player player) {
		m = ChatColor.DARK_GREEN + "<AutoBuild> " + ChatColor.GRAY + m;
		ChatFixUtil.sendMessage(player, m);
	}
}
