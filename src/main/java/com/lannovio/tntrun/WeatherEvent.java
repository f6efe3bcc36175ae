package com.lannovio.tntrun;

import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.weather.WeatherChangeEvent;

public class WeatherEvent implements Listener{

	@EventHandler
	public void onweatherchange(WeatherChangeEvent e) {
		// Clears the storm on every weather change and cancels a change to rain, which would
		// otherwise be applied once the event returns.
		e.getWorld().setStorm(false);
		e.setCancelled(e.toWeatherState());
	}
}
