/*
 * Reads the agent's cached content on its own thread and calls upload only when that content is
 * non-empty and at most 10240 characters long.
 */
package com.netease.agent;

import android.text.TextUtils;

class UploadThread extends Thread {
    final MobileAgent agent;

    UploadThread(MobileAgent mobileagent) {
    	agent = mobileagent ;
    }

    @Override
    public void run() {
        String content = MobileAgent.readCache(agent.context);
        if(!TextUtils.isEmpty(content) && content.length() <= 10240)
            agent.upload(agent.context, content);
    }
}
