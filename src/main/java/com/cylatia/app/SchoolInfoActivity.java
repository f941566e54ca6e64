package com.cylatia.app;

/**
 * 学校详情
 */
public class SchoolInfoActivity extends BaseActivity {

}
