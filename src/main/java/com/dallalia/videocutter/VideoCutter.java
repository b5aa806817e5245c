package com.dallalia.videocutter;

/**
 * The screen whose cut range EditDialog edits; its Save hands the edited values back here.
 */
public interface VideoCutter
{
  void applyEditValues(IntHolder timeRange);
}
