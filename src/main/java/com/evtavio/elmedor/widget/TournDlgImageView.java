/*
 * Image view whose integer state controls both visibility and picture: 0 hides it and any other
 * value shows it.
 */
package com.evtavio.elmedor.widget;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.content.res.ResourcesCompat;

import com.evtavio.elmedor.net.R;

public class TournDlgImageView extends AppCompatImageView {

    public TournDlgImageView( Context context, AttributeSet attrs, int defStyleAttr ) {
        super( context, attrs, defStyleAttr );
    }

    public TournDlgImageView( Context context, AttributeSet attrs ) {
        super( context, attrs );
    }

    public TournDlgImageView( Context context ) {
        super( context );
    }

    public void setState( int state ) {
        this.setVisibility( state == 0 ? GONE : VISIBLE );
        if( state != 0 ) {
            // Only state 1 loads a drawable; other nonzero values show whatever image the view
            // already held.
            if( state == 1 ) {
                this.setImageDrawable( ResourcesCompat.getDrawable( this.getResources(), R.drawable.spingo_max_black_ticket, null ) );
            }
        }
    }
}
