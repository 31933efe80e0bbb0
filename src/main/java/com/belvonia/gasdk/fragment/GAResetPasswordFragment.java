/*
 * Password-change screen. It inflates its layout by name and wires the back button to return to
 * the user center. On confirm it checks the three fields locally and, if they pass, asks the login
 * center to change the password. Checks run in a fixed order and stop at the first failure with a
 * toast. Only when every check passes is the loading dialog shown and the request sent. The result
 * callback posts its work to the UI thread, which dismisses the dialog and then either returns to
 * the user center or shows an alert with the error text.
 */
package com.belvonia.gasdk.fragment;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.belvonia.center.GALoginCenter;
import com.belvonia.gasdk.util.GALog;
import com.belvonia.loginsdk.GALoginSdkUtil;
import com.belvonia.loginsdk.GAMainActivity;

public class GAResetPasswordFragment extends BaseFragment {

    private EditText pwdEdit;
    private EditText newPwdEdit;
    private EditText confirmPwdEdit;

    @Override
    protected View getView(LayoutInflater inflater, ViewGroup container){
        GALog.print("come in GALoginFragment");

        // The layout id is resolved by name at runtime through the SDK resource helper, so a
        // layout with this name must exist in the application's package.
        View view = inflater.inflate( GALoginSdkUtil.getInstance().getRes().layout("ga_fragment_resetpassword"), container, false);

        return view;
    }

    @Override
    protected  void initView(View view){
        super.initView(view);

        backButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                GAMainActivity.showUserCenterView();
            }
        });

        tilte.setText("修改密码");

        // getPasswordEditText is given the row container found by this id rather than the whole
        // fragment view. The same pattern repeats for the other two rows.
        View v = view.findViewById(res.id("pwdView"));
        pwdEdit = getPasswordEditText(v);
        pwdEdit.setHint("输入旧密码");

        v = view.findViewById(res.id("newpwdView"));
        newPwdEdit = getPasswordEditText(v);
        newPwdEdit.setHint("输入新密码");

        v = view.findViewById(res.id("confirmpwdView"));
        confirmPwdEdit = getPasswordEditText(v);
        confirmPwdEdit.setHint("再输入密码");

        Button confirm = (Button)view.findViewById(res.id("confirm") );
        confirm.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                reset();
            }
        });
    }

    private void reset(){
        String pwd = pwdEdit.getText().toString();
        String newPwd = newPwdEdit.getText().toString();
        String confirmPwd = confirmPwdEdit.getText().toString();


        // Only the first failing check is reported. For example, old "abc123", new "abc12" and
        // confirm "abc12" fails the new-password length check and never reaches the mismatch or
        // same-password checks.
        if(pwd.length() < 6) {
            Toast.makeText(getActivity(), "密码少于6个字符", Toast.LENGTH_SHORT).show();
        }else if (newPwd.length() < 6) {
            Toast.makeText(getActivity(), "新密码少于6个字符", Toast.LENGTH_SHORT).show();
        }else if(confirmPwd.length() < 6) {
            Toast.makeText(getActivity(), "密码少于6个字符", Toast.LENGTH_SHORT).show();
        } else if(!(newPwd.equals(confirmPwd))) {
            Toast.makeText(getActivity(), "两次密码输入不一致", Toast.LENGTH_SHORT).show();
        } else if(pwd.equals(newPwd)) {
            Toast.makeText(getActivity(), "新旧密码一致", Toast.LENGTH_SHORT).show();
        } else {
            // The dialog stays up until the callback dismisses it, on success and failure alike.
            loading.show();
            GALoginCenter.getInstance().updatePassword(pwd, newPwd, new GALoginCenter.GALoginCenterListener() {

                @Override
                public void completion(Boolean isSuccess, String err) {
                    // The toast, dialog and view switch all touch the UI, so they are posted
                    // through runOnUiThread rather than run directly in the callback.
                    runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            loading.dismiss();
                            if(isSuccess) {
                                Toast.makeText(getActivity(), "修改成功", Toast.LENGTH_SHORT).show();
                                GAMainActivity.showUserCenterView();
                            } else {
                                // On failure the screen stays open with the entered text, and err
                                // becomes the alert body.
                                showAlter("修改失败", err);
                            }
                        }
                    });
                }
            });
        }
    }
}
