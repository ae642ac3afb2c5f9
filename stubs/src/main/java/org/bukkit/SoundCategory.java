// Stand-in for the Paper server API: sound volume categories.
package org.bukkit;

public enum SoundCategory { MASTER }
