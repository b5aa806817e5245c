/*
 * Keeps each value exactly as set. No setter checks ranges or carries between units, so setting
 * start minutes to 75 reads back as 75, not as 1 hour 15 minutes.
 */
package com.dallalia.videocutter;

/**
 * Mutable holder for a cut range and the video's duration, each as hours, minutes and seconds, all
 * starting at zero. Nothing is synchronized, so sharing one instance across threads needs outside
 * locking.
 */
public final class IntHolder 
{
  /**
   * The start fields are independent of the end fields; nothing here rejects a start later than
   * the end.
   */
  private int startHours;
  private int startMinutes;
  private int startSeconds;
  /**
   * End fields are read and written one part at a time, so a caller changing a time must set all
   * three parts itself to keep them consistent.
   */
  private int endHours;
  private int endMinutes;
  private int endSeconds;
  /**
   * Duration is stored on its own; it is not computed from the start and end fields or checked
   * against them.
   */
  private int durationHours;
  private int durationMinutes;
  private int durationSeconds;
  public int getStartHours() 
  {
    return this.startHours;
  }
  
  public void setStartHours(int value) 
  {
    this.startHours = value;
  }
  
  public int getStartMinutes() 
  {
    return this.startMinutes;
  }
  
  public void setStartMinutes(int value) 
  {
    this.startMinutes = value;
  }

  public int getStartSeconds() 
  {
    return this.startSeconds;
  }
  
  public void setStartSeconds(int value) 
  {
    this.startSeconds = value;
  }

  public int getEndHours() 
  {
    return this.endHours;
  }
  
  public void setEndHours(int value) 
  {
    this.endHours = value;
  }
  
  public int getEndMinutes() 
  {
    return this.endMinutes;
  }
  
  public void setEndMinutes(int value) 
  {
    this.endMinutes = value;
  }
  
  public int getEndSeconds() 
  {
    return this.endSeconds;
  }
  
  public void setEndSeconds(int value) 
  {
    this.endSeconds = value;
  }
  
  public int getDurationHours() 
  {
    return this.durationHours;
  }
  
  public void setDurationHours(int value) 
  {
    this.durationHours = value;
  }
  
  public int getDurationMinutes() 
  {
    return this.durationMinutes;
  }
  
  public void setDurationMinutes(int value) 
  {
    this.durationMinutes = value;
  }
  
  public int getDurationSeconds() 
  {
    return this.durationSeconds;
  }
  
  public void setDurationSeconds(int value) 
  {
    this.durationSeconds = value;
  }

}
