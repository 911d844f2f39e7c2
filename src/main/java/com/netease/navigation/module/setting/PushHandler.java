/*
 * Turns service messages into notifications, using msg.obj's text, which must be non-null. A
 * message with what 1 shows an app detail notification and one with what 2 a news notification.
 * Both are skipped when the service's currentId equals "android", ignoring case.
 */
package com.netease.navigation.module.setting;

import android.os.Handler;
import android.os.Message;

class PushHandler extends Handler {

	final PushService service;

	PushHandler(PushService service) {
		super();
		this.service = service;
	}

	@Override
	public void handleMessage(Message msg) {
		super.handleMessage(msg);
		switch (msg.what) {
		case 1:
			String contentText = msg.obj.toString();
			if (service.currentId.equalsIgnoreCase("android"))
				break;
			
			service.showDetailNotification(service.launchIntent,
					contentText);

			break;
		case 2:
			String newscontentText = msg.obj.toString();

			if (service.currentId.equalsIgnoreCase("android"))
				break;
			service.showNewsNotification(service.launchIntent,
					newscontentText);

			break;
		
		}

	}

}
