package com.netease.navigation.module.detail;

/**
 *
 * 点赞回调接口
 * 
 *
 */
public interface CommentUpCallback {
	
	/**
	 * 点赞结果回调
	 * @param commentId 评论Id
	 * @param upCount	上赞次数
	 * @param success 是否成功
	 */
	public void onUpResult(String commentId, String upCount, boolean success);
}
