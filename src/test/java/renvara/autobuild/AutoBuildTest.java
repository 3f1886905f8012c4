/*
 * Drives the plug-in end to end through stubs.Start: each test calls start(), feeds lines such as
 * commands, tick, tp and place through run(), and checks printed output, block ids in the world
 * and files under plugins/ab. Player chat reaches System.out, so setUp redirects it into out and
 * tearDown restores it. setUp also deletes plugins, so no test sees another's settings, plans or
 * undo files. run(), block() and plan() need start() first.
 */
package renvara.autobuild;

import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.util.LinkedList;

import org.bukkit.Location;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import com.sun.net.httpserver.HttpServer;

import stubs.Start;

/** Runs the plug-in in the stand-in server, from target/run, as the start command does. */
public class AutoBuildTest {

	private final ByteArrayOutputStream out = new ByteArrayOutputStream();
	private final PrintStream stdout = System.out;
	private Start start;

	@Before
	public void setUp() {
		delete(new File("plugins"));
		System.setOut(new PrintStream(out, true));
	}

	@After
	public void tearDown() {
		System.setOut(stdout);
	}

	/**
	 * Depth first; listFiles gives null for a plain or missing file, which ends the recursion, and
	 * failed deletes are ignored.
	 */
	private void delete(File file) {
		File[] files = file.listFiles();
		for (int i = 0; files != null && i < files.length; i++) {
			delete(files[i]);
		}
		file.delete();
	}

	private void start() throws Exception {
		start = new Start("../../stubs/vault", "../classes");
	}

	private String run(String... lines) {
		// Reset first, so the result holds only what these lines printed.
		out.reset();
		for (String line : lines) {
			start.line(line);
		}
		return out.toString();
	}

	private int block(int x, int y, int z) {
		// Unchanged positions read as the flat defaults: 2 at y 63, 3 below, 0 above.
		return start.world.getTypeAt(x, y, z);
	}

	private LinkedList lines(String path) {
		Settings set = new Settings();
		return set.listFromString(set.getContents(new File(path)));
	}

	/** Writes a plan: dims "depth width height", then (value, count) runs. */
	private void plan(String name, String dim, int... runs) throws IOException {
		FileOutputStream f = new FileOutputStream("plugins/ab/plans/" + name + ".binvox");
		f.write(("#binvox 1\ndim " + dim + "\ntranslate 0 0 0\nscale 1\ndata\n").getBytes());
		for (int run : runs) {
			// write(int) keeps only the low byte, so a count above 255 wraps; 216 fits. ReadBinvox
			// reads the bytes as (value, count) pairs, so 1, 8 is eight filled voxels.
			f.write(run);
		}
		f.close();
	}

	private int count(int type, int x0) {
		// Counts a 6x6x6 box from (x0, 64, 0), where a 6-cube plan lands when built from the
		// player's floored position.
		int n = 0;
		for (int x = x0; x < x0 + 6; x++) {
			for (int y = 64; y < 70; y++) {
				for (int z = 0; z < 6; z++) {
					n += block(x, y, z) == type ? 1 : 0;
				}
			}
		}
		return n;
	}

	// Start-up, settings, events and the download

	@Test
	public void startWithVaultSetsUpWorldFoldersSettingsRecipeAndTask() throws Exception {
		start();
		assertTrue(out.toString().contains("AutoBuild version 2.1.3.14 is enabled!"));
		assertNotNull(start.server.getWorld("texturing"));
		assertTrue(new File("plugins/ab/plans").isDirectory() && new File("plugins/ab/data").isDirectory());
		LinkedList settings = lines("plugins/ab/settings.txt");
		assertEquals("Materials=42", settings.get(2));
		assertEquals("BuildOnMovement=false", settings.get(8));
		assertEquals(1, start.server.recipes.size());
		assertEquals(10, start.server.getScheduler().tasks.get(0).period);
	}

	@Test
	public void settingsFileIsReadAndBuildOnMovementBuildsOnMovesOnly() throws Exception {
		new File("plugins/ab").mkdirs();
		// Lines follow the default layout: Materials at 2, Blocksteps at 4, Delay(ms) at 5,
		// UndoSteps at 6, BuildOnMovement at 8.
		Settings.setContents(new File("plugins/ab/settings.txt"),
				"#\n-\nMaterials=35\n-\nBlocksteps=1\nDelay(ms)=3\nUndoSteps=1\n-\nBuildOnMovement=true\n");
		start();
		assertEquals(3, start.server.getScheduler().tasks.get(0).period);
		plan("cube", "2 2 2", 1, 8);
		run("/ab new cube", "tick 100");
		// With BuildOnMovement, ticks place nothing; the move places one block, voxel (0, 0, 0),
		// so (0, 64, 0) gets 35 while (0, 65, 0), voxel y 1, stays air.
		assertEquals(0, block(0, 64, 0));
		run("tp 5 64 5");
		assertEquals(35, block(0, 64, 0));
		assertEquals(0, block(0, 65, 0));
		// UndoSteps=1 keeps one index entry, so entry 2 does not exist.
		assertTrue(run("/ab undo 2").contains("It's imposible to undo more than aviable ;)"));
	}

