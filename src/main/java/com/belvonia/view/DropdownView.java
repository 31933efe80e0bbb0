/*
 * Shows one shared dropdown popup under a given view, lists the strings of the data list, and
 * reports the chosen string to the listener. show toggles the popup, and an item click calls the
 * listener and then closes it. closeAtPoint closes the popup on a release outside the view given
 * to setNotCloseAtView. isShowing and popupWindow together track whether a popup is open.
 */
package com.belvonia.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.belvonia.gasdk.util.GALog;
import com.belvonia.gasdk.util.Res;
import com.belvonia.loginsdk.GALoginSdkUtil;

import java.util.ArrayList;

public class DropdownView {

    /**
     * Single shared instance: the application context of the first getInstance caller is kept, and
     * contexts passed later are ignored.
     */
    private static DropdownView instance     = null;
    private Boolean             isShowing    = false;

    private Context              cxt;
    /**
     * The view whose area does not close the popup; closeAtPoint reads its screen position
     * whenever the popup is showing, so it needs to be set by then.
     */
    private View                v;
    private PopupWindow         popupWindow  = null;
    private ArrayList<String>   dataList;
    private Res                 res;

    private OnClickDropdownViewListener listener;

    public interface OnClickDropdownViewListener {
        void onClick(String data);
    }
    
    public static DropdownView getInstance(Context cxt) {
        if (instance == null) {
            instance = new DropdownView();
            instance.cxt = cxt.getApplicationContext();
            instance.dataList = new ArrayList<String>();
            instance.res = GALoginSdkUtil.getInstance().getRes();
        }

        return instance;
    }

    public void setDataList(ArrayList<String> dataList) {
        this.dataList = dataList;
    }

    public void setListener(OnClickDropdownViewListener listener) {
        this.listener = listener;
    }
   
    /**
     * 点击区域外关闭窗口
     */
    public void closeAtPoint(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP) {
            if (isShowing && inRangeOfView(v, event) == false) {
                GALog.print("closePopWindow");
                closePopWindow();
            }
        }
    }

    /**
     * Compares raw screen coordinates with the view's on-screen bounds, edges included: a view at
     * (100, 200) of size 50 by 40 contains (150, 240) but not (151, 240).
     */
    private boolean inRangeOfView(View view, MotionEvent ev) {
        int location[] = new int[2];
        view.getLocationOnScreen(location);
        int x = location[0];
        int y = location[1];
        if (ev.getRawX() < x || ev.getRawX() > (x + view.getWidth()) || ev.getRawY() < y || ev.getRawY() > (y + view.getHeight())) {
            return false;
        }
        return true;
    }

    public void setNotCloseAtView(View v) {
        this.v = v;
    }

    /**
     * Opens the popup when the list is non-null and none is showing, and otherwise closes an open
     * one, so two calls toggle it. The adapter takes the list and listener current at this call.
     */
    public void show(View view) {
        GALog.print("dataList = " + dataList);
        GALog.print("isShowing = " + isShowing);
        GALog.print("popupWindow = " + popupWindow);
        if (dataList != null && !isShowing) {
            LayoutInflater mLayoutInflater = (LayoutInflater) cxt.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View mViewPopUp = mLayoutInflater.inflate(res.layout("ga_user_dropdownlist_popupwindow"), null, false);
            ListView myListView = (ListView) mViewPopUp.findViewById(res.id("ga_user_listView"));
            myListView.setAdapter(new XCDropDownListAdapter(cxt, dataList, listener));
            popupWindow = new PopupWindow(mViewPopUp, WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
            popupWindow.setOutsideTouchable(true);
            popupWindow.showAsDropDown(view);
            isShowing = true;
        } else if (popupWindow != null) {
            closePopWindow();
        }
    }

    /**
     * Clears isShowing even when no popup exists, so the next show opens one.
     */
    public void closePopWindow() {
        if (popupWindow != null) {
            popupWindow.dismiss();
            popupWindow = null;
        }
        isShowing=false;
    }

    class XCDropDownListAdapter extends BaseAdapter {
		Context mContext;
		ArrayList<String> mData;
		LayoutInflater inflater;
		OnClickDropdownViewListener listener;
		Res res;

		public XCDropDownListAdapter(Context ctx, ArrayList<String> data, OnClickDropdownViewListener listener) {
			this.mContext = ctx;
			this.mData = data;
			this.listener = listener;
			this.inflater = LayoutInflater.from(mContext);
			this.res = GALoginSdkUtil.getInstance().getRes();
		}

		public int getCount() {
			return mData.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * Reuses recycled rows through the ListItemView holder kept as the view's tag, and rebinds
		 * text and click listener on each call because a row may now show another position.
		 */
		public View getView(int position, View convertView, ViewGroup parent) {
			ListItemView lv = null;
			if (convertView == null) {
				convertView = inflater.inflate(res.layout("ga_user_dropdown_list_item"), null);
				lv = new ListItemView();
				lv.tv = (TextView) convertView.findViewById(res.id("ga_user_list_text"));
				lv.layout = (LinearLayout) convertView.findViewById(res.id("ga_user_layout_container"));
				convertView.setTag(lv);
			} else {
				lv = (ListItemView) convertView.getTag();
			}

			lv.tv.setText(mData.get(position));
			final String user_name = mData.get(position);
			lv.layout.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// Reports the string captured when the row was bound, then closes the popup.
					listener.onClick(user_name);
					closePopWindow();
				}
			});
			return convertView;
		}

	}

    private static class ListItemView {
        TextView       tv;
        LinearLayout    layout;
    }
}
