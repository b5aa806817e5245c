/*
 * Stand-in for the kankan.wheel library's NumericWheelAdapter, which no package registry serves:
 * the whole numbers from min to max, none when max is below min.
 */
package kankan.wheel.widget.adapters;

import android.content.Context;

public class NumericWheelAdapter
{
  private final int minValue;
  private final int maxValue;

  public NumericWheelAdapter(Context context, int minValue, int maxValue)
  {
    this.minValue = minValue;
    this.maxValue = maxValue;
  }

  public int getItemsCount()
  {
    return Math.max(0, maxValue - minValue + 1);
  }

  /**
   * The text of the item at index, or null past the last item.
   */
  public CharSequence getItemText(int index)
  {
    if (index < 0 || index >= getItemsCount())
    {
      return null;
    }
    return Integer.toString(minValue + index);
  }
}
