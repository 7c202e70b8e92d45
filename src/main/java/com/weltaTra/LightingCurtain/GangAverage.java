package com.weltaTra.LightingCurtain;

/**
 * Single-method callback that implementers receive with no arguments.
 */
public interface GangAverage {

    void OnAverageStateChange();

}
