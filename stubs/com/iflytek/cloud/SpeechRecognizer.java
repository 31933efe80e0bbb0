/*
 * Stand-in for iFlytek's speech recognizer (com.iflytek.cloud, not served), in place of the
 * microphone and the cloud dictation service. What is "said" is handed to say(sn, text): while a
 * recognizer listens, it reports the volume and a dictation (iat) result piece in iFlytek's JSON
 * form: {"sn": piece number, "ls": last piece, "ws": [{"cw": [{"w": word}]}, ...]}, one ws entry
 * for each space-separated word. A session stopped with nothing said ends in an error.
 */
package com.iflytek.cloud;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SpeechRecognizer {
    /** The code createRecognizer reports when no appid was set up with SpeechUtility. */
    public static final int ERROR_NO_APPID = 10107;
    /** The error a session stopped with nothing said reports. */
    public static final int ERROR_NOTHING_HEARD = 20001;

    private static SpeechRecognizer listening;
    private RecognizerListener listener;
    private boolean heard;

    public static SpeechRecognizer createRecognizer(Context context, InitListener initListener) {
        SpeechUtility utility = SpeechUtility.getUtility();
        boolean ready = utility != null && utility.appId != null;
        if (initListener != null) {
            initListener.onInit(ready ? 0 : ERROR_NO_APPID);
        }
        return new SpeechRecognizer();
    }

    public boolean setParameter(String key, String value) {
        return true;
    }

    public int startListening(RecognizerListener listener) {
        this.listener = listener;
        listening = this;
        heard = false;
        listener.onBeginOfSpeech();
        return 0;
    }

    public void stopListening() {
        if (listening == this) {
            listening = null;
            listener.onEndOfSpeech();
            if (!heard) {
                listener.onError(new SpeechError(ERROR_NOTHING_HEARD));
            }
        }
    }

    /** Speech heard by the listening recognizer, recognized as piece sn; does nothing when none listens. */
    public static void say(int sn, String text) {
        SpeechRecognizer recognizer = listening;
        if (recognizer == null) {
            return;
        }
        recognizer.heard = true;
        byte[] audio = text.getBytes();
        recognizer.listener.onVolumeChanged(Math.min(30, audio.length), audio);
        try {
            JSONArray ws = new JSONArray();
            for (String word : text.trim().split("\\s+")) {
                JSONArray cw = new JSONArray().put(new JSONObject().put("w", word).put("sc", 0));
                ws.put(new JSONObject().put("cw", cw));
            }
            JSONObject piece = new JSONObject().put("sn", sn).put("ls", false).put("ws", ws);
            recognizer.listener.onResult(new RecognizerResult(piece.toString()), false);
        } catch (JSONException e) {
            recognizer.listener.onError(new SpeechError(20000));
        }
    }
}
