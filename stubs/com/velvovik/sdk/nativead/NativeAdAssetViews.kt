// Stand-in for the mediation host's native ad views: the views a click on which counts.
package com.velvovik.sdk.nativead

import android.view.View

class NativeAdAssetViews(val clickableViews: List<View>)
