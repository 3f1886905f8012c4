// Stand-in of Bukkit's plug-in loader.
package org.bukkit.plugin;

import org.bukkit.Bukkit;

public class PluginLoader {

	public void disablePlugin(Plugin plugin) {
		// Unlike Bukkit, also removes it, so getPlugin then returns null.
		if (Bukkit.getServer().getPluginManager().plugins.values().remove(plugin)) {
			plugin.onDisable();
		}
	}
}
