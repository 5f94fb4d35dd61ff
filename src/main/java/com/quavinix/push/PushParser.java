package com.quavinix.push;

import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;

/**
 * 单例模式实现Xml推送数据解析类
 */

public class PushParser {

	private static PushParser parser = null;
	
	//获得PushParser的单例实例对象
	public static PushParser getInstance(){
		if (parser == null){
			parser = new PushParser();
		}
		return parser;
	}
		
	//把字符串中的"&lt;"等全部替换成Xml标签
	public String parserXml(String xml){
		// Order matters: "&quot;" first becomes a single quote, then every single quote becomes a
		// double quote. For example, "&lt;a x=&quot;1&quot;&gt;" becomes "<a x="1">".
		xml = xml.replace("&lt;", "<")
				.replace("&gt;", ">")
				.replace("&quot;", "'")
				.replace("'", "\"");
		return xml;
	}
	
	//根据业务代号，获取相应业务数据
	public String getValue(String xml,String key){
		//定义key的返回值
		String returnStr = "";
		// If parsing fails or there is no body, the result is an empty string. If the key element
		// is absent, dom4j's elementText gives null.
		try{
	    	//解析XML推送文档
	    	Document document = DocumentHelper.parseText(xml);
		
			//取得根节点root
			Element root =document.getRootElement();
						
			//取得body标签
			Element eBody = root.element("body");
		
			//取得key对应标签的值
			if (eBody != null) {
				returnStr = eBody.elementText(key);
			}
		}
		catch(DocumentException de){
			System.out.println("解析出业务的代号出错...");
		}
		return returnStr;
	}
}
