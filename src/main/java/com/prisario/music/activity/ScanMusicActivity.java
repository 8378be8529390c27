/*
 * Drives the media-scan screen from MediaScanService's state: the activity registers as a
 * listener, and each onScanStateChanged call redraws the text, progress views and button label for
 * states 0 to 4. The single button starts a scan from state 0, stops it in states 1 to 3 and
 * leaves in state 4, while back during a scan asks for confirmation first. The last state extra is
 * kept in lastScanData and saved to SharedPrefs so a recreated screen can replay it. The options
 * menu opens a folder picker while idle, and an OK result replaces the scan folders and starts the
 * scan.
 */
package com.prisario.music.activity;

import android.content.Intent;
import android.graphics.LightingColorFilter;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.prisario.mediaplayer.scan.MusicScanProgressView;
import com.prisario.mediaplayer.service.MediaScanService;
import com.prisario.mediaplayer.service.MediaScanService.ScanListener;
import com.prisario.mediaplayer.scan.ScanFolderManager;
import com.prisario.mediaplayer.view.commen.CustomToolbarLayout;
import com.prisario.music.activity.base.BaseActivity;
import com.lb.library.AndroidUtil;
import com.lb.library.SharedPrefs;
import com.lb.library.StatusBarUtil;

import com.prisario.mediaplayer.scan.MediaScanner;
import app.dialog.CommonDialog;
import app.media.dialog.action.ActionParams;
import app.overlay.MusicPreferences;
import app.theme.Theme;
import app.theme.ThemeManager2;

import java.util.ArrayList;

import video.player.mediaplayer.hdvideoplayer.R;

public class ScanMusicActivity extends BaseActivity implements OnClickListener, ScanListener {

    /**
     * Its label follows the state (scan_start, scan_stop or scan_end), but onClick picks the
     * action from the service state, not from the label.
     */
    private TextView startStopButton;
    private MusicScanProgressView scanProgressView;
    private TextView pathText;
    private ProgressBar progressBar;
    /**
     * Current theme, captured in initView before initViews reads its color.
     */
    private Theme skin;
    private View detailLayout;
    private View checkboxLayout;

    private void initViews() {
        pathText = (TextView) findViewById(R.id.scan_path);
        startStopButton = (TextView) findViewById(R.id.scan_start_stop);
        startStopButton
                .setBackgroundResource(ThemeManager2.getInstance().getCurrentTheme().isDarkStyle() ? R.drawable.button_bg_b_selector
                        : R.drawable.button_bg_w_selector);
        startStopButton.setOnClickListener(this);
        scanProgressView = (MusicScanProgressView) findViewById(R.id.music_scan_progress);
        scanProgressView.setColor(skin.getThemeColor());
        progressBar = (ProgressBar) findViewById(R.id.scan_progress);
        // Hidden until the state callback decides; only state 2 shows it.
        progressBar.setVisibility(View.INVISIBLE);
        detailLayout = findViewById(R.id.scan_detail_layout);
        checkboxLayout = findViewById(R.id.scan_checkbox_layout);
        ImageView scanCheckbox = (ImageView) findViewById(R.id.scan_checkbox);
        ImageView scanCheckbox2 = (ImageView) findViewById(R.id.scan_checkbox2);
        ImageView scanCheckbox3 = (ImageView) findViewById(R.id.scan_checkbox3);
        // The three filter boxes show the stored preferences; onCheckedChanged toggles and saves
        // them.
        scanCheckbox.setSelected(MusicPreferences.getInstance().isIgnoreRingtone());
        scanCheckbox2.setSelected(MusicPreferences.getInstance().isIgnore50K());
        scanCheckbox3.setSelected(MusicPreferences.getInstance().isIgnore60Seconds());

        // Registered here and removed in onDestroy.
        MediaScanService.addListener(this);
        // The saved extra from SharedPrefs is replayed so a recreated activity shows the same text;
        // true is passed as the second argument to get.
        onScanStateChanged(MediaScanService.getState(), SharedPrefs.get("SCAN_TEMP", true));
    }

