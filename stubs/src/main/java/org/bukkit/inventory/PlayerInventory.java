// Stand-in for the Bukkit 1.8 API (stubs/): only what TNTRun calls; the server behind it is host.Host.
package org.bukkit.inventory;

public interface PlayerInventory {
	void clear();
	void setItem(int index, ItemStack item);
}
