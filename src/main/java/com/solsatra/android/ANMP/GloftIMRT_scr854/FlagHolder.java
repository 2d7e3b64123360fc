/*
 * Holds one mutable static boolean, which starts true.
 */
package com.solsatra.android.ANMP.GloftIMRT_scr854;

final class FlagHolder {

    public static boolean enabled = true;
}
