package com.cylatia.app;

/**
 * 关于我们
 */
public class AboutUsActivity extends BaseActivity {

}
