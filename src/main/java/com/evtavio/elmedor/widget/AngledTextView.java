/*
 * Text view that draws its content rotated 45 degrees counter-clockwise around its center.
 */
package com.evtavio.elmedor.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

public class AngledTextView extends AppCompatTextView {

   public AngledTextView(Context ctxt, AttributeSet attrs) {
      super(ctxt, attrs);

   }

   protected void onDraw(Canvas canvas) {
      // Save and restore keep the rotation from affecting anything drawn after the text.
      canvas.save();
      canvas.rotate(-45f, this.getWidth() / 2, this.getHeight() / 2);
      super.onDraw(canvas);
      canvas.restore();
   }
}
