/*
 * Draws a square hue field from a sweep gradient with a radial overlay that fades to white at the
 * middle and to black at the rim, and fills a central disc with the current color. Dragging
 * outside the disc turns the touch angle into a hue and the distance into lightness, then repaints
 * the disc with that color. A press that starts in the disc and is released inside it reports the
 * disc color to the listener. onMeasure always reports twice viewRadius, whatever the parent asks.
 */
package minolor.biz.widget.pickcolor;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RadialGradient;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.SweepGradient;
import android.view.MotionEvent;
import android.view.View;

public class ColorPickerView extends View {
    public static final boolean DEBUG = false;
    private static final String TAG = "ColorPicker View";
    private static final int VIEW_SIZE = 200;
	private boolean enable = true;
	private int alphaColor=255;

	private Paint mPaint;
	private Paint mCenterPaint;
	private boolean mTrackingCenter;
	private boolean mHighlightCenter;
	private int viewRadius;
	private int centerRadius;
	private Paint mBlackTranspPaint;
	private OnColorSelectListener mListener;
	private int[] mColors;
	
	public ColorPickerView(Context c) {
		super(c);
		viewRadius = VIEW_SIZE/2;
		centerRadius = VIEW_SIZE/8;
		ini(Color.BLACK);
	}
	
	public ColorPickerView(Context c, int color) {
		super(c);
		viewRadius = VIEW_SIZE/2;
		centerRadius = VIEW_SIZE/8;
		ini(color);
	}
	
	private void ini(int color) {
		setWidthAndHeight(VIEW_SIZE); 
		
		// The first hue is repeated at the end so the sweep closes without a seam, and
		// interpolateColor splits the circle into 9 equal segments over these stops.
		mColors = new int[] {
				0xFFFF0000, 0xFFFF00FF, 0xFF7F00FF, 0xFF0000FF, 0xFF00FFFF, 0xFF00FF7F,
				0xFF00FF00, 0xFFFFFF00, 0xFFFF7F00, 0xFFFF0000
		};
		Shader s = new SweepGradient(0, 0, mColors, null);
		mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		mPaint.setShader(s);
		mPaint.setStyle(Paint.Style.FILL);		
		
		createRadialPaint();
		
		mCenterPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		mCenterPaint.setColor(color);
		mCenterPaint.setStrokeWidth(5);
	}
	
	private void createRadialPaint() {
		// Opaque white at the center, clear by half the radius, clear black at three quarters,
		// opaque black at the rim, and CLAMP paints the corners black. The radius is baked into
		// the shader, so it is rebuilt whenever the size changes.
		int [] centerColors = new int [] {0xFFFFFFFF,0x00FFFFFF, 0x0, 0xFF000000};
		float [] circlecolorsPositions = new float [] { 0,0.5f,0.75f, 1};
        mBlackTranspPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        RadialGradient  shaderCircle = new RadialGradient(0, 0, viewRadius, centerColors, circlecolorsPositions, Shader.TileMode.CLAMP);
        mBlackTranspPaint.setShader(shaderCircle);
        mBlackTranspPaint.setStyle(Paint.Style.FILL);		
	}
	
	public void setColorChangedListener(OnColorSelectListener colorSelectedChangedListener) {
	    this.mListener = colorSelectedChangedListener;
	}	
	public void setEnabled(boolean enabled) {
		super.setEnabled(enabled);
		this.enable=enabled;
		invalidate();
	}
	
	public void setAlphaColor(int alpha) {
		this.alphaColor=alpha;
	}
	
	public void setWidthAndHeight(int size) {
		viewRadius = size/2;
		centerRadius = size/8;
		createRadialPaint();
	}
	
	public int getSelectedColor() {
		return mCenterPaint.getColor();
	}
	
