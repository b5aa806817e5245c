/*
 * Stand-in for the kankan.wheel library's WheelView, which no package registry serves. It is a
 * NumberPicker that shows the adapter's items and lets a person pick one.
 */
package kankan.wheel.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.NumberPicker;

import kankan.wheel.widget.adapters.NumericWheelAdapter;

public class WheelView extends NumberPicker
{
  public WheelView(Context context, AttributeSet attrs)
  {
    super(context, attrs);
  }

  /**
   * Shows the adapter's items, the first one selected. An adapter with no items shows an empty
   * wheel.
   */
  public void setViewAdapter(NumericWheelAdapter adapter)
  {
    int count = adapter.getItemsCount();
    String[] labels = new String[Math.max(1, count)];
    labels[0] = "";
    for (int i = 0; i < count; i++)
    {
      labels[i] = adapter.getItemText(i).toString();
    }
    setDisplayedValues(null);
    setMinValue(0);
    setMaxValue(labels.length - 1);
    setDisplayedValues(labels);
    setWrapSelectorWheel(false);
    setValue(0);
  }

  /**
   * The index of the selected item.
   */
  public int getCurrentItem()
  {
    return getValue();
  }
}
