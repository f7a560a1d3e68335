/*
 * Tests that SubtitleView parses a SubRip file and shows the cue whose time span holds the
 * followed MediaPlayer's position, or empty text between cues. The setup file covers a byte order
 * mark, CRLF lines, position settings, hour times and two-line text. Replacing the source or
 * player changes what is shown.
 */
package com.GalnoVik.popupVideoModule;

import android.media.MediaPlayer;
import android.os.Looper;

import com.kajaru.videopopup.TestMedia;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SubtitleViewTest {
    private SubtitleView view;
    private MediaPlayer player;
    private String srt;

    @Before
    public void setUp() throws Exception {
        // Every data source reports 4,000,000 ms with no preparation delay. prepare() therefore
        // completes at once, and seeks an hour in stay within the media.
        ShadowMediaPlayer.setMediaInfoProvider(new ShadowMediaPlayer.MediaInfoProvider() {
            @Override
            public ShadowMediaPlayer.MediaInfo get(DataSource dataSource) {
                return new ShadowMediaPlayer.MediaInfo(4000000, 0);
            }
        });
        srt = new File(RuntimeEnvironment.getApplication().getCacheDir(), "a.srt").getPath();
        // byte order mark, CRLF lines, position settings, an hour in the time, two text lines, no
        // blank line at the end
        TestMedia.writeFile(srt, "\uFEFF1\r\n00:00:01,000 --> 00:00:02,000 X1:10 X2:90\r\nOne\r\n\r\n"
                + "2\r\n01:00:00,000 --> 01:00:01,500\r\nTwo\r\nlines");
        view = new SubtitleView(RuntimeEnvironment.getApplication());
        player = new MediaPlayer();
        // Prepared synchronously so seekTo works in each test.
        player.setDataSource("a.mp4");
        player.prepare();
    }

    @Test
    public void showsTheCueWhoseSpanHoldsThePositionAndNothingBetween() {
        view.setSubSource(srt, "application/x-subrip");
        view.setPlayer(player);
        // The first cue spans 1000 to 2000 ms with both ends shown: 999 and 2001 give empty text.
        // 3600500 is 01:00:00,500, inside the second cue, whose two lines join with a newline.
        assertEquals("", at(999));
        assertEquals("One", at(1000));
        assertEquals("One", at(2000));
        assertEquals("", at(2001));
        assertEquals("Two\nlines", at(3600500));
    }

    @Test
    public void nullSourceClearsTheCuesAndNullPlayerStopsFollowing() {
        view.setSubSource(srt, "application/x-subrip");
        view.setPlayer(player);
        assertEquals("One", at(1500));
        view.setSubSource(null, "application/x-subrip");
        assertEquals("", at(1500));
        view.setSubSource(srt, "application/x-subrip");
        assertEquals("One", at(1500));
        view.setPlayer(null);
        // With no player attached, a seek into the second cue no longer changes the text, so the
        // last cue stays.
        assertEquals("One", at(3600500));
    }

    private String at(int position) {
        player.seekTo(position);
        // Gives the view 100 ms of fake main-looper time to react to the seek before its text is
        // read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        return view.getText().toString();
    }
}
