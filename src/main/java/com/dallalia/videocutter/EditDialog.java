/*
 * Lets the user edit the start and end of a cut range, as hours, minutes and seconds, through a
 * panel of six read-only text fields; tapping one opens a scroll-wheel picker, or for the start
 * fields and end hour a toast instead. Each touch handler reads the shared IntHolder and bounds
 * its wheel with elapsed seconds (end minus start) and, for end minute and end second, remaining
 * seconds (duration minus end). It then builds a new wheel dialog, keeping it in the shared wheel
 * fields. The wheel's save listener picks the setter by the wheel's title text, writes the holder
 * and refreshes the six fields. The panel's save passes the holder to the VideoCutter context; the
 * constructor must run before show.
 */
package com.dallalia.videocutter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.text.InputType;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import kankan.wheel.widget.WheelView;
import kankan.wheel.widget.adapters.NumericWheelAdapter;

/**
 * Editor for the cut range held in an IntHolder, whose duration is used as the video length. The
 * panel is inflated in the constructor and displayed by show.
 */
public class EditDialog extends Activity {
	/**
	 * Used to inflate views, to show toasts and, on save, cast to VideoCutter, so save only
	 * reaches applyEditValues when the caller passed a VideoCutter.
	 */
	private Context context;
	private AlertDialog editDialog;
	/**
	 * Holds only the most recently built wheel picker; the wheel save and cancel listeners dismiss
	 * whichever dialog this refers to at click time.
	 */
	AlertDialog wheelDialog;
	private AlertDialog.Builder dialogBuilder;
	private View dialogView;
	/**
	 * Its text is also the key that wheelSaveListener compares against, so each title set in a
	 * touch handler must match one of those strings exactly or the save changes nothing.
	 */
	private TextView wheelTitleView;
	private EditText startHourText, startMinuteText, startSecondText,
			endHourText, endMinuteText, endSecondText;
	private WheelView wheelView;
	/**
	 * Rebuilt on every tap; the wheel save reads the chosen value from it, so it must stay paired
	 * with wheelView from the same tap.
	 */
	NumericWheelAdapter wheelAdapter;
	/**
	 * Wheel saves call its setters directly, and the panel's cancel button does not undo them.
	 */
	private IntHolder timeRange;
	/**
	 * The range of the end minute or end second wheel being built.
	 */
	private int minValue, maxValue;

