/*
 * Image button that shows a flash mode icon; setFlash picks one of three drawables, and the
 * constructors only forward to the base class so the button can be built in code or inflated from
 * XML.
 */
package com.cytario.prontoforms.camera.ui.custom;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageButton;

import com.cytario.prontoforms.camera.R;

public final class FlashLightImageButton extends AppCompatImageButton {
    public FlashLightImageButton(Context context){
        super(context);
    }

    public FlashLightImageButton(Context context, AttributeSet attributeSet){
        super(context, attributeSet);
    }

    public FlashLightImageButton(Context context, AttributeSet attributeSet, int defStyleAttr)
    {
        super(context, attributeSet, defStyleAttr);
    }

    /**
     * Mode 0 shows flash off, 1 shows on and 3 shows auto; any other value leaves the current
     * image unchanged.
     */
    public void setFlash(int i)
    {
        switch(i)
        {
            case 0:
                setImageResource(R.drawable.ic_flash_off);
                break;

            case 1:
                setImageResource(R.drawable.ic_flash_on);
                break;

            case 3:
                setImageResource(R.drawable.ic_flash_auto);
                break;
        }
    }
}
