// Stand-in for the Bukkit 1.8 API (stubs/): only what TNTRun calls; the server behind it is host.Host.
package org.bukkit;

import org.bukkit.block.Block;

public interface World {
	String getName();
	void setStorm(boolean hasStorm);
	Block getBlockAt(int x, int y, int z);
}
