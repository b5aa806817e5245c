package com.dallalia.videocutter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ImageView;

import java.math.BigDecimal;

/**
 * Two-thumb range bar over [absMin, absMax]. Positions are kept as normalized doubles with 0 <=
 * normalizedMin <= normalizedMax <= 1, converted to T only when reported. A highlight runs from
 * the min thumb to selectedRatio.
 */
public final class RangeSeekBar<T extends Number> extends ImageView
{
  /**
   * Marks that no pointer is being tracked.
   */
  private static final int INVALID_POINTER_ID = 255;

  public static final int ACTIVE_COLOR = Color.argb(0xFF, 0x33, 0xb5, 0xe5);

  public static final int HIGHLIGHT_COLOR = Color.argb(0xFF, 0xe9, 0xaf, 0x00);
  // Whether the max thumb was the last one touched.
  public boolean lastTouchedMax = false;
  
  private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
  /**
   * thumbNormal's size drives thumbWidth, padding, hit testing and measured height, so all six
   * thumb images are drawn assuming that same size.
   */
  private final Bitmap thumbNormal = BitmapFactory.decodeResource(getResources(),
      R.drawable.seek_thumb_normal);
  private final Bitmap thumbNormalRight = BitmapFactory.decodeResource(getResources(),
      R.drawable.seek_thumb_normal_right);
  
  private final Bitmap thumbPressed = BitmapFactory.decodeResource(getResources(),
      R.drawable.seek_thumb_pressed);
  private final Bitmap thumbPressedRight = BitmapFactory.decodeResource(getResources(),
      R.drawable.seek_thumb_pressed_right);
  
  private final Bitmap thumbSelected = BitmapFactory.decodeResource(getResources(),
      R.drawable.seek_thumb_selected);
  private final Bitmap thumbSelectedRight = BitmapFactory.decodeResource(getResources(),
      R.drawable.seek_thumb_selected_right);
  
  // thumb
  private final float thumbWidth = thumbNormal.getWidth();
  
  /**
   * Padding of half a thumb keeps a thumb centred at 0 or 1 fully inside the view.
   */
  private final float halfThumbWidth = 0.5f * thumbWidth;
  private final float halfThumbHeight = 0.5f * thumbNormal.getHeight();
  // track
  private final float trackHeight = 0.3f * halfThumbHeight;

  // draw area
  private final float padding = halfThumbWidth;
  private final T absMin;
  private final T absMax;
  private final double absMinDouble;
  private final double absMaxDouble;
  private final NumberType numberType;
  private double normalizedMin = 0d;

  private double normalizedMax = 1d;
  
  private Thumb pressedThumb = null;
  
  /**
   * Once set by enableMoveNotify, the listener is also called on every move while a thumb is
   * pressed, not only on release.
   */
  private boolean notifyWhileDragging = false;
  
  private OnRangeSeekBarChangeListener<T> listener;

  /**
   * Normalized end of the highlight, measured along the whole track. Every touch or set*Value call
   * clears it to 0.
   */
  private double selectedRatio = 0d;
  
  private boolean dragging;
  
  private int pointerId = INVALID_POINTER_ID;
  
  private int touchSlop;
  
  private float touchX;
  
  public void enableMoveNotify()
  {
    this.notifyWhileDragging = true;
  }
  
  /**
   * The class of absMin sets the type of every reported value. NumberType.of throws
   * IllegalArgumentException for unsupported Number classes.
   */
  public RangeSeekBar(T absMinVal, T absMaxVal, Context context) throws IllegalArgumentException 
  {
    super(context);
    
    absMin = absMinVal;
    absMax = absMaxVal;
    absMinDouble = absMin.doubleValue();
    absMaxDouble = absMax.doubleValue();
    numberType = NumberType.of(absMin);
    
    setFocusable(true);
    setFocusableInTouchMode(true);
    touchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
  }

  /**
   * Returns the currently selected min value.
   */
  private T getSelectedMinValue() 
  {
    return denormalize(normalizedMin);
  }

  /**
   * Sets the currently selected minimum value. The View will be invalidated and redrawn.
   * 
   * @param value
   *          The value to set the minimum value to. Will be clamped to given absolute minimum/maximum range.
   */
  public void setMinValue(T value) 
  {
    // in case absoluteMinValue ==
    // absoluteMaxValue, avoid division by
    // zero when normalizing.
    if (0 == (absMaxDouble - absMinDouble)) 
    {
      setNormalizedMin(0d);
    } 
    else 
    {
      // The result cannot pass the current max, so a min above it is pulled down to it. When
      // widening the range upward, set the max first.
      setNormalizedMin(normalize(value));
    }
    
    this.selectedRatio = 0d;
  }

