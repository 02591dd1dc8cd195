/*
 * Static bridges that cast a generic slider argument to RangeSlider and forward start and stop of
 * touch tracking to an OnSliderTouchListener.
 */
package unnamed;

import androidx.annotation.NonNull;

import com.google.android.material.slider.RangeSlider;

public final class SliderTouchHelper {
    public static void stopTrackingTouch(RangeSlider.OnSliderTouchListener onSliderTouchListener, @NonNull Object t) {
        // A non-RangeSlider argument throws ClassCastException before the listener runs.
        onSliderTouchListener.onStopTrackingTouch((RangeSlider) t);
    }

    public static void startTrackingTouch(RangeSlider.OnSliderTouchListener onSliderTouchListener, @NonNull Object t) {
        onSliderTouchListener.onStartTrackingTouch((RangeSlider) t);
    }
}
