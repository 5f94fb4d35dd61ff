/*
 * Three string constants, each of whose values is exactly its own field name.
 */
package com.quavinix.finals;

public class FinalAction {
	public static final String MyAction_Main = "MyAction_Main";
	public static final String MyAction_MessageReply = "MyAction_MessageReply";
	public static final String MyAction_MessageMain = "MyAction_MessageMain";
}
