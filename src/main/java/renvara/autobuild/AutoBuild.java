/*
 * A Bukkit plugin that turns voxel plan files into queued building jobs and replays per-player
 * undo records. On enable it creates or loads a world named texturing, then either hooks Vault or
 * downloads it and disables itself. After hooking, it registers its listeners, makes its data
 * folders, loads or writes the settings file and starts a repeating task. Commands build Building
 * objects and append them to the shared Buildings queue. Either that task or player movement,
 * chosen by bom, advances only the head of the queue through update() and drops it once update
 * returns false. Texture commands hand a Building to the Texturing helper instead of queueing it.
 */
package renvara.autobuild;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.logging.Logger;

import net.milkbowl.vault.Vault;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.WorldCreator;
import org.bukkit.WorldType;
import org.bukkit.block.Block;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.block.BlockPlaceEvent;
import org.bukkit.event.player.PlayerLoginEvent;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.ShapedRecipe;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.java.JavaPlugin;

public class AutoBuild extends JavaPlugin implements Listener {

	private static final Logger log = Logger.getLogger("Minecraft");
	private static Vault vault = null;
	Texturing tex;
	private LinkedList list = new LinkedList();
	private LinkedList Plist = new LinkedList();
	private LinkedList Blist = new LinkedList();
	private ArrayList UUID = new ArrayList();
	private LinkedList Ulist = new LinkedList();//UndoList
	/**
	 * FIFO of pending jobs: only the first element is ever advanced, so a new job waits until
	 * every earlier one finishes or is stopped.
	 */
	private LinkedList Buildings = new LinkedList();
	/**
	 * Players with no entry count as not debugging.
	 */
	private final HashMap<Player, Boolean> debugees = new HashMap<Player, Boolean>();
	/**
	 * These paths are relative to the server's working directory.
	 */
	static String maindir = "plugins/ab/";
	static String plandir = "plugins/ab/plans/";
	static String datadir = "plugins/ab/data/";
	static File settingsFile = new File("plugins/ab/settings.txt");
	static File data = new File("plugins/ab/plans/data.txt");
	// Settings 
	private String version = "v2.1.3.14";
	private int id = 42;// default Material ID <-- could be changed
	private int bps = 100;// Maximum Blocks per step
	/**
	 * Passed as the period, in ticks, of the repeating task, so it only takes effect because
	 * setUpSettings runs before scheduling.
	 */
	private int sDelay = 10;// Scheduler period in ticks
	/**
	 * Selects the driver of the queue: true means player move events advance it, false means the
	 * repeating task does.
	 */
	private boolean bom = false;// BuildOnMovement
	private int undostep = 5;// UNDO STEPS
	boolean buld = false;
	/**
	 * Both drivers only advance the queue while this is false.
	 */
	private boolean isBuilding = false;// Still under  work <-- not shur what to do with this
	public static boolean convertUnderscores = false;

	public void onDisable() {

		System.out.println("AutoBuild was disabled!");
	}

