package cn.jpush.android.api;

import java.util.Set;

/** 极光推送 SDK 的替身（stand-in）：设置别名与标签的结果回调（0 为成功） */
public interface TagAliasCallback
{
	void gotResult(int code, String alias, Set<String> tags);
}
