// Stand-in of the Bukkit server's console start: loads the plug-ins given as jars or folders (Vault first when given),
// logs one player in and takes typed lines until end of input. Bukkit itself is served by no registry here.
package stubs;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.Arrays;
import java.util.Map;

import org.bukkit.Location;
import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.WorldCreator;
import org.bukkit.block.Block;
import org.bukkit.command.Command;
import org.bukkit.entity.Player;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.block.BlockPlaceEvent;
import org.bukkit.event.player.PlayerLoginEvent;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.java.JavaPlugin;

public class Start {

	public final Server server = new Server();
	public final World world;
	public final Player player;

	public Start(String... pluginPaths) throws Exception {
		new File("plugins").mkdir();
		world = new WorldCreator("world").createWorld();
		// Each plug-in is enabled right after it loads, in argument order, whereas Bukkit loads
		// all plug-ins, sorted by declared dependencies, before enabling any.
		for (String path : pluginPaths) {
			URLClassLoader loader = new URLClassLoader(new URL[]{new File(path).toURI().toURL()}, Start.class.getClassLoader());
			PluginDescriptionFile description = new PluginDescriptionFile(loader.findResource("plugin.yml").openStream());
			JavaPlugin plugin = (JavaPlugin) loader.loadClass(description.getMain()).newInstance();
			plugin.init(server, description);
			server.getPluginManager().plugins.put(description.getName(), plugin);
			plugin.onEnable();
		}
		player = new Player("Steve", new Location(world, 0.5, 64, 0.5));
		server.getPluginManager().callEvent(new PlayerLoginEvent(player));
	}

	public void line(String line) {
		String[] words = line.trim().split(" +");
		if (line.startsWith("/")) {
			command(words[0].substring(1), Arrays.copyOfRange(words, 1, words.length));
		} else if (words[0].equals("tick")) {
			for (int i = Integer.parseInt(words[1]); i > 0; i--) {
				server.getScheduler().tick();
			}
		} else if (words[0].equals("tp")) {
			player.teleport(new Location(world, Double.parseDouble(words[1]), Double.parseDouble(words[2]), Double.parseDouble(words[3])));
			// A teleport fires a PlayerMoveEvent built without locations, whereas Bukkit fires
			// PlayerTeleportEvent with from and to.
			server.getPluginManager().callEvent(new PlayerMoveEvent());
		} else if (words.length == 4 || words.length == 5) {
			Block block = world.getBlockAt(new Location(world, Double.parseDouble(words[1]), Double.parseDouble(words[2]), Double.parseDouble(words[3])));
			if (words[0].equals("place")) {
				block.setTypeId(Integer.parseInt(words[4]));
				server.getPluginManager().callEvent(new BlockPlaceEvent(block, player));
			} else if (words[0].equals("break")) {
				server.getPluginManager().callEvent(new BlockBreakEvent(block));
				// The block is cleared whatever listeners do, whereas Bukkit keeps a block whose
				// break event was cancelled.
				block.setTypeId(0);
			} else if (words[0].equals("block")) {
				System.out.println(block.getTypeId());
			}
		}
	}

	private void command(String label, String[] args) {
		for (Plugin plugin : server.getPluginManager().plugins.values()) {
			Map<String, Object> command = plugin.getDescription().getCommands().get(label);
			if (command != null) {
				try {
					if (!plugin.onCommand(player, new Command(label), label, args)) {
						System.out.println(String.valueOf(command.get("usage")).replace("<command>", label).trim());
					}
				} catch (Throwable t) {
					t.printStackTrace();
				}
				return;
			}
		}
		System.out.println("Unknown command.");
	}

	public void stop() {
		for (Plugin plugin : server.getPluginManager().plugins.values().toArray(new Plugin[0])) {
			((JavaPlugin) plugin).getPluginLoader().disablePlugin(plugin);
		}
	}

	public static void main(String[] args) throws Exception {
		Start start = new Start(args);
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
		for (String line; (line = in.readLine()) != null;) {
			start.line(line);
		}
		start.stop();
	}
}
