/*
 * Runnable that hands a JSON array of events and an event name to the send method of the shared
 * MobileAgent instance. A static lock serializes sends across every SendTask, so tasks running on
 * different threads never call send at the same time. Any exception is logged and dropped.
 */
package com.netease.agent;

import android.content.Context;
import android.util.Log;

import org.json.JSONArray;

final class SendTask
    implements Runnable
{

    SendTask(MobileAgent mobileagent, Context context, JSONArray events, String eventName)
    {
        this.context = context;
        data = events;
        this.eventName = eventName;
    }

    @Override
    public void run()
    {

        try {
            synchronized (lock) {
                agent.send(context, data, eventName);
            }
        }
        catch(Exception e){
        	Log.e("MobileAgent", "Exception occurred when sending message.");
        }
        
    }

    private static final Object lock = new Object();
    private MobileAgent agent = MobileAgent.INSTANCE;
    private Context context;
    private JSONArray data;
    private String eventName;

}
