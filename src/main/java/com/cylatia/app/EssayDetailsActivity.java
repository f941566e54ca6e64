package com.cylatia.app;

/**
 * 文章详情
 */
public class EssayDetailsActivity extends BaseActivity {

}
