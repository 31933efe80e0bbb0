/*
 * Resets an account's password. The user enters an account name and a new password, requests a
 * code, then enters the code and confirms. Requesting the code calls sendBindPhoneCode for the
 * account; on success it sends a code to the phone number GALoginCenter holds and enables confirm.
 * Confirm calls resetPassword, and on success it logs in with the new credentials and returns to
 * the login view.
 */
package com.belvonia.gasdk.fragment;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.belvonia.center.GALoginCenter;
import com.belvonia.gasdk.util.GALog;
import com.belvonia.gasdk.util.Res;
import com.belvonia.loginsdk.GALoginSdkUtil;
import com.belvonia.loginsdk.GAMainActivity;

public class GAForgetPasswordFragment extends BaseFragment {

    private EditText userEdit;
    private EditText pwdEdit;
    private EditText codeEdit;
    private Button confirm;

    @Override
    protected View getView(LayoutInflater inflater, ViewGroup container)
    {
        Res res = GALoginSdkUtil.getInstance().getRes();
        // Logs the resolved layout identifier, then inflates the layout under the same name.
        GALog.print("res = "+res.layout("ga_fragment_forgetpassword"));
        View view = inflater.inflate(res.layout("ga_fragment_forgetpassword"), container,
                false);
        return view;
    }

    @Override
    protected void initView(View view)
    {
        super.initView(view);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GAMainActivity.showLoginView();
            }
        });
        tilte.setText("手机验证");

        View userView = view.findViewById(res.id("userView"));
        userEdit = getUserEditText(userView);

        View pwdView = view.findViewById(res.id("pwdView"));
        pwdEdit = getPasswordEditText(pwdView);

        View codeView = view.findViewById(res.id("codeView"));
        codeEdit = getCodeEditText(codeView);

        LinearLayout layout = (LinearLayout)codeView.findViewWithTag("layout");
        Button code = addCodeBtn(layout,codeEdit);
        code.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                sendCode(v);
            }
        });

        confirm = (Button) view.findViewById(res.id("confirm"));
        // Confirm stays disabled until the server call in sendCode succeeds, so findBack cannot
        // run before a code has been requested for this account.
        confirm.setEnabled(false);
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                findBack();
            }
        });
    }

    /**
     * Checks the password with isPassword (6 to 20 characters) before any request, so the new
     * password must be valid before a code is sent. v is final so the callback can start the timer
     * on the code button.
     */
    private void sendCode(final View v)
    {
        final String acc = userEdit.getText().toString();
        final String pwd = pwdEdit.getText().toString();
        if(acc.equals(""))
        {
            showToast("用户名不能为空");
        }
        else
        {
            if(isPassword(pwd))
            {
                loading.show();
                GALoginCenter.getInstance().sendBindPhoneCode(acc,new GALoginCenter.GALoginCenterListener() {

                    @Override
                    public void completion(final Boolean isSuccess, final String err) {
                        loading.dismiss();
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if(isSuccess)
                                {
                                    confirm.setEnabled(true);
                                    // Sends the code to the number returned by GALoginCenter's
                                    // getPhone, because this screen has no phone field.
                                    GALoginCenter.getInstance().sendCode(GALoginCenter.getInstance().getPhone());
                                    startTimer((Button)v);
                                }
                                else
                                {
                                    showAlter("获取验证失败",err);
                                }
                            }
                        });

                    }


                });
            }
        }
    }

    /**
     * Reads all three fields again at confirm time, so edits made after the code was sent are
     * used. The password check here is only a minimum of 6 characters. If GALoginCenter has no
     * phone number, an alert stops the request before any network call.
     */
    private void findBack()
    {
        String code = codeEdit.getText().toString();
        final String acc = userEdit.getText().toString();
        final String pwd = pwdEdit.getText().toString();
        if(acc.equals(""))
        {
            showToast("用户名不能为空");
        }
        else
        {
            if(pwd.length() < 6)
            {
                showToast("密码少于6个字符");
            }
            else
            {
                if(isCode(code))
                {
                    if(GALoginCenter.getInstance().getPhone() == null)
                    {
                        showAlter("修改失败","账号未绑定手机，请联系客服");
                    }
                    else
                    {
                        loading.show();
                        GALoginCenter.getInstance().resetPassword(acc,pwd,code,new GALoginCenter.GALoginCenterListener()
                        {
                            @Override
                            public void completion(Boolean isSuccess, final String err) {
                                loading.dismiss();
                               if(isSuccess)
                               {
                                   // acc and pwd are final so this callback can log in with the
                                   // new password right after the reset.
                                   GALoginFragment.doLogin(acc, pwd);
                                   GAMainActivity.showLoginView();
                               }
                                else
                               {
                                   showAlter("修改失败",err);
                               }
                            }
                        });
                    }

                }
            }
        }
    }
}
