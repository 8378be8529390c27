/*
 * Wraps one EffectGroup so it can be posted on the bus; the value is fixed at construction.
 */
package com.prisario.mediaplayer.equalizer.effect;

/**
 * Bus event: the effect group in use changed.
 */
public class EffectGroupHolder {
    private final EffectGroup effectGroup;

    public EffectGroupHolder(EffectGroup effectGroup) {
        this.effectGroup = effectGroup;
    }

    public EffectGroup getEffectGroup() {
        return effectGroup;
    }
}
