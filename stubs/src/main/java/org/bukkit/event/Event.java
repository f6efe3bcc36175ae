// Stand-in for the Bukkit 1.8 API (stubs/): only what TNTRun calls; the server behind it is host.Host.
package org.bukkit.event;

/** Every event here can be cancelled; the host prints whether a handler did. */
public abstract class Event {

	/**
	 * In Bukkit, only events that implement Cancellable have this.
	 */
	private boolean cancelled;

	public boolean isCancelled() {
		return cancelled;
	}

	public void setCancelled(boolean cancel) {
		cancelled = cancel;
	}
}
