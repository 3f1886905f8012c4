// Stand-in of the Vault plug-in: Vault is served by no registry here, and AutoBuild only looks for it.
package net.milkbowl.vault;

import org.bukkit.plugin.java.JavaPlugin;

public class Vault extends JavaPlugin {
}
