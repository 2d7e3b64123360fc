package com.solsatra.android.ANMP.GloftIMRT_scr400;

public class LabeledPriority
{
  private String label;
  private int level;
  private int priority;
  public int index = 0;

  public LabeledPriority(String paramString, int paramInt1, int paramInt2)
  {
    this.label = paramString;
    this.level = paramInt1;
    this.priority = paramInt2;
  }

  public String getLabel()
  {
    return this.label;
  }

  /**
   * Labels are compared by text, so equal text in distinct String objects is equal, and a null
   * label never matches.
   */
  public boolean equals(Object that) {
    if ((that == null) || (!(that instanceof LabeledPriority))) {
      return false;
    }

    LabeledPriority exercise = (LabeledPriority)that;
    return (exercise.level == this.level) && (exercise.priority == this.priority) && (exercise.label != null) && (exercise.label.equals(this.label));
  }

  public int hashCode() {
    return (31 * (31 * this.level + this.priority)) + (this.label == null ? 0 : this.label.hashCode());
  }
}
