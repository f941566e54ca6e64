package com.cylatia.app;

/**
 * 课件详情
 */
public class CoursewareDetailsActivity extends BaseActivity {

}
