/*
 * Posts the typed comment for a document and reports the outcome on the fragment's screen.
 * onPreExecute shows a loading message. doInBackground sends the stored login cookie together with
 * the document id, name, web address and edit-text content through
 * InfoDetailDataLoader.postComment. onPostExecute hides the loading message and shows a result
 * toast. The task reads and updates the InfoCommentFragment's fields and views directly through a
 * strong reference.
 */
package com.netease.navigation.module.info.detailpage;

import android.os.AsyncTask;
import android.widget.Toast;

import com.netease.navigation.R;
import com.netease.navigation.base.view.ToastHelper;
import com.netease.navigation.http.NavigationConfig;

import java.util.HashMap;

//提交评论异步任务类
class CommentSubmitTask extends AsyncTask<Void,Void,HashMap>
{
    /**
     * 外部InfoCommentFragment对象引用
     */
    final InfoCommentFragment fragment;

    CommentSubmitTask(final InfoCommentFragment fragment)
    {
        this.fragment = fragment;
    }

    @Override
    protected void onPreExecute()
    {
        super.onPreExecute();
        this.fragment.showLoading(this.fragment.getString(R.string.comments_page_submitting)); // 显示评论提交进行中提示
    }

    @Override
    protected HashMap doInBackground(final Void... params)
    {
        return this.submitComment(); // 提交评论
    }

    @Override
    protected void onPostExecute(final HashMap result)
    {
        this.handleResult(result); // 进行评论提交结果处理
    }

    /**
     * 提交评论
     * 1) 从Preferences中读取登录Cookie;
     * 2) 通过InfoDetailDataLoader发送评论提交请求;
     * @return 提交结果
     */
    protected HashMap submitComment(final Void... params)
    {
        // 从Preferences中读取登录Cookie
        String cookie = fragment.mPreferences.getString("cookie", "");

        // 通过InfoDetailDataLoader发送评论提交请求
        return InfoDetailDataLoader.postComment(this.fragment.mActivity, cookie, this.fragment.docId,
                    this.fragment.docName, this.fragment.docUrl, this.fragment.commentEdit.getText().toString());
    }

    /**
     * 评论提交结果处理
     * @param result 提交结果
     */
    protected void handleResult(final HashMap result)
    {
        super.onPostExecute(result);
        this.fragment.hideLoading(); // 隐藏评论提交进行中提示
        // A null result shows the same failure toast as a status other than success.
        if (result != null) // 结果集不为null
        {
            String status = (String) result.get("status");
            // Success needs a status equal to "success" ignoring case, so "SUCCESS" also passes. A
            // missing status or any other value takes the failure branch.
            if (status != null && status.equalsIgnoreCase("success")) // 处理成功: status=success
            {
                NavigationConfig.logEvent(fragment.mActivity, "info_comment_success", "info_comment_success");
                ToastHelper.makeText(this.fragment.mActivity, R.string.comments_page_comment_success, Toast.LENGTH_SHORT).show();
                // On success the hosting activity is finished, which closes the comment editor.
                fragment.mActivity.finish(); // 关闭当前页面
            }
            else // 处理失败: status不为success
            {
                ToastHelper.makeText(this.fragment.mActivity, R.string.comments_page_comment_failed, Toast.LENGTH_SHORT).show();
            }
        }
        else // 处理失败: 结果集为null
        {
            ToastHelper.makeText(this.fragment.mActivity, R.string.comments_page_comment_failed, Toast.LENGTH_SHORT).show();
        }
    }
}
