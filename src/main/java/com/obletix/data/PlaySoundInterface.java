package com.obletix.data;

import android.view.View;

/**
 * Callback contract for playing a SoundClip and opening its menu anchored to a view.
 */
public interface PlaySoundInterface{
    
    int playSound(SoundClip clip);
    
    void showSoundMenu(SoundClip clip, View anchorView);

}
