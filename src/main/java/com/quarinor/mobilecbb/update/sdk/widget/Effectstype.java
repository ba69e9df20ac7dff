/*
 * Maps each constant to a BaseEffects subclass, which getAnimator instantiates by reflection.
 */
package com.quarinor.mobilecbb.update.sdk.widget;

/**
 * 对话框动画类型，每次 getAnimator 返回新的动画
 */
public enum Effectstype {
    Fall(Fall.class),
    Fallout(Fallout.class);

    private final Class<? extends BaseEffects> effectsClazz;

    Effectstype(Class<? extends BaseEffects> clazz) {
        effectsClazz = clazz;
    }

    public BaseEffects getAnimator() {
        try {
            // Needs an accessible no-argument constructor; any reflection failure becomes an Error
            // instead of a checked exception.
            return effectsClazz.newInstance();
        } catch (Exception e) {
            throw new Error("Can not init animatorClazz instance");
        }
    }
}
