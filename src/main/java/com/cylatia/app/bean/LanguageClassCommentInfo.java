package com.cylatia.app.bean;

import java.io.Serializable;

/** 语言班评论 */
public class LanguageClassCommentInfo implements Serializable{
}
