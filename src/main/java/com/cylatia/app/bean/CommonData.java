/*
 * Empty serializable type with no fields, so instances carry no data.
 */
package com.cylatia.app.bean;

import java.io.Serializable;

public class CommonData implements Serializable{
}
