package com.cylatia.app;

/**
 * 广告详情
 */
public class AdDetailsActivity extends BaseActivity {

}
