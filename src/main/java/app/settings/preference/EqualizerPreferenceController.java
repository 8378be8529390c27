/*
 * Shows or hides the ten-band equalizer switch depending on whether EqualizerFactory supports band
 * type 1. When it is supported, the switch starts selected only if the current controller setting
 * already uses band type 1, and each change calls toggleBandType. When it is not supported, the
 * row and its divider are hidden and no listener is attached.
 */
package app.settings.preference;

import android.view.View;

import com.prisario.mediaplayer.equalizer.Equalizer2;
import com.prisario.mediaplayer.equalizer.backend.EqualizerFactory;
import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.view.PreferenceItemView;

import video.player.mediaplayer.hdvideoplayer.R;

/**
 * 「均衡器」偏好设置模块控制器
 * <p>
 * 负责设置页中"使用 10 段均衡器"开关（{@code preference_use_ten_bands}）：
 * 当前设备支持时展示该开关，否则隐藏该项及其分隔线。开关状态初始化自均衡器当前的频段类型
 * </p>
 *
 * <p>开关切换后由 {@link #onPreferenceChanged(PreferenceItemView, boolean)}
 * 通知均衡器切换频段类型</p>
 */
public class EqualizerPreferenceController extends BasePreferenceController
        implements PreferenceItemView.PreferenceChangedListener {

    public EqualizerPreferenceController(BaseActivity activity) {
        super(activity);

        // 10 段均衡器开关行，初始选中状态由当前均衡器的频段类型决定
        PreferenceItemView tenBandsItem = activity.findViewById(R.id.preference_use_ten_bands);
        if (EqualizerFactory.isSupported(1)) {
            tenBandsItem.setDefaultValue(Equalizer2.getInstance().getController()
                    .getSetting().getBandType() == 1);
            tenBandsItem.setOnPreferenceChangedListener(this);
        } else {
            // 设备不支持时隐藏该项及其分隔线
            tenBandsItem.setVisibility(View.GONE);
            activity.findViewById(R.id.preference_use_ten_bands_divider).setVisibility(View.GONE);
        }
    }

    /**
     * 开关切换回调，切换均衡器频段类型
     */
    @Override
    public void onPreferenceChanged(PreferenceItemView p, boolean newState) {
        if (p.getId() == R.id.preference_use_ten_bands) {
            // The new switch state is not passed on; the band type is flipped, so the switch and
            // the band type stay in step only while every change goes through this call.
            Equalizer2.getInstance().getController().toggleBandType();
        }
    }

}
