package com.solsatra.android.ANMP.GloftIMRT_scr400;

/**
 * An empty package-private class with no fields or methods.
 */
class EmptyHolder
{
}
