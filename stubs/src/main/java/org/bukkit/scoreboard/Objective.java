// Stand-in for the Bukkit 1.8 API (stubs/): only what TNTRun calls; the server behind it is host.Host.
package org.bukkit.scoreboard;

public interface Objective {
	void setDisplayName(String displayName);
	void setDisplaySlot(DisplaySlot slot);
	Score getScore(String entry);
}
