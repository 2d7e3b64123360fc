/*
 * Checked exception with no added constructors or members.
 */
package com.solsatra.android.ANMP.GloftIMRT_scr800;

public class SimpleException extends Exception {
	
}
