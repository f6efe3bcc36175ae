// Stand-in for the Bukkit 1.8 API (stubs/): only what TNTRun calls; the server behind it is host.Host.
package org.bukkit.inventory.meta;

import java.util.List;

public interface BookMeta extends ItemMeta {
	boolean setTitle(String title);
	void setAuthor(String author);
	void setPages(List<String> pages);
}
