/*
 * Preference row whose summary colour shows whether an update is available. Each time the row's
 * view is bound, it asks the application object for the update flag and applies one of two colour
 * lists to the summary. The constructors only pass through to Preference.
 */
package com.netease.navigation.module.setting;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.netease.navigation.APP;
import com.netease.navigation.R;

public class CheckVersionPreference extends Preference {		
	public CheckVersionPreference(Context context) {
		super(context);
	}

	public CheckVersionPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CheckVersionPreference(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
	}
	
	@Override
	protected void onBindView(View view) {
		super.onBindView(view);
		// The application context must be the APP class, or this cast throws.
		APP app = (APP)getContext().getApplicationContext();
		
		TextView summaryView = (TextView)view.findViewById(android.R.id.summary);
		
		Resources res = getContext().getResources();
		ColorStateList colorList = null;
		
		// The colour is picked on every bind, so a changed update flag shows the next time the
		// list binds the row.
		if(app.isUpdateAvailable()){
			colorList = res.getColorStateList(R.color.preference_new_version_summary_color);
		}else{
			colorList = res.getColorStateList(R.color.info_subject_text_color);
		}
		if(colorList != null){
			summaryView.setTextColor(colorList);
		}
	};
}
