package com.cylatia.app.bean;

import java.io.Serializable;

/** 视频评论 */
public class VideoComment implements Serializable{
}
