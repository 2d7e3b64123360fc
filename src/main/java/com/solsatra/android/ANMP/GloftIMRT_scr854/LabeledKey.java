/*
 * Value object pairing a label with a code and a priority. Equality and the hash use those three
 * fields and ignore the mutable count field.
 */
package com.solsatra.android.ANMP.GloftIMRT_scr854;

public class LabeledKey {

	public int count = 0;

	private String label;
	private int code;
	private int priority;
	
    public LabeledKey(String l, int c, int p) {
        label = l;
        code = c;
        priority = p;
    };
    
	public String getLabel() { 
		return label; 
	}
	
	@Override
	public boolean equals(Object o) {
		if (o == null || !(o instanceof LabeledKey)) {
			return false;
		}
		LabeledKey lk = (LabeledKey) o;
		if (lk.code != this.code) {
			return false;
		}
		if (lk.priority != this.priority) {
			return false;
		}
		// A null label on the other object never matches, so a key with a null label equals no
		// key, itself included.
		if (lk.label == null) {
			return false;
		}
		if (!lk.label.equals(this.label)) {
			return false;
		}
		return true;
	}

	@Override
	public int hashCode() {
		// For example, code 2, priority 3 and a null label hash to 31*(62+3) = 2015.
		return 31 * (31 * code + priority) + (label == null ? 0 : label.hashCode());
	}
}
