/*
 * Binds a phone number to the current account. The user types a phone number, asks for a code,
 * enters the four-digit code and confirms. The code button and the confirm button each call
 * GALoginCenter, and both the close button and a successful bind return to the user center view.
 */
package com.belvonia.gasdk.fragment;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.belvonia.center.GALoginCenter;
import com.belvonia.loginsdk.GALoginSdkUtil;
import com.belvonia.loginsdk.GAMainActivity;

public class GABindPhoneFragment extends BaseFragment {

    private EditText phoneEditText;
    private EditText codeEditText;
    private Button confirm;
    private LinearLayout layout;
    @Override
    protected View getView(LayoutInflater inflater, ViewGroup container)
    {
        View view = inflater.inflate(GALoginSdkUtil.getInstance().getRes().layout("ga_fragment_bindphone"), container,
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
                GAMainActivity.showUserCenterView();
            }
        });
        tilte.setText("手机验证");


        // phoneView and codeView are tagged input rows set up by the BaseFragment helpers. The
        // inner "layout" row of codeView then receives the request-code button.
        View phoneView = view.findViewById(res.id("phoneView"));
        phoneEditText = getPhoneEditText(phoneView);

        View codeView = view.findViewById(res.id("codeView"));
        codeEditText = getCodeEditText(codeView);

        layout = (LinearLayout)codeView.findViewWithTag("layout");
        Button code = addCodeBtn(layout,codeEditText);
        code.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                String number = phoneEditText.getText().toString();
                // Checks only the length here, while confirm uses isPhoneNumber. Any 11-character
                // text therefore triggers sendCode and starts the 60-second timer on this button.
                if(number.length() != 11)
                {
                    Toast.makeText(getActivity(),"请输入11位手机号码",Toast.LENGTH_SHORT).show();
                }
                else
                {
                    GALoginCenter.getInstance().sendCode(number);

                    startTimer((Button)v);
                }
            }
        });
        confirm = (Button) view.findViewById(res.id("confirm"));
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bindPhone();
            }
        });
    }

    /**
     * Checks the phone before the code, so only the first failing field gets a toast; the request
     * goes out only when both checks pass.
     */
    private void bindPhone()
    {
        String number = phoneEditText.getText().toString();
        String code = codeEditText.getText().toString();

        if(isPhoneNumber(number))
        {
            if(isCode(code))
            {
                loading.show();
                GALoginCenter.getInstance().bindPhone(number,code,new GALoginCenter.GALoginCenterListener(){

                    @Override
                    public void completion(final Boolean isSuccess,final String err) {
                        // Dismissing the dialog and showing toasts touch views, so the result is
                        // posted through runOnUiThread. On failure, the err text from the callback
                        // is shown as it is.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                loading.dismiss();
                                if(isSuccess)
                                {
                                    Toast.makeText(getActivity(), "绑定成功", Toast.LENGTH_SHORT).show();
                                    GAMainActivity.showUserCenterView();
                                }
                                else
                                {
                                    Toast.makeText(getActivity(),err,Toast.LENGTH_SHORT).show();
                                }
                            }
                        });

                    }
                });
            }
        }
    }
}
