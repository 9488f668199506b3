/*
 * Implements d_2; its a(int) callback and constructor take no action.
 */
package com.lanlevio.photo.frames.editor;

import b.c.a.d_2;

class TextChangeListener implements d_2 {
    TextChangeListener(frame_TextActivity ctx) {
    }

    @Override
    public void a(int color) {
    }
}
