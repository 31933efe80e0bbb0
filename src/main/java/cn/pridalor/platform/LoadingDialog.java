package cn.pridalor.platform;

import android.app.Activity;
import android.app.Dialog;
import android.widget.TextView;

/**
 * Progress box that blocks the screen while Unity waits, with a line of text under the spinner.
 */
public class LoadingDialog extends Dialog {
    private final TextView messageView;

    public LoadingDialog(Activity activity, boolean cancelOnTouchOutside) {
        super(activity);
        setContentView(R.layout.bl_loading);
        setCanceledOnTouchOutside(cancelOnTouchOutside);
        messageView = (TextView) findViewById(R.id.tv_loading_dialog);
    }

    public void setMessage(String msg) {
        messageView.setText(msg);
    }
}
