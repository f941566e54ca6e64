package com.cylatia.app.bean;

import java.io.Serializable;

/** 审核经验评论 (暂无字段被读取) */
public class HelpComment implements Serializable{
}
