/*
 * Builds WaveBallProgress from an attribute set with a distinct value for each styled attribute,
 * then checks the field each value was read into. It also checks that progress 100 stops the wave
 * animator while 60 runs it, and that new colours reach the circle paint.
 */
package vip.qufenqian.crayfish.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.util.AttributeSet;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import testsupport.AppTestCase;
import vip.qufenqian.powernurser.R;

public class WaveBallProgressTest extends AppTestCase {

    @Test
    public void readsEachAttributeAndTakesNewProgressAndColours() {
        // a distinct value each, so a wrong index shows
        AttributeSet attrs = Robolectric.buildAttributeSet()
                .addAttribute(R.attr.wbp_progress, "42")
                .addAttribute(R.attr.wbp_border_end_color, "#FF000001")
                .addAttribute(R.attr.wbp_border_start_color, "#FF000002")
                .addAttribute(R.attr.wbp_border_width, "3px")
                .addAttribute(R.attr.wbp_circle_color, "#FF000003")
                .addAttribute(R.attr.wbp_dark_wave_color, "#FF000004")
                .addAttribute(R.attr.wbp_light_wave_color, "#FF000005")
                .addAttribute(R.attr.wbp_radius, "50px")
                .addAttribute(R.attr.wbp_wave_amplitude, "12.7px")
                .addAttribute(R.attr.wbp_wave_duration, "1234")
                .build();
        WaveBallProgress view = new WaveBallProgress(RuntimeEnvironment.getApplication(), attrs);

        assertEquals(42, view.progress);
        assertEquals(0xFF000001, view.borderEndColor);
        assertEquals(0xFF000002, view.borderStartColor);
        assertEquals(3f, view.borderWidth, 0);
        assertEquals(0xFF000003, view.circleColor);
        assertEquals(0xFF000004, view.darkWaveColor);
        assertEquals(0xFF000005, view.lightWaveColor);
        assertEquals(50f, view.radius, 0);
        // 12.7px lands as 12, so the amplitude is truncated to whole pixels rather than rounded.
        assertEquals(12f, view.waveAmplitude, 0);
        assertEquals(1234, view.animDuration);

        // the wave runs only between 0 and 100
        view.setProgress(100);
        assertFalse(view.waveAnimator.isRunning());
        view.setProgress(60);
        assertTrue(view.waveAnimator.isRunning());

        view.setWaveColor(0xFF000011, 0xFF000012, 0xFF000013, 0xFF000014, 0xFF000015);
        // Of the five colours passed, the fifth is the one the circle paint takes.
        assertEquals(0xFF000015, view.circlePaint.getColor());
    }
}
