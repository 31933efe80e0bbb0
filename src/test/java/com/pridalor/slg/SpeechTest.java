/*
 * Checks how XunFeiMainActivity relays speech recognition to Unity. Unity's messages are read
 * through TestHost.unity() as "object.method(text)" strings. setUp calls TestHost.reset(), which
 * nulls the class's static instance fields, so instance() never returns an object left by an
 * earlier test. The test's SpeechRecognizer.say feeds numbered result pieces, and JsonParser is
 * checked directly for how a piece becomes text.
 */
package com.pridalor.slg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import cn.pridalor.platform.CustomUnityPlayerActivity;

import com.iflytek.cloud.SpeechRecognizer;
import com.yy1758.aibei.zhul.TestHost;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

/** Speech input for Unity, with the recognizer stand-in in place of the microphone and the cloud. */
@RunWith(RobolectricTestRunner.class)
public class SpeechTest {
    private Activity activity;

    @Before
    public void setUp() throws Exception {
        TestHost.reset();
        activity = Robolectric.buildActivity(CustomUnityPlayerActivity.class).setup().get();
    }

    @Test
    public void speechComesToUnityPieceByPiece() {
        XunFeiMainActivity speech = XunFeiMainActivity.instance();
        speech.setContext(activity, "5a1b2c3d");
        speech.StartSpeech();
        // Pieces are keyed by their first argument. The second piece with key 2 replaces the first
        // one, so Unity gets 今天天气不错 rather than 今天天气很好不错. The space inside the first piece does
        // not reach Unity.
        SpeechRecognizer.say(1, "今天 天气");
        SpeechRecognizer.say(2, "很好");
        SpeechRecognizer.say(2, "不错");
        speech.StopSpeech();

        assertEquals(Arrays.asList(
                "_Recorder.Init(startListening ret:0)",
                "_Recorder.OnVolumeChanged(13)", "_Recorder.Result(今天天气)",
                "_Recorder.OnVolumeChanged(6)", "_Recorder.Result(今天天气很好)",
                "_Recorder.OnVolumeChanged(6)", "_Recorder.Result(今天天气不错)",
                "_Recorder.Init(stopListening)"), TestHost.unity());
    }

    @Test
    public void sessionWithNothingSaidTellsUnityOfTheError() {
        XunFeiMainActivity speech = XunFeiMainActivity.instance();
        speech.setContext(activity, "5a1b2c3d");
        speech.StartSpeech();
        // Stopping before anything is said sends an error message with ERROR_NOTHING_HEARD,
        // between the start and stop messages.
        speech.StopSpeech();
        assertEquals(Arrays.asList("_Recorder.Init(startListening ret:0)", "_Recorder.Init(error" + SpeechRecognizer.ERROR_NOTHING_HEARD + ")",
                "_Recorder.Init(stopListening)"), TestHost.unity());
    }

    @Test
    public void withoutARecognizerNothingListens() {
        // A new object without a context reports ret:-1. setContext with a null activity then
        // reports that and starts nothing.
        new XunFeiMainActivity().StartSpeech();
        XunFeiMainActivity.instance().setContext(null, "5a1b2c3d");
        assertEquals(Arrays.asList("_Recorder.Init(startListening ret:-1)", "_Recorder.Init(setContext is null)"), TestHost.unity());
    }

    @Test
    public void missingAppIdIsShownAsALoginError() {
        // An empty appId goes to the user as a toast, not to Unity.
        XunFeiMainActivity.instance().setContext(activity, "");
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("login error"));
    }

    @Test
    public void malformedPieceGivesEmptyText() {
        // Truncated JSON gives an empty string rather than an exception.
        assertEquals("", JsonParser.parseIatResult("{\"sn\":1,\"ws\":"));
        // Only the first "w" of each "cw" list is kept, so "x" is dropped and the result is "ab".
        assertEquals("ab", JsonParser.parseIatResult("{\"ws\":[{\"cw\":[{\"w\":\"a\"},{\"w\":\"x\"}]},{\"cw\":[{\"w\":\"b\"}]}]}"));
    }
}
