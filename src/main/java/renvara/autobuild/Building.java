/*
 * Runs one build or undo project a slice at a time: each update places at most bps blocks and
 * returns whether more remain, and step keeps the position between calls. A build walks the voxel
 * list and places filled voxels, all of them in full mode or else only surface ones. It records
 * each replaced block's old type and position in pll and rewrites its undo file after every slice.
 * Its first call also enters it in the player's undo index. An undo turns pll into a queue and
 * sets each position back.
 */
package renvara.autobuild;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedList;

import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.entity.Player;

/**
 * One queued project: builds a plan step by step, or (undo) sets the blocks listed in pll back
 * to their old type ids. pll holds, per type id, the "x/y/z;" positions of the blocks that the
 * build replaced.
 */
public class Building {

	String plan;
	World world;
	Player player;
	int depth, width, height;
	private ArrayList voxels;
	private Location location;
	private Material mat;
	private String uuid;
	private boolean undo, fMode;
	private int bps, step, undostep;
	private LinkedList pll;
	private LinkedList undoQueue;

	public Building(ArrayList binvox, Location location, World world, Player player, Material mat, String uuid,
			String plan, boolean undo, boolean fMode, int id, int bps, int step, LinkedList pll, int undostep) {
		if (binvox != null) {
			depth = (Integer) binvox.get(1);
			width = (Integer) binvox.get(2);
			height = (Integer) binvox.get(3);
			voxels = (ArrayList) binvox.get(4);
		}
		this.location = location;
		this.world = world;
		this.player = player;
		this.mat = mat;
		this.uuid = uuid;
		this.plan = plan;
		this.undo = undo;
		this.fMode = fMode;
		this.bps = bps;
		this.step = step;
		this.pll = pll;
		this.undostep = undostep;
	}

	/**
	 * Does one step; false when the project is done.
	 */
	public boolean update() {
		if (undo) {
			return undoStep();
		}
		String dir = "plugins/ab/data/" + player.getName() + "/undo/";
		if (step == 0) {
			addToIndex(dir);
		}
		// Only placed blocks count against bps, so empty and interior voxels cost nothing; step
		// ends one past the last examined voxel, where the next call resumes.
		for (int placed = 0; step < voxels.size() && placed < bps; step++) {
			// The flat index is x*width*height + z*height + y, so y runs fastest; with width 3 and
			// height 4, step 13 gives x 1, z 0, y 1.
			int x = step / (width * height);
			int z = (step / height) % width;
			int y = step % height;
			if (isFilled(x, y, z) && (fMode || isSurface(x, y, z))) {
				setBlock((int) Math.floor(location.getX()) + x, (int) Math.floor(location.getY()) + y,
						(int) Math.floor(location.getZ()) + z, mat.getId());
				placed++;
			}
		}
		// Undo.loadUndo reads this file by fixed line (UUID at 1, world at 3, X to Z at 4 to 6,
		// plan at 8, pll from 9), so this order must stay.
		LinkedList record = new LinkedList();
		record.add("# AutoBuild undo file #");
		record.add("UUID=" + uuid);
		record.add("Player=" + player.getName());
		record.add("World=" + world.getName());
		record.add("X=" + location.getX());
		record.add("Y=" + location.getY());
		record.add("Z=" + location.getZ());
		record.add("Material=" + mat.getId());
		record.add("Plan=" + plan);
		record.addAll(pll);
		write(new File(dir + uuid + ".doNotEdit"), record);
		if (step < voxels.size()) {
			return true;
		}
		goodMsg("Your plan " + plan + " is built!");
		return false;
	}

	boolean isFilled(int x, int y, int z) {
		// Bounds are checked first, so neighbours outside the grid count as empty and never index
		// voxels.
		return x >= 0 && y >= 0 && z >= 0 && x < depth && y < height && z < width
				&& ((Integer) voxels.get(x * width * height + z * height + y)) != 0;
	}

	/**
	 * A filled voxel is on the surface when one of its six neighbours is empty or outside the grid.
	 */
	boolean isSurface(int x, int y, int z) {
		return !(isFilled(x + 1, y, z) && isFilled(x - 1, y, z) && isFilled(x, y + 1, z)
				&& isFilled(x, y - 1, z) && isFilled(x, y, z + 1) && isFilled(x, y, z - 1));
	}

	private void setBlock(int x, int y, int z, int type) {
		Block b = world.getBlockAt(new Location(world, x, y, z));
		if (!undo) {
			int old = b.getTypeId();
			// pll needs an entry at every old type id met, else set throws; replacing grass (2) at
			// 0/63/0 appends "0/63/0;" to entry 2.
			pll.set(old, (String) pll.get(old) + x + "/" + y + "/" + z + ";");
		}
		b.setTypeId(type);
	}

	/**
	 * Puts this build at line 1 of the player's undo index; past undostep entries the oldest goes
	 * with its file.
	 */
	private void addToIndex(String dir) {
		File index = new File(dir + "playerUndoFile.doNotEdit");
		Settings set = new Settings();
		LinkedList iList = new LinkedList();
		if (index.exists()) {
			iList = set.listFromString(set.getContents(index));
		} else {
			iList.add("# AutoBuild undo index, newest first #");
		}
		// Index 1 sits under the header, so the newest comes first; with undostep 5 a sixth entry
		// makes size 7, and the last uuid goes with its file.
		iList.add(1, uuid);
		while (iList.size() > undostep + 1) {
			new File(dir + iList.removeLast() + ".doNotEdit").delete();
		}
		write(index, iList);
	}

	private boolean undoStep() {
		// Built once, on the first undo call, in type id order: pll entry 2 "0/63/0;1/63/0;" gives
		// 0/63/0/2 and 1/63/0/2, and empty entries add nothing.
		if (undoQueue == null) {
			undoQueue = new LinkedList();
			for (int type = 0; type < pll.size(); type++) {
				for (String pos : ((String) pll.get(type)).split(";")) {
					if (pos.length() > 0) {
						undoQueue.add(pos + "/" + type);
					}
				}
			}
		}
		for (int i = 0; i < bps && !undoQueue.isEmpty(); i++) {
			String[] p = ((String) undoQueue.removeFirst()).split("/");
			setBlock(Integer.parseInt(p[0]), Integer.parseInt(p[1]), Integer.parseInt(p[2]), Integer.parseInt(p[3]));
		}
		if (!undoQueue.isEmpty()) {
			return true;
		}
		goodMsg("Your plan " + plan + " is undone!");
		return false;
	}

	private void write(File file, LinkedList list) {
		// A failed write is only printed; the project goes on.
		try {
			Settings.setContents(file, new Settings().stringFromList(list));
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	private void goodMsg(String string) {
		ChatFixUtil.sendMessage(player, ChatColor.DARK_GREEN + "<AutoBuild> " + ChatColor.GOLD + string);
	}
}
