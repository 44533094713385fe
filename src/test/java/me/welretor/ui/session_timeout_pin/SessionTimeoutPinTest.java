/*
 * Checks the session-timeout screen in its two modes. With biometrics unavailable it asks for a
 * PIN of four digits and returns it. With biometrics it shows a prompt whose errors and cancels
 * keep the screen open, while a success ends it. The tests drive the main looper by hand with
 * idle(), since the prompt appears and its callbacks arrive only when queued work runs.
 */
package me.welretor.ui.session_timeout_pin;

import static me.welretor.TestHost.app;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.hardware.biometrics.BiometricManager;
import android.hardware.biometrics.BiometricPrompt;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.TextView;

import java.util.Arrays;

import me.welretor.bainretailbankciosummit.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBiometricManager;
import org.robolectric.shadows.ShadowBiometricPrompt;

/**
 * The session-timeout screen. Robolectric's BiometricManager answers as the test sets it, and its
 * BiometricPrompt hands the test each prompt to end.
 */
@RunWith(RobolectricTestRunner.class)
public class SessionTimeoutPinTest {

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void press(PinEntryView pin, int keyCode) {
        pin.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
    }

    /**
     * The PIN view has one child per digit, and activated marks a digit already entered, so the
     * array shows how far entry has got.
     */
    private static boolean[] dots(PinEntryView pin) {
        boolean[] activated = new boolean[pin.getChildCount()];
        for (int i = 0; i < activated.length; i++) {
            activated[i] = pin.getChildAt(i).isActivated();
        }
        return activated;
    }

    @Test
    public void withoutBiometricsTheEnteredPinEndsTheScreen() {
        ShadowBiometricManager biometrics = Shadow.extract(app().getSystemService(BiometricManager.class));
        // With no biometrics, the screen shows the init-failure message and creates no prompt.
        biometrics.setCanAuthenticate(false);
        SessionTimeoutPinActivity activity = Robolectric.buildActivity(SessionTimeoutPinActivity.class).setup().get();
        assertEquals(app().getString(R.string.failed_to_initialize_biometric_prompt),
                ((TextView) activity.findViewById(R.id.auth_message)).getText().toString());
        assertNull(ShadowBiometricPrompt.getCurrentPrompt());

        PinEntryView pin = activity.findViewById(R.id.pin_entry);
        press(pin, KeyEvent.KEYCODE_1);
        press(pin, KeyEvent.KEYCODE_2);
        press(pin, KeyEvent.KEYCODE_DEL);
        // Trace: 1 and 2 enter two digits, and DEL removes the 2, leaving one activated dot.
        assertEquals("[true, false, false, false]", Arrays.toString(dots(pin)));
        press(pin, KeyEvent.KEYCODE_3);
        press(pin, KeyEvent.KEYCODE_4);
        assertFalse(activity.isFinishing());
        // The fourth digit completes 1345 and ends the screen with RESULT_OK and the PIN as
        // EXTRA_PIN.
        press(pin, KeyEvent.KEYCODE_5);

        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals("1345", shadowOf(activity).getResultIntent().getStringExtra(SessionTimeoutPinActivity.EXTRA_PIN));

        // A digit after the PIN is full changes nothing: all four dots stay on until clearPin()
        // resets them.
        press(pin, KeyEvent.KEYCODE_6);
        assertEquals("[true, true, true, true]", Arrays.toString(dots(pin)));
        pin.clearPin();
        assertEquals("[false, false, false, false]", Arrays.toString(dots(pin)));
    }

    @Test
    public void promptErrorsAndCancelsLeaveThePinEntryAndSuccessEndsTheScreen() {
        ActivityController<SessionTimeoutPinActivity> controller =
                Robolectric.buildActivity(SessionTimeoutPinActivity.class).setup();
        SessionTimeoutPinActivity activity = controller.get();
        // The prompt is shown from queued work, so the looper must idle before getCurrentPrompt()
        // sees it.
        idle();
        BiometricPrompt prompt = ShadowBiometricPrompt.getCurrentPrompt();
        assertEquals(app().getString(R.string.biometric_authentication_dialog_title), prompt.getTitle().toString());
        assertEquals(app().getString(R.string.cancel), prompt.getNegativeButtonText().toString());

        ShadowBiometricPrompt.authenticateCurrentSessionWithError(BiometricPrompt.BIOMETRIC_ERROR_HW_UNAVAILABLE, "Sensor busy");
        idle();
        // A hardware error leaves the PIN entry in place and shows the error string in
        // auth_message.
        assertEquals("Sensor busy", ((TextView) activity.findViewById(R.id.auth_message)).getText().toString());

        // Each error ends the current prompt, so authenticate() is called to get a new one.
        activity.authenticate();
        idle();
        ShadowBiometricPrompt.authenticateCurrentSessionWithError(BiometricPrompt.BIOMETRIC_ERROR_USER_CANCELED, "Cancelled");
        idle();
        // A cancel by the user also leaves the screen open for the PIN.
        assertFalse(activity.isFinishing());

        // a cancel that comes while the screen is paused prompts again on the next resume
        activity.authenticate();
        idle();
        controller.pause();
        ShadowBiometricPrompt.authenticateCurrentSessionWithError(BiometricPrompt.BIOMETRIC_ERROR_CANCELED, "Cancelled");
        idle();
        assertNull(ShadowBiometricPrompt.getCurrentPrompt());
        controller.resume();
        idle();
        assertNotNull(ShadowBiometricPrompt.getCurrentPrompt());
        assertFalse(activity.isFinishing());

        ShadowBiometricPrompt.authenticateCurrentSessionSuccessfully();
        idle();
        // Only success finishes the screen, again with RESULT_OK.
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
    }
}
