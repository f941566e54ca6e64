package com.cylatia.app.bean;

import java.io.Serializable;

/** 启动页广告 (暂无字段被读取) */
public class LogoAdInfo implements Serializable{
}
