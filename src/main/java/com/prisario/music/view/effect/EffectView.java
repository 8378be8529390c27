/*
 * A custom View that draws an audio visualization by handing all drawing to one swappable renderer
 * chosen by number. Callers feed wave bytes or spectrum floats; each non-empty array is copied
 * into the renderer and followed by a redraw request. onDraw then passes the canvas to the
 * renderer, which recomputes its geometry and paints in the same call. The clip and playing flags
 * are stored here and read by the renderers while they draw.
 */
package com.prisario.music.view.effect;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;

import com.prisario.music.view.effect.renderer.BarRenderer;
import com.prisario.music.view.effect.renderer.BaseRenderer;
import com.prisario.music.view.effect.renderer.ParticleBurstRenderer;
import com.prisario.music.view.effect.renderer.RingDotRenderer;
import com.prisario.music.view.effect.renderer.RingWaveEffect;
import com.prisario.music.view.effect.renderer.RoundBarRenderer;
import com.prisario.music.view.effect.renderer.SpectrumLineRenderer;
import com.prisario.music.view.effect.renderer.SpokeWaveEffect;

/**
 * 音频特效显示
 */
public class EffectView extends View {

	// 主题色
    private int color = 0xffcabfa3;
	/**
	 * Null after type -1 or an unknown type; every method checks for that and then draws nothing.
	 */
	private BaseRenderer renderer;
	
	/**
	 * One preset per renderer type 0 to 6, indexed by effectType, used instead of color when
	 * defaultColorEnabled is set.
	 */
	private int[] defaultColors = {
			0xffff6ee2, 0xffe6bd8d, 0xff7bbabc, 0xff8db4e6, 0xffe68d90, 0xff8de6c5, 0xffffffff
	};

	private int effectType;
	private boolean defaultColorEnabled;
	/**
	 * Read by BaseRenderer.clipCircle on every draw, so a change shows on the next redraw without
	 * rebuilding the renderer.
	 */
	public boolean clipEnabled;
	
	/**
	 * Read by the renderers: when false, setWaveData zeroes their levels and the particle
	 * renderers drop their particles.
	 */
	public boolean playing = true;
	
	public EffectView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context, attrs);
	}

	public EffectView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context, attrs);
	}

	private void init(Context context, AttributeSet attrs) {
		// Runs after the field initializers, so the ring-dot renderer starts with the theme color,
		// since defaultColorEnabled is still false.
		setEffectDrawable(0);
	}

	/**
	 * Null or empty arrays are ignored, so the renderer keeps its last levels; postInvalidate,
	 * unlike invalidate, also works off the UI thread.
	 */
	public void setWaveData(byte[] waveData) {
		if (renderer != null && waveData != null && waveData.length > 0) {
			renderer.setWaveData(waveData);
			this.postInvalidate();
		}
	}
	
	public void setSpectrumData(float[] spectrumData) {
		if (renderer != null && spectrumData != null && spectrumData.length > 0) {
			renderer.setSpectrumData(spectrumData);
			this.postInvalidate();
		}
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// The renderer's updateSize both sizes and paints, so its animations advance only when the
		// view is redrawn.
		if(renderer != null){
			renderer.updateSize(canvas, this.getWidth(), this.getHeight());
		}
	}

	public void setColor(int color) {
		this.color = color;
		if (renderer != null) {
			// With defaultColorEnabled the new color is stored but the preset for the current type
			// is applied instead.
			renderer.setColor(defaultColorEnabled ? defaultColors[effectType] : this.color);
		}
	}
	
	public void setEffectDrawable(int type) {
		switch (type) {
		case 0:
			renderer = new RingDotRenderer(getContext(), this);
			break;
		case 1:
			renderer = new RoundBarRenderer(getContext(), this);
			break;
		case 2:
			renderer = new SpectrumLineRenderer(getContext(), this);
			break;
		case 3:
			renderer = new BarRenderer(getContext(), this);
			break;
		case 4:
			renderer  = new SpokeWaveEffect(getContext(), this);
			break;
		case 5:
			renderer  = new RingWaveEffect(getContext(), this);
			break;
		case 6:
			renderer  = new ParticleBurstRenderer(getContext(), this);
			break;
		case -1:
			renderer  = null;
			break;
		default:
			// Unknown types record type 0 but leave no renderer, so nothing is drawn.
			type = 0;
			renderer = null;
			break;
		}
		effectType = type;
		if (renderer != null) {
			// A new renderer's color stays 0 until this call gives it one.
			renderer.setColor(defaultColorEnabled ? defaultColors[effectType] : this.color);
		}
		this.postInvalidate();
	}

	public void setEnableClip(boolean enable) {
		this.clipEnabled = enable;
	}
	
	public void setEnabledDefaultColor(boolean defaultColor) {
		// Only stored; it takes effect at the next setColor or setEffectDrawable call.
		this.defaultColorEnabled = defaultColor;
	}
	
	public void setPlayState(boolean playing) {
		this.playing = playing;
	}
}