  /**
   * Sets the highlighted part of the track to value / absMaxValue and redraws the View.
   * 
   * @param value
   *          The current position.
   * @param absMaxValue
   *          The total length; a value of zero or less resets the highlight.
   */
  public void setSelectedRatio(double value, double absMaxValue) 
  {
    double selectedMaxValue = 0d;
    
    try
    {
      // Division by zero or negative lengths is avoided by leaving the highlight at 0. Example:
      // value 3000 with absMaxValue 12000 gives 0.25. The result is not clamped, so value beyond
      // absMaxValue draws past the track end.
      if (absMaxValue > 0d)
      {
        selectedMaxValue = value / absMaxValue;
      }
    }
    catch (Exception ex)
    {
      selectedMaxValue = 0d;
    }
    
    this.selectedRatio = selectedMaxValue;
    
    invalidate();
  }

  /**
   * Returns the currently selected max value.
   */
  private T getSelectedMaxValue() 
  {
    return denormalize(normalizedMax);
  }

  /**
   * Sets the currently selected maximum value. The View will be invalidated and redrawn.
   * 
   * @param value
   *          The value to set the maximum value to. Will be clamped to given absolute minimum/maximum range.
   */
  public void setMaxValue(T value) 
  {
    // in case absoluteMinValue ==
    // absoluteMaxValue, avoid division by
    // zero when normalizing.
    if (0 == (absMaxDouble - absMinDouble)) 
    {
      setNormalizedMax(1d);
    } 
    else 
    {
      setNormalizedMax(normalize(value));
    }
    
    this.selectedRatio = 0d;
  }

  /**
   * Registers given listener callback to notify about changed selected values.
   */
  public void setOnRangeSeekBarChangeListener(OnRangeSeekBarChangeListener<T> listener) 
  {
    this.listener = listener;
  }

  public boolean onTouchEvent(MotionEvent ev)
  {
    if (!isEnabled())
      return false;
    
    final int action = ev.getAction();
    switch (action & MotionEvent.ACTION_MASK)
    {
      case MotionEvent.ACTION_DOWN:
        {
          // Remember where we started (for dragging)
          pointerId = ev.getPointerId(ev.getPointerCount() - 1);
          // Tracks the most recently added pointer of the event.
          touchX = ev.getX(ev.findPointerIndex(pointerId));

          // Check if we grabbed either Thumb, and which when applicable
          final float x = touchX;
          final boolean touchedMin = isTouchingThumb(x, normalizedMin);
          final boolean touchedMax = isTouchingThumb(x, normalizedMax);

          // When the thumbs overlap, a touch right of centre takes MIN and left takes MAX, so the
          // grabbed thumb is the one with room to move.
          if (touchedMin && touchedMax)
          {
            // Both thumbs in the same position, choose controller on which side
            pressedThumb = x / getWidth() > 0.5f ? Thumb.MIN : Thumb.MAX;
          }
          else if (touchedMin)
          {
            pressedThumb = Thumb.MIN;
          }
          else if (touchedMax)
          {
            pressedThumb = Thumb.MAX;
          }
          else
          {
            pressedThumb = null;
          }
          
          // lastTouchedMax also becomes true when no thumb was grabbed.
          if (pressedThumb == Thumb.MIN)
          {
            lastTouchedMax = false;
          }
          else 
          {
            lastTouchedMax = true;
          }
          
          // A touch missing both thumbs is left to ImageView, and its result is returned.
          if (pressedThumb == null)
          { 
            // Grabbed nothing
            return super.onTouchEvent(ev);
          }

          // Grabbed Something
          setPressed(true);
          
          this.selectedRatio = 0d;
          invalidate();
          
          dragging = true;
          // The grabbed thumb jumps to the finger immediately on down.
          moveThumb(ev);
          disallowParentIntercept();
          break;
        }
        
      case MotionEvent.ACTION_UP:
        this.selectedRatio = 0d;
        
        if (dragging)
        {
          moveThumb(ev);
          dragging = false;
          setPressed(false);
        }
        else
        {
          // Touch up when we never crossed the touch slop threshold should
          // be interpreted as a tap-seek to that location.
          dragging = true;
          moveThumb(ev);
          dragging = false;
        }
        
        pressedThumb = null;
        invalidate();
        
        // The listener gets the final values once per gesture here, regardless of notifyWhileDragging.
        if (listener != null) 
        {
          listener.onRangeChanged(getSelectedMinValue(), getSelectedMaxValue());
        }

        break;
        
      case MotionEvent.ACTION_MOVE:
        if (pressedThumb != null)
        {
          this.selectedRatio = 0d;
          if (dragging)
          {
            moveThumb(ev);
          }
          else
          {
            // Scroll to follow the motion event
            final int index = ev.findPointerIndex(pointerId);
            
            final float x = ev.getX(index);
            
            // Until the finger moves more than touchSlop pixels, the thumb stays put.
            if (Math.abs(x - touchX) > touchSlop)
            {
              // Start scrolling
              setPressed(true);
              invalidate();
              dragging = true;
              
              moveThumb(ev);
              
              disallowParentIntercept();
            }
          }
          
          if (notifyWhileDragging)
          {
            if (listener != null)
            {
              listener.onRangeChanged(getSelectedMinValue(), getSelectedMaxValue());
            }
          }
        }
        break;
        
      // Cancel keeps the thumbs where they are and sends no callback.
      case MotionEvent.ACTION_CANCEL:
        if (dragging)
        {
          dragging = false;
          setPressed(false);
        }
        invalidate();
        break;
      
      // The newest finger becomes the tracked pointer.
      case MotionEvent.ACTION_POINTER_DOWN: 
        {
          // This is called when a new finger is touching the screen, not just moving. 
          final int index = ev.getPointerCount() - 1;
          touchX = ev.getX(index);
          pointerId = ev.getPointerId(index);
          invalidate();
          break;
        }
        
      case MotionEvent.ACTION_POINTER_UP:
        {
          // When a finger goes up, checks if it was the main finger. If so, changes the main finger.
          final int pointerIndex = (ev.getAction() & MotionEvent.ACTION_POINTER_ID_MASK) >> MotionEvent.ACTION_POINTER_ID_SHIFT;
          final int pointerId = ev.getPointerId(pointerIndex);
          
          // If the tracked finger lifted, tracking moves to index 1 or 0, whichever is not the
          // lifted one.
          if (pointerId == this.pointerId)
          {
            // We have to establish a new finger to follow
            final int newPointerIndex = pointerIndex == 0 ? 1 : 0;
            touchX = ev.getX(newPointerIndex);
            this.pointerId = ev.getPointerId(newPointerIndex);
          }
          
          invalidate();
        }
      }
      
    return true;
  }