	public void onEnable() {

		// Creates or loads a normal world named texturing with seed 0 and no generated structures.
		WorldCreator wc = new WorldCreator("texturing");
		wc.seed(0L);
		wc.type(WorldType.NORMAL);
		wc.generateStructures(false);
		Bukkit.createWorld(wc);
		wc.createWorld();


		tex = new Texturing(this.getServer());

		Plugin x = this.getServer().getPluginManager().getPlugin("Vault");
		// instanceof is false for null, so a missing Vault plugin falls through to the download
		// branch.
		if (x != null & x instanceof Vault) {
			vault = (Vault) x;
			log.info(String.format("[%s] Hooked %s %s", this.getDescription().getName(), vault.getDescription().getName(), vault.getDescription().getVersion()));

			// Listeners, folders, settings, the recipe and the task are only set up when Vault is
			// hooked.
			this.getServer().getPluginManager().registerEvents(this, this);

			new File(maindir).mkdir();
			new File(plandir).mkdir();
			new File(datadir).mkdir();

			// Must run before the scheduler call so that the sDelay read from the file is used as
			// the period.
			setUpSettings();

			// The recipe yields two items of material ID 95, the same ID that onBlockPlace reacts
			// to.
			ShapedRecipe cTrue = new ShapedRecipe(new ItemStack(Material.getMaterial(95), 2));
			cTrue.shape(new String[]{"CAC", "DDD", "BEB"});
			cTrue.setIngredient('A', Material.FEATHER);//left click pancel
			cTrue.setIngredient('B', Material.CHEST);
			cTrue.setIngredient('C', Material.INK_SACK);//right click pancel
			cTrue.setIngredient('D', Material.PAPER);//selector
			cTrue.setIngredient('E', Material.getMaterial(76));//dekativator
			this.getServer().addRecipe(cTrue);


			// Starts after 20 ticks and then runs every sDelay ticks; each run gives the head job
			// one update, and when it reports false the job is removed so the next job starts on
			// the following run.
			getServer().getScheduler().scheduleSyncRepeatingTask(this, new Runnable() {
				public void run() {
					if (!bom) {
						if (!isBuilding) {
							if (Buildings.isEmpty() == false) {
								Building tBv = (Building) Buildings.getFirst();
								if (tBv.update() != true) {

									Buildings.removeFirst();
								}
							}
						}
					}
				}
			}, 20L, sDelay);

			PluginDescriptionFile pdfFile = this.getDescription();
			System.out.println(pdfFile.getName() + " version " + pdfFile.getVersion() + " is enabled!");

		} else {
			// Copies the jar in 1024-byte chunks to plugins/Vault.jar; errors are only printed,
			// and the plugin disables itself whether or not the copy worked.
			System.out.println("Downloading Vault...");

			URL url;
			try {
				url = new URL("https://dev.bukkit.org/media/files/587/723/Vault.jar");
				try (java.io.InputStream in = url.openConnection().getInputStream();
						FileOutputStream out = new FileOutputStream("plugins/Vault.jar")) {//not the best but it work
					byte[] buffer = new byte[1024];
					for (int n = -1; (n = in.read(buffer)) != -1;) {
						out.write(buffer, 0, n);
					}
				}
			} catch (MalformedURLException ex) {
				ex.printStackTrace();
			} catch (IOException ex) {
				ex.printStackTrace();
			}
			System.out.println("Please restart server to enable this plugin!");
			this.getPluginLoader().disablePlugin(this);
		}
	}

	public boolean isDebugging(Player player) {
		if (debugees.containsKey(player)) {
			return debugees.get(player);
		} else {
			return false;
		}
	}

	public void setDebugging(Player player, boolean value) {
		debugees.put(player, value);
	}

