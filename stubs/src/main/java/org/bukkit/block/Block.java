// Stand-in for the Bukkit 1.8 API (stubs/): only what TNTRun calls; the server behind it is host.Host.
package org.bukkit.block;

import org.bukkit.Material;

public interface Block {
	void setType(Material type);
}
