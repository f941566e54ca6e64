package com.cylatia.app.bean;

import java.io.Serializable;

/** 学校评论 */
public class SchoolCommentInfo implements Serializable{
}
