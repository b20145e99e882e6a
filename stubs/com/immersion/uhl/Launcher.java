// Replacement for the Immersion haptics library's Launcher, which no registry here serves: it
// plays on the device's own Vibrator, each effect number as a vibration of that many milliseconds.
package com.immersion.uhl;

import android.content.Context;
import android.os.Vibrator;

public class Launcher {
    private final Vibrator vibrator;

    public Launcher(Context context) {
        vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
    }

    /**
     * In the library the number picks one of its built-in effects.
     */
    public void play(int effect) {
        vibrator.vibrate(effect);
    }

    public void stop() {
        vibrator.cancel();
    }
}
