package com.cylatia.app;

/**
 * 法律条款
 */
public class LegalProvisionsActivity extends BaseActivity {

}
