/*
 * Polls the push endpoint from a timer and forwards new items to the PushService handler. The last
 * seen id is loaded from prefs and sent as a query parameter. Each entry of "pushresult" is
 * compared with it: unseen "soft" items go as message 1 and "news" items as message 2. The id is
 * saved back only after the whole array is processed.
 */
package com.netease.navigation.module.setting;

import android.os.Message;

import com.netease.navigation.http.DataUtil;
import com.netease.navigation.http.HttpUtil;
import com.netease.navigation.http.Logger;

import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONObject;

class PushTask extends TimerTask {
	final PushService service;
	
	PushTask(PushService service){
		this.service = service;
	}
	
	@Override
	public void run() {
		// This is shared with the service through its lastAppId field, which this run overwrites.
		this.service.lastAppId = this.service.prefs.getString("lastappid", "");
		String response =
			HttpUtil.get("http://push.example/push/appguide/?lastappid="
						+ this.service.lastAppId,30000,this.service);
		
		Logger.info("PUSHROOTURL " + response);
		// An empty response skips the run and leaves the stored id untouched.
		if(! "".equals(response)){
			try {
				JSONObject json = DataUtil.parseJsonObject(response);
				if(json != null && !json.isNull("pushresult")){
					JSONArray jsonArr = json.getJSONArray("pushresult");
					if(jsonArr != null){
						for(int i=0;i<jsonArr.length();i++){
							json = jsonArr.getJSONObject(i);
							Logger.info("PushService one: " + json);
							String content = json.getString("content");
							String id = json.getString("id");
							String type = json.getString("type");
							// Ids are compared as id_type; for example, id "7" with type "news"
							// gives "7_news".
							String pushId = id + "_" + type;
							Logger.info("pushid: " + pushId);
							// Only back-to-back repeats are skipped. Each entry is checked against
							// the one before it in the array, or against the saved id for the
							// first entry, not against all earlier ones.
							if(!this.service.lastAppId.equalsIgnoreCase(pushId)){
								// This keeps the text after the first underscore of id, or the
								// whole id when there is none, since indexOf then returns -1.
								this.service.currentId = id.substring(id.indexOf("_") + 1);
								if("soft".equalsIgnoreCase(type)){
									Message msg = this.service.handler.obtainMessage(1);
									msg.obj = content;
									this.service.handler.sendMessage(msg);
									
								}else if("news".equalsIgnoreCase(type)){
									Message msg = this.service.handler.obtainMessage(2);
									msg.obj = content;
									this.service.handler.sendMessage(msg);
								}
							}
							this.service.lastAppId = pushId;
							// The three-second pause spaces out successive messages and blocks the
							// timer thread meanwhile.
							Thread.sleep(3000);
						}
						// Any exception mid-array ends the loop before this write, so the saved id
						// keeps its old value.
						this.service.prefs.edit().putString("lastappid", this.service.lastAppId).commit();
					}
				}
			}catch(Exception e){
				e.printStackTrace();
			}
		}
	}
}
