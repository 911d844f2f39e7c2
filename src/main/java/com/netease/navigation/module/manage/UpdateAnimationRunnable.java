/*
 * Starts the fragment's action-bar animation while any download task exists and stops it when none
 * remain. The fragment posts it to the animation view, so it runs on that view's UI thread.
 */
package com.netease.navigation.module.manage;

class UpdateAnimationRunnable implements Runnable {
    final UpdateManageFragment fragment;
    UpdateAnimationRunnable(UpdateManageFragment updatemanagefragment)
    {
        fragment = updatemanagefragment;
    }

    @Override
    public void run()
    {
        if(fragment.mApp.getDownloadTasks().size()>0){
            if(!fragment.animationDrawable.isRunning()){
                fragment.animationDrawable.start();
            }
        }else{
            if(fragment.animationDrawable.isRunning()){
                fragment.animationDrawable.stop();
            }
        }
    }
}
