/*
 * Lets a logged-in user change their password by entering the old password, a new one and the new
 * one again. Three text watchers and their length flags decide when the modify button is active. A
 * click on it runs checkInputs and then onLoadCancel, which sends the request through the account
 * manager. Failures go through handle to pick a toast; success logs the user out and closes the
 * screen.
 */
package com.pelrelio.activity.login;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageView;

import com.pelrelio.R;
import com.pelrelio.base.BaseActivity;
import com.pelrelio.base.errhandler.ErrHandler;
import com.pelrelio.widget.editview.PasswordText;
import com.nordaren.core.model.XmErrInfo;
import com.nordaren.core.sys.XmSystemImpl;
import com.nordaren.core.sysInterface.IXmAccountManager;
import com.nordaren.core.sysInterface.OnXmSimpleListener;
import com.nordaren.utils.StringUtil;
import com.nordaren.utils.ToastUtils;

public class ResetPswHaveLoginActivity extends BaseActivity implements ErrHandler {
	private PasswordText pswNew ;
	private PasswordText pswConfirm;
	private PasswordText pswOld;
	private boolean pswVisible = false;
	private Button modifyButton;
	private ImageView seePswImage;
	
	
	/**
	 * Each flag is true while its field holds at least 6 characters. The modify button is enabled
	 * only when all three are true; they start false, so the button starts disabled.
	 */
	private boolean newPswValid;
	private boolean confirmPswValid;
	private boolean oldPswValid;
	
