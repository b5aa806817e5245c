/*
 * Lets the user pick a video, play the span between a start and an end time, and cut that span
 * into a new file under AppConfig.OUTPUT_DIR on a background thread while a progress dialog polls
 * the trimmer. The bounds are held several ways at once: startSeconds and endSeconds in seconds,
 * startMs and endMs in milliseconds, split hour, minute and second parts, and six text fields. The
 * range bar, the text fields, the plus and minus buttons and the edit dialog each update the
 * bounds and then rewrite the other views. While the code rewrites the fields itself, the text
 * watchers are mostly taken off so the writes do not loop back. A video must be chosen in
 * onActivityResult and prepared in onPrepared before the bounds and the range bar exist, and a cut
 * reports back only through static flags on videoTrimmer.
 */
package com.dallalia.videocutter;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

public class MainActivity extends Activity implements TextWatcher, VideoCutter{

    /**
     * Set only in onActivityResult from the chosen path; play, edit and cut all do nothing while
     * it is null.
     */
    private Uri videoUri;
    VideoView videoView;
    /**
     * Written by the cut thread before the trimmer runs, then read on the main thread once the
     * finished flag is seen, for the MediaStore entry and the success toast.
     */
    String outputPath;
    LinearLayout seekBarLayout;
    RelativeLayout plusMinusLayout;
    /**
     * Created in onCreate; cut calls cutVideo on it from a background thread and the dialog's
     * cancel button calls cancel, but progress and results are read from static fields of
     * videoTrimmer, not from this instance.
     */
    private videoTrimmer trimmer;
    private TextView timeLabel;

    /**
     * Start time split into hours, minutes and seconds, derived from startSeconds by
     * updateStartFields; edit hands them to the dialog and applyEditValues writes them back into
     * the fields.
     */
    private int selectedHours,selectedMinutes,selectedSeconds;
    /**
     * End time split the same way by updateEndFields; the start clamp in afterTextChanged copies
     * these into the start fields.
     */
    private int endHours,endMinutes,endSecondsPart;
    EditText startHourField, startMinuteField , startSecondField;
    EditText endHourField,endMinuteField,endSecondField;

    /**
     * Each handler is created with the activity on the main thread, so its runnables run there:
     * pauseHandler for the pause after a range change, endCheckHandler for stopping at the end,
     * timeHandler for the time label.
     */
    Handler pauseHandler = new Handler();
    Handler endCheckHandler = new Handler();
    Handler timeHandler = new Handler();
    private boolean ready = false;

    /**
     * Dialog id passed to showDialog in cut and matched in onCreateDialog.
     */
    private static final int IDD_PROGRESS = 4;
    /**
     * Whole seconds of the current cut, set by the cut thread; the progress poll divides
     * progressTime by it, so 15 of 60 shows 25 percent.
     */
    int cutLength = 0;
    /**
     * Absolute path from the selector's extras; cut takes the source name and extension from it.
     */
    private String videoPath;

    /**
     * 0 before any field has had focus, 1 after a start field, 2 after an end field;
     * afterTextChanged uses it to pick which group to re-read. Being static, it is shared by every
     * instance of this activity in the process.
     */
    private static int focusedGroup = 0;

    private Button plusButton;
    private Button minusButton;

    /**
     * Length reported by the VideoView once prepared, in milliseconds.
     */
    long durationMs;
    /**
     * Null until the first video is prepared; afterTextChanged does no work before then.
     */
    RangeSeekBar<Double> rangeSeekBar;
    /**
     * Bounds in milliseconds: play seeks to startMs and endCheckRunnable pauses at endMs.
     */
    Double startMs,endMs;
    /**
     * Bounds in seconds; they may carry a fraction when they come from the range bar or the
     * duration, and every split or cut truncates them with intValue.
     */
    Double endSeconds, startSeconds;
    /**
     * Parts of the duration, e.g. 3725500 ms gives 1 hour, 2 minutes, 5 seconds, 3725 total
     * seconds and 500 millis.
     */
    int durationHours, durationMinutes, durationSecondsPart, durationTotalSeconds, durationMillis;

    /**
     * The last start and end the range listener acted on, compared with new values to tell which
     * thumb moved.
     */
    Double prevStartMs,prevEndMs;

