/*
 * Shared base for the SDK's login-flow screens. onCreateView first resolves the Res lookup from
 * GALoginSdkUtil, then asks the subclass for its layout through getView, then runs initView to
 * bind the close button, the title and the loading dialog. Subclasses override both hooks and call
 * super.initView first, so backButton, tilte, res and loading are set before they use them.
 * Helpers set up tagged input rows, validate input with a toast on each failure, add buttons
 * beside a field and post work to the UI thread.
 */
package com.belvonia.gasdk.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.res.ResourcesCompat;
import android.text.InputType;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.belvonia.gasdk.util.CheckString;
import com.belvonia.gasdk.util.DialogUtil;
import com.belvonia.gasdk.util.GALog;
import com.belvonia.gasdk.util.Res;
import com.belvonia.gasdk.util.TimerUtil;
import com.belvonia.loginsdk.GALoginSdkUtil;
import com.belvonia.loginsdk.Setting;
import com.belvonia.view.DropdownView;

import java.util.ArrayList;

public class BaseFragment extends Fragment {
    protected Button backButton;
    protected TextView tilte;
    protected Res res;
    /**
     * Built in initView, so it stays null until onCreateView has run; subclasses show it before a
     * network call and dismiss it in the callback.
     */
    protected Dialog loading = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        res = GALoginSdkUtil.getInstance().getRes();
        View view = getView(inflater, container);
        initView(view);
        return view;
    }

    /**
     * Hook for subclasses. The base returns null, so each subclass must override it and return an
     * inflated layout that contains the "close" and "title" ids that initView looks up next.
     */
    protected View getView(LayoutInflater inflater, ViewGroup container)
    {
        GALog.print("come in GALoginFragment");
        return null;
    }

    protected void initView(View view)
    {
        backButton = (Button)view.findViewById(res.id("close"));
        tilte = (TextView)view.findViewById(res.id("title"));
        loading = DialogUtil.createLoadingDialog(getActivity());
    }

    /**
     * Posts to the hosting activity's UI thread. If the fragment is detached, getActivity() is
     * null and the runnable is dropped without running, so late callbacks do nothing.
     */
    protected void runOnUiThread(Runnable run)
    {
        Activity act = getActivity();
        if (act != null)
        {
            act.runOnUiThread(run);
        }

    }

    protected void showAlter(final String title,final String msg)
    {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                new AlertDialog.Builder(getActivity())
                        .setTitle(title)
                        .setMessage(msg)
                        .setPositiveButton("确定", new DialogInterface.OnClickListener()
                        {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                            }
                        })
                        .show();
            }
        });
    }

    /**
     * Each input row holds children tagged "editText" and, for most rows, "icon". These helpers
     * find those children inside the given row, set the hint, icon and input type, and return the
     * field; the user row keeps its layout's own icon and input type.
     */
    protected EditText getUserEditText(View v)
    {
        EditText userEdit = (EditText)v.findViewWithTag("editText");
        userEdit.setHint("输入账号");
        return userEdit;
    }

    protected EditText getPasswordEditText(View v)
    {
        ImageView icon = (ImageView) v.findViewWithTag("icon");
        icon.setImageResource(res.drawable("ui_denglu_1_2"));
        EditText edit = (EditText)v.findViewWithTag("editText");
        edit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        edit.setHint("输入密码");
        return edit;
    }

    protected EditText getCodeEditText(View v)
    {
        ImageView icon = (ImageView)v.findViewWithTag("icon");
        icon.setImageResource(res.drawable("scan_label"));
        EditText edit = (EditText)v.findViewWithTag("editText");
        edit.setHint("输入手机验证码");
        return edit;
    }

    protected EditText getPhoneEditText(View v)
    {
        ImageView icon = (ImageView)v.findViewWithTag("icon");
        icon.setImageResource(res.drawable("phoneicon"));
        EditText edit = (EditText)v.findViewWithTag("editText");
        edit.setInputType(InputType.TYPE_CLASS_PHONE);
        edit.setHint("输入手机号");
        return edit;
    }
    /**
     * Checks the length before the pattern, so a 10-digit string gets the length toast rather than
     * the format toast. It returns true only when both checks pass.
     */
    protected boolean isPhoneNumber(String str)
    {
       boolean ret;
        if(str.length() != 11)
        {
            showToast("请输入11位手机号码");
            ret = false;
        }
        else
        {
             ret = CheckString.isPhoneNumber(str);
            if(!ret)
            {
                showToast("请输入有效的手机号码");
            }
        }
        return ret;
    }

    /**
     * Accepts 6 to 20 characters inclusive and then applies CheckString.isAccount. A 5-character
     * name fails at the first branch and a 21-character one at the second, each with its own
     * toast.
     */
    protected boolean isAccount(String str)
    {
        boolean ret;
        ret = str.length() < 6;
        if(ret)
        {
            showToast("输入账号不能少于6个字符");
            ret = false;
        }
        else
        {
            ret = str.length() > 20;
            if(ret)
            {
                showToast("输入账号不能多于20个字符");
                ret = false;
            }
            else
            {
                ret = CheckString.isAccount(str);
                GALog.print("ret = "+ret);
                if(!ret)
                {
                    showToast("请输入英文数字或下划线组成的账号");
                }
            }
        }
        return ret;
    }

    /**
     * Checks only the length: 6 to 20 characters inclusive, with no rule on which characters are
     * used.
     */
    protected boolean isPassword(String str)
    {
        boolean ret;
        ret = str.length() < 6;
        if(ret)
        {
            showToast("输入密码不能少于6个字符");
            ret = false;
        }
        else
        {
            ret = str.length() > 20;
            if(ret)
            {
                showToast("输入密码不能多于20个字符");
                ret = false;
            }
            else
            {
                ret = true;
            }
        }
        return ret;
    }

    /**
     * Needs exactly four characters that CheckString.isNumber accepts; "12a4" passes the length
     * test and then fails the number test.
     */
    protected boolean isCode(String str)
    {
        boolean ret;
        ret = str.length() != 4;
        if(ret)
        {
            showToast("请输入4位验证码");
            ret = false;
        }
        else
        {
            ret = CheckString.isNumber(str);
            if(!ret)
            {
                showToast("请输入4位数字验证码");
            }
        }
        return ret;
    }
    /**
     * Splits the row between the new button (weight 1) and the field (weight 2). With no other
     * weighted children, the button gets a third of the width and the field two thirds; the button
     * is added as the row's last child.
     */
    protected Button addCodeBtn(LinearLayout layout,EditText edit)
    {
        LinearLayout.LayoutParams vlp = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1.0f);
        Button code = new Button(getActivity());
        code.setLayoutParams(vlp);
        code.setText("获取验证码");
        code.setTextColor(Setting.getButtonTextColor());
        code.setBackgroundDrawable(ResourcesCompat.getDrawable(getResources(), Setting.getOtherButtonBackground(res), null));
        layout.addView(code);

        LinearLayout.LayoutParams vlp1 = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 2.0f);
        vlp1.gravity = Gravity.CENTER;
        edit.setLayoutParams(vlp1);

        return code;
    }
    /**
     * Uses the same layout scheme as addCodeBtn, with weights 1 and 3. The listener is set on the
     * DropdownView now, but the list is passed on each click, so entries added to the same
     * ArrayList later still appear. The button is registered with setNotCloseAtView before it is
     * added to the row.
     */
    protected ImageButton addDrowdownBtn(LinearLayout layout, final EditText edit, final ArrayList<String> list, DropdownView.OnClickDropdownViewListener listener)
    {

        LinearLayout.LayoutParams vlp = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1.0f);
        ImageButton dropdown = new ImageButton(getActivity());
        dropdown.setLayoutParams(vlp);
        dropdown.setImageResource(res.drawable("dropdown"));
        dropdown.setBackgroundColor(Color.TRANSPARENT);
        final DropdownView drop = DropdownView.getInstance(getActivity());
        drop.setListener(listener);
        dropdown.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                drop.setDataList(list);
                drop.show(edit);
            }
        });
        drop.setNotCloseAtView(dropdown);
        layout.addView(dropdown);

        LinearLayout.LayoutParams vlp1 = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 3.0f);
        vlp1.gravity = Gravity.CENTER;
        edit.setLayoutParams(vlp1);

        return dropdown;
    }

    /**
     * Creates a new TimerUtil on each call, spanning 60 000 ms in 1 000 ms steps (sixty steps) and
     * bound to the button that requested the code.
     */
    protected void startTimer(Button btn)
    {
       TimerUtil timerUtil = new TimerUtil(60*1000L,1000L,btn);
       timerUtil.start();
    }

    protected void showToast(String msg)
    {
        Toast.makeText(getActivity(),msg, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
