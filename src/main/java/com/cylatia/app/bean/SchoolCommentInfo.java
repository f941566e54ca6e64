package com.cylatia.app.bean;

import java.io.Serializable;

/** 学校评论 (暂无字段被读取) */
public class SchoolCommentInfo implements Serializable{
}
