package com.cylatia.app.bean;

import java.io.Serializable;

/** 视频评论 (暂无字段被读取) */
public class VideoComment implements Serializable{
}
