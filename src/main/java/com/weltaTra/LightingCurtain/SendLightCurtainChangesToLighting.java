/*
 * Callback for handing a lighting or curtain command object onward.
 */
package com.weltaTra.LightingCurtain;

import com.weltaTra.Global.JsonCommandClasses;

public interface SendLightCurtainChangesToLighting {

    public void OnLightCurtainCommand(JsonCommandClasses.HMMSolaceCommand command);
}