	/**
	 * Returns true once a command is handled and false for any unknown label or argument shape,
	 * which lets Bukkit show the usage text; non-player senders are refused.
	 */
	public boolean onCommand(CommandSender player, Command cmd, String label, String[] args) {

		if (!(player instanceof Player)) {
			player.sendMessage("Only players can use AutoBuild commands!");
			return true;
		}
		Player players = (Player) player;
		Location location = players.getLocation();
		World world = players.getWorld();

		if (label.equals("texture")) {
			if (args.length == 2 && args[0].equals("edit")) {

				// args[1] names a plan, looked up as plugins/ab/plans/<name>.binvox.
				File file = new File("plugins/ab/plans/" + args[1] + ".binvox");
				if (file.exists()) {

					try {
						ReadBinvox rb = new ReadBinvox();
						ArrayList binvox = rb.read_binvox(file);
						boolean fMode = false;//full mode
						if (binvox != null) {
							Material mat = Material.getMaterial(id);
							// A millisecond timestamp, so two commands issued in the same
							// millisecond get the same ID.
							String uuid = String.valueOf(System.currentTimeMillis());//generates a "unique" case ID
							LinkedList pll1 = new LinkedList();
							pll1 = setUpAList(pll1);

							// This Building is never queued; it is passed to the texturing helper
							// along with the player's current location.
							Building building = new Building(binvox, location, world, players, mat, uuid, args[1], false, fMode, id, bps, 0, pll1, undostep);

							tex.setTexturing(players, building, true, true, players.getLocation());



						}
					} catch (Exception e) {
						e.printStackTrace();
					}

				} else {
					badMsg("File not found :/", players);
				}

				return true;
			}
			// A second argument is accepted but ignored.
			if (args.length >= 1 && args.length <= 2 && args[0].equals("exit")) {
				tex.setTexturing(players, null, false, false, players.getLocation());
				return true;
			}
		}
		if (label.equals("ab")) {
			// Accepts /ab new <plan> [material|full|look] [full|look]; for example "/ab new house
			// 5 look" parses 5 as the material ID and sets look, and "/ab new house full look"
			// sets both fMode and look without parsing a material.
			if (args.length >= 2 && args.length <= 4 && args[0].equals("new")) {

				File file = new File("plugins/ab/plans/" + args[1] + ".binvox");
				if (file.exists()) {

					try {
						ReadBinvox rb = new ReadBinvox();
						ArrayList binvox = rb.read_binvox(file);
						boolean fMode = false;//full mode
						boolean look = false;
						if (binvox != null) {
							// Element 4 of the parsed binvox list is itself a list, whose size is
							// logged as the voxel count.
							System.out.println("Voxel size: " + ((ArrayList) binvox.get(4)).size());
							Material mat = Material.getMaterial(id);
							if (args.length >= 3) {
								if (args[2].equals("full")) {
									fMode = true;
								} else if (args.length >= 4) {
									if (args[3].equals("full")) {
										fMode = true;
									} else if (args.length == 5 && args[3].equals("full")) {
										fMode = true;
									}
								}

								if (args[2].equals("look")) {
									look = true;
								} else {
									if (!args[2].equals("full")) {
										try {
											// Any args[2] other than full or look must be an
											// integer material ID, or the command stops here with
											// a message.
											mat = Material.getMaterial(Integer.parseInt(args[2]));
										} catch (NumberFormatException e) {
											badMsg("The material has to be a number!", players);
											return true;
										}
									}
									if (args.length >= 4) {
										if (args[3].equals("look")) {
											look = true;
										}
									} else if (args.length == 5 && args[3].equals("look")) {
										look = true;
									}
								}
							}

							if (look == true) {
								// Uses the block the player is looking at within 100 blocks; a
								// target of type ID 0 is treated as out of range and aborts the
								// command.
								Location loc = players.getTargetBlock(null, 100).getLocation();
								if (loc.getBlock().getTypeId() == 0) {

									badMsg("Your target is not in range!", players);
									return true;
								} else {
									location = loc;
								}

							}

							String uuid = String.valueOf(System.currentTimeMillis());
							LinkedList pll1 = new LinkedList();
							pll1 = setUpAList(pll1);


							Building nBuild = new Building(binvox, location, world, players, mat, uuid, args[1], false, fMode, id, bps, 0, pll1, undostep);

							// Added at the tail, so the build starts only after every job queued
							// before it.
							Buildings.add(nBuild);

						}
					} catch (Exception e) {
						e.printStackTrace();
					}



				} else {
					badMsg("File not found :/", players);
				}

				return true;



			} else if (args.length == 1 && args[0].equals("stop")) {

				// Cancels only the head job, whoever owns it, and tells both the owner and the
				// player who stopped it.
				if (!Buildings.isEmpty()) {
					Player playerX = ((Building) Buildings.removeFirst()).player;

					badMsg("Your AutoBuild porject was canceld by " + players.getName(), playerX);
					goodMsg("The building project from " + playerX.getName() + " was canceld!", players);

				} else {
					badMsg("There are actully no projects running!", players);
				}

				return true;

			} else if (args.length >= 1 && args.length <= 3 && args[0].equals("undo")) {

				// Per-player index of undo records, created under the folder that onPlayerLogin
				// prepares.
				File index = new File("plugins/ab/data/" + players.getName() + "/undo/playerUndoFile.doNotEdit");

				if (index.exists()) {

					if (args.length >= 2 && args.length <= 3) {
						int num;
						try {
							num = Integer.parseInt(args[1]);
						} catch (NumberFormatException e) {
							badMsg("The step has to be a number!", players);
							return true;
						}


						// The step must lie in 1..undostep; for example, with undostep 5, a step
						// of 6 or 0 is refused.
						if ((num <= undostep) && (num > 0)) {

							Settings set = new Settings();
							LinkedList iList = set.listFromString(set.getContents(index));

							if ((iList != null) && (iList.size() > 0)) {

								// An index holding fewer entries than the requested step is
								// reported as broken.
								if (iList.size() < num) {
									badMsg("Sry, the list i created is broken :(", players);
									return true;
								}
								if (args.length == 3) {
									// Any third argument containing "all" queues steps 1 through
									// num in order; if one load fails, the earlier steps stay
									// queued.
									if (args[2].contains("all")) {
										for (int i = 1; i <= num; i++) {

											Undo u = new Undo();
											Building b = u.loadUndo(i, players, iList, id, bps, undostep);


											if (b != null) {
												Buildings.add(b);
											} else {
												badMsg("There was an error, reading the undo file :/", players);
												return true;
											}



										}
										return true;
									}
								}



								// Without "all", only the single requested step is queued.
								Undo u = new Undo();
								Building b = u.loadUndo(num, players, iList, id, bps, undostep);


								if (b != null) {
									Buildings.add(b);
								} else {
									badMsg("There was an error, reading the undo file :/", players);
									return true;
								}




							} else {
								badMsg("Faild to read list!", players);
								return true;
							}
						} else {
							badMsg("It's imposible to undo more than aviable ;)", players);
							return true;
						}

					} else {
						// With no step given, this lists the undo records and reads the same index
						// file again.
						File nf = new File("plugins/ab/data/" + players.getName() + "/undo/playerUndoFile.doNotEdit");
						if (nf.exists()) {
							Settings set = new Settings();
							LinkedList list = set.listFromString(set.getContents(nf));
							if (list != null && list.isEmpty() == false) {
								goodMsg("Usage: /ab undo [step]", players);

								// Starts at 1, so index entry 0 is never listed; each entry names
								// an undo file in the same folder.
								for (int i = 1; i < list.size(); i++) {
									File usf = new File("plugins/ab/data/" + players.getName() + "/undo/" + list.get(i) + ".doNotEdit");
									if (usf.exists()) {

										set = new Settings();
										LinkedList uList = set.listFromString(set.getContents(usf));
										if (uList != null && uList.isEmpty() == false) {

											String plan = ((String) uList.get(8)).split("=")[1];
											int x = (int) Double.parseDouble(((String) uList.get(4)).split("=")[1]);
											int y = (int) Double.parseDouble(((String) uList.get(5)).split("=")[1]);
											int z = (int) Double.parseDouble(((String) uList.get(6)).split("=")[1]);


											goodMsg("(" + i + ") " + plan + " at X:" + x + " Y:" + y + " Z:" + z, players);



										} else {
											// Listing stops at the first empty or missing record,
											// after earlier lines were already sent.
											badMsg("There is nothing to undo!", players);
											return true;
										}
									} else {
										badMsg("File (" + list.get(i) + ".doNotEdit) not found!", players);
										return true;
									}
								}

								return true;
							} else {
								badMsg("There is nothing to undo!", players);
								return true;
							}
						} else {
							badMsg("There is nothing to undo!", players);
							return true;
						}
					}




				} else {
					badMsg("It seems, someone had stolen the playerUndoFile :(", players);
					return true;
				}

				// Reached after a single undo step has been queued.
				return true;

			} else {
				return false;
			}
		} else {
			return false;
		}
	}