  /*
   * Moves the currently pressed thumb to a new position.
   */
  private final void moveThumb(MotionEvent ev)
  {
    final int index = ev.findPointerIndex(pointerId);
    
    final float x = ev.getX(index);
    
    final double pressedRatio = pixelToNormalized(x);

    if (Thumb.MIN.equals(pressedThumb)) 
    {
      setNormalizedMin(pressedRatio);
    } 
    else if (Thumb.MAX.equals(pressedThumb)) 
    {
      setNormalizedMax(pressedRatio);
    }
  }
  
  /**
   * If this view is embedded directly into a scrolling view, make sure that we can drag this bar without the
   * panel/scrollview inadvertently taking over.
   */
  private void disallowParentIntercept()
  {
    if (getParent() != null)
    {
      getParent().requestDisallowInterceptTouchEvent(true);
    }
  }
  
  /**
   * Ensures correct size of the widget.
   */
  @Override
  protected synchronized void onMeasure(int widthMeasureSpec, int heightMeasureSpec) 
  {
    // Unconstrained width defaults to 200 px. Height is the thumb bitmap height, shrunk to fit a
    // limit but never grown.
    int width = 200;
    if (View.MeasureSpec.UNSPECIFIED != View.MeasureSpec.getMode(widthMeasureSpec)) 
    {
      width = View.MeasureSpec.getSize(widthMeasureSpec);
    }
    int height = thumbNormal.getHeight();
    if (View.MeasureSpec.UNSPECIFIED != View.MeasureSpec.getMode(heightMeasureSpec)) 
    {
      height = Math.min(height, View.MeasureSpec.getSize(heightMeasureSpec));
    }
    setMeasuredDimension(width, height);
  }

