package com.cylatia.app;

/**
 * 登录
 */
public class LoginActivity extends BaseActivity {

}
