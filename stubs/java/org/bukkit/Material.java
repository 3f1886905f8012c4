// Stand-in of Bukkit's Material: a block or item type by its numeric id.
package org.bukkit;

public class Material {

	public static final Material GLASS = new Material(20), CHEST = new Material(54), SIGN = new Material(323),
			PAPER = new Material(339), FEATHER = new Material(288), INK_SACK = new Material(351);

	private final int id;

	private Material(int id) {
		this.id = id;
	}

	public static Material getMaterial(int id) {
		return new Material(id);
	}

	public int getId() {
		return id;
	}
}
