package com.cylatia.app;

/**
 * 服务详情
 */
public class ServiceDetailActivity extends BaseActivity {

}
