/*
 * Public-field bean whose strings start empty and whose lists start as new empty ArrayLists, so
 * none of them begins null.
 */
package com.quavinix.entity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class SaveGouWuCheTable implements Serializable {
	public String rsp = "";
	public String title = "";
	public String latlng = "";
	public List<String> selIdList = new ArrayList<String>();
	public List<String> selCount = new ArrayList<String>();
}
