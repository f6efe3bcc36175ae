// Stand-in for the Bukkit 1.8 API (stubs/): only what TNTRun calls; the server behind it is host.Host.
package org.bukkit.inventory.meta;

public interface ItemMeta {
	void setDisplayName(String name);
}
