package com.cylatia.app;

/**
 * 语言班详情
 */
public class LanguageClassDetailActivity extends BaseActivity {

}
