package com.cylatia.app;

/**
 * 材料详情
 */
public class MaterialDetailActivity extends BaseActivity {

}
