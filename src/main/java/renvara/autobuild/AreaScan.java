/*
 * Keeps the Player passed to its constructor in a package-visible field.
 */
package renvara.autobuild;

import org.bukkit.entity.Player;

public class AreaScan {

	String path;
	Player player;

	public AreaScan(Player player) {
		this.player = player;
	}

	private void checkFiles(Player player) {
	}
}
