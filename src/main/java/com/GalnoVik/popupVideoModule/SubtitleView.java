/*
 * Loads SubRip cues into two parallel lists, one of start and end times and one of text. It polls
 * the followed MediaPlayer every 100 ms on the main thread and shows the first cue whose span
 * holds the position. Each poll reads the lists again, so setSubSource may come before or after
 * setPlayer. Polling ends after setPlayer(null), or when the player throws IllegalStateException
 * on a poll, since no repost follows.
 */
package com.GalnoVik.popupVideoModule;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

/**
 * Shows the SubRip (.srt) cue whose time span holds the followed player's position, and nothing
 * between cues.
 */
public class SubtitleView extends TextView implements Runnable {
    private static final int UPDATE_INTERVAL = 100;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<long[]> cueTimes = new ArrayList<long[]>();
    private final List<String> cueTexts = new ArrayList<String>();
    private MediaPlayer player;

    public SubtitleView(Context context) {
        super(context);
    }

    public SubtitleView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SubtitleView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Follows the player's position; null stops following.
     */
    public void setPlayer(MediaPlayer player) {
        this.player = player;
        // Dropping any pending post first keeps a second call from starting a second polling loop.
        handler.removeCallbacks(this);
        if (player != null) {
            handler.post(this);
        }
    }

    /**
     * Loads the cues of a SubRip file; a null path clears them.
     */
    public void setSubSource(String path, String mimeType) {
        // Cleared first, so a failed read leaves no cues, or only those added before the failure.
        cueTimes.clear();
        cueTexts.clear();
        if (path == null) {
            return;
        }
        try {
            BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(path), "UTF-8"));
            try {
                readCues(reader);
            } finally {
                reader.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private void readCues(BufferedReader reader) throws IOException {
        String line;
        long[] times = null;
        StringBuilder text = new StringBuilder();
        while ((line = reader.readLine()) != null) {
            // Strips a byte-order mark and surrounding spaces, so a line holding only spaces still
            // counts as blank and closes a cue.
            line = line.replace("\uFEFF", "").trim();
            // Cue index lines are skipped because times is null before each timing line.
            if (line.contains("-->")) {
                String[] span = line.split("-->");
                // Position settings may follow the end time.
                times = new long[]{parseTime(span[0]), parseTime(span[1].trim().split("\\s+")[0])};
                text.setLength(0);
            } else if (line.length() == 0) {
                // A blank line closes the current cue. Further blank lines add nothing, since
                // times is then null.
                addCue(times, text);
                times = null;
            } else if (times != null) {
                if (text.length() > 0) {
                    text.append('\n');
                }
                text.append(line);
            }
        }
        // Adds the last cue when the file does not end with a blank line.
        addCue(times, text);
    }

    private void addCue(long[] times, StringBuilder text) {
        if (times != null) {
            cueTimes.add(times);
            cueTexts.add(text.toString());
        }
    }

    /**
     * "hh:mm:ss,mmm" in milliseconds.
     */
    private static long parseTime(String time) {
        String[] parts = time.trim().split("[:,.]");
        // "00:01:02,500" splits into 0, 1, 2 and 500, giving 0 + 60000 + 2000 + 500 = 62500. A dot
        // works as the millisecond separator too.
        return Long.parseLong(parts[0]) * 3600000 + Long.parseLong(parts[1]) * 60000
                + Long.parseLong(parts[2]) * 1000 + Long.parseLong(parts[3]);
    }

    @Override
    public void run() {
        if (player == null) {
            return;
        }
        long position;
        try {
            position = player.getCurrentPosition();
        } catch (IllegalStateException e) {
            // Returns without reposting, so polling stops once the player refuses the position
            // query.
            return;
        }
        String text = "";
        for (int i = 0; i < cueTimes.size(); i++) {
            // Both ends are inclusive. When cues overlap, the one read earlier wins.
            if (position >= cueTimes.get(i)[0] && position <= cueTimes.get(i)[1]) {
                text = cueTexts.get(i);
                break;
            }
        }
        // An empty string between cues clears the text shown.
        setText(text);
        handler.postDelayed(this, UPDATE_INTERVAL);
    }
}