	@Override 
	protected void onDraw(Canvas canvas) {
		float r = viewRadius;
		float r2 = centerRadius;
		canvas.translate(viewRadius, viewRadius);
		
		if (enable) {
			canvas.drawRect(new RectF(-r,-r,r,r), mPaint);
		}
		canvas.drawRect(new RectF(-r,-r,r,r), mBlackTranspPaint);
		canvas.drawCircle(0, 0, r2, mCenterPaint);
		
		// The ring borrows the disc paint. The color is saved first because setAlpha alters it,
		// then restored along with FILL so the next frame's disc and getSelectedColor are
		// unchanged.
		if (enable && mTrackingCenter) {
			int color = mCenterPaint.getColor();
			mCenterPaint.setStyle(Paint.Style.STROKE);
			
			if (mHighlightCenter) {
				mCenterPaint.setAlpha(0xFF);
			} else {
				mCenterPaint.setAlpha(0x80);
			}
			canvas.drawCircle(0, 0, centerRadius +
			        				mCenterPaint.getStrokeWidth(),
			        				mCenterPaint);
			
			mCenterPaint.setStyle(Paint.Style.FILL);
			mCenterPaint.setColor(color);
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
	    setMeasuredDimension(viewRadius*2, viewRadius*2);
	}
	
	/**
	 * A negative radiusPercent moves the channel toward 255 by that share of the gap, and a
	 * positive one scales it toward 0. For example, c=95 with -40 gives 95+160*0.4=159, and with
	 * 50 gives 47.
	 */
	private int calculateColorComponent(int min, int max, float position, double radiusPercent) {
		int c=min + Math.round(position * (max-min));
		if (radiusPercent==0) {
			return c;
		}
		if (radiusPercent>0) {
			return (int) (c-c*radiusPercent/100);
		}
		return (int) (c-(0xFF-c)*radiusPercent/100);
	}
	
	
	private int interpolateColor(int colors[], float position, double radius) {
		if (position <= 0) {
			return colors[0];
		}
		if (position >= 1) {
			return colors[colors.length-1];
		}
		
		// Position 0.25 becomes 2.25, which blends colors[2] and colors[3] at a fraction of 0.25.
		position = position * (colors.length - 1);
		int i = (int)position;
		position = position - i;

		double radiusPercent = 0;
		// With viewRadius 100, a radius of 125 or more gives black and 10 or less gives white.
		// From 10 to 50 the color is lightened (30 gives -40 percent), from 50 to 75 it is the
		// pure hue, and from 75 to 125 it is darkened (100 gives 50 percent).
		if (radius>=viewRadius*1.25) {
			return Color.argb(alphaColor, 0, 0, 0);
		}
		if (radius<=viewRadius*0.1) {
			return Color.argb(alphaColor, 0xff, 0xff, 0xff);
		}
		if (radius>viewRadius*0.1 && radius<=viewRadius*0.5) {
			radiusPercent=calculateRadiusPercent(radius, 0.5f);
		} else if (radius>viewRadius*0.75 && radius<viewRadius*1.25) {
			radiusPercent=calculateRadiusPercent(radius, 0.75f);
		}

		int c0 = colors[i];
		int c1 = colors[i + 1];
		
		int r=calculateColorComponent(Color.red(c0), Color.red(c1), position, radiusPercent);
		int b=calculateColorComponent(Color.blue(c0), Color.blue(c1), position, radiusPercent);
		int g=calculateColorComponent(Color.green(c0), Color.green(c1), position, radiusPercent);
		
		return Color.argb(alphaColor, r,
				g,
				b);
    }

	private double calculateRadiusPercent(double radius, float factor) {
		return (radius-viewRadius*factor)*200/viewRadius; 
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (! enable) {
			return true;
		}
		float x = event.getX() - viewRadius;
		float y = event.getY() - viewRadius;
		double radius=Math.sqrt(x*x+y*y);
		if (radius>viewRadius*1.3) {
			return true;
		}
		boolean inCenter = radius <= centerRadius;
		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				// Only a press that starts in the disc can report a color. A press elsewhere
				// changes the color only once it moves.
				mTrackingCenter = inCenter;
				if (inCenter) {
					mHighlightCenter = true;
					invalidate();
				}
				break;
			case MotionEvent.ACTION_MOVE:
				if (mTrackingCenter) {
					if (mHighlightCenter != inCenter) {
						mHighlightCenter = inCenter;
						invalidate();
					}
				} else {
					// atan2 yields -pi to pi, so dividing by 2pi and wrapping negatives gives 0 to
					// 1. For example, straight up (-pi/2) becomes 0.75.
					double angle = Math.atan2(y, x);
					float fangle = (float) ((float) angle / (Math.PI * 2.0));
					if (fangle < 0) {
						fangle = fangle +1.0f;
					}
					mCenterPaint.setColor(
					  interpolateColor(mColors, fangle, radius));
					invalidate();
				}
				break;
			case MotionEvent.ACTION_UP:
				if (mTrackingCenter) {
					if (inCenter) {
						if (mListener!=null) {
							mListener.colorSelect(mCenterPaint.getColor());
						}
					}
					mTrackingCenter = false;
					invalidate();
				}
				break;
			default:
				break;
		}
		return true;
	}
	
}