    /**
     * Prepares the output folder and a private ffmpeg copy, finds the six fields and gives each a
     * focus listener, attaches the watchers, builds the progress poll and hides the plus and minus
     * buttons until a video is ready.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        try {
            // mkdir makes only the last folder level, so the parent must already exist; any
            // failure is only printed.
            if(!new File(AppConfig.OUTPUT_DIR).exists()) {
                new File(AppConfig.OUTPUT_DIR).mkdir();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            // getFileStreamPath names the same private file that openFileOutput writes, so the raw
            // resource is copied only on the first run that lacks the file.
            File ffmpeg = getFileStreamPath("ffmpeg");
            if(!ffmpeg.exists())
            {
                InputStream ffmpegInputStream = getResources().openRawResource(R.raw.ffmpeg);
                // The resource is read into one buffer, written out in private mode and then
                // marked executable for its owner.
                byte[] buffer = new byte[ffmpegInputStream.available()];
                ffmpegInputStream.read(buffer);
                ffmpegInputStream.close();

                FileOutputStream fileOutputStream = openFileOutput("ffmpeg", Context.MODE_PRIVATE);
                fileOutputStream.write(buffer);
                fileOutputStream.close();
                ffmpeg.setExecutable(true);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        ready = true;
        trimmer = new videoTrimmer();
        videoView = (VideoView) findViewById(R.id.surface_view);
        timeLabel = (TextView) findViewById(R.id.videoTime);

        startHourField = (EditText) findViewById(R.id.startHour1);
        startMinuteField = (EditText) findViewById(R.id.startMinute1);
        startSecondField = (EditText) findViewById(R.id.startSeconde1);

        endHourField = (EditText) findViewById(R.id.endHour1);
        endMinuteField = (EditText) findViewById(R.id.endMinute1);
        endSecondField = (EditText) findViewById(R.id.endSeconde1);

        // Each focus listener records only a gain of focus, so the last group focused stays in
        // force for later text changes even after focus leaves it.
        startHourField.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean gainHourDepartFocus) {
                if(gainHourDepartFocus) {
                    focusedGroup = 1;
                }
            }
        });
        startMinuteField.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean gainMinuteDepartFocus) {
                if(gainMinuteDepartFocus) {
                    focusedGroup = 1;
                }
            }
        });
        startSecondField.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View s, boolean gainSecondeDepartFocus) {
                if(gainSecondeDepartFocus) {
                    focusedGroup = 1;
                }
            }
        });
        endHourField.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean gainHourFinalFocus) {
                if(gainHourFinalFocus) {
                    focusedGroup = 2;
                }
            }
        });
        endMinuteField.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean gainMinuteFinalFocus) {
                if(gainMinuteFinalFocus) {
                    focusedGroup = 2;
                }
            }
        });
        endSecondField.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean gainmSecondeFinalFocus) {
                if(gainmSecondeFinalFocus) {
                    focusedGroup = 2;
                }
            }
        });
        // This activity is the one watcher for all six fields; code that writes the fields itself
        // removes and re-adds it around the writes.
        addTextWatchers();

        // Polling loop started by cut with one empty message; each message either closes out the
        // cut or shows progress and reschedules itself 100 ms later.
        progressHandler = new Handler() {
                /*
                 * handling messages sent from activity thread
                 */
                @Override
                public void handleMessage(Message msg) {
                    super.handleMessage(msg);
                    //checking if processing is done.
                    if (videoTrimmer.finished) {
                        // The flag is static and would stay true for the next cut, whose first
                        // poll would then end at once; clearing it here arms the next run.
                        videoTrimmer.finished = false;
                        progressDialog.setMessage(getString(R.string.finished));
                        progressDialog.dismiss();
                        MainActivity.this.setProgressBarIndeterminateVisibility(false);
                        if (!videoTrimmer.failed) {
                            // adding the new media to MediaStore
                            addToMediaStore(outputPath);
                            Toast.makeText(MainActivity.this, "Success\n" + outputPath, Toast.LENGTH_LONG).show();
                        } else {
                            Toast.makeText(MainActivity.this, "Error", Toast.LENGTH_LONG).show();
                        }
                    } else {
                        progressDialog.setMessage(getString(R.string.cuttinTitle) + "\nDone: " + videoTrimmer.currentTime);
                        // progressTime over cutLength as a percentage, e.g. 15 of 60 seconds gives
                        // 25.
                        int progress = (int) ((float) videoTrimmer.progressTime / cutLength * 100);
                        progressDialog.setProgress(progress);
                        // recall after 100ms
                        progressHandler.sendEmptyMessageDelayed(0, 100);
                    }
                }
            };

            // Hidden until onPrepared shows it, so the buttons cannot be pressed before
            // startSeconds and rangeSeekBar exist.
            plusMinusLayout = (RelativeLayout) findViewById(R.id.layoutPlusMoins);
            plusButton = (Button) this.findViewById(R.id.btnPlus);
                plusButton.setOnClickListener(plusListener);

            minusButton = (Button) this.findViewById(R.id.btnMoins);
                minusButton.setOnClickListener(minusListener);

            plusMinusLayout.setVisibility(View.GONE);
    }

    /**
     * Moves the start forward one whole second after dropping the fraction: 12.7 becomes 13. The
     * bar gets the new min, the fields get the padded parts and startMs follows.
     */
    private View.OnClickListener plusListener = new View.OnClickListener(){
        @Override
        public void onClick(final View view){
            startSeconds = (double) (startSeconds.intValue() + 1);
            updateStartFields();
            // The watchers stay attached here, so each setText below also reaches
            // afterTextChanged, which acts on whichever group focusedGroup names.
            rangeSeekBar.setMinValue(startSeconds);
            int s = startSeconds.intValue();
            // Example: 3725 s gives 1 h, 2 min, 5 s, shown as 01, 02 and 05; a zero is added only
            // to one-digit values.
            int h = s / 3600;
            int m = (s % 3600) / 60;
            int sec = (s % 3600) % 60;
            String strH = String.valueOf(h);
            String strM = String.valueOf(m);
            String strS = String.valueOf(sec);
            if(strH.length() == 1){
               strH = "0"+ strH;
            }
            if(strM.length() == 1){
               strM = "0"+ strM;
            }

            if(strS.length() == 1){
               strS = "0"+ strS;
            }
            startHourField.setText(strH);
            startMinuteField.setText(strM);
            startSecondField.setText(strS);
            // Kept in step so the next play seeks to the new start.
            startMs = startSeconds*1000;
        }
    };

    /**
     * Moves the start back one whole second after dropping the fraction: 12.7 becomes 11. It stops
     * at 0.
     */
    private View.OnClickListener minusListener = new View.OnClickListener(){
         @Override
         public void onClick(final View view){
            // Math.max holds the start at 0, so pressing at 0.4 gives 0, not -1.
            startSeconds = (double) Math.max(0, startSeconds.intValue() - 1);
            updateStartFields();
            rangeSeekBar.setMinValue(startSeconds);
            int s = startSeconds.intValue();
            int h = s / 3600;
            int m = (s % 3600) / 60;
            int sec = (s % 3600) % 60;
            String strH = String.valueOf(h);
            String strM = String.valueOf(m);
            String strS = String.valueOf(sec);
            if(strH.length() == 1){
               strH = "0"+ strH;
            }
            if(strM.length() == 1){
               strM = "0"+ strM;
            }

            if(strS.length() == 1){
               strS = "0"+ strS;
            }
            startHourField.setText(strH);
            startMinuteField.setText(strM);
            startSecondField.setText(strS);
            startMs = startSeconds*1000;
          }
        };

    /**
     * Runs for every text change in any field while the watchers are attached, re-reads the group
     * that last had focus, clamps it, stores it and moves the matching thumb. The watchers come
     * off first so the writes here do not call back into this method.
     */
    @Override
    public void afterTextChanged(Editable s) {
        switch (focusedGroup) {
            case 0: {
                break;
            }
            case 1: {
                if(rangeSeekBar != null){
                    int selectedHH, selectedMM, selectedSS;
                    removeTextWatchers();

                    String textHH = startHourField.getText().toString();
                    String textMM = startMinuteField.getText().toString();
                    String textSS = startSecondField.getText().toString();

                    // An empty field counts as zero, so clearing the minutes of 01:02:05 gives
                    // 3605 s.
                    if (textHH.equals("")) {
                        textHH = "00";
                    }
                    if (textMM.equals("")) {
                        textMM = "00";
                    }
                    if (textSS.equals("")) {
                        textSS = "00";
                    }

                    // Example: 01, 02 and 05 give 1 * 3600 + 2 * 60 + 5 = 3725 s.
                    selectedHH = Integer.valueOf(textHH);
                    selectedMM = Integer.valueOf(textMM);
                    selectedSS = Integer.valueOf(textSS);
                    // A start later than the current end puts the end time back into the start
                    // fields, and the start becomes the end.
                    if ((selectedHH * 3600 + selectedMM * 60 + selectedSS) > endSeconds) {
                        selectedHH = endHours;
                        selectedMM = endMinutes;
                        selectedSS = endSecondsPart;
                        String strH = String.valueOf(endHours);
                        if (strH.length() == 1) {
                            strH = "0" + strH;
                        }
                        String strM = String.valueOf(endMinutes);
                        if (strM.length() == 1) {
                            strM = "0" + strM;
                        }
                        String strS = String.valueOf(endSecondsPart);
                        if (strS.length() == 1) {
                            strS = "0" + strS;
                        }
                        startHourField.setText(strH);
                        startMinuteField.setText(strM);
                        startSecondField.setText(strS);
                    }
                    // Minutes or seconds over 59 are not rejected: 00, 90, 00 gives 5400 s, which
                    // updateStartFields splits into 1 h 30 min while the fields keep the typed
                    // text.
                    startSeconds = Double.valueOf(selectedHH * 3600 + selectedMM * 60 + selectedSS);
                    updateStartFields();
                    // startMs follows so play seeks to the typed start.
                    rangeSeekBar.setMinValue(startSeconds);
                    startMs = startSeconds * 1000;
                    addTextWatchers();
                }
                break;
            }
            case 2: {
                // Same steps as the start group, with the video length as the upper limit instead
                // of the end.
                if(rangeSeekBar != null){
                    int selectedH,selectedM,selectedS;
                    removeTextWatchers();
                    String textEndHour = endHourField.getText().toString();
                    String textEndMinute = endMinuteField.getText().toString();
                    String textEndSeconde = endSecondField.getText().toString();

                    if (textEndHour.equals("")) {
                        textEndHour = "00";
                    }
                    if (textEndMinute.equals("")) {
                        textEndMinute= "00";
                    }
                    if (textEndSeconde.equals("")) {
                        textEndSeconde = "00";
                    }
                    selectedH = Integer.valueOf(textEndHour);
                    selectedM = Integer.valueOf(textEndMinute);
                    selectedS = Integer.valueOf(textEndSeconde);
                    // An end past the video's length becomes the length.
                    if (selectedH * 3600 + selectedM * 60 + selectedS > durationTotalSeconds) {
                        selectedH = durationHours;
                        String strH = String.valueOf(selectedH);
                        if (strH.length() == 1) {
                            strH = "0" + strH;
                        }
                        endHourField.setText(strH);
                        selectedM = durationMinutes;
                        String strM = String.valueOf(selectedM);
                        if (strM.length() == 1) {
                            strM = "0" + strM;
                        }
                        endMinuteField.setText(strM);
                        selectedS = durationSecondsPart;
                        String strS = String.valueOf(selectedS);
                        if (strS.length() == 1) {
                            strS = "0" + strS;
                        }
                        endSecondField.setText(strS);
                    }
                    // endMs is set before the bar moves so endCheckRunnable already stops at the
                    // new end.
                    endSeconds = Double.valueOf(selectedH*3600 + selectedM*60 + selectedS);
                    endMs = endSeconds * 1000;
                    updateEndFields();
                    rangeSeekBar.setMaxValue(endSeconds);
                    addTextWatchers();
                }
                break;
            }
        }
    }

    /**
     * Required by TextWatcher; all work is done in afterTextChanged.
     */
    @Override
    public void beforeTextChanged(CharSequence s, int start, int count,  int after) {}

    /**
     * Assigned in onCreate before any cut can start.
     */
    Handler progressHandler;

    @Override
    public void onTextChanged(CharSequence s, int start, int before,  int count) {}

    /**
     * Toggles playback. Each start seeks to startMs, so resuming after a pause begins again at the
     * start; both polls are posted 100 ms later.
     */
    public void play(View view) {
        if (videoUri != null) {
            if (!videoView.isPlaying()) {
                videoView.seekTo(startMs.intValue());
                videoView.start();
                // endCheckRunnable keeps checking until the position reaches endMs;
                // timeUpdateRunnable stops once the video is no longer playing.
                endCheckHandler.postDelayed(endCheckRunnable, 100);
                timeHandler.postDelayed(timeUpdateRunnable, 100);
            } else {
                videoView.pause();
            }
        }
    }

    /**
     * Opens the wheel editor on the current start, end and length, once a video is loaded.
     */
    public void edit(View view) {
        if (videoUri != null) {
            // The parts given to the dialog come from updateStartFields and updateEndFields, so
            // they match startSeconds and endSeconds only after one of those has run; the dialog
            // gets this activity as its VideoCutter.
            IntHolder timeRange = new IntHolder();
            timeRange.setStartHours(selectedHours);
            timeRange.setStartMinutes(selectedMinutes);
            timeRange.setStartSeconds(selectedSeconds);
            timeRange.setEndHours(endHours);
            timeRange.setEndMinutes(endMinutes);
            timeRange.setEndSeconds(endSecondsPart);
            timeRange.setDurationHours(durationHours);
            timeRange.setDurationMinutes(durationMinutes);
            timeRange.setDurationSeconds(durationSecondsPart);
            new EditDialog(this, timeRange).show();
        }
    }

    /**
     * Takes the editor's start and end into the fields, the range bar and the start and end that
     * play and cut use. The watchers are off while the fields are rewritten.
     */
    @Override
    public void applyEditValues(IntHolder timeRange) {
        // Example: 0 h, 1 min, 30 s gives 90 s and startMs 90000.
        startSeconds = Double.valueOf(timeRange.getStartHours() * 3600 + timeRange.getStartMinutes() * 60 + timeRange.getStartSeconds());
        endSeconds = Double.valueOf(timeRange.getEndHours() * 3600 + timeRange.getEndMinutes() * 60 + timeRange.getEndSeconds());
        startMs = startSeconds * 1000;
        endMs = endSeconds * 1000;
        // The splits must run before the fields are written, as the formatted text is taken from
        // the split parts.
        updateStartFields();
        updateEndFields();

        removeTextWatchers();
        startHourField.setText(String.format("%02d", selectedHours));
        startMinuteField.setText(String.format("%02d", selectedMinutes));
        startSecondField.setText(String.format("%02d", selectedSeconds));
        endHourField.setText(String.format("%02d", endHours));
        endMinuteField.setText(String.format("%02d", endMinutes));
        endSecondField.setText(String.format("%02d", endSecondsPart));
        addTextWatchers();

        // The min goes to 0 first, so that neither thumb is held by the other's old place.
        rangeSeekBar.setMinValue(Double.valueOf(0));
        rangeSeekBar.setMaxValue(endSeconds);
        rangeSeekBar.setMinValue(startSeconds);
    }

    /**
     * Posted 300 ms after each range change; any error from the view is printed and ignored.
     */
    final Runnable pauseRunnable = new Runnable() {
        @Override
        public void run() {
            try {
                videoView.pause();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };
    /**
     * Shows the playback position through MediaUtils.formatMillis every 100 ms, and stops
     * rescheduling when the video is not playing.
     */
    final Runnable timeUpdateRunnable = new Runnable() {
        @Override
        public void run() {
            try {
                if (videoView.isPlaying()) {
                    timeLabel.setText(MediaUtils.formatMillis(videoView.getCurrentPosition()));
                    timeHandler.postDelayed(timeUpdateRunnable, 100);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };
    /**
     * Checks every 10 ms; e.g. with endMs 12500.0 the video pauses once the position reaches 12500
     * ms, and polling stops then.
     */
    final Runnable endCheckRunnable = new Runnable() {
        @Override
        public void run() {
            try {
                if (videoView.getCurrentPosition() >= endMs.intValue()) {
                    videoView.pause();
                } else {
                    endCheckHandler.postDelayed(endCheckRunnable, 10);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /*
_____________________________________________________________________________________________________________________
                                               ADD NEW MEDIA TO MEDIA STORE
_______________________________________________________________________________________________________________
*/
    final int addToMediaStore(String path) {

        // Adds the output file to the external video MediaStore and returns 1, or returns 0
        // without inserting when the file is empty or missing, since length is 0 then.
        File sourceFile = new File(path);
        if (sourceFile.length() > 0) {
            long duration = 0;
            // If reading the length fails, duration stays 0 and the file is still inserted.
            try {
                videoGetInfo info = new videoGetInfo();
                info.retrieveVideoInfo(path);
                duration = MediaUtils.parseTimeMillis(info.getDuration());
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Capacity six matches the six columns written below.
            ContentValues args = new ContentValues(6);
            args.put(MediaStore.Video.Media.DISPLAY_NAME, sourceFile.getName());
            args.put(MediaStore.Video.Media.TITLE, sourceFile.getName());
            args.put(MediaStore.Video.Media.DATA, path);
            args.put(MediaStore.Video.Media.SIZE, sourceFile.length());
            // The MIME type is built from the text after the last dot: "clip.mp4" gives
            // "video/mp4".
            args.put(MediaStore.Video.Media.MIME_TYPE, "video/" + path.substring(path.lastIndexOf(".") + 1, path.length()));
            args.put(MediaStore.Video.Media.DURATION, duration);

            getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, args);
            return 1;
        } else {
            return 0;
        }
    }

    /*
    _____________________________________________________________________________________________________________________
                                                   CUT BUTTON
    _______________________________________________________________________________________________________________
    */
    public void cut(View view) {
        // The dialog is shown before the poll starts, because the poll writes to progressDialog at
        // once; Activity builds it through onCreateDialog only on the first showDialog and reuses
        // it later.
        if (videoUri != null) {
            if (videoView.isPlaying()) {
                // Playback is paused before cutting starts.
                videoView.pause();
            }
            showDialog(IDD_PROGRESS);
            progressDialog.setProgress(0);
            // The poll starts before the worker thread, so the first passes may read a cutLength
            // left from an earlier cut.
            progressHandler.sendEmptyMessage(0);

            new Thread() {
                @Override
                public void run() {
                    try {
                        File sourceVideo = new File(videoPath);
                        String fileName = sourceVideo.getName();
                        String fileDir = sourceVideo.getParent();
                        String destinationDir = AppConfig.OUTPUT_DIR;

                        // Bounds are cut to whole seconds: a start of 12.7 and an end of 30.2 give
                        // 12 and 30, so cutLength is 18.
                        int timeStart = startSeconds.intValue();
                        int timeEnd = endSeconds.intValue();

                        cutLength = timeEnd - timeStart;

                        // The source name must contain a dot. It is split at the last one, e.g.
                        // "a.b.mp4" gives base "a.b" and extension "mp4". Any exception is logged
                        // and the cut reported failed.
                        String fileExtn = fileName.substring(fileName.lastIndexOf(".") + 1, fileName.length());
                        String fileNameNE = fileName.substring(0, fileName.lastIndexOf("."));

                        // The output goes into AppConfig.OUTPUT_DIR, named from the source base
                        // name and extension through MediaUtils.uniqueFilePath.
                        outputPath = MediaUtils.uniqueFilePath(destinationDir, fileNameNE, "." + fileExtn);
                        // Start and length are passed in whole seconds.
                        trimmer.cutVideo(timeStart, cutLength, videoPath, outputPath, true);
                    } catch (Exception e) {
                        e.printStackTrace();
                        // The trimmer never ran, so the polling loop is told here that it failed.
                        videoTrimmer.failed = true;
                        videoTrimmer.finished = true;
                    }
                }
            }.start();
        }
    }
    /*
    _____________________________________________________________________________________________________________________
                                                 SHOW PROGRESS DIALOG
    _______________________________________________________________________________________________________________
    */
    static ProgressDialog progressDialog;

    /**
     * Builds the horizontal progress dialog for IDD_PROGRESS and returns null for any other id.
     * Its cancel button asks the trimmer to stop; the poll keeps running until the finished flag
     * is set.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        switch (id) {
            case IDD_PROGRESS:
                progressDialog = new ProgressDialog(this);
                progressDialog.setIcon(R.drawable.info);
                progressDialog.setTitle(getString(R.string.cuttinTitle));
                progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                progressDialog.setMessage("");
                progressDialog.setButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int arg1) {
                        trimmer.cancel();
                    }
                });

                return progressDialog;
            default:
                return null;
        }
    }

    /**
     * Shows the menu from R.menu.main, which holds the item that opens the video selector.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }

    /**
     * Splits the whole part of startSeconds: 3725.8 gives 1 h, 2 min, 5 s.
     */
    void updateStartFields(){
        selectedHours = startSeconds.intValue()/3600;
        selectedMinutes = (startSeconds.intValue() % 3600) / 60;
        selectedSeconds = (startSeconds.intValue() % 3600) % 60;
    }

    /**
     * Splits the whole part of endSeconds the same way.
     */
    void updateEndFields(){
        endHours = endSeconds.intValue()/3600;
        endMinutes = (endSeconds.intValue() % 3600) / 60;
        endSecondsPart = (endSeconds.intValue() % 3600) % 60;
    }

    /**
     * TextView keeps each listener added, even a repeat, so each call here should follow a
     * removeTextWatchers, or afterTextChanged runs more than once per change.
     */
    private void addTextWatchers(){
        startHourField.addTextChangedListener(this);
        startMinuteField.addTextChangedListener(this);
        startSecondField.addTextChangedListener(this);

        endHourField.addTextChangedListener(this);
        endMinuteField.addTextChangedListener(this);
        endSecondField.addTextChangedListener(this);
    }

    private void removeTextWatchers(){
        startHourField.removeTextChangedListener(this);
        startMinuteField.removeTextChangedListener(this);
        startSecondField.removeTextChangedListener(this);

        endHourField.removeTextChangedListener(this);
        endMinuteField.removeTextChangedListener(this);
        endSecondField.removeTextChangedListener(this);
    }

    /**
     * Opens VideoSelector with request code 0; every item returns true, handled or not.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.menuSelectVideo:
                startActivityForResult(new Intent(getBaseContext(), VideoSelector.class), 0);
                break;
        }
        return true;
    }

    /**
     * Request and result codes are not checked; any result that carries data is read as a chosen
     * video.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (data != null) {
            Bundle extras = data.getExtras();
            videoPath = extras.getString("videoPath");
            try {
                videoGetInfo info = new videoGetInfo();
                info.retrieveVideoInfo(videoPath);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            // A missing or empty path leaves the current video and bounds as they are.
            if (videoPath != null && !videoPath.equals("")) {
                videoUri = Uri.fromFile(new File(videoPath));

                seekBarLayout = (LinearLayout) findViewById(R.id.layoutSeekBar);
                // The old range bar is removed here; a new one is added once the new video is
                // prepared.
                seekBarLayout.removeAllViews();

                // Retrieve the video info.
                videoGetInfo videoInfo =  new videoGetInfo();
                videoInfo.retrieveVideoInfo(videoPath);
                timeLabel.setText("00:00:00:000");

                // setVideoURI starts preparing; the bounds and the range bar are set only in
                // onPrepared, which runs later.
                videoView.setVideoURI(videoUri);
                videoView.setMediaController(null);
                videoView.requestFocus();
                // When the video file ready for playback.
                videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

                    public void onPrepared(MediaPlayer mediaPlayer) {

                        // We also calculate the duration of the video.
                        durationMs = videoView.getDuration();
                        durationHours = (int) (durationMs / 1000) / 3600;
                        durationMinutes = ((int) (durationMs / 1000) % 3600) / 60;
                        durationSecondsPart = ((int) (durationMs / 1000) % 3600) % 60;
                        durationTotalSeconds = (int) (durationMs / 1000);
                        durationMillis = (int) durationMs % 1000;
                        String durationText = String.valueOf(durationTotalSeconds) + "." + String.format("%03d", durationMillis);

                        Double maxSeconds = new Double(durationText);
                        startMs = Double.valueOf(0);
                        startSeconds = Double.valueOf(0);
                        updateStartFields();

                        Double minSeconds = Double.valueOf(0);
                        prevStartMs = Double.valueOf(0);
                        // Floored the same way the range listener floors endMs, so on its first
                        // callback the untouched end compares equal and only the moved thumb is
                        // handled.
                        prevEndMs = Math.floor(maxSeconds * 1000);
                        endSeconds = maxSeconds;
                        endMs = endSeconds * 1000;
                        updateEndFields();
                        // The watchers are still attached; on the first load rangeSeekBar is null,
                        // so afterTextChanged does no work for these writes.
                        startHourField.setText("00");
                        startMinuteField.setText("00");
                        startSecondField.setText("00");
                        int i = endSeconds.intValue();
                        int h = i / 3600;
                        int m = (i % 3600) / 60;
                        int s = (i % 3600) % 60;
                        String strH = String.valueOf(h);
                        String strM = String.valueOf(m);
                        String strS = String.valueOf(s);
                        if (strH.length() == 1) {
                            strH = "0" + strH;
                        }
                        if (strM.length() == 1) {
                            strM = "0" + strM;
                        }

                        if (strS.length() == 1) {
                            strS = "0" + strS;
                        }
                        endHourField.setText(strH);
                        endMinuteField.setText(strM);
                        endSecondField.setText(strS);
                        // Range from 0 to the full length, including its fractional seconds.
                        rangeSeekBar = new RangeSeekBar<Double>(minSeconds, maxSeconds, MainActivity.this);
                        //Using the automatic id genrator
                        int id = IdGenerator.getInstance().nextId();
                        rangeSeekBar.setId(id);

                        rangeSeekBar.setOnRangeSeekBarChangeListener(new RangeSeekBar.OnRangeSeekBarChangeListener<Double>() {
                            @Override
                            public void onRangeChanged(final Double minValue, final Double maxValue) {
                                // handle changed range values
                                try {
                                    // Both bounds are taken from the thumbs; milliseconds are
                                    // floored, so 12.3456 s gives startMs 12345.0.
                                    endSeconds = maxValue;
                                    startSeconds = minValue;

                                    startMs = Math.floor(minValue * 1000);
                                    endMs = Math.floor(maxValue * 1000);

                                    // Compared with the last handled value so that only the thumb
                                    // that moved seeks and rewrites its fields, with the watchers off.
                                    removeTextWatchers();
                                    if (startMs.compareTo(prevStartMs) != 0) {
                                        videoView.seekTo(startMs.intValue());
                                        prevStartMs = startMs;
                                        int v = startSeconds.intValue();
                                        int h = v / 3600;
                                        int m = (v % 3600) / 60;
                                        int s = (v % 3600) % 60;
                                        String strH = String.valueOf(h);
                                        String strM = String.valueOf(m);
                                        String strS = String.valueOf(s);
                                        if (strH.length() == 1) {
                                            strH = "0" + strH;
                                        }
                                        if (strM.length() == 1) {
                                            strM = "0" + strM;
                                        }

                                        if (strS.length() == 1) {
                                            strS = "0" + strS;
                                        }
                                        startHourField.setText(strH);
                                        startMinuteField.setText(strM);
                                        startSecondField.setText(strS);
                                    } else if (endMs.compareTo(prevEndMs) != 0) {
                                        videoView.seekTo(endMs.intValue());
                                        prevEndMs = endMs;
                                        int w = endSeconds.intValue();
                                        int h = w / 3600;
                                        int m = (w % 3600) / 60;
                                        int s = (w % 3600) % 60;
                                        String strH = String.valueOf(h);
                                        String strM = String.valueOf(m);
                                        String strS = String.valueOf(s);
                                        if (strH.length() == 1) {
                                            strH = "0" + strH;
                                        }
                                        if (strM.length() == 1) {
                                            strM = "0" + strM;
                                        }

                                        if (strS.length() == 1) {
                                            strS = "0" + strS;
                                        }
                                        endHourField.setText(strH);
                                        endMinuteField.setText(strM);
                                        endSecondField.setText(strS);
                                    }
                                    addTextWatchers();

                                    // Re-split after the fields are written so the clamps in
                                    // afterTextChanged and the edit dialog see the bar's values.
                                    updateStartFields();
                                    updateEndFields();
                                    // Each change posts its own pause 300 ms after the seek;
                                    // earlier posts are not removed.
                                    pauseHandler.postDelayed(pauseRunnable, 300);

                                    Log.i("MainSeekBar", "User selected new range values: MIN=" + minValue + ", MAX=" + maxValue);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                        // The bar goes into the layout cleared in onActivityResult, and the plus
                        // and minus buttons appear now that startSeconds and rangeSeekBar are set.
                        seekBarLayout.addView(rangeSeekBar);

                        plusMinusLayout.setVisibility(View.VISIBLE);

                    }
                });
            }
        }
    }
}
