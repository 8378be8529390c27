/*
 * Hosts a folder-browsing screen. On first creation it puts a storage info fragment in the file
 * container and two playback-control fragments in their own containers, then shows at most one
 * control bar to match current playback. replaceFragment swaps the browsing fragment in one of two
 * ways: a plain replace after clearing the back stack, or an animated add over the hidden current
 * fragment, recorded on the back stack. Back presses go to the fragment in the file container
 * first, so nested browsing can unwind before the activity closes.
 */
package com.prisario.music.activity.video;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.FragmentTransaction;

import com.prisario.mediaplayer.player.module.AudioController;
import com.prisario.mediaplayer.view.commen.CustomToolbarLayout;
import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.activity.base.BaseFragment;
import com.prisario.music.activity.fragment.MainControlFragment;
import com.prisario.music.activity.videofile.StorageInfoFragment;
import com.prisario.music.activity.fragment2.VideoListFragment;
import com.prisario.music.activity.fragment2.VideoToAudioControlFragment;
import com.lb.library.Logger;

import app.wrap.value.MediaSetHolder;
import com.squareup.otto.Subscribe;

import video.player.mediaplayer.hdvideoplayer.R;

public class FileActivity extends BaseActivity {

    @Override
    protected int getLayoutId() {
        return R.layout.activity_file;
    }

    @Override
    protected void initView(View view, Bundle savedInstanceState) {

        CustomToolbarLayout toolbarLayout=(CustomToolbarLayout) findViewById(R.id.custom_toolbar_layout);
        toolbarLayout.setupToolbar(this,getString(R.string.video_left_menu_directory),R.drawable.vector_menu_back,new View.OnClickListener(){

            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    	// Only on a fresh start. After recreation the fragment manager restores these fragments,
    	// and adding them again would stack duplicates.
    	if (null == savedInstanceState) {
			FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
			ft.replace(R.id.file_fragment_container, StorageInfoFragment.newInstance(), VideoListFragment.class.getName());
			ft.replace(R.id.main_control_container, new MainControlFragment(), MainControlFragment.class.getName());
			ft.replace(R.id.video_controller_container, new VideoToAudioControlFragment(), VideoToAudioControlFragment.class.getName());
			// Lets the commit go through even after state was saved; in that case the change is
			// not kept in saved state.
			ft.commitAllowingStateLoss();
		}
		// Called directly so the control bars match the current playback status at once, not only
		// after the next event.
		onMediaDisplayChanged(MediaSetHolder.of(AudioController.getInstance().getPlaybackStatus()));
    }
    
    /**
     * Returns the fragment in the file container, or null when there is none or the cast fails;
     * the exception is logged.
     */
    public BaseFragment getCurrentFragment() {
    	try {
    		return (BaseFragment) getSupportFragmentManager().findFragmentById(R.id.file_fragment_container);
    	} catch (Exception e) {
    		Logger.error("FileActivity", e);
		}
        return null;
    }
    
    @Override
    public void onBackPressed() {
        BaseFragment fragment = getCurrentFragment();
        // A fragment that returns true has handled back itself, so the activity stays open.
        if (fragment != null && fragment.onBackPressed()) {
            return;
        }
        super.onBackPressed();
    }
    
    @Override
    public void replaceFragment(BaseFragment fragment, boolean inAnim) {
        String tag = fragment.getClass().getName();
        BaseFragment current = getCurrentFragment();
        // Asking for the class already shown does nothing, so repeated taps do not stack copies.
        if (current != null && current.getClass() == fragment.getClass()) {
            return;
        }
        if (!inAnim) {
            // Flag 1 is POP_BACK_STACK_INCLUSIVE. With a null name it pops every back stack entry,
            // so a plain replace starts from the root with no animated pages left behind.
            getSupportFragmentManager().popBackStack(null, 1);
        }
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        // The animated path hides the current fragment instead of removing it. Its back stack
        // entry lets back undo the add and show it again.
        if (inAnim) {
            ft.setCustomAnimations(R.anim.right_in, R.anim.left_out, R.anim.left_in, R.anim.right_out);
            if (current != null) {
                ft.hide(current);
            }
            ft.add(R.id.file_fragment_container, fragment, tag);
        } else {
            ft.replace(R.id.file_fragment_container, fragment, tag);
        }
        if (inAnim) {
            ft.addToBackStack(null);
        }
        ft.commitAllowingStateLoss();
    }
    
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
    	super.onConfigurationChanged(newConfig);
    }

    /**
     * Player type 3 shows the video control bar, 4 shows the main control bar, and any other value
     * hides both.
     */
    @Subscribe
    public void onMediaDisplayChanged(MediaSetHolder holder) {
        switch (holder.getSet().getPlayerType()) {
            case 3:
                findViewById(R.id.main_control_container).setVisibility(View.GONE);
                findViewById(R.id.video_controller_container).setVisibility(View.VISIBLE);
                break;
            case 4:
                findViewById(R.id.main_control_container).setVisibility(View.VISIBLE);
                findViewById(R.id.video_controller_container).setVisibility(View.GONE);
                break;
            default:
                findViewById(R.id.main_control_container).setVisibility(View.GONE);
                findViewById(R.id.video_controller_container).setVisibility(View.GONE);
                break;
        }
    }

}
