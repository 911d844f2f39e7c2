/*
 * A Runnable that RegisterFragment passes to View.post; its run() loads the sign-up page into the
 * fragment's WebView.
 */
package com.netease.navigation.module.account;

class RegisterPageThread extends Thread{
	
	final RegisterFragment fragment;
	
	RegisterPageThread(RegisterFragment fragment){
		this.fragment = fragment;
	}
	
	@Override
	public void run() {
		fragment.webView.loadUrl("https://reg.portal.example/reg/reg_mob2.jsp?product=newsclient");
	}
	
}
