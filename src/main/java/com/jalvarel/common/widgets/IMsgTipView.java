package com.jalvarel.common.widgets;

/**
 * Dialog倒三角形 消息框 显示
 * 
 */
public interface IMsgTipView {

	/**
	 * 初始View 个元素的事件
	 */
	public void setLayoutId(int layoutId);

	/**
	 * 显示消息框
	 */
	public void showMsg();

}
