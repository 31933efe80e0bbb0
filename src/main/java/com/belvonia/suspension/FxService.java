/*
 * Keeps a draggable floating icon on screen as a system overlay while the service runs, and opens
 * the user center when it is tapped. The touch listener moves the window and writes press stamps,
 * press points and the window position into SuspensionMedallion. The click listener then asks its
 * isClick whether the press was a tap. The static showFloatView and hideFloatView act on the live
 * instance, and a null mFloatLayout marks the overlay as removed so a later show rebuilds it.
 */
package com.belvonia.suspension;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.IBinder;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.belvonia.gasdk.util.GALog;
import com.belvonia.gasdk.util.Res;
import com.belvonia.loginsdk.GALoginSdk;
import com.belvonia.loginsdk.GALoginSdkUtil;

import java.text.SimpleDateFormat;
import java.util.Date;

public class FxService extends Service {
	private static final String TAG = "FxService";
	WindowManager mWindowManager; 
	LinearLayout mFloatLayout;
	/**
	 * 悬浮窗图标
	 */
	ImageView mFloatView;
	/**
	 * Touch points inside the icon; offsetX and offsetY are zeroed at the start of every touch
	 * event, so only ACTION_MOVE leaves them non-zero.
	 */
	int startX = 0;
	int startY = 0;
	int offsetX = 0;
	int offsetY = 0;

	WindowManager.LayoutParams wmParams;

	LayoutInflater inflater;
	Res res;
	/**
	 * Set in onCreate and cleared in onDestroy; SuspensionMedallion checks it for null to choose
	 * between starting the service and reshowing the icon.
	 */
	private static FxService instance;
	private boolean isClicked = false; // 防止多次点击导致弹出多个用户中心

	@Override
	public void onCreate() {
		super.onCreate();
		GALog.print("进来悬浮窗的类");
		mWindowManager = (WindowManager) getApplication().getSystemService(Context.WINDOW_SERVICE);

		res = GALoginSdkUtil.getInstance().getRes();
		inflater = LayoutInflater.from(getApplication());
		instance = this;
		createFloatView();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	public static FxService getInstance() {
		return instance;
	}

	/**
	 * Each call adds a new overlay window, which is why showFloatView calls it only while
	 * mFloatLayout is null; clearing isClicked lets the rebuilt icon accept one tap again.
	 */
	private void createFloatView() {
		isClicked = false;
		if (res == null) {
			res = new Res(this);
		}

		wmParams = new WindowManager.LayoutParams();

		// A system alert window floats over other apps, and FLAG_NOT_TOUCH_MODAL lets touches
		// outside the icon reach the windows behind it.
		wmParams.type = LayoutParams.TYPE_SYSTEM_ALERT;
		wmParams.format = PixelFormat.RGBA_8888;
		wmParams.flags = LayoutParams.FLAG_NOT_TOUCH_MODAL;
		wmParams.gravity = Gravity.LEFT | Gravity.TOP; // 调整悬浮窗显示的停靠位置为左侧置顶
		wmParams.x = (int) SuspensionMedallion.getXuanfuc_X();// 以屏幕左上角为原点，设置x、y初始值，相对于gravity

		wmParams.y = (int) SuspensionMedallion.getXuanfuc_y();
		// 设置悬浮窗口长宽数据
		wmParams.width = LayoutParams.WRAP_CONTENT;
		wmParams.height = LayoutParams.WRAP_CONTENT;

		/*
		 * 将悬浮框加入window
		 */

		mFloatLayout = (LinearLayout) inflater.inflate(res.layout("ga_xuanfucuan"), null);
		/*
		 * 测量悬浮窗宽高
		 */
		mFloatLayout.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));

		/*
		 * 添加视图
		 */
		mWindowManager.addView(mFloatLayout, wmParams);

