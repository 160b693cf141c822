package com.bramerel.collage.musically.grid.cut;

/**
 * Argument of CutEditorListener.onCutEvent. It carries nothing; no listener reads it.
 */
public class CutEvent {
}
