package com.dravanex.scale.config;

/**
 * Changes the resistances a measurement is computed from.
 */
public interface ResistanceAdjust {
}