	private LinkedList generatePll2(LinkedList pll2) {
		return null;
	}

	/**
	 * Appends 2267 empty strings (i runs from 0 to 2266 inclusive) to the given list and returns
	 * that same list.
	 */
	private LinkedList setUpAList(LinkedList pll1) {

		for (int i = 0; i <= 2266; i++) {
			pll1.add("");
		}
		return pll1;
	}

	/**
	 * The read indices match the order in which the default file is written: 2 Materials, 4
	 * Blocksteps, 5 Delay(ms), 6 UndoSteps, 8 BuildOnMovement; a value is the text after the first
	 * '='.
	 */
	private void setUpSettings() {


		Settings set2 = new Settings();

		if (settingsFile.exists() && (set2.listFromString(set2.getContents(settingsFile)).isEmpty() == false)) {

			//Read Settings
			Settings set = new Settings();
			LinkedList list = set.listFromString(set.getContents(settingsFile));

			// A line with no '=' or with non-numeric text throws here, and the exception is not
			// caught in this method.
			id = Integer.parseInt(((String) list.get(2)).split("=")[1]);
			bps = Integer.parseInt(((String) list.get(4)).split("=")[1]);
			undostep = Integer.parseInt(((String) list.get(6)).split("=")[1]);
			sDelay = Integer.parseInt(((String) list.get(5)).split("=")[1]);

			bom = Boolean.parseBoolean(((String) list.get(8)).split("=")[1]);

		} else {
			//Create New Settings File
			try {
				// A missing or empty settings file is rewritten with the current field defaults
				// and the version string as its header.
				settingsFile.createNewFile();
				Settings set = new Settings();
				LinkedList list = new LinkedList();
				list.add("# AutoBuild " + version + " settings file #");
				list.add("---Use the materials option, to change the def. material---");
				list.add("Materials=" + id);
				list.add("---Performance settings---");
				list.add("Blocksteps=" + bps);
				list.add("Delay(ms)=" + sDelay);
				list.add("UndoSteps=" + undostep);
				list.add("---Outdatet settings (still working, but useless)---");
				list.add("BuildOnMovement=" + bom);
				Settings.setContents(settingsFile, set.stringFromList(list));
			} catch (IOException ex) {
				ex.printStackTrace();
			}

		}
		return;
	}

