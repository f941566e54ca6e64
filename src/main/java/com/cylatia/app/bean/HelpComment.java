package com.cylatia.app.bean;

import java.io.Serializable;

/** 审核经验评论 */
public class HelpComment implements Serializable{
}