	@Test
	public void startWithoutVaultTriesTheDownloadAndDisables() throws Exception {
		// Binds a free loopback port and closes it, so the HTTPS proxy refuses connections and the
		// download fails; these properties stay set for the rest of the JVM.
		ServerSocket closed = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
		closed.close();
		System.setProperty("https.proxyHost", "127.0.0.1");
		System.setProperty("https.proxyPort", "" + closed.getLocalPort());
		start = new Start("../classes");
		String o = out.toString();
		assertTrue(o.contains("Downloading Vault...\n") && o.contains("Please restart server to enable this plugin!\nAutoBuild was disabled!"));
		assertNull(start.server.getPluginManager().getPlugin("AutoBuild"));
	}

	@Test
	public void loginMakesThePlayerFolders() throws Exception {
		start();
		assertTrue(new File("plugins/ab/data/Steve/undo").isDirectory() && new File("plugins/ab/data/Steve/texturing").isDirectory());
	}

	@Test
	public void placedBlock95TurnsToGlass() throws Exception {
		start();
		assertTrue(run("place 1 64 1 95").contains("Place another chest, to complete the progress!"));
		// Material.GLASS has id 20.
		assertEquals(20, block(1, 64, 1));
	}

	@Test
	public void downloadFileWritesA200BodyAndThrowsOnOtherCodes() throws Exception {
		HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		http.createContext("/", ex -> {
			boolean found = ex.getRequestURI().getPath().equals("/Vault.jar");
			// A 200 with a 4-byte body for /Vault.jar; any other path gets 404 with no body
			// (length -1).
			ex.sendResponseHeaders(found ? 200 : 404, found ? 4 : -1);
			ex.getResponseBody().write(found ? "jar!".getBytes() : new byte[0]);
			ex.close();
		});
		http.start();
		String base = "http://127.0.0.1:" + http.getAddress().getPort();
		try {
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			AutoBuild.downloadFile(base + "/Vault.jar", body);
			assertEquals("jar!", body.toString());
			AutoBuild.downloadFile(base + "/gone", body);
			fail();
		} catch (IllegalStateException e) {
			assertEquals("HTTP response: 404", e.getMessage());
		} finally {
			http.stop(0);
		}
	}

	@Test
	public void unknownSubcommandShowsTheUsage() throws Exception {
		start();
		assertTrue(run("/ab foo").contains("/ab new <plan>"));
	}

	// Plans: /ab new, the build task and /ab undo

	@Test
	public void newBuildsTheSurfaceBpsBlocksPerStep() throws Exception {
		start();
		// All 216 voxels are filled; the surface is 216 minus the 4x4x4 interior, 152.
		plan("cube", "6 6 6", 1, 216);
		assertTrue(run("/ab new nope").contains("File not found :/"));
		run("/ab new cube", "tick 20");
		// 100 of the 152 after 20 ticks; the last 52 and the built message come within 10 more.
		assertEquals(100, count(42, 0));
		assertTrue(run("tick 10").contains("Your plan cube is built!"));
		assertEquals(216 - 64, count(42, 0));
		// (2, 66, 2) is voxel (2, 2, 2), inside the interior, so it stays air.
		assertEquals(0, block(2, 66, 2));
	}

	@Test
	public void newTakesMaterialAndFullMode() throws Exception {
		start();
		plan("cube", "6 6 6", 1, 216);
		// tp moves the player so the three builds land at x 0, 10 and 20: material 35 surface
		// only, default 42 full, 36 full.
		run("/ab new cube 35", "tp 10 64 0", "/ab new cube full", "tp 20 64 0", "/ab new cube 36 full", "tick 200");
		assertEquals(216 - 64, count(35, 0));
		assertEquals(216, count(42, 10));
		assertEquals(216, count(36, 20));
	}

	@Test
	public void binvoxRunsFillYThenZThenX() throws Exception {
		start();
		// Dims give depth 2, width 3, height 4, 24 voxels; runs of 5 empty, 3 filled, 9 empty, 1
		// filled, 6 empty fill indices 5 to 7 and 17. Index 5 is x 0, z 1, y 1, index 7 is y 3,
		// and index 17 is x 1, z 1, y 1.
		plan("odd", "2 3 4", 0, 5, 1, 3, 0, 9, 1, 1, 0, 6);
		assertTrue(run("/ab new odd full", "tick 20").contains("Voxel size: 24"));
		assertEquals(4, count(42, 0));
		assertEquals(42, block(0, 65, 1));
		assertEquals(42, block(0, 67, 1));
		assertEquals(42, block(1, 65, 1));
	}

