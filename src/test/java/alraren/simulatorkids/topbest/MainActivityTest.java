/*
 * Robolectric tests drive MainActivity through its buttons, touch and key events and lifecycle,
 * and check the background it shows, the sounds it plays, the vibrations it makes and how its two
 * wheel images turn. Each test builds a fresh activity with start(), which records it so the
 * @After hook can cancel its timers. Helpers read state back: background resource ids from
 * layout1, SoundPool playbacks by reflection into the sound object, the last vibration length from
 * the shadow Vibrator, and wheel angles from each ImageView's image matrix. Timed effects run on
 * real timers, so tests alternate Thread.sleep with main-looper idling until a condition holds.
 */
package alraren.simulatorkids.topbest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.media.SoundPool;
import android.os.Looper;
import android.os.SystemClock;
import android.os.Vibrator;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowVibrator;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * Holds every activity built in a test, including the second one in
     * sirenAndDoorDoNotStartWhileEitherRuns, so the timers of each are cancelled, not just the
     * last one's.
     */
    private final List<MainActivity> started = new ArrayList<>();
    /**
     * controller and activity always point at the latest start(); every helper reads from
     * activity, so a second start() retargets them.
     */
    private ActivityController<MainActivity> controller;
    private MainActivity activity;

    private MainActivity start() {
        // setup() runs create, start, post-create, resume and visible, so views are attached and
        // measured before tests read their widths.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        started.add(activity);
        return activity;
    }

    /** Starts the activity, with the host's media info for carsound, which MediaPlayer.create needs. */
    private DataSource startWithCarsound() {
        DataSource carsound = DataSource.toDataSource(
                "android.resource://" + start().getPackageName() + "/" + R.raw.carsound);
        // Registered after start() because the URI needs the activity's package name; 1000 ms
        // duration, 0 ms preparation delay.
        ShadowMediaPlayer.addMediaInfo(carsound, new ShadowMediaPlayer.MediaInfo(1000, 0));
        return carsound;
    }

    @After
    public void stopTimers() {
        // Either timer may be null if its effect never ran; cancelling keeps ticks from outliving
        // the test.
        for (MainActivity a : started) {
            if (a.flashTimer != null) a.flashTimer.cancel();
            if (a.raceTimer != null) a.raceTimer.cancel();
        }
    }

    private static void idle() {
        // Runs every task due on the paused main looper, including callbacks that timer threads
        // posted.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private boolean played(int resId) {
        return plays(resId) > 0;
    }

    private int plays(int resId) {
        // Reaches into the sound object's private SoundPool; the shadow pool records each play by
        // resource id.
        SoundPool pool = ReflectionHelpers.getField(activity.sound, "mShortPlayer");
        return shadowOf(pool).getResourcePlaybacks(resId).size();
    }

    private int background() {
        // Gives the drawable resource id the background was loaded from, so it compares directly
        // with R.drawable values.
        return shadowOf(activity.layout1.getBackground()).getCreatedFromResId();
    }

    private ShadowVibrator vibrator() {
        // getMilliseconds reports the duration of the most recent vibrate call.
        return shadowOf((Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE));
    }

    private static void touch(View view, int action, float x, float y, long time) {
        long down = SystemClock.uptimeMillis();
        // eventTime is downTime plus time, so a gesture's events are spaced by their time offsets;
        // coordinates are in the view's own space.
        view.dispatchTouchEvent(MotionEvent.obtain(down, down + time, action, x, y, 0));
    }

    private static void press(View button, int action) {
        touch(button, action, 1, 1, 0);
    }

    private static double angle(ImageView wheel) {
        float[] v = new float[9];
        wheel.getImageMatrix().getValues(v);
        // For a matrix rotated by θ and scaled by s, MSCALE_X is s·cosθ and MSKEW_Y is s·sinθ, so
        // atan2 cancels the scale; a 90° turn gives atan2(s, 0) = 90.
        return Math.toDegrees(Math.atan2(v[Matrix.MSKEW_Y], v[Matrix.MSCALE_X]));
    }

    /** Sleeps and idles until done, returning the backgrounds shown on the way, each change once. */
    private List<Integer> backgroundsUntil(BooleanSupplier done) throws InterruptedException {
        List<Integer> seen = new ArrayList<>();
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            Thread.sleep(20);
            idle();
            // Records a background only when it changes: frames still, siren1, siren1, siren2 give
            // [still, siren1, siren2].
            if (seen.isEmpty() || seen.get(seen.size() - 1) != background()) seen.add(background());
        }
        // Fails here if the ten-second deadline passed before done held.
        assertTrue(done.getAsBoolean());
        // One last idle catches a restore posted just as done became true.
        idle();
        if (seen.get(seen.size() - 1) != background()) seen.add(background());
        return seen;
    }

    private void assertWheelsFrom(int layout) {
        // Inflating the layout without a parent reads the rim's declared width, which tells the
        // layout variants apart.
        int side = LayoutInflater.from(activity).inflate(layout, null)
                .findViewById(R.id.imageView_rim).getLayoutParams().width;
        assertEquals(side, activity.findViewById(R.id.imageView_rim).getWidth());
        assertEquals(side, activity.findViewById(R.id.imageView_rim2).getWidth());
    }

    private static void assertScaledAndCentred(ImageView wheel) {
        // The bitmap must be sized to the view's shorter side, and the matrix must map its centre
        // to the view's centre within one pixel.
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
        // With the default qualifiers the activity picks the small layout.
        assertWheelsFrom(R.layout.small);
        assertTrue(played(R.raw.startup));
        assertEquals(120, vibrator().getMilliseconds());
        assertScaledAndCentred(activity.findViewById(R.id.imageView_rim));
        assertScaledAndCentred(activity.findViewById(R.id.imageView_rim2));
    }

    @Test
    @Config(qualifiers = "w800dp-h600dp")
    public void tallDisplayTakesMainLayout() {
        start();
        assertWheelsFrom(R.layout.activity_main);
    }

    @Test
    @Config(qualifiers = "w400dp-h250dp")
    public void shortDisplayTakesSmallestLayout() {
        start();
        assertWheelsFrom(R.layout.smallest);
    }

    @Test
    public void hornBeeps() {
        start().btHorn.performClick();
        assertTrue(played(R.raw.beepbeep));
    }

    @Test
    public void raceTurnsWheelsWhileHeldThenCoasts() throws InterruptedException {
        DataSource carsound = startWithCarsound();
        ImageView wheel = activity.findViewById(R.id.imageView_rim);
        ImageView wheel2 = activity.findViewById(R.id.imageView_rim2);

        press(activity.btRace, MotionEvent.ACTION_DOWN);
        assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(activity.mPlayer).getState());
        assertEquals(carsound, shadowOf(activity.mPlayer).getDataSource());
        assertEquals(112, vibrator().getMilliseconds());
        // Polls for up to about 100 steps of 5 ms until the race timer first turns the wheel.
        for (int i = 0; i < 100 && angle(wheel) == 0; i++) {
            Thread.sleep(5);
            idle();
        }
        // While held, the wheel only ever sits at multiples of 30°.
        assertEquals(0, Math.IEEEremainder(angle(wheel), 30), 0.01);
        assertTrue(angle(wheel) != 0);
        assertEquals(angle(wheel), angle(wheel2), 0.01);

        // Release vibrates for 120 ms and ends the player; after one idle the wheels coast to an
        // angle off the 30° grid, both equal, and 20 ms more changes nothing.
        press(activity.btRace, MotionEvent.ACTION_UP);
        assertEquals(120, vibrator().getMilliseconds());
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(activity.mPlayer).getState());
        idle();
        double coasted = angle(wheel);
        assertTrue(Math.abs(Math.IEEEremainder(coasted, 30)) > 0.01);
        assertEquals(coasted, angle(wheel2), 0.01);
        Thread.sleep(20);
        idle();
        assertEquals(coasted, angle(wheel), 0.01);
    }

    @Test
    public void brakeShowsBackLightsWhilePressed() {
        start();
        press(activity.btBreak, MotionEvent.ACTION_DOWN);
        assertEquals(43, vibrator().getMilliseconds());
        assertEquals(R.drawable.back, background());
        assertTrue(played(R.raw.brake));
        press(activity.btBreak, MotionEvent.ACTION_UP);
        assertEquals(R.drawable.still, background());
    }

    @Test
    public void headlightsToggleBackground() {
        start().btHeadLight.performClick();
        assertEquals(R.drawable.front, background());
        activity.btHeadLight.performClick();
        assertEquals(R.drawable.still, background());
    }

    @Test
    public void headlightsMakeBrakeAndSirenUseFrontSet() throws InterruptedException {
        start().btHeadLight.performClick();
        press(activity.btBreak, MotionEvent.ACTION_DOWN);
        assertEquals(R.drawable.frontback, background());
        press(activity.btBreak, MotionEvent.ACTION_UP);
        assertEquals(R.drawable.front, background());
        activity.btSiren.performClick();
        // The loop stops at the first background other than front, and that one must be
        // front_siren2.
        List<Integer> seen = backgroundsUntil(() -> background() != R.drawable.front);
        assertEquals(R.drawable.front_siren2, (int) seen.get(0));
    }

    @Test
    public void sirenFlashesThenRestores() throws InterruptedException {
        start().btSiren.performClick();
        assertTrue(played(R.raw.policesiren));
        List<Integer> seen = backgroundsUntil(() -> activity.sirenCheck == 1);
        assertTrue(seen.contains(R.drawable.siren1));
        assertTrue(seen.contains(R.drawable.siren2));
        assertEquals(R.drawable.still, (int) seen.get(seen.size() - 1));
    }

    @Test
    public void doorAlarmAlternatesThenRestores() throws InterruptedException {
        start().btDoor.performClick();
        assertTrue(played(R.raw.alarm));
        List<Integer> seen = backgroundsUntil(() -> activity.doorCheck == 1);
        assertTrue(seen.contains(R.drawable.alarm));
        assertEquals(R.drawable.still, (int) seen.get(seen.size() - 1));

        // With headlights on, the alarm ends back on front and never passes through still.
        activity.btHeadLight.performClick();
        activity.btDoor.performClick();
        seen = backgroundsUntil(() -> activity.doorCheck == 1);
        assertTrue(seen.contains(R.drawable.alarm));
        assertFalse(seen.contains(R.drawable.still));
        assertEquals(R.drawable.front, (int) seen.get(seen.size() - 1));
    }

    @Test
    public void sirenAndDoorDoNotStartWhileEitherRuns() {
        start().btSiren.performClick();
        // While the siren runs, a door click plays no alarm and a second siren click does not
        // replay the siren.
        activity.btDoor.performClick();
        activity.btSiren.performClick();
        assertFalse(played(R.raw.alarm));
        assertEquals(1, plays(R.raw.policesiren));

        // A second start() retargets activity, so plays() now counts the new activity's pool.
        start().btDoor.performClick();
        activity.btSiren.performClick();
        assertFalse(played(R.raw.policesiren));
        assertEquals(1, plays(R.raw.alarm));
    }

    @Test
    public void vibrateToggleStopsRaceAndBrakeHaptics() {
        startWithCarsound();
        // Each click flips vibration: off here, on at the second click, off again at the third.
        activity.btVibrate.performClick();
        press(activity.btBreak, MotionEvent.ACTION_DOWN);
        assertFalse(vibrator().isVibrating());

        activity.btVibrate.performClick();
        press(activity.btBreak, MotionEvent.ACTION_DOWN);
        assertTrue(vibrator().isVibrating());
        assertEquals(43, vibrator().getMilliseconds());

        activity.btVibrate.performClick();
        press(activity.btRace, MotionEvent.ACTION_DOWN);
        assertFalse(vibrator().isVibrating());
        press(activity.btRace, MotionEvent.ACTION_UP);
        assertFalse(vibrator().isVibrating());
    }

    @Test
    public void draggingTurnsEachWheelByTheTouchAngle() {
        start();
        for (int id : new int[] {R.id.imageView_rim, R.id.imageView_rim2}) {
            ImageView wheel = activity.findViewById(id);
            float w = wheel.getWidth(), h = wheel.getHeight();
            // From the right edge's middle to the top middle is a turn from 0° to -90° about the
            // centre, with y pointing down; events a second apart, and idle running any follow-up,
            // leave exactly -90.
            touch(wheel, MotionEvent.ACTION_DOWN, w, h / 2, 0);
            touch(wheel, MotionEvent.ACTION_MOVE, w / 2, 0, 1000);
            touch(wheel, MotionEvent.ACTION_UP, w / 2, 0, 2000);
            idle();
            assertEquals(-90, angle(wheel), 0.01);
            assertScaledAndCentred(wheel);
        }
    }

    /** The first fling step's turn, for a flick from (x, y) moving 30 px right and down. */
    private static double flingStep(ImageView wheel, float x, float y) {
        // Down at (x, y), then three moves of 10 px right and down every 100 ms.
        for (int i = 0; i <= 3; i++) {
            touch(wheel, i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE, x + 10 * i, y + 10 * i, 100 * i);
        }
        double before = angle(wheel);
        // The up lands on the last move's point, so only the single task run next can change the
        // angle; IEEEremainder wraps the difference into [-180, 180].
        touch(wheel, MotionEvent.ACTION_UP, x + 30, y + 30, 300);
        shadowOf(Looper.getMainLooper()).runOneTask();
        return Math.IEEEremainder(angle(wheel) - before, 360);
    }

    @Test
    public void flingSpinDirectionIsReversedInLowerLeftQuadrant() {
        ImageView wheel = start().findViewById(R.id.imageView_rim2);
        float w = wheel.getWidth(), h = wheel.getHeight();
        // The same right-and-down flick turns the wheel positively near the top, but negatively
        // from the lower left.
        assertTrue(flingStep(wheel, w * 0.6f, h * 0.1f) > 0);
        // Lets the first fling finish before the second starts.
        idle();
        assertTrue(flingStep(wheel, w * 0.1f, h * 0.6f) < 0);
    }

    @Test
    public void backReleasesSoundStopsHapticsAndFinishes() {
        start();
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertFalse(vibrator().isVibrating());
        // Back releases the SoundPool, leaving the sound object's field null.
        assertNull(ReflectionHelpers.getField(activity.sound, "mShortPlayer"));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void pauseStopsHaptics() {
        start();
        controller.pause();
        assertFalse(vibrator().isVibrating());
    }
}
