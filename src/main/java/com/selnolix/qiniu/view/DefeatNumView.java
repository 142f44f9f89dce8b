/*
 * Draws a number as a row of image glyphs: one bitmap per digit, one for the decimal point, and
 * unitBitmap drawn last. initView decodes all of them once. setNum formats the value and estimates
 * the width, and onMeasure reports that width with the glyph height. onDraw then lays the glyphs
 * out left to right from x 0, and until setNum is called nothing is drawn.
 */
package com.selnolix.qiniu.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import com.selnolix.qiniu.R;

import java.util.ArrayList;
import java.util.Locale;

/**
 * 数据击败
 */
public class DefeatNumView extends View {

    private static final int[] digitIcons = {R.drawable.defeat_num0, R.drawable.defeat_num1, R.drawable.defeat_num2,
            R.drawable.defeat_num3, R.drawable.defeat_num4, R.drawable.defeat_num5, R.drawable.defeat_num6,
            R.drawable.defeat_num7, R.drawable.defeat_num8, R.drawable.defeat_num9};

    private Paint paint;
    private ArrayList<Bitmap> digitBitmaps;
    private Bitmap unitBitmap;
    private Bitmap dotBitmap;
    private int viewWidth, viewHeight;
    private String numText;

    public DefeatNumView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context);
    }

    public DefeatNumView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public DefeatNumView(Context context) {
        super(context);
        initView(context);
    }

    private void initView(Context context) {
        paint = new Paint();

        digitBitmaps = new ArrayList<Bitmap>();

        for (int i = 0; i < 10; i++) {
            Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), digitIcons[i]);
            digitBitmaps.add(bitmap);
        }
        unitBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.defeat_numw);
        dotBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.defeat_numd);


        // The view is as tall as the 0 digit's bitmap and, before any setNum, exactly as wide as
        // it.
        viewHeight = digitBitmaps.get(0).getHeight();
        viewWidth = digitBitmaps.get(0).getWidth();

    }

    public void setNum(long num) {
        // Shown in units of ten thousand with one decimal point, whatever the device's locale:
        // 123456 becomes "12.3".
        numText = String.format(Locale.US, "%.1f", (num/10000f));
		// Allows one unitBitmap width per character plus one for unitBitmap itself: "12.3" gives 5
		// times that width, whatever the digit and dot bitmaps actually measure.
		viewWidth= (numText.length() + 1)*unitBitmap.getWidth();
        requestLayout();
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

		int mode = MeasureSpec.getMode(widthMeasureSpec);
        switch (mode) {
			case MeasureSpec.AT_MOST:
			default:
				break;
		}
		
        switch (MeasureSpec.getMode(heightMeasureSpec)) {
			
			case MeasureSpec.AT_MOST:
			default:
				break;

		}
		
		int width=View.MeasureSpec.getSize(widthMeasureSpec);	
		int height=View.MeasureSpec.getSize(heightMeasureSpec);	

		// The parent's specs are read, but the size set is always viewWidth by viewHeight.
		setMeasuredDimension(viewWidth, viewHeight);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        int startPos = 0;
        if (!TextUtils.isEmpty(numText)) {

            for (int i = 0; i < numText.length(); i++) {
                char c = numText.charAt(i);
                // For '.', c - '0' is -2, so the dot falls through to the second branch.
                int index = c - '0';
                // Characters other than digits and '.' are skipped without advancing, so a minus
                // sign draws nothing.
                if (index >= 0 && index <= 9) {
                    canvas.drawBitmap(digitBitmaps.get(index), startPos, 0, paint);
                    // x advances by each glyph's own width, so glyphs of unequal width stay side
                    // by side with no gap.
                    startPos += digitBitmaps.get(index).getWidth();
                } else if (c == '.') {
                    canvas.drawBitmap(dotBitmap, startPos, 0, paint);
                    startPos += dotBitmap.getWidth();
                }


            }

            // unitBitmap follows the last glyph; for "12.3" it is drawn after the 1, the 2, the
            // dot and the 3.
            canvas.drawBitmap(unitBitmap, startPos, 0, paint);

        }
    }
}
