package renvara.autobuild;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

/**
 * Reads a .binvox plan: [0] version, [1] depth, [2] width, [3] height, [4] every voxel's value
 * (y fastest, then z, then x), or null when the file has no binvox header.
 */
public class ReadBinvox {

	public ArrayList read_binvox(File file) throws IOException {
		InputStream in = new BufferedInputStream(new FileInputStream(file));
		try {
			String line = readLine(in);
			if (line == null || !line.startsWith("#binvox")) {
				return null;
			}
			ArrayList binvox = new ArrayList();
			binvox.add(Integer.valueOf(line.substring(7).trim()));
			while (!"data".equals(line = readLine(in))) {
				if (line == null) {
					throw new IOException("binvox header without data");
				}
				String[] parts = line.split(" ");
				if (parts[0].equals("dim")) {
					for (int i = 1; i <= 3; i++) {
						binvox.add(Integer.valueOf(parts[i]));
					}
				}
			}
			// (value, count) byte pairs
			ArrayList voxels = new ArrayList();
			int value;
			while ((value = in.read()) != -1) {
				int count = in.read();
				for (int i = 0; i < count; i++) {
					voxels.add(value);
				}
			}
			binvox.add(voxels);
			return binvox;
		} finally {
			in.close();
		}
	}

	private String readLine(InputStream in) throws IOException {
		StringBuilder sb = new StringBuilder();
		int c;
		while ((c = in.read()) != '\n' && c != -1) {
			sb.append((char) c);
		}
		return c == -1 && sb.length() == 0 ? null : sb.toString().trim();
	}
}
