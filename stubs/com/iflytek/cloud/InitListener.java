/* Stand-in for iFlytek's speech SDK (not served): see SpeechRecognizer. */
package com.iflytek.cloud;

public interface InitListener {
    void onInit(int code);
}
