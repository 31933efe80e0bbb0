/*
 * User-center screen. It shows the logged-in account in a read-only field and adds buttons at
 * runtime to a LinearLayout, chosen by login type. A GALogin account gets a bind-phone button when
 * no phone is recorded, then reset-password and logoff. Every other type gets only logoff. One
 * helper builds every button with the SDK's text colour and background. Each button then gets its
 * own handler, which switches screens through the main activity or logs out and closes it. The
 * back button re-shows the floating view before finishing the activity.
 */
package com.belvonia.gasdk.fragment;

import android.support.v4.content.res.ResourcesCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.bridanix.domain.GALoginAccoutInfo;
import com.belvonia.gasdk.util.GALog;
import com.belvonia.loginsdk.GALoginSdk;
import com.belvonia.loginsdk.GALoginSdkUtil;
import com.belvonia.loginsdk.GAMainActivity;
import com.belvonia.loginsdk.Setting;
import com.belvonia.suspension.SuspensionMedallion;

public class GAUserCenterFragment extends BaseFragment {

    @Override
    protected View getView(LayoutInflater inflater, ViewGroup container){
        GALog.print("come in GAUserCenterFragment");

        View view = inflater.inflate( GALoginSdkUtil.getInstance().getRes().layout("ga_fragment_usercenter"), container, false);

        return view;
    }

    @Override
    protected  void initView(View view){
        super.initView(view);

        backButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The floating view is switched back on before finish, so it is visible again once
                // this activity is gone.
                SuspensionMedallion.setFloatViewShown(GAUserCenterFragment.this.getActivity(), true);
                getActivity().finish();
            }
        });

        tilte.setText("用户中心");
        EditText editText = getUserEditText(view);
        // Turning off both focus and enabled lets the account name be seen but not edited.
        editText.setFocusable(false);
        editText.setEnabled(false);

        LinearLayout layout = (LinearLayout) view.findViewById(res.id("layout"));
        // Account info is read once here, and getAccount, getLoginType and getPhone are all called
        // on it, so it must be set before this screen opens.
        GALoginAccoutInfo info = GALoginSdkUtil.getInstance().getLoginAccoutInfo();
        editText.setText(info.getAccount());

        // Buttons stack in call order. A GALogin account with no phone shows bind phone, reset
        // password and logoff; with a phone, only the last two.
        switch (info.getLoginType()) {
            case GALoginAccoutInfo.GALogin:
                GALog.print("info.getPhone() = " +  info.getPhone());
                // Only a null phone counts as unbound, so an empty string does not add the bind
                // button.
                if(info.getPhone() == null) {
                    addBindPhoneButton(layout);
                }
                addResetPwdButton(layout);
                addLogoffButton(layout);
                break;
            case GALoginAccoutInfo.GAPhoneLogin:
                addLogoffButton(layout);
                break;
            default:
                addLogoffButton(layout);
                break;
        }
    }

    private Button addBtn(LinearLayout layout, String btnText) {
        // Sets full width, content height and weight 0. Margins are 20 left and right and 10 top
        // and bottom, in raw pixels, as setMargins takes.
        LinearLayout.LayoutParams vlp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 0);
        vlp.setMargins(20, 10, 20, 10);

        Button btn = new Button(getActivity());
        btn.setLayoutParams(vlp);
        btn.setText(btnText);
        btn.setTextColor(Setting.getButtonTextColor());
        // The background id comes from Setting via the resource helper and is loaded through
        // ResourcesCompat with no theme.
        btn.setBackgroundDrawable(ResourcesCompat.getDrawable(getResources(), Setting.getOtherButtonBackground(res), null));

        layout.addView(btn);

        return btn;
    }

    private void addBindPhoneButton(LinearLayout layout){
        Button btn = addBtn(layout, "绑定手机");
        btn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Account info is read again at click time. A phone bound after the screen was
                // built therefore leads to the toast instead of the bind screen.
                GALoginAccoutInfo info = GALoginSdkUtil.getInstance().getLoginAccoutInfo();

                if(info.getPhone() == null) {
                    GAMainActivity.showBindPhoneView();
                } else {
                    Toast.makeText(GAUserCenterFragment.this.getActivity(), "已经绑定手机！！", Toast.LENGTH_LONG ).show();
                }
            }
        });
    }

    private void addResetPwdButton(LinearLayout layout){
        Button btn = addBtn(layout, "重置密码");

        btn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                GAMainActivity.showResetPasswordView();
            }
        });
    }

    private void addLogoffButton(LinearLayout layout){
        Button btn = addBtn(layout, "注销");

        btn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Logout runs before the activity finishes. Unlike the back button, this path does
                // not re-show the floating view.
                GALoginSdk.getInstance().logout();
                getActivity().finish();
            }
        });
    }

}
