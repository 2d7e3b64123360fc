/*
 * Interface constants are implicitly static final. They are computed once, when the interface is
 * initialized, by calling GameWorld lookups with the arguments shown.
 */
package com.solsatra.android.ANMP.GloftIMRT_scr854;

interface PackedConstants {

	static int keyA = GameWorld.lookupKey(6, 0);
	static int keyB = GameWorld.lookupAltKey(6, 0);
	static int rangeA = GameWorld.rangeStart(6, 0, 5);
	static int rangeB = GameWorld.rangeEnd(6, 0, 5);
	static int keyC = GameWorld.lookupKey(6, 1);
	static int keyD = GameWorld.lookupAltKey(6, 1);
	static int rangeC = GameWorld.rangeStart(6, 1, 5);
	static int rangeD = GameWorld.rangeEnd(6, 1, 5);
}
