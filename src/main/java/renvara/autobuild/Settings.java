package renvara.autobuild;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.LinkedList;

/**
 * Reads and writes the plug-in's text files, a list entry per line.
 */
public class Settings {

	public String getContents(File file) {
		try {
			return new String(Files.readAllBytes(file.toPath()), "UTF-8");
		} catch (IOException e) {
			e.printStackTrace();
			return "";
		}
	}

	/**
	 * An empty text gives a list with one empty string, so index 0 can always be set.
	 */
	public LinkedList listFromString(String s) {
		return new LinkedList(Arrays.asList(s.split("\r?\n", -1)));
	}

	public String stringFromList(LinkedList list) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < list.size(); i++) {
			sb.append(i == 0 ? "" : "\n").append(list.get(i));
		}
		return sb.toString();
	}

	public static void setContents(File file, String s) throws FileNotFoundException, IOException {
		FileOutputStream out = new FileOutputStream(file);
		out.write(s.getBytes("UTF-8"));
		out.close();
	}
}
