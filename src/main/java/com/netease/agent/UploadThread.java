package com.netease.agent;

class UploadThread extends Thread {
    final MobileAgent agent;

    UploadThread(MobileAgent mobileagent) {
    	agent = mobileagent ;
    }

    @Override
    public void run() {
        String content = MobileAgent.readCache(agent.context);
        if(content != "" && content.length() <= 10240)
            agent.upload(agent.context, content);
    }
}
