/*
 * Sends the message to the player as is.
 */
package renvara.autobuild;

import org.bukkit.entity.Player;

public class ChatFixUtil {

	public static void sendMessage(Player player, String message) {
		player.sendMessage(message);
	}
}
