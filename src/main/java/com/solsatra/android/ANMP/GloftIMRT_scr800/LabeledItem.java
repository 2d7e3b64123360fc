/*
 * Value object of a label, an id and a priority, compared and hashed on those three; usageCount is
 * a public counter kept outside both.
 */
package com.solsatra.android.ANMP.GloftIMRT_scr800;

public class LabeledItem {
	private String label;
	private int id;
	private int priority;
	public int usageCount = 0;

	public LabeledItem(final String label, final int id, final int priority) {
		this.label = label;
		this.id = id;
		this.priority = priority;
	}

	public String getLabel() {
		return label;
	}

	public int getId() {
		return id;
	}

	/**
	 * Labels are compared by text, so equal text in distinct String objects is equal.
	 * usageCount is ignored.
	 */
	@Override
	public boolean equals(final Object obj) {
		if (obj == null || !(obj instanceof LabeledItem)) {
			return false;
		}
		LabeledItem item = (LabeledItem) obj;
		if (item.id != this.id || item.priority != this.priority
				|| item.label == null || !item.label.equals(this.label)) {
			return false;
		}
		return true;
	}

	@Override
	public int hashCode() {
		// Example: id 2, priority 3 and a null label give 31*(31*2+3) = 2015; usageCount is left
		// out, so changing it keeps the hash stable.
		return 31 * (31 * id + priority) + (label == null ? 0 : label.hashCode());
	}
}
