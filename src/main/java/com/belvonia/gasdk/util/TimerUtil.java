package com.belvonia.gasdk.util;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.CountDownTimer;
import android.widget.Button;

/**
 * Counts down on a button: while running it is gray, unclickable and shows the remaining seconds,
 * and on finish its original text, background and clickability come back.
 */
public class TimerUtil extends CountDownTimer {

	private Button btn;
	private Drawable bg;

	/**
	 * 参数 millisInFuture 表示以毫秒为单位倒计时的总数 例如 millisInFuture=1000 表示1秒
	 * countDownInterval 表示 间隔 多少毫秒 调用一次 onTick 方法 例如: countDownInterval =1000
	 * ; 表示每1000毫秒调用一次onTick()
	 */
	public TimerUtil(long millisInFuture, long countDownInterval, Button btn) {
		super(millisInFuture, countDownInterval);
		this.btn = btn;
		// The original background is saved here because onTick replaces it with gray and onFinish
		// must put it back.
		bg = btn.getBackground();
	}

	/**
	 * 当前的倒计时计时结束之后 调用，恢复按钮
	 */
	@Override
	public void onFinish() {
		btn.setText("获取验证码");
		btn.setBackgroundDrawable(bg);
		btn.setClickable(true);
	}

	/** 倒计时进行中 调用
	 *  按钮不可点击，显示剩余秒数
	 */
	@Override
	public void onTick(long millisUntilFinished) {
		btn.setClickable(false);
		btn.setBackgroundColor(Color.GRAY);
		// Integer division truncates, so 59999 ms left shows "59s重新获取".
		btn.setText(millisUntilFinished / 1000 + "s重新获取");
	}

}