  /**
   * Draws the widget on the given canvas.
   */
  @Override
  protected synchronized void onDraw(Canvas canvas)
  {
    super.onDraw(canvas);
    
    // Track is trackHeight tall, centred vertically and inset by padding. It is painted gray, then
    // the active colour between the thumbs, then the highlight.
    final RectF rect = new RectF(padding, 0.5f * (getHeight() - trackHeight), getWidth() - padding, 0.5f * (getHeight() + trackHeight));
    
    paint.setStyle(Paint.Style.FILL);
    paint.setColor(Color.GRAY);
    paint.setAntiAlias(true);
    canvas.drawRect(rect, paint);
    rect.left = normalizedToPixel(normalizedMin);
    rect.right = normalizedToPixel(normalizedMax);
    paint.setColor(ACTIVE_COLOR);
    canvas.drawRect(rect, paint);
    
    try
    {
      rect.left = normalizedToPixel(normalizedMin);
      // selectedRatio is a position on the whole track, not within min..max. For example, 0.25
      // ends a quarter of the way along.
      rect.right = normalizedToPixel(selectedRatio);
      paint.setColor(HIGHLIGHT_COLOR);
      canvas.drawRect(rect, paint);
    } 
    catch (Exception ex)
    {
      ex.printStackTrace();
    }
    
    drawThumb(normalizedToPixel(normalizedMin), Thumb.MIN.equals(pressedThumb), canvas, Thumb.MIN);
    drawThumb(normalizedToPixel(normalizedMax), Thumb.MAX.equals(pressedThumb), canvas, Thumb.MAX);
  }


  @Override
  protected final Parcelable onSaveInstanceState() 
  {
    final Bundle bundle = new Bundle();
    
    // Keys SUPER, MIN and MAX must match those read in onRestoreInstanceState.
    bundle.putParcelable("SUPER", super.onSaveInstanceState());
    bundle.putDouble("MIN", normalizedMin);
    bundle.putDouble("MAX", normalizedMax);
    
    return bundle;
  }

  @Override
  protected final void onRestoreInstanceState(Parcelable parcel) 
  {
    // Assumes the parcel is the Bundle built by onSaveInstanceState.
    final Bundle bundle = (Bundle) parcel;
    
    super.onRestoreInstanceState(bundle.getParcelable("SUPER"));
    
    normalizedMin = bundle.getDouble("MIN");
    normalizedMax = bundle.getDouble("MAX");
  }

  /**
   * Draws the "normal" resp. "pressed" thumb image on specified x-coordinate.
   * 
   * @param screenCoord
   *          The x-coordinate in screen space where to draw the image.
   * @param pressed
   *          Is the thumb currently in "pressed" state?
   * @param canvas
   *          The canvas to draw upon.
   */
  private void drawThumb(float screenCoord, boolean pressed, Canvas canvas, Thumb thumb)
  {
    // A pressed thumb uses its pressed image. Otherwise the last-touched thumb gets the selected
    // image and the other the normal one; MAX always uses the right-hand variants.
    if (pressed)
    {
      if (thumb == Thumb.MAX)
      {
        canvas.drawBitmap(thumbPressedRight, screenCoord - halfThumbWidth, 0.5f * getHeight() - halfThumbHeight, paint);
      }
      else
      {
        canvas.drawBitmap(thumbPressed, screenCoord - halfThumbWidth, 0.5f * getHeight() - halfThumbHeight, paint);
      }
    }
    else if (lastTouchedMax)
    {
      if (thumb == Thumb.MAX)
      {
        canvas.drawBitmap(thumbSelectedRight, screenCoord - halfThumbWidth, 0.5f * getHeight() - halfThumbHeight, paint);
      }
      else
      {
        canvas.drawBitmap(thumbNormal, screenCoord - halfThumbWidth, 0.5f * getHeight() - halfThumbHeight, paint);
      }
    }
    else
    {
      if (thumb == Thumb.MIN)
      {
        canvas.drawBitmap(thumbSelected, screenCoord - halfThumbWidth, 0.5f * getHeight() - halfThumbHeight, paint);
      }
      else
      {
        canvas.drawBitmap(thumbNormalRight, screenCoord - halfThumbWidth, 0.5f * getHeight() - halfThumbHeight, paint);
      }
    }
  }

  /**
   * Decides if given x-coordinate in screen space needs to be interpreted as "within" the normalized thumb x-coordinate.
   * 
   * @param touchX
   *          The x-coordinate in screen space to check.
   * @param normalizedThumbValue
   *          The normalized x-coordinate of the thumb to check.
   * @return true if x-coordinate is in thumb range, false otherwise.
   */
  private boolean isTouchingThumb(float touchX, double normalizedThumbValue) 
  {
    // Hit test is horizontal only: within half a thumb width of the thumb centre.
    return Math.abs(touchX - normalizedToPixel(normalizedThumbValue)) <= halfThumbWidth;
  }

  /**
   * Sets normalized min value to value so that 0 <= value <= normalized max value <= 1. The View will get invalidated when calling
   * this method.
   * 
   * @param value
   *          The new normalized min value to set.
   */
  private void setNormalizedMin(double value) 
  {
    // Clamped to normalizedMax, then into [0, 1]. For example, 0.8 with max 0.6 becomes 0.6.
    double newMin = Math.min(value, normalizedMax);
    newMin = Math.max(0d, Math.min(1d, newMin));
    this.normalizedMin = newMin;
    invalidate();
  }

