// Stand-in of a Bukkit command.
package org.bukkit.command;

public class Command {

	public final String name;

	public Command(String name) {
		this.name = name;
	}
}
