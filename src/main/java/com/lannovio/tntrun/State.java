package com.lannovio.tntrun;

// Enumération de type d'état d'arenes...
public enum State {
	/**
	 * COUNTING has no branch in ScoreboardManagement.send, so only the header lines show in that
	 * state.
	 */
	WAITING, COUNTING, STARTING, INGAME, ENDING
}