	private IXmAccountManager accountManager;
	private String accountName;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reset_psw_have_login);
        
        
        // The screen needs a current account with a username, because the reset request is sent
        // under accountName; without one the activity closes before any view is set up.
        if(xmSystem.xmGetCurAccount() == null){
        	finish();
        	return;
        }
        accountName = xmSystem.xmGetCurAccount().getmUsername();
        if(accountName == null){
        	finish();
        	return;
        }
        accountManager = xmSystem.xmGetAccountManager();
	    initViews();
	    
	    // Registers this activity with the base class's error handling through addErrorHandler,
	    // using the handle method below.
	    addErrorHandler(this);
	}

	private void initViews() {
		setTitleRes(R.string.modify_password);
        setClickableById(R.id.btn_bar_back);
        pswNew = (PasswordText)findViewById(R.id.et_reset_psw);
        pswConfirm = (PasswordText)findViewById(R.id.et_reset_psw_re);
        pswOld = (PasswordText)findViewById(R.id.et_reset_input_old_psw);
        modifyButton = (Button)setClickableById(R.id.btn_reset_mod);
        // Disabled until the text watchers see three inputs that are long enough.
        modifyButton.setClickable(false);
        pswNew.setPswVisible(false);
        pswConfirm.setPswVisible(false);
        pswOld.setPswVisible(false);
        pswVisible = false;
        seePswImage = (ImageView)findViewById(R.id.cb_see_psw_img);
		seePswImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Flips one shared visibility state and applies it to all three fields, so they
				// always show or hide together. The icon is tinted with the primary color only
				// while passwords are shown.
				if(pswVisible) {
					seePswImage.setColorFilter(null);
					seePswImage.setImageResource(R.drawable.login_psw_invisible);
					pswVisible = false;
				} else {
					seePswImage.setImageResource(R.drawable.login_psw_visible);
					seePswImage.setColorFilter(getResources().getColor(R.color.color_primary));
					pswVisible = true;
				}
				pswNew.setPswVisible(pswVisible);
				pswConfirm.setPswVisible(pswVisible);
				pswOld.setPswVisible(pswVisible);
			}
		});

        pswNew.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The length is checked on every edit. For example, typing "abc12" gives 5
                // characters and leaves the flag false; one more character makes it true.
                if (s.length() >= 6) {
                    newPswValid = true;
                }else{
                    newPswValid = false;
                }
                // The same three-flag check is repeated in each watcher, so the button state is
                // correct whichever field changed last.
                if(newPswValid && confirmPswValid && oldPswValid){
                    modifyButton.setClickable(true);
                    modifyButton.setBackground(getResources().getDrawable(R.drawable.sel_v2_button));
                }else{
                    modifyButton.setClickable(false);
                    modifyButton.setBackground(getResources().getDrawable(R.drawable.sel_v2_button_disable));
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        pswOld.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s.length() >= 6) {
                    oldPswValid = true;
                }else{
                    oldPswValid = false;
                }
                if(newPswValid && confirmPswValid && oldPswValid){
                    modifyButton.setClickable(true);
                    modifyButton.setBackground(getResources().getDrawable(R.drawable.sel_v2_button));
                }else{
                    modifyButton.setClickable(false);
                    modifyButton.setBackground(getResources().getDrawable(R.drawable.sel_v2_button_disable));
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        pswConfirm.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s.length() >= 6) {
                    confirmPswValid = true;
                }else{
                    confirmPswValid = false;
                }
                if(newPswValid && confirmPswValid && oldPswValid){
                    modifyButton.setClickable(true);
                    modifyButton.setBackground(getResources().getDrawable(R.drawable.sel_v2_button));
                }else{
                    modifyButton.setClickable(false);
                    modifyButton.setBackground(getResources().getDrawable(R.drawable.sel_v2_button_disable));
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
	}

	/**
	 * Maps server error codes to toasts: 102 shows the account-not-exist message and 104 the
	 * incorrect-password message. It returns true only for these two codes; errId is not looked
	 * at. A false result makes the caller show the generic operate_err toast.
	 */
	@Override
	public boolean handle(int errId, int errCode) {
		switch (errCode) {
		case 102:
			ToastUtils.showToast(this, R.string.the_account_is_not_exist);
            return true;
		case 104:
			ToastUtils.showToast(this, R.string.incorrect_password);
            return true;

		default:
			break;
		}
		return false;
		
	}

	@Override
	protected  void onEvent(int vId) {
		switch (vId) {
		case R.id.btn_bar_back:
			onBackPressed();
			break;
		// The length rules are already enforced by the button state. Here checkInputs adds the
		// match rules, and the request is sent only if they pass.
		case R.id.btn_reset_mod:{
			boolean inputCheck = checkInputs();
			if(inputCheck){
				onLoadCancel();
			}
            break;
        }
		}
		
	}
	
	/**
	 * Sends the change request as username, old password, new password. On success the user is
	 * logged out of both the account and IoT sessions and the screen closes, so a fresh login with
	 * the new password is needed.
	 */
	private void onLoadCancel() {
		showLoading();
		accountManager.xmResetPswByOldPsw(accountName, pswOld.getText().toString(), pswNew.getText().toString(), new OnXmSimpleListener() {
			@Override
			public void onErr(XmErrInfo errInfo) {
				// The loading indicator is dismissed before any toast, whether or not handle
				// recognises the code.
				dismissLoading();
				if(!handle((int) errInfo.errId, (int) errInfo.errCode)){
                    ToastUtils.showToast(ResetPswHaveLoginActivity.this, R.string.operate_err);
                }
			}

			@Override
			public void onSuc() {
				String newPswStr = pswNew.getText().toString();
		        	ToastUtils.showToast(getActivityContext(), R.string.modify_psw_success);
		          	// The account logout runs before the IoT logout, and the screen finishes after
		          	// both.
		          	XmSystemImpl.getInstance().xmLogout();
		          	xmSystem.xmIotLogout();
		          	finish();
		           	overrideExitAnim();
			}
		}
		);
	}
	
	/**
	 * Hides the keyboard for all three fields and then checks two rules in order. First, new and
	 * confirmation must be equal: "abc123" against "abc124" fails with the mismatch toast. Second,
	 * the new password must differ from the old one: "abc123" for both fails with the
	 * old-equals-new toast. It returns true only when both rules pass.
	 */
	private boolean checkInputs(){
		hideKeyboard(pswNew);
		hideKeyboard(pswConfirm);
		hideKeyboard(pswOld);
		String newPsw = pswNew.getText().toString();
		String newConPsw = pswConfirm.getText().toString();
		String oldPsw = pswOld.getText().toString();
		if(!StringUtil.isEqual(newPsw,newConPsw)){
			ToastUtils.showToast(getActivityContext(),getString(R.string.the_password_does_not_match));
			return false;
		}else if (StringUtil.isEqual(newPsw,oldPsw)){
			ToastUtils.showToast(getActivityContext(),getString(R.string.modify_psw_old_not_eq_new));
			return false;
		}
		return true;
	}

	/**
	 * Uses the view's own context and window token, so any of the three fields can be passed.
	 * Nothing happens if the input method service is unavailable.
	 */
	public static void hideKeyboard(View v) {
		InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(INPUT_METHOD_SERVICE);
		if (imm != null)
			imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
	}
}
