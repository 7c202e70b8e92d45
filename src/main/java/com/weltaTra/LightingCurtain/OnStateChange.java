package com.weltaTra.LightingCurtain;

/**
 * Callback that Gang.setState invokes, with no arguments, after a gang's state actually changes.
 */
public interface OnStateChange {

    void OnGangStateChanged();

}
