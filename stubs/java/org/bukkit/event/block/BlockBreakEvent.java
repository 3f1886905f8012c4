// Stand-in of Bukkit's BlockBreakEvent.
package org.bukkit.event.block;

import org.bukkit.block.Block;

/**
 * No player or cancel flag, unlike Bukkit's.
 */
public class BlockBreakEvent {

	private final Block block;

	public BlockBreakEvent(Block block) {
		this.block = block;
	}

	public Block getBlock() {
		return block;
	}
}