    @Override
    public void onScanStateChanged(int state, Object extra) {
        // Kept so onSaveInstanceState can hand it to SharedPrefs, since the extra is not
        // Parcelable-safe for a Bundle.
        lastScanData = extra;
        // Only state 0 shows the filter checkboxes; every other handled state shows the detail
        // area instead. A state outside 0 to 4 changes no view.
        switch (state) {
        case 0: // 准备扫描
            scanProgressView.stop();
            detailLayout.setVisibility(View.GONE);
            checkboxLayout.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.GONE);
            pathText.setText("");
            startStopButton.setText(R.string.scan_start);
            break;
        case 1: // 正在扫描
            scanProgressView.start();
            detailLayout.setVisibility(View.VISIBLE);
            checkboxLayout.setVisibility(View.GONE);
            progressBar.setVisibility(View.GONE);
            // The extra is shown as is, through toString.
            if (extra != null) {
                pathText.setText(extra.toString());
            }
            startStopButton.setText(R.string.scan_stop);
            break;
        case 2: // 正在解析当前歌曲信息
            scanProgressView.requestStop();
            detailLayout.setVisibility(View.VISIBLE);
            checkboxLayout.setVisibility(View.GONE);
            progressBar.setVisibility(View.VISIBLE);
            // The extra here must be an Integer: it is shown as a percentage and fed to the bar,
            // so 42 gives the parse_file text followed by "42%" and a bar at 42. The button label
            // is left as the previous state set it.
            if (extra != null) {
                pathText.setText(getString(R.string.parse_file) + extra.toString() + "%");
                progressBar.setProgress((Integer) extra);
            } else {
                pathText.setText("");
            }
            break;
        case 3: // 正在将扫描结果写入数据库
            scanProgressView.requestStop();
            progressBar.setVisibility(View.GONE);
            detailLayout.setVisibility(View.VISIBLE);
            checkboxLayout.setVisibility(View.GONE);
            pathText.setText(R.string.write_to_database);
            startStopButton.setText(R.string.scan_stop);
            break;
        case 4: // 扫描完成
            scanProgressView.requestStop();
            detailLayout.setVisibility(View.VISIBLE);
            checkboxLayout.setVisibility(View.GONE);
            progressBar.setVisibility(View.GONE);
            // The extra here must be a MediaScanner.ScanCount. Each count picks the singular
            // string below 2 and the plural from 2, so albumCount 1 uses scan_result and 3 uses
            // scan_results; 0 also takes the singular.
            if (extra != null) {
                MediaScanner.ScanCount scanCount = (MediaScanner.ScanCount) extra;
                StringBuilder builder = new StringBuilder();
                // @formatter:off
                String album = scanCount.albumCount < 2 ? this.getString(R.string.scan_result,
                        String.valueOf(scanCount.albumCount)) : this.getString(R.string.scan_results,
                                String.valueOf(scanCount.albumCount));
                String music = scanCount.musicCount < 2 ? this.getString(R.string.scan_result_1,
                        String.valueOf(scanCount.musicCount)) : this.getString(R.string.scan_results_1,
                                String.valueOf(scanCount.musicCount));
                String artist = scanCount.artistCount < 2 ? this.getString(R.string.scan_result_2,
                        String.valueOf(scanCount.artistCount)) : this.getString(R.string.scan_results_2,
                                String.valueOf(scanCount.artistCount));
                // @formatter:on
                builder.append(album);
                builder.append("\n");
                builder.append(music);
                builder.append("\n");
                builder.append(artist);
                pathText.setText(builder.toString());
            } else {
                pathText.setText("");
            }
            // Clicking in this state calls onBackPressed through onClick.
            startStopButton.setText(R.string.scan_end);
            break;
        }
    }

    /**
     * Last extra from the service; onSaveInstanceState writes it to SharedPrefs under SCAN_TEMP
     * and initViews reads it back.
     */
    private Object lastScanData;

    @Override
    protected void initView(View view, Bundle savedInstanceData) {
        // Must be set before initViews, which reads its theme color for the progress view.
        skin = ThemeManager2.getInstance().getCurrentTheme();
        ((CustomToolbarLayout) findViewById(R.id.custom_toolbar_layout)).setTitleWithBack(this,
                getString(R.string.slidingmenu_scan));
        initViews();

        if (savedInstanceData == null) {
            StatusBarUtil.setLightStatusBar(this, true);
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_scan_music;
    }

    @Override
    protected boolean initData(Bundle savedInstanceState) {
        // A fresh launch clears the service's stored scan state, while a recreation keeps it so
        // the running scan stays on screen.
        if (savedInstanceState == null) {
            MediaScanService.clearScanState();
        }
        return super.initData(savedInstanceState);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK is handled: the scan folder set is emptied and refilled from the
        // selectPaths extra, then the button click starts a scan if the service is in state 0.
        if (resultCode == RESULT_OK) {
            ArrayList<String> paths = data.getStringArrayListExtra("selectPaths");
            for (String path : ScanFolderManager.getInstance().getFolders()) {
                ScanFolderManager.getInstance().remove(path);
            }
            for (String path : paths) {
                ScanFolderManager.getInstance().add(path);
            }
            startStopButton.performClick();
        }
    }

    @Override
    public void onBackPressed() {
        // A running scan asks for confirmation instead of leaving; the dialog can call
        // exitScan.
        if (MediaScanService.isScanning()) {
            CommonDialog.newInstanceWithData(5, new ActionParams()).show(getSupportFragmentManager(), "");
        } else {
            AndroidUtil.end(this);
        }
    }

    /**
     * Flips the box and saves its new value; any view other than the first two boxes is treated as
     * the third, the 60-second filter.
     */
    public void onCheckedChanged(View view) {
        view.setSelected(!view.isSelected());
        if (view.getId() == R.id.scan_checkbox) {
            MusicPreferences.getInstance().setIgnoreRingtone(view.isSelected());
        } else if (view.getId() == R.id.scan_checkbox2) {
            MusicPreferences.getInstance().setIgnore50K(view.isSelected());
        } else {
            MusicPreferences.getInstance().setIgnore60Seconds(view.isSelected());
        }
    }

    @Override
    public void onClick(View view) {
        // The action depends only on the service state: 0 starts, 4 leaves by way of
        // onBackPressed, and 1 to 3 or any other value stops the scan.
        switch (MediaScanService.getState()) {
        case 0:
            MediaScanService.startScan(getApplicationContext());
            break;
        case 4:
            onBackPressed();
            break;
        default:
            MediaScanService.stopScan(getApplicationContext());
            break;
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // The menu is cleared first so each prepare call inflates one fresh copy instead of adding
        // the items again.
        menu.clear();
        getMenuInflater().inflate(R.menu.menu_activity_scan_music, menu);
        MenuItem item = menu.findItem(R.id.menu_setting);
        View view = item.getActionView();
        // LightingColorFilter multiplies each channel by the first value and adds the second: in
        // dark style the multiplier 0xff000000 zeroes red, green and blue, leaving the icon near
        // black, while 0xffffffff keeps the icon's own colors; the add of 1 only raises blue by
        // one step.
        if (view instanceof ImageView) {
            ((ImageView) view).setColorFilter(new LightingColorFilter(
                    ThemeManager2.getInstance().getCurrentTheme().isDarkStyle() ? 0xff000000 : 0xffffffff, 1));
            view.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Folder choice opens only while idle, with a copy of the current folders and
                    // request code 0.
                    if (MediaScanService.getState() == 0) {
                        ScanSettingActivity.start(ScanMusicActivity.this, new ArrayList<>(ScanFolderManager.getInstance().getFolders()), 0);
                    }
                }
            });
        }
        return true;
    }

    /**
     * Stops the running scan before ending the screen, unlike the plain back path, which ends it
     * directly.
     */
    public void exitScan() {
        MediaScanService.stopScan(getApplicationContext());
        AndroidUtil.end(this);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Written before super so the extra survives in SharedPrefs even though the Bundle does
        // not carry it.
        SharedPrefs.put("SCAN_TEMP", lastScanData);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregisters the listener added in initViews.
        MediaScanService.removeListener(this);
    }
}
