/*
 * Checks three utilities. CryptoUtils round-trips text and turns input it cannot decrypt into
 * null, and ResourceHelper with an empty type resolves to the same value as R.id.video_player.
 * MessageHandler runs its callback on the main looper for a message sent from another thread.
 */
package com.ss.union.gamecommon.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.Message;

import com.ss.union.game.sdk.R;
import com.ss.union.gamecommon.app.GameCommonApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CommonUtilsTest {

    @Test
    public void cryptoRoundTripsAndRejectsGarbage() {
        String plain = "{\"user\":{\"user_id\":\"42\"}}";
        String encrypted = CryptoUtils.encrypt(plain, "");
        assertNotEquals(plain, encrypted);
        assertEquals(plain, CryptoUtils.decrypt(encrypted, ""));
        // Empty input decrypts to an empty string, while non-empty input that is not ciphertext
        // gives null.
        assertEquals("", CryptoUtils.decrypt("", ""));
        assertNull(CryptoUtils.decrypt("not encrypted", ""));
    }

    @Test
    public void resourceTypeEmptyMeansViewId() {
        GameCommonApp.init(RuntimeEnvironment.getApplication());
        assertEquals(R.id.video_player, ResourceHelper.getInstance().getId("", "video_player"));
    }

    @Test
    public void messageHandlerDeliversOnMainThread() throws Exception {
        final Message[] got = new Message[1];
        final Looper[] looper = new Looper[1];
        final MessageHandler handler = new MessageHandler(msg -> {
            // Message.obtain(msg) copies the message, because the looper recycles the original
            // after dispatch and its fields would no longer hold these values.
            got[0] = Message.obtain(msg);
            looper[0] = Looper.myLooper();
        });
        Object result = new Object();
        // Sends from a separate thread and joins it, so the message is queued but not yet run;
        // idling the main looper afterwards delivers it.
        Thread sender = new Thread(() -> handler.obtainMessage(10, result).sendToTarget());
        sender.start();
        sender.join();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(10, got[0].what);
        assertSame(result, got[0].obj);
        assertSame(Looper.getMainLooper(), looper[0]);
    }
}
