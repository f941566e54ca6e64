package com.cylatia.app.bean;

import java.io.Serializable;

/** 课件评论 (暂无字段被读取) */
public class CoursewareComment implements Serializable{
}
