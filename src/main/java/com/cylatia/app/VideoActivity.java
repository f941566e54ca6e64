package com.cylatia.app;

/**
 * 视频
 */
public class VideoActivity extends BaseActivity {

}
