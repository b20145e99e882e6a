package alraren.simulatorkids.topbest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.media.SoundPool;
import android.view.LayoutInflater;
import android.widget.ImageView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private MainActivity activity;

    private MainActivity start() {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        return activity;
    }

    @After
    public void stopTimers() {
        if (activity.tt != null) activity.tt.cancel();
        if (activity.tt1 != null) activity.tt1.cancel();
    }

    private boolean played(int resId) {
        SoundPool pool = ReflectionHelpers.getField(activity.sound, "mShortPlayer");
        return shadowOf(pool).wasResourcePlayed(resId);
    }

    private static void assertScaledAndCentred(ImageView wheel) {
        int side = Math.min(wheel.getWidth(), wheel.getHeight());
        BitmapDrawable image = (BitmapDrawable) wheel.getDrawable();
        assertEquals(side, image.getBitmap().getWidth());
        float[] centre = {side / 2f, side / 2f};
        wheel.getImageMatrix().mapPoints(centre);
        assertEquals(wheel.getWidth() / 2f, centre[0], 1);
        assertEquals(wheel.getHeight() / 2f, centre[1], 1);
    }

    @Test
    public void startPicksLayoutPlaysStartupAndCentresWheels() {
        start();
        int smallWheel = LayoutInflater.from(activity).inflate(R.layout.small, null)
                .findViewById(R.id.imageView_rim).getLayoutParams().width;
        ImageView wheel = activity.findViewById(R.id.imageView_rim);
        assertEquals(smallWheel, wheel.getWidth());
        assertTrue(played(R.raw.startup));
        assertScaledAndCentred(wheel);
        assertScaledAndCentred(activity.findViewById(R.id.imageView_rim2));
    }
}
