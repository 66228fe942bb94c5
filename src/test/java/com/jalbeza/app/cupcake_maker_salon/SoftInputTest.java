/*
 * Starts the app, sends four keyboard reports through its UnityPlayer and checks, in order, the
 * engine messages that follow the first one.
 */
package com.jalbeza.app.cupcake_maker_salon;

import com.unity3d.player.UnityPlayer;

import org.junit.Test;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;

/** Keyboard text from the engine's keyboard reaches the engine through SoftInputTask. */
public class SoftInputTest extends AppTestBase {

    @Test
    public void textIsSetClearedAndTheKeyboardClosed() {
        UnityPlayer player = startApp().getUnityPlayer();

        player.reportSoftInputStr("Cake", 0, false);
        player.reportSoftInputStr("ignored", 0, true);
        player.reportSoftInputStr(null, 0, false);
        player.reportSoftInputStr("Done", 1, false);

        // Null text arrives as empty text, the report flagged true leaves no message, and the
        // report with 1 also adds the keyboard-closed message.
        assertEquals(Arrays.asList("input text: Cake", "input text: ", "input text: Done", "keyboard closed with text: Done"),
                unityMessages().subList(1, unityMessages().size()));
    }
}
