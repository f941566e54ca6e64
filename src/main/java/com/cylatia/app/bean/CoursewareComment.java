package com.cylatia.app.bean;

import java.io.Serializable;

/** 课件评论 */
public class CoursewareComment implements Serializable{
}