	/**
	 * mkdir creates only one level, so the player folder has to exist before its undo and
	 * texturing subfolders can be made; existing folders are left as they are.
	 */
	@EventHandler
	public void onPlayerLogin(PlayerLoginEvent event) {

		File file = new File("plugins/ab/data/" + event.getPlayer().getName() + "/");
		file.mkdir();

		File undos = new File("plugins/ab/data/" + event.getPlayer().getName() + "/undo/");
		undos.mkdir();
		File texturing = new File("plugins/ab/data/" + event.getPlayer().getName() + "/texturing");
		texturing.mkdir();

		return;
	}

	/**
	 * When bom is true, every move event from any player gives the head job one update, so the
	 * build advances at the pace of movement.
	 */
	@EventHandler
	public void onPlayerMove(PlayerMoveEvent event) {
		if (bom == true) {
			if (isBuilding == false) {
				if (Buildings.isEmpty() == false) {
					Building tBv = (Building) Buildings.getFirst();
					if (tBv.update() == true) {
					} else {

						Buildings.removeFirst();
					}
				}
			}
		}
	}

	@EventHandler
	public void onBlockPlace(BlockPlaceEvent event) {
		Block b = event.getBlock();
		// A placed block of ID 95 is turned into glass and the placer gets a prompt.
		if (b.getTypeId() == 95) {
			b.setType(Material.GLASS);
			this.infoMsg("Place another chest, to complete the progress!", event.getPlayer());
		}
	}

	@EventHandler
	public void onBlockBreake(BlockBreakEvent event) {
		Block b = event.getBlock();
		if (b.getTypeId() == 20) {
			b.setType(Material.GLASS);

		}
	}

	public LinkedList getList() {
		return list;
	}

	public void setList(LinkedList list) {
		this.list = list;
	}

	/**
	 * The three message helpers share a dark-green prefix and differ only in text colour: gold for
	 * success, dark red for errors and gray for info.
	 */
	public void goodMsg(String string, Player player) {
		String out = ChatColor.DARK_GREEN + "<AutoBuild> " + ChatColor.GOLD + string;
		ChatFixUtil.sendMessage(player, out);
	}

	public void badMsg(String string, Player player) {
		String out = ChatColor.DARK_GREEN + "<AutoBuild> " + ChatColor.DARK_RED + string;
		ChatFixUtil.sendMessage(player, out);
	}

	public void infoMsg(String string, Player player) {
		String out = ChatColor.DARK_GREEN + "<AutoBuild> " + ChatColor.GRAY + string;
		ChatFixUtil.sendMessage(player, out);
	}

	/**
	 * Blocks until one line is read from standard input; returns null at end of stream or when
	 * reading throws.
	 */
	public String getStringFromConsole() {
		BufferedReader console = new BufferedReader(new InputStreamReader(System.in));

		String zeile = null;
		try {
			zeile = console.readLine();
		} catch (IOException ex) {
			ex.printStackTrace();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return zeile;
	}

	/**
	 * Only spaces are escaped in the URL; any status other than 200 throws IllegalStateException
	 * with the code in its message.
	 */
	public static void downloadFile(String url_str, OutputStream os) throws
			IllegalStateException, MalformedURLException, ProtocolException,
			IOException {
		URL url = new URL(url_str.replace(" ", "%20"));

		HttpURLConnection conn = (HttpURLConnection) url.openConnection();
		conn.setRequestMethod("GET");

		conn.connect();

		int responseCode = conn.getResponseCode();
		if (responseCode == 200) {

			byte[] tmp_buffer = new byte[4096];
			try (InputStream is = conn.getInputStream()) {
				int n;
				// Copies in 4096-byte chunks and flushes after each one; os is left open for the
				// caller to close.
				while ((n = is.read(tmp_buffer)) > 0) {
					os.write(tmp_buffer, 0, n);
					os.flush();
				}
			}
		} else {
			throw new IllegalStateException("HTTP response: " + responseCode);
		}
	}
}