	/**
	 * Inflates the panel, wires its two buttons, attaches one wheel-opening touch handler to each
	 * of the six fields, then fills the fields from the holder.
	 */
	public EditDialog(final Context mContext, IntHolder mTimeRange) {
		this.context = mContext;
		this.timeRange = mTimeRange;
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflated without a parent; show later hands this view to an AlertDialog.
		dialogView = inflater.inflate(R.layout.edit_time_dialog, null);

		Button bSave = (Button) dialogView.findViewById(R.id.btnSave);
		Button bCancel = (Button) dialogView.findViewById(R.id.btnCancel);
		bSave.setOnClickListener(saveListener);
		bCancel.setOnClickListener(cancelListener);
		bCancel.setFocusableInTouchMode(true);
		// Focus goes to Cancel in touch mode rather than to one of the time fields.
		bCancel.requestFocus();
		startHourText = (EditText) dialogView.findViewById(R.id.startHour);
		startHourText.setInputType(InputType.TYPE_NULL);// deactivate keypad
		startHourText.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Acts only when the finger lifts, so one tap opens one wheel rather than one per
				// move event.
				if (event.getAction() == MotionEvent.ACTION_UP) {
					int maxHour = 0;

					int currentValue = timeRange.getStartHours();

					// Start hour may rise by the whole hours between start and end. Example: start
					// 0:30:00 and end 2:15:00 give 6300 s, 1 whole hour, so the wheel runs 0 to 1;
					// under an hour keeps the start hour as the top.
					int timeToCut = (getElapsedSeconds() / 3600);

					if (timeToCut <= 0) {
						maxHour = currentValue;
					} else {
						maxHour = (currentValue + timeToCut);

					}
					// The toast appears only when the computed maximum is exactly -1; any other
					// value opens the wheel.
					if (maxHour == -1) {
						Toast.makeText(
								EditDialog.this.context,
								"Cannot edit \"Start Hour\" (Start Time cannot be greater than \"End Time\")",
								Toast.LENGTH_SHORT).show();
					} else {
						wheelAdapter = new NumericWheelAdapter(context, 0,
								maxHour);
						AlertDialog.Builder builder;
						// The themed context styles both the wheel layout and its dialog with
						// ThemeDialogCustom.
						Context mContext = new ContextThemeWrapper(context,
								R.style.ThemeDialogCustom);

						View layout = View.inflate(mContext,
								R.layout.wheel,
								null);
						// All six pickers share this layout and wheel id; only the title and
						// bounds differ.
						wheelView = (WheelView) layout.findViewById(R.id.hour);
						wheelView.setViewAdapter(wheelAdapter);

						builder = new AlertDialog.Builder(mContext);
						builder.setView(layout);
						// Stored in the field before the buttons get listeners, since those
						// listeners dismiss wheelDialog when clicked.
						wheelDialog = builder.create();

						Button bSave = (Button) layout.findViewById(R.id.bSave);
						Button bCancel = (Button) layout
								.findViewById(R.id.bCancel);

						bSave.setOnClickListener(wheelSaveListener);
						bCancel.setOnClickListener(wheelCancelListener);
						wheelDialog.show();

						wheelTitleView = (TextView) layout
								.findViewById(R.id.wheelTitle);
						// Set after show; this exact text tells wheelSaveListener to call
						// setStartHours.
						wheelTitleView.setText("Start Hour");
					}
				}
				// Returning false leaves the touch unconsumed, so the EditText's own handling
				// still runs.
				return false;
			}
		});
		startMinuteText = (EditText) dialogView.findViewById(R.id.startMinute);
		startMinuteText.setInputType(InputType.TYPE_NULL);// deactivate keypad
		startMinuteText.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_UP) {
					int maxMinutes = 0;

					int currentValue = timeRange.getStartMinutes();

					// Same rule in minutes, capped at 59. Example: 0:10:00 to 0:12:30 is 150 s,
					// which is 2 whole minutes, so the range is 0 to 12.
					int timeToCut = (getElapsedSeconds() / 60);

					if (timeToCut <= 0) {
						maxMinutes = currentValue;
					} else {
						maxMinutes = Math.min(59, currentValue + timeToCut);

					}

					// As with the hour, only an exact -1 maximum blocks the wheel.
					if (maxMinutes == -1) {
						Toast.makeText(
								EditDialog.this.context,
								"Cannot edit \"Start Minutes\" (Start Time cannot be greater than \"End Time\")",
								Toast.LENGTH_SHORT).show();
					} else {
						wheelAdapter = new NumericWheelAdapter(context, 0,
								maxMinutes);
						AlertDialog.Builder builder;
						Context mContext = new ContextThemeWrapper(context,
								R.style.ThemeDialogCustom);

						View layout = View.inflate(mContext,
								R.layout.wheel,
								null);
						wheelView = (WheelView) layout.findViewById(R.id.hour);
						wheelView.setViewAdapter(wheelAdapter);

						builder = new AlertDialog.Builder(mContext);
						builder.setView(layout);
						wheelDialog = builder.create();

						Button bSave = (Button) layout.findViewById(R.id.bSave);
						Button bCancel = (Button) layout
								.findViewById(R.id.bCancel);

						bSave.setOnClickListener(wheelSaveListener);
						bCancel.setOnClickListener(wheelCancelListener);
						wheelDialog.show();

						wheelTitleView = (TextView) layout
								.findViewById(R.id.wheelTitle);
						// Must match the "Start Minute" string compared in wheelSaveListener.
						wheelTitleView.setText("Start Minute");

					}
				}
				return false;
			}
		});
		startSecondText = (EditText) dialogView.findViewById(R.id.startSeconde);
		startSecondText.setInputType(InputType.TYPE_NULL);// deactivate keypad
		startSecondText.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_UP) {

					int maxSeconds = 0;

					int currentValue = timeRange.getStartSeconds();

					int timeToCut = getElapsedSeconds();

					// The start second ranges up to the start second plus the elapsed seconds,
					// capped at 59. With 0 or 1 second elapsed, the current start second is the
					// maximum. Example: start second 10 with 30 s elapsed gives 0 to 40, and 600 s
					// gives 0 to 59.
					if (timeToCut <= 1) {
						maxSeconds = currentValue;
					} else if (currentValue + timeToCut <= 59) {
						maxSeconds = currentValue + timeToCut;
					} else {
						maxSeconds = 59;
					}

					if (maxSeconds == -1) {
						Toast.makeText(
								EditDialog.this.context,
								"Cannot edit \"Start Secondes\" (Start Time cannot be greater than \"End Time\")",
								Toast.LENGTH_SHORT).show();
					} else {
						wheelAdapter = new NumericWheelAdapter(context, 0,
								maxSeconds);
						AlertDialog.Builder builder;
						Context mContext = new ContextThemeWrapper(context,
								R.style.ThemeDialogCustom);

						View layout = View.inflate(mContext,
								R.layout.wheel,
								null);
						wheelView = (WheelView) layout.findViewById(R.id.hour);
						wheelView.setViewAdapter(wheelAdapter);

						builder = new AlertDialog.Builder(mContext);
						builder.setView(layout);
						wheelDialog = builder.create();

						Button bSave = (Button) layout.findViewById(R.id.bSave);
						Button bCancel = (Button) layout
								.findViewById(R.id.bCancel);

						bSave.setOnClickListener(wheelSaveListener);
						bCancel.setOnClickListener(wheelCancelListener);
						wheelDialog.show();

						wheelTitleView = (TextView) layout
								.findViewById(R.id.wheelTitle);
						// Must match the "Start Seconde" string compared in wheelSaveListener,
						// spelling included.
						wheelTitleView.setText("Start Seconde");

					}
				}
				return false;
			}
		});
		endHourText = (EditText) dialogView.findViewById(R.id.endHour);
		endHourText.setInputType(InputType.TYPE_NULL);// deactivate keypad
		endHourText.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_UP) {

					int maxHours = 0;

					int currentValue = timeRange.getEndHours();

					// The end hour bound is the end hour plus whole elapsed hours.
					int timeToCut = (getElapsedSeconds() / 3600);

					// Example: start 0:30:00 and end 3:00:00 give 9000 s, 2 whole hours, so an end
					// hour of 3 gets a wheel from 0 to 5; under an hour elapsed keeps the end hour
					// as the top.
					if (timeToCut <= 0) {
						maxHours = currentValue;
					} else {
						maxHours = timeToCut + currentValue;
					}

					if (maxHours == -1) {
						Toast.makeText(
								EditDialog.this.context,
								"Cannot edit \"End Hour\" (End Time cannot be smaller than \"Start Time\")",
								Toast.LENGTH_SHORT).show();
					} else {
						wheelAdapter = new NumericWheelAdapter(context, 0,
								maxHours);
						AlertDialog.Builder builder;
						Context mContext = new ContextThemeWrapper(context,
								R.style.ThemeDialogCustom);

						View layout = View.inflate(mContext,
								R.layout.wheel,
								null);
						wheelView = (WheelView) layout.findViewById(R.id.hour);
						wheelView.setViewAdapter(wheelAdapter);

						builder = new AlertDialog.Builder(mContext);
						builder.setView(layout);
						wheelDialog = builder.create();

						Button bSave = (Button) layout.findViewById(R.id.bSave);
						Button bCancel = (Button) layout
								.findViewById(R.id.bCancel);

						bSave.setOnClickListener(wheelSaveListener);
						bCancel.setOnClickListener(wheelCancelListener);
						wheelDialog.show();

						wheelTitleView = (TextView) layout
								.findViewById(R.id.wheelTitle);
						wheelTitleView.setText("End Hour");
					}
				}
				return false;
			}
		});
		endMinuteText = (EditText) dialogView.findViewById(R.id.endMinute);
		endMinuteText.setInputType(InputType.TYPE_NULL);// deactivate keypad
		endMinuteText.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_UP) {
					int currentValue = timeRange.getEndMinutes();

					int timeToCut = (getElapsedSeconds() / 60);

					// The end minute wheel runs from the end minute minus whole elapsed minutes to
					// the end minute plus whole remaining minutes, within 0 to 59. Example: end
					// minute 20, 300 s elapsed and 600 s remaining give 15 to 30.
					minValue = Math.max(0, currentValue - timeToCut);

					// The same variable is reused, now holding whole remaining minutes, for the
					// upper bound.
					timeToCut = (getRemainingSeconds() / 60);

					maxValue = Math.min(59, timeToCut + currentValue);

					// This wheel starts at minValue, not 0, so its first item is minValue; the
					// save reads the item text, not the index.
					wheelAdapter = new NumericWheelAdapter(context, minValue,
							maxValue);
					AlertDialog.Builder builder;
					Context mContext = new ContextThemeWrapper(context,
							R.style.ThemeDialogCustom);

					View layout = View.inflate(mContext, R.layout.wheel, null);
					wheelView = (WheelView) layout.findViewById(R.id.hour);
					wheelView.setViewAdapter(wheelAdapter);

					builder = new AlertDialog.Builder(mContext);
					builder.setView(layout);
					wheelDialog = builder.create();

					Button bSave = (Button) layout.findViewById(R.id.bSave);
					Button bCancel = (Button) layout.findViewById(R.id.bCancel);

					bSave.setOnClickListener(wheelSaveListener);
					bCancel.setOnClickListener(wheelCancelListener);
					wheelDialog.show();

					wheelTitleView = (TextView) layout
							.findViewById(R.id.wheelTitle);
					wheelTitleView.setText("End Minute");
				}
				return false;
			}

		});
		endSecondText = (EditText) dialogView.findViewById(R.id.endSeconde);
		endSecondText.setInputType(InputType.TYPE_NULL);// deactivate keypad
		endSecondText.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_UP) {
					int currentValue = timeRange.getEndSeconds();
					// Only the seconds part of the duration, used as the top value when the end
					// sits in the duration's last minute.
					int durationSeconds = timeRange.getDurationSeconds();

					int timeToCut = getElapsedSeconds();

					if (timeToCut <= 59) {
						// In this branch elapsed is at most 59, so equal start and end minutes make
						// elapsed the end second minus the start second. The lower bound is then
						// the start second plus one. Example: start 0:05:10 and end 0:05:40 give
						// elapsed 30, so the range starts at 40 - 30 + 1 = 11.
						if (timeRange.getStartMinutes() == timeRange.getEndMinutes()) {
							minValue = currentValue - timeToCut + 1;
							// When the end also sits in the duration's last minute, the end second
							// cannot rise, so the current end second is the top.
							if (timeRange.getEndMinutes() == timeRange.getDurationMinutes()) {
								maxValue = currentValue;
							} else {
								maxValue = 59;
							}
						} else {
							// Start and end fall in different minutes, so the end second can go
							// down to 0. Example: start 0:04:50, end 0:05:20 and duration 0:05:45
							// give 0 to 45, because the end minute equals the duration minute.
							minValue = 0;
							if (timeRange.getEndMinutes() != timeRange.getDurationMinutes()) {
								maxValue = 59;
							} else {
								maxValue = durationSeconds;
							}
						}
					} else if (timeToCut > 59) {
						minValue = 0;
						if (getRemainingSeconds() > 59) {
							maxValue = 59;
						} else {
							maxValue = durationSeconds;
						}
					}

					wheelAdapter = new NumericWheelAdapter(context, minValue,
							maxValue);
					AlertDialog.Builder builder;
					Context mContext = new ContextThemeWrapper(context,
							R.style.ThemeDialogCustom);

					View layout = View.inflate(mContext, R.layout.wheel, null);
					wheelView = (WheelView) layout.findViewById(R.id.hour);
					wheelView.setViewAdapter(wheelAdapter);

					builder = new AlertDialog.Builder(mContext);
					builder.setView(layout);
					wheelDialog = builder.create();

					Button bSave = (Button) layout.findViewById(R.id.bSave);
					Button bCancel = (Button) layout.findViewById(R.id.bCancel);

					bSave.setOnClickListener(wheelSaveListener);
					bCancel.setOnClickListener(wheelCancelListener);
					wheelDialog.show();

					wheelTitleView = (TextView) layout
							.findViewById(R.id.wheelTitle);
					// Must match the "End Seconde" string compared in wheelSaveListener.
					wheelTitleView.setText("End Seconde");
				}
				return false;
			}

		});

		updateTimeTexts();
	}

	/**
	 * Writes the holder's six values into the fields, padding one-character values with a leading
	 * zero: 5 becomes "05", while 12 or -1 stay as they are. Runs at construction and after every
	 * wheel save.
	 */
	private void updateTimeTexts() {
		String startHourString = String.valueOf(timeRange.getStartHours());
		String startMinuteString = String.valueOf(timeRange.getStartMinutes());
		String startSecondString = String.valueOf(timeRange.getStartSeconds());
		String endHourString = String.valueOf(timeRange.getEndHours());
		String endMinuteString = String.valueOf(timeRange.getEndMinutes());
		String endSecondString = String.valueOf(timeRange.getEndSeconds());

		if (startHourString.length() == 1) {
			startHourString = "0" + startHourString;
		}
		if (startMinuteString.length() == 1) {
			startMinuteString = "0" + startMinuteString;
		}
		if (startSecondString.length() == 1) {
			startSecondString = "0" + startSecondString;
		}
		if (endHourString.length() == 1) {
			endHourString = "0" + endHourString;
		}
		if (endMinuteString.length() == 1) {
			endMinuteString = "0" + endMinuteString;
		}
		if (endSecondString.length() == 1) {
			endSecondString = "0" + endSecondString;
		}

		startHourText.setText(startHourString);
		startMinuteText.setText(startMinuteString);
		startSecondText.setText(startSecondString);
		endHourText.setText(endHourString);
		endMinuteText.setText(endMinuteString);
		endSecondText.setText(endSecondString);
	}

	/**
	 * Total duration in seconds minus the end time in seconds. Example: duration 0:05:45 is 345 s
	 * and end 0:05:20 is 320 s, giving 25; an end past the duration gives a negative result.
	 */
	private int getRemainingSeconds() {
		return (timeRange.getDurationHours() * 60 * 60) + // video length hour
				(timeRange.getDurationMinutes() * 60) + // video length minutes
				(timeRange.getDurationSeconds()) - // video length seconds
						(timeRange.getEndHours() * 60 * 60) - // end hour
						(timeRange.getEndMinutes() * 60) - // end minutes
						(timeRange.getEndSeconds()); // end seconds
	}

	/**
	 * End time minus start time in seconds, negative when the start lies after the end; the
	 * handlers treat zero or less (one or less for the start second) as no room to move.
	 */
	private int getElapsedSeconds() {
		return (timeRange.getEndHours() * 60 * 60) + // end hour
				(timeRange.getEndMinutes() * 60) + // end minutes
				(timeRange.getEndSeconds()) // end seconds
				- (timeRange.getStartHours() * 60 * 60) - // start hour
				(timeRange.getStartMinutes() * 60) - // start minutes
				(timeRange.getStartSeconds()); // start seconds
	}

	/**
	 * Wraps the panel built by the constructor in a new AlertDialog on each call; editDialog keeps
	 * the latest one, which both panel buttons dismiss.
	 */
	public final void show() {
		dialogBuilder = new AlertDialog.Builder(context);
		dialogBuilder.setView(dialogView);
		editDialog = dialogBuilder.create();
		editDialog.show();
	}

	private OnClickListener cancelListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			// Closes the panel only; values already saved from a wheel stay in the holder.
			editDialog.dismiss();
		}
	};

	private OnClickListener saveListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			// Any exception from the cast or from applyEditValues is discarded, and finally closes
			// the panel either way.
			try {
				((VideoCutter) context).applyEditValues(timeRange);
			} catch (Exception e) {
			} finally {
				editDialog.dismiss();
			}
		}
	};

	private OnClickListener wheelSaveListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			try {
				// The wheel's title picks which holder field to write. The value is parsed from
				// the text of the selected item rather than taken from its index, which matters
				// for the end minute and end second wheels whose first value is minValue. Example:
				// a wheel from 15 to 30 resting on index 2 shows "17", so 17 is stored.
				if ("Start Seconde".equals(wheelTitleView.getText())) {
					timeRange.setStartSeconds(Integer.valueOf(
							wheelAdapter.getItemText(wheelView.getCurrentItem())
									.toString()));
				} else if ("Start Minute".equals(wheelTitleView.getText())) {
					timeRange.setStartMinutes(Integer.valueOf(
							wheelAdapter.getItemText(wheelView.getCurrentItem())
									.toString()));
				} else if ("Start Hour".equals(wheelTitleView.getText())) {
					timeRange.setStartHours(Integer.valueOf(
							wheelAdapter.getItemText(wheelView.getCurrentItem())
									.toString()));
				} else if ("End Seconde".equals(wheelTitleView.getText())) {
					timeRange.setEndSeconds(Integer.valueOf(
							wheelAdapter.getItemText(wheelView.getCurrentItem())
									.toString()));
				} else if ("End Minute".equals(wheelTitleView.getText())) {
					timeRange.setEndMinutes(Integer.valueOf(
							wheelAdapter.getItemText(wheelView.getCurrentItem())
									.toString()));
				} else if ("End Hour".equals(wheelTitleView.getText())) {
					timeRange.setEndHours(Integer.valueOf(
							wheelAdapter.getItemText(wheelView.getCurrentItem())
									.toString()));
				}
				// Refreshes the fields only after a successful write; a parse or setter failure is
				// printed and skips the refresh.
				updateTimeTexts();
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				// In finally, so the wheel closes whether or not the value was stored.
				wheelDialog.dismiss();
			}

		}
	};
	private OnClickListener wheelCancelListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			// Closes the wheel without touching the holder or the fields.
			wheelDialog.dismiss();
		}
	};
}
