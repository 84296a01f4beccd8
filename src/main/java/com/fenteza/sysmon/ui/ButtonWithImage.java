/*
 * Compound clickable view that inflates an icon-and-label layout into itself and reports taps on
 * the inner layout as clicks on itself. The icon and label come from XML attributes or from the
 * setters. setOnClickListener only stores the listener, and onClick forwards to it; it is never
 * attached to this view directly.
 */
package com.fenteza.sysmon.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenteza.sysmon.R;
import com.fenteza.sysmon.StyleableIds;

/**
 * Layout for a button with icon and label.
 */
public class ButtonWithImage extends RelativeLayout implements View.OnClickListener {
	private ImageView icon;
	private TextView label;
	private OnClickListener clickListener;
	private RelativeLayout layout;
	
    /**
     * This constructor inflates nothing, so icon, label and layout stay null and every setter
     * below has no effect.
     */
    public ButtonWithImage(Context context) {
        super(context);
    }
    
    public ButtonWithImage(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ButtonWithImage(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        LayoutInflater li = LayoutInflater.from(context);
        // attachToRoot is true, so the inflated views become children of this RelativeLayout and
        // the findViewById calls below can reach them.
        li.inflate(R.layout.button_with_image_component, this, true);

        icon = (ImageView) findViewById(R.id.icon);
        label = (TextView) findViewById(R.id.text);
        layout = (RelativeLayout) findViewById(R.id.layout);
        if (layout !=  null) {
        	layout.setOnClickListener(this);
        }
        
        if (attrs != null) {
            TypedArray a = getContext().obtainStyledAttributes(attrs, StyleableIds.buttonWithImageAttrIds, 0, 0);

            // Index 0 is read as a drawable and index 1 as a string, following the order of
            // StyleableIds.buttonWithImageAttrIds.
            setIconDrawable(a.getDrawable(0));
            setLabel(a.getString(1));
            a.recycle();
        }
    }
    
    public void setIconResource(int resId) {
        // Ids of zero or less are ignored, and a null drawable never clears the current icon.
        if (icon != null && resId > 0) {
        	Drawable dr = getContext().getResources().getDrawable(resId);
        	setIconDrawable(dr);
        }
    }
    
    public void setIconDrawable(Drawable drawable) {
        if (drawable != null && icon != null) {
        	icon.setImageDrawable(drawable);
        }
    }
    
    public void setLabel(CharSequence text) {
        if (label != null)
            label.setText(text);
    }

    @Override
    public void setOnClickListener(OnClickListener listener) {
        // A null listener is ignored and leaves any earlier one in place; the stored listener
        // receives this view, not the inner layout that was tapped.
        if (listener != null) {
            clickListener = listener;
        }
    }
    
    @Override
    public void onClick(View v) {
		if (clickListener != null)
	   		clickListener.onClick(this);
    }
}
