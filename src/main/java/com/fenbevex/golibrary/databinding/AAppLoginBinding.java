package com.fenbevex.golibrary.databinding;

import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;

import com.fenbevex.golibrary.R;

/**
 * Binding of layout a_app_login (written by hand in place of the generated class): one field per
 * view the login screen uses.
 */
public class AAppLoginBinding extends ViewDataBinding {
    public final EditText etLoginEmail, etLoginPassword, etLibraryId, etName, etEmail, etMobile, etPassword,
            etConfirmPassword, etReferCode;
    public final CheckBox cbRemember, cbMemberLogin, cbHaveReferCode;
    public final LinearLayout llLibraryId, llNonMemberOptions, llReferCode, llLoginTab, llSignupTab, llLoginForm,
            llSignupForm;
    public final View cvLoginTab, cvSignupTab;
    public final TextView tvForgotPassword, tvLoginTab, tvSignupTab, tvGetHelp, tvDirectLogin;
    public final ImageView ivShowPassword, ivHidePassword;
    public final Button btnLogin, btnSignup, btnGoogleSignIn;

    public AAppLoginBinding(Object bindingComponent, View root) {
        super(bindingComponent, root, 0);
        etLoginEmail = root.findViewById(R.id.etLoginEmail);
        etLoginPassword = root.findViewById(R.id.etLoginPassword);
        etLibraryId = root.findViewById(R.id.etLibraryId);
        etName = root.findViewById(R.id.etName);
        etEmail = root.findViewById(R.id.etEmail);
        etMobile = root.findViewById(R.id.etMobile);
        etPassword = root.findViewById(R.id.etPassword);
        etConfirmPassword = root.findViewById(R.id.etConfirmPassword);
        etReferCode = root.findViewById(R.id.etReferCode);
        cbRemember = root.findViewById(R.id.cbRemember);
        cbMemberLogin = root.findViewById(R.id.cbMemberLogin);
        cbHaveReferCode = root.findViewById(R.id.cbHaveReferCode);
        llLibraryId = root.findViewById(R.id.llLibraryId);
        llNonMemberOptions = root.findViewById(R.id.llNonMemberOptions);
        llReferCode = root.findViewById(R.id.llReferCode);
        llLoginTab = root.findViewById(R.id.llLoginTab);
        llSignupTab = root.findViewById(R.id.llSignupTab);
        llLoginForm = root.findViewById(R.id.llLoginForm);
        llSignupForm = root.findViewById(R.id.llSignupForm);
        cvLoginTab = root.findViewById(R.id.cvLoginTab);
        cvSignupTab = root.findViewById(R.id.cvSignupTab);
        tvForgotPassword = root.findViewById(R.id.tvForgotPassword);
        tvLoginTab = root.findViewById(R.id.tvLoginTab);
        tvSignupTab = root.findViewById(R.id.tvSignupTab);
        tvGetHelp = root.findViewById(R.id.tvGetHelp);
        tvDirectLogin = root.findViewById(R.id.tvDirectLogin);
        ivShowPassword = root.findViewById(R.id.ivShowPassword);
        ivHidePassword = root.findViewById(R.id.ivHidePassword);
        btnLogin = root.findViewById(R.id.btnLogin);
        btnSignup = root.findViewById(R.id.btnSignup);
        btnGoogleSignIn = root.findViewById(R.id.btnGoogleSignIn);
    }

    @Override
    protected void executeBindings() {
    }

    @Override
    public void invalidateAll() {
    }

    @Override
    public boolean hasPendingBindings() {
        return false;
    }

    @Override
    public boolean setVariable(int variableId, Object value) {
        return false;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }
}