		/**
		 * 浮动面板中的元素图片
		 */
		mFloatView = (ImageView) mFloatLayout.findViewById(res.id("xuanfuchuang"));
		mFloatView.setOnTouchListener(new OnTouchListener() {
			int startTime = 0;
			int endTime = 0;

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				offsetX = 0;
				offsetY = 0;
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddHHmmssSSS"); // 格式化时间

					String str = formatter.format(new Date());
					// The 17-character stamp ends in minutes, seconds and milliseconds, so at
					// 12:34:56.789 this parses 3456789, and within one minute a difference of two
					// stamps is elapsed milliseconds.
					String newstr = str.substring(str.length() - 7);
					startTime = Integer.valueOf(newstr);
					startX = Math.abs((int) event.getX()); // 手指按下的初始横坐标
					startY = Math.abs((int) event.getY()); // 手指按下的初始纵坐标
					SuspensionMedallion.setStartTime(startTime);
					SuspensionMedallion.setStartX(startX);
					SuspensionMedallion.setStartY(startY);
					break;
				case MotionEvent.ACTION_MOVE:
					offsetX = Math.abs((int) event.getX()); // 本次移动的偏移横坐标
					offsetY = Math.abs((int) event.getY()); // 本次移动的偏移纵坐标
					SimpleDateFormat formatter1 = new SimpleDateFormat("yyyyMMddHHmmssSSS"); // 格式化时间
					String str1 = formatter1.format(new Date());
					String newstr1 = str1.substring(str1.length() - 7);
					endTime = Integer.valueOf(newstr1);
					if (Math.abs(offsetX - startX) > 5 || Math.abs(offsetY - startY) > 5) { // 此处判断当手指按下后移动距离大于五像素才进行位置刷新
						// Centers the icon under the finger in screen coordinates: rawX 500 with a
						// measured width of 80 gives x 460. The window moves only after the time
						// check below.
						wmParams.x = (int) event.getRawX() - mFloatView.getMeasuredWidth() / 2;// 调整悬浮窗的位置的X坐标
						wmParams.y = (int) event.getRawY() - 30 - mFloatView.getMeasuredHeight() / 2;// 调整悬浮窗位置的Y坐标，比手指位置高30像素
					}
					break;
				case MotionEvent.ACTION_UP:
					SimpleDateFormat formatter2 = new SimpleDateFormat("yyyyMMddHHmmssSSS"); // 格式化时间
					String str2 = formatter2.format(new Date());
					String newstr2 = str2.substring(str2.length() - 7);
					endTime = Integer.valueOf(newstr2);
					SuspensionMedallion.setEndTime(endTime);
					SuspensionMedallion.setOffsetX(Math.abs((int) event.getX()));
					SuspensionMedallion.setOffsetY(Math.abs((int) event.getY()));
					break;
				default:
					break;
				}

				Log.e("TAG", "-----newStr:" + startTime);
				Log.e("TAG", "-----newStr1:" + endTime);
				// The layout is updated only after more than 50 ms since the press and more than 5
				// px from the press point, which keeps short taps from nudging the icon.
				if (endTime - startTime > 50) {
					if (Math.abs(offsetX - startX) > 5 || Math.abs(offsetY - startY) > 5) {
						mWindowManager.updateViewLayout(mFloatLayout, wmParams);
					}

				}
				// Saved after every event so the next createFloatView restores this position.
				SuspensionMedallion.setXuanfuc_X(wmParams.x);
				SuspensionMedallion.setXuanfuc_y(wmParams.y);
				// Returning false leaves the event unconsumed, so the view's own click handling
				// still runs on release and reaches the click listener below.
				return false;
			}
		});

		mFloatView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// A tap opens the user center only when the press counts as a click, and only once
				// until the icon is rebuilt. setFloatViewShown with false hides the icon first, or stops the
				// service if the feature switch is off.
				if (SuspensionMedallion.isClick() && !isClicked) {
					isClicked = true;
					SuspensionMedallion.setFloatViewShown(FxService.this, false);
					/**点击进入用户中心**/
					GALoginSdk.getInstance().showUserCenter();
				}
			}
		});
	}

	@Override
	public void onDestroy() {
		if (mFloatLayout != null) {
			// hideFloatView nulls this field after removing the view, so the overlay is removed
			// here only while still attached.
			mWindowManager.removeView(mFloatLayout);
		}

		instance = null;
		super.onDestroy();
	}

	/**
	 * 显示悬浮窗
	 */
	public static void showFloatView() {
		if (instance != null && instance.mFloatLayout == null) {
			instance.createFloatView();
		}

	}

	/**
	 * 隐藏悬浮窗
	 */
	public static void hideFloatView() {
		if (instance != null && instance.mFloatLayout != null) {
			instance.mWindowManager.removeView(instance.mFloatLayout);
			instance.mFloatLayout = null;
		}

	}

}