	@Test
	public void newLookBuildsAtTheTargetBlock() throws Exception {
		start();
		plan("cube", "2 2 2", 1, 8);
		// Looking down from eye height 65.62, rows 65 and 64 are air and the grass at 63 is the
		// target, so the cube starts one lower.
		run("/ab new cube look", "tick 20");
		assertEquals(42, block(0, 63, 0));
		run("tp 0.5 200 0.5");
		assertTrue(run("/ab new cube look").contains("Your target is not in range!"));
	}

	@Test
	public void undoListsAndTakesBackBuilds() throws Exception {
		start();
		assertTrue(run("/ab undo").contains("It seems, someone had stolen the playerUndoFile :("));
		plan("a", "2 2 2", 1, 8);
		plan("b", "2 2 2", 1, 8);
		run("/ab new a", "tick 20");
		Thread.sleep(2);
		run("tp 10.5 64 0.5", "/ab new b look", "tick 10");
		String list = run("/ab undo");
		// Newest first: b, built later on the grass under (10.5, 64, 0.5), is (1).
		assertTrue(list.contains("(1) b at X:10 Y:63 Z:0") && list.contains("(2) a at X:0 Y:64 Z:0"));
		run("/ab undo 1", "tick 10");
		// Undoing b sets the grass (2) back; a is untouched.
		assertEquals(2, block(10, 63, 0));
		assertEquals(42, block(0, 64, 0));
		Thread.sleep(2);
		run("/ab new b look", "tick 10", "/ab undo 2 all", "tick 20");
		assertEquals(2, block(10, 63, 0));
		assertEquals(0, block(10, 64, 0));
		assertEquals(42, block(0, 64, 0));
		assertTrue(run("/ab undo 6").contains("It's imposible to undo more than aviable ;)"));
	}

	@Test
	public void undoIndexKeepsUndoStepsEntries() throws Exception {
		start();
		plan("a", "1 1 1", 1, 1);
		run("/ab new a", "tick 20");
		String oldest = (String) lines("plugins/ab/data/Steve/undo/playerUndoFile.doNotEdit").get(1);
		for (int i = 0; i < 5; i++) {
			Thread.sleep(2);
			run("/ab new a", "tick 10");
		}
		// Header plus five entries: the sixth build dropped the oldest line and deleted its undo
		// file.
		assertEquals(6, lines("plugins/ab/data/Steve/undo/playerUndoFile.doNotEdit").size());
		assertFalse(new File("plugins/ab/data/Steve/undo/" + oldest + ".doNotEdit").exists());
	}

	// /ab stop

	@Test
	public void stopEndsTheRunningBuild() throws Exception {
		start();
		plan("cube", "6 6 6", 1, 216);
		run("/ab new cube", "tick 20");
		String o = run("/ab stop");
		assertTrue(o.contains("Your AutoBuild porject was canceld by Steve") && o.contains("The building project from Steve was canceld!"));
		run("tick 100");
		// Still the 100 placed before the stop, after 100 more ticks.
		assertEquals(100, count(42, 0));
		assertTrue(run("/ab stop").contains("There are actully no projects running!"));
	}

	// /texture edit and exit

	@Test
	public void textureEditBuildsTheRoomAndSendsThePlayerIn() throws Exception {
		start();
		plan("cube", "6 6 6", 1, 216);
		plan("small", "2 2 2", 1, 8);
		assertTrue(run("/texture edit nope").contains("File not found :/"));
		assertTrue(run("/texture edit cube").contains("false/world/0/5/0/38/28/38"));
		assertEquals("[cube, world/0/5/0/38/28/38, true]", lines("plugins/ab/data/texturing.doNotEdit").toString());
		assertEquals(112, block(0, 5, 0));
		assertEquals(0, block(3, 8, 3));
		assertEquals(50, block(2, 7, 1));
		assertEquals(54, block(1, 6, 6));
		Location at = start.player.getLocation();
		assertEquals("4.0/7.0/4.0", at.getX() + "/" + at.getY() + "/" + at.getZ());
		assertEquals("[true, world/0.5/64.0/0.5, cube]", lines("plugins/ab/data/Steve/texturing/texLog.doNotEdit").toString());
		run("/texture exit");
		assertTrue(run("/texture edit small").contains("false/world/38/5/0/72/24/34"));
	}

	@Test
	public void textureEditInsideStaysAndExitGoesBack() throws Exception {
		start();
		plan("cube", "2 2 2", 1, 8);
		run("/texture edit cube");
		assertTrue(run("/texture edit cube").contains("You're building right now!"));
		assertEquals(7.0, start.player.getLocation().getY(), 0);
		run("/texture exit");
		assertEquals(64.0, start.player.getLocation().getY(), 0);
		assertEquals("false", lines("plugins/ab/data/Steve/texturing/texLog.doNotEdit").get(0));
		assertEquals("false", lines("plugins/ab/data/texturing.doNotEdit").get(2));
		// A second exit prints nothing and leaves the player where it is.
		assertEquals("", run("/texture exit"));
		assertEquals(64.0, start.player.getLocation().getY(), 0);
	}
}
