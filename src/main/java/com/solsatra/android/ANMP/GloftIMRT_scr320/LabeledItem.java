/*
 * A label paired with an id and a priority, plus a public index. Equality and hashing use only
 * label, id and priority.
 */
package com.solsatra.android.ANMP.GloftIMRT_scr320;

public class LabeledItem
{
    public int index;
    private String label;
    private int id;
    private int priority;
    
    public LabeledItem(final String label, final int id, final int priority) {
        this.index = 0;
        this.label = label;
        this.id = id;
        this.priority = priority;
    }
    
    public String getLabel() {
        return this.label;
    }
    
    @Override
    public boolean equals(final Object o) {
        // Another item whose label is null never counts as equal, even when this item's label is
        // null too.
        return o != null && o instanceof LabeledItem && ((LabeledItem)o).id == this.id && ((LabeledItem)o).priority == this.priority && ((LabeledItem)o).label != null && ((LabeledItem)o).label.equals(this.label);
    }
    
    @Override
    public int hashCode() {
        // Combines id, priority and label hash with multiplier 31. For example, id 2, priority 3
        // and a null label give 31*(31*2+3)=2015.
        return 31 * (31 * this.id + this.priority) + (this.label == null ? 0 : this.label.hashCode());
    }
}
