package com.cylatia.app.bean;

import java.io.Serializable;

/** 专业详情 (暂无字段被读取) */
public class MajorDetail implements Serializable{
}
