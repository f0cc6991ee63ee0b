/* Stand-in for AndEngine's FillResolutionPolicy (GLES1 API): the view is filled, as it is here. */
package org.anddev.andengine.engine.options.resolutionpolicy;

public class FillResolutionPolicy {
}
