package com.cylatia.app;

/**
 * 考试详情
 */
public class ExamDetailsActivity extends BaseActivity {

}
