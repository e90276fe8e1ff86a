package app.sound;

import app.ads.overlay.AppContext;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

/**
 * Plays MIDI sounds from a pool of poolSize cached players. soundNames[i] names the sound held in
 * players[i], so the two arrays are always shifted and cleared together.
 */
public final class SoundPlayer {

	private static int volume = 100;
	
	private static int slotCount = 0;
	private static int poolSize = 3; 

	private static Player [] players = new Player [poolSize];
	private static String [] soundNames = new String [poolSize];
	private static String currentSound = "";

	/**
	 * Stops every cached player but keeps it loaded, so a later play of the same name restarts
	 * without reloading. Stop failures are ignored.
	 */
	public static void stopAll() {
		if (players == null) { return; }
		for (int i = 0; i < players.length; ++i) {
			if (players [i] == null) { continue; }
			try { players [i].stop(); } catch (Exception e) { }
		}
	}

	/**
	 * Plays a sound by name and loads it into the pool first if it is not cached. Nothing happens
	 * while the app is paused, while sound is disabled, or when no path exists for the name.
	 */
	public static void play(String fileName, boolean loop) {
		if (AppContext.isPaused()) { return;	}
		if (!AppContext.isSoundEnabled()) { return; }
		
		// Only one sound plays at a time, so everything is stopped before the new one starts.
		stopAll();

		String path = null;
		boolean rewind = true;

		if ((path = AppContext.getSoundPath(fileName)) == null) { return; }

		// check if new sound being played
		if (indexOfSound(fileName) == -1) {

			rewind = false;
			int indexToStore = -1;
			boolean createPlayer = true;

				try {
					// Ensure the required file is present.
					if ((path = AppContext.getSoundPath(fileName)) == null) { createPlayer = false; }
					if (createPlayer) {
						// Load the sound file with the matching file name.
						// First establish which slot to store the Player
						// object in.
						for (int i = 0; i < players.length; i++) {
							if (players [i] == null) { indexToStore = i; break; }
						}
						
						// If no empty slots are available, remove the oldest
						// Player from slot 0 and shuffle up the following
						// slots.
						if (indexToStore == -1) {
							System.out.println("POP SOUND");
							if (players [0] != null) {
								try { players [0].stop(); } catch (Exception e) { }
								try { players [0].deallocate(); } catch (Exception e) { }
								try { players [0].close(); } catch (Exception e) { }
								for (int i = 1; i < players.length; i++) {
									players [i - 1] = players [i];
									soundNames [i - 1] = soundNames [i];
								}
								players [players.length - 1] = null;
								soundNames [players.length - 1] = null;
							}
							// With three full slots, slot 0 is closed, slots 1 and 2 move down to
							// 0 and 1, and the new sound goes into slot 2.
							indexToStore = players.length - 1;
						}

						System.out.println("LOADING SOUND: "+indexToStore);
						
						players [indexToStore] =
								Manager.createPlayer(
										AppContext.instance.getClass().getResourceAsStream(path),
										"audio/midi");
						players [indexToStore].realize();

						// Apply master volume level.
						if (volume != 100) {
							VolumeControl volControl =
								(VolumeControl)players [indexToStore].getControl("VolumeControl");
							if (volControl != null) {
								volControl.setLevel(volume);
							}
						}

						// A prefetch failure is ignored, because start() prefetches a realized
						// player itself.
						try { players [indexToStore].prefetch(); } catch (Exception e) { }

						// Remember the name of the sound we just stored.
						soundNames [indexToStore] = fileName;
					}
				} catch (Exception e) {
					players [indexToStore] = null;
					soundNames [indexToStore] = null;
				}
		}

		// A sound that was already loaded is rewound only if its name differs
		// from the current sound; a freshly loaded one starts at the beginning.
		if (rewind) {
			rewind = fileName.compareTo(currentSound) != 0;
		}

		// Start the player if the sound is loaded.
		int indexOfPlayer = -1;
		if ((indexOfPlayer = indexOfSound(fileName)) >= 0) {
			try {
				if (AppContext.isPaused()) { return; }
				if (!AppContext.isSoundEnabled()) { return; }

				System.out.println("PLAYING SOUND: "+indexOfPlayer);
				
				if (loop) {
					// A loop count of -1 repeats without end, and 1 plays once.
					players [indexOfPlayer].setLoopCount(-1);
				} else {
					players [indexOfPlayer].setLoopCount(1);
				}

				// If the rewind fails, the sound still starts from wherever it stopped.
				try { if (rewind) { players [indexOfPlayer].setMediaTime(0); } } catch (Exception e1) { }
				players [indexOfPlayer].start();
				currentSound = fileName;
			} catch (Exception e) {}
		}
	}

	/**
	 * Returns the slot that holds the named sound, or -1 when the name is null or not cached.
	 */
	private static int indexOfSound(String fileName) {
		if (fileName == null) { return -1; }
		for (int i = 0; i < soundNames.length; ++i) {
			// Compare strings for a match.
			if (soundNames [i] != null && soundNames [i].compareTo(fileName) == 0) {
				// A match, so return the index.
				return i;
			}
		}
		// None found.
		return -1;
	}
}
