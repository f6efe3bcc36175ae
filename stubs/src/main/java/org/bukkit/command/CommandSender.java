// Stand-in for the Bukkit 1.8 API (stubs/): only what TNTRun calls; the server behind it is host.Host.
package org.bukkit.command;

public interface CommandSender {
	String getName();
	boolean isOp();
	boolean hasPermission(String name);
	void sendMessage(String message);
}
