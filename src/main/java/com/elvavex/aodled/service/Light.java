package com.elvavex.aodled.service;

/** Light state: off, on but still, or animating. */
public enum Light {OFF, STILL, ANIMATED}
