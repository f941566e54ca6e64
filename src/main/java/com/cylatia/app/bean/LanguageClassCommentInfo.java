package com.cylatia.app.bean;

import java.io.Serializable;

/** 语言班评论 (暂无字段被读取) */
public class LanguageClassCommentInfo implements Serializable{
}
