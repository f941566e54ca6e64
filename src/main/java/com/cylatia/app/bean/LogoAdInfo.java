package com.cylatia.app.bean;

import java.io.Serializable;

/** 启动页广告 */
public class LogoAdInfo implements Serializable{
}
