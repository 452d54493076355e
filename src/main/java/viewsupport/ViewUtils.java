package viewsupport;

import android.view.View;

public final class ViewUtils {

    private ViewUtils() {
    }

    /**
     * Step before an insets animation's animator starts. Telling the view tree's animation
     * callbacks about the start needs the animation and its bounds, which DispatchTask kind 3 does
     * not keep, so nothing is sent to them here.
     */
    public static void prepare(View view) {
    }
}
