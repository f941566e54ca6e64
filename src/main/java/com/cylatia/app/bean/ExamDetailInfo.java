package com.cylatia.app.bean;

import java.io.Serializable;

/** 考试培训详情 (暂无字段被读取) */
public class ExamDetailInfo implements Serializable{
}
