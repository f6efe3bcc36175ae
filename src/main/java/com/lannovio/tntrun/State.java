package com.lannovio.tntrun;

// Enumération de type d'état d'arenes...
public enum State {
	WAITING, COUNTING, STARTING, INGAME, ENDING
}
