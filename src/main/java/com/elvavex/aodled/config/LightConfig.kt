package com.elvavex.aodled.config

/**
 * All light configuration for one user.
 */
data class LightConfig(
    val enabled: Boolean = true,
    val style: Style = Style.RING,
    @JvmField val animation: Animation = Animation.MOTION,
    @JvmField val pulse: Pulse = Pulse(),
    val colourMode: ColourMode = ColourMode.APP,
    val fixedColour: Int = 0xFFFFFFFF.toInt(),
    val lightOff: LightOff = LightOff.ON_DISMISS,
    val ring: RingPlacement? = null,
    val ripple: RingPlacement? = null,
    val radar: RingPlacement? = null,
    val dot: DotPlacement? = null,
    /** Cutout placement: aperture centre + scale. */
    val cutout: CutoutPlacement? = null,
    val edgeThickness: Float = 2f,
    // Per-style line scale.
    val ringLineScale: Float = 1f,
    val rippleLineScale: Float = 1f,
    val radarLineScale: Float = 1f,
    val cutoutLineScale: Float = 1f,
    val respectDnd: Boolean = true,
    val batteryIcon: Boolean = true,
    val includeOtherProfiles: Boolean = true,
    val filterMode: FilterMode = FilterMode.ALL,
    val allowList: Set<String> = emptySet(),
    val ignoreList: Set<String> = emptySet(),
)
