package com.cylatia.app;

/**
 * 审核经验详情
 */
public class AuditExperienceDetailActivity extends BaseActivity {

}
