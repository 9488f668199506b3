/*
 * Implements e_2; its a(int) callback and constructor take no action.
 */
package com.lanlevio.photo.frames.editor;

import b.c.a.e_2;

class TextSelectionListener implements e_2 {
    TextSelectionListener(frame_TextActivity ctx) {
    }

    @Override
    public void a(int color) {
    }
}