  /**
   * Sets normalized max value to value so that 0 <= normalized min value <= value <= 1. The View will get invalidated when calling
   * this method.
   * 
   * @param value
   *          The new normalized max value to set.
   */
  private void setNormalizedMax(double value) 
  {
    double newMax = Math.max(value, normalizedMin);
    newMax = Math.max(0d, Math.min(1d, newMax));
    this.normalizedMax = newMax;
    invalidate();
  }
  
  /**
   * Converts a normalized value to a Number object in the value space between absolute minimum and maximum.
   */
  @SuppressWarnings("unchecked")
  private T denormalize(double value) 
  {
    // For example, with Long bounds 0 and 60000, 0.25 gives 15000. Integer types truncate the
    // fraction.
    return (T) numberType.toNumber(absMinDouble + value * (absMaxDouble - absMinDouble));
  }

  /**
   * Converts the given Number value to a normalized double.
   * 
   * @param value
   *          The Number value to normalize.
   * @return The normalized double.
   */
  private double normalize(T value) 
  {
    // Equal bounds return 0 instead of dividing by zero.
    return (0.0 == absMaxDouble - absMinDouble) ? 0d : (value.doubleValue() - absMinDouble) / (absMaxDouble - absMinDouble);
  }

  /**
   * Converts a normalized value into screen space.
   * 
   * @param normalizedCoord
   *          The normalized value to convert.
   * @return The converted value in screen space.
   */
  private float normalizedToPixel(double normalizedCoord) 
  {
    // For example, width 300 and padding 20 map 0.5 to 20 + 0.5 * 260 = 150.
    return (float) (padding + normalizedCoord * (getWidth() - 2 * padding));
  }

  /**
   * Converts screen space x-coordinates into normalized values.
   * 
   * @param screenCoord
   *          The x-coordinate in screen space to convert.
   * @return The normalized value.
   */
  private double pixelToNormalized(float screenCoord) 
  {
    final int width = getWidth();
    
    // Also covers width 0 before layout: every x maps to 0.
    if (width <= 2 * padding) 
    {
      // prevent division by zero, simply return 0.
      return 0d;
    } 
    else 
    {
      double result = (screenCoord - padding) / (width - 2 * padding);
      
      // Touches in the padding or outside the view snap to the track ends.
      return Math.min(1d, Math.max(0d, result));
    }
  }

  /**
   * Thumb constants (min and max).
   */
  private static enum Thumb 
  {
    MIN, MAX
  };

  /**
   * Utility enumeration used to convert between Numbers and doubles.
   */
  private static enum NumberType 
  {
    LONG, DOUBLE, INTEGER, FLOAT, SHORT, BYTE, BIG_DECIMAL;

    /**
     * Only boxed primitives and BigDecimal are accepted; BigInteger and other Number classes
     * throw.
     */
    public static <E extends Number> NumberType of(E number) throws IllegalArgumentException 
    {
      if (number instanceof Long) 
      {
        return LONG;
      } 
      else if (number instanceof Double) 
      {
        return DOUBLE;
      } 
      else if (number instanceof Integer) 
      {
        return INTEGER;
      } 
      else if (number instanceof Float) 
      {
        return FLOAT;
      } 
      else if (number instanceof Short) 
      {
        return SHORT;
      } 
      else if (number instanceof Byte) 
      {
        return BYTE;
      } 
      else if (number instanceof BigDecimal) 
      {
        return BIG_DECIMAL;
      } 
      else 
      {
        throw new IllegalArgumentException("Number class '" + number.getClass().getName() + "' is not supported");
      }
    }

    /**
     * Narrowing casts truncate toward zero. SHORT and BYTE also wrap when the value exceeds their
     * range, e.g. 40000 as SHORT becomes -25536.
     */
    public Number toNumber(double value) 
    {
      switch (this) 
      {
        case LONG:
          return new Long((long) value);
        case DOUBLE:
          return value;
        case INTEGER:
          return new Integer((int) value);
        case FLOAT:
          return new Float(value);
        case SHORT:
          return new Short((short) value);
        case BYTE:
          return new Byte((byte) value);
        case BIG_DECIMAL:
          return new BigDecimal(value);
      }
      throw new InstantiationError("can't convert " + this + " to a Number object");
    }
  }

  /**
   * Callback listener interface to notify about changed range values.
   * 
   */
  public static interface OnRangeSeekBarChangeListener<T> 
  {
    /**
     * Called on release, and also on each move after enableMoveNotify.
     */
    public void onRangeChanged(T minValue, T maxValue);
  }
}
