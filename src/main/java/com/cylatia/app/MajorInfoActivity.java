package com.cylatia.app;

/**
 * 专业详情
 */
public class MajorInfoActivity extends BaseActivity {

}
