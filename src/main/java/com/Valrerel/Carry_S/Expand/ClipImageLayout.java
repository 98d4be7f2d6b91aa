/*
 * Lets the user pan and zoom a picture behind a fixed clip frame, then returns the framed part
 * scaled to a requested size. The hosting Context supplies the source image and the output size
 * through ClipHost. On each size change, layoutClip derives the clip rectangle and reloads the
 * image. ZoomImageView shows the bitmap through a Matrix and keeps it covering the frame, while
 * ClipBorderView darkens everything outside the frame and outlines it. Both children read the
 * rectangle through the shared ClipMetrics instance.
 */
package com.Valrerel.Carry_S.Expand;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

public class ClipImageLayout extends RelativeLayout{

	/**
	 * Each getter reads the layout's fields at call time, so both children see the rectangle from
	 * the latest layoutClip without being rebuilt. The output size comes from host, which is null
	 * until layoutClip first runs.
	 */
	private ClipMetrics metrics = new ClipMetrics() {
		@Override
		public int getOutputHeight() {return host.getOutputHeight();}
		@Override
		public int getOutputWidth() {return host.getOutputWidth();}
		@Override
		public int getClipTop() {return clipTop;}
		@Override
		public int getClipLeft() {return clipLeft;}
		@Override
		public int getClipHeight() {return clipHeight;}
		@Override
		public int getClipWidth() {return clipWidth;}
	};
	
	/**
	 * Clip rectangle in pixels, relative to this layout; all four values are zero until the first
	 * size change.
	 */
	private int clipTop = 0;
	private int clipLeft = 0;
	private int clipWidth = 0;
	private int clipHeight = 0;
	/**
	 * Horizontal margin of the clip frame, in dp.
	 */
	private static int borderDp = 20;
	
	private ZoomImageView zoomView;
	private ClipBorderView borderView;
	private ClipHost host;
	
	private int outputWidth = 500;
	private int outputHeight = 400;
	
	public ClipImageLayout(Context context) {
		super(context);
		initViews();
	}
	
	public ClipImageLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		initViews();
	}

	public ClipImageLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initViews();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// Every size change recomputes the frame and reloads the image, so any earlier pan or zoom
		// is lost.
		layoutClip();
	}
	
	private void initViews(){
		setBackgroundColor(Color.parseColor("#000000"));
		// The zoom view is added first and the border view second, so the border overlay draws on
		// top of the image.
		zoomView = new ZoomImageView(getContext(), metrics);
		addView(zoomView, new RelativeLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		borderView = new ClipBorderView(getContext(), metrics);
		addView(borderView);
	}
	
	private void layoutClip(){
		// The Context that inflates this layout must implement ClipHost, or this cast throws
		// ClassCastException.
		host = (ClipHost)getContext();
		outputWidth = host.getOutputWidth();
		outputHeight = host.getOutputHeight();
		//边距与原图比例的处理
		clipLeft = (int) TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, borderDp, getResources().getDisplayMetrics());
		clipWidth = getMeasuredWidth() - clipLeft * 2;
		clipHeight = (int)(clipWidth * ((double)outputHeight / outputWidth));
		clipTop = (getMeasuredHeight() - clipHeight) / 2;
		zoomView.loadImage(host.getSourceUri());
	}

	private class ZoomImageView extends ImageView{
		
		private Matrix matrix;
		
		private GestureDetector gestureDetector;
		private ScaleGestureDetector scaleDetector;
		private final float[] matrixValues = new float[9];
		private ClipMetrics metrics;
		private float minScale = 0;
		private float maxScale = 0;
		
		public ZoomImageView(Context context, ClipMetrics metrics) {
			super(context);
			setScaleType(ScaleType.MATRIX);
			this.metrics = metrics;
		}
		
		/**
		 * 加载图片,初始化显示参数
		 * @param imageUri
		 */
		public void loadImage(Uri imageUri){
			BitmapFactory.Options opts = new BitmapFactory.Options();
			// The first decode reads only the image size; the second decode, with a sample size,
			// loads the pixels.
			opts.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(imageUri.getPath(), opts);
			int width = opts.outWidth;
			int height = opts.outHeight;
			// Integer division gives the coarsest subsampling that still covers the frame on the
			// tighter axis. Example: 3000 x 2000 into a 640 x 512 frame gives max(4, 3) = 4, for a
			// 750 x 500 bitmap. Results below 1 decode at full size.
			opts.inSampleSize = Math.max( (width / metrics.getClipWidth()), (height / metrics.getClipHeight()));
			opts.inJustDecodeBounds = false;
			Bitmap bitmap = BitmapFactory.decodeFile(imageUri.getPath(),opts);
			// Falls back to a 1 x 1 bitmap when decoding fails, so the matrix and scale code below
			// still has a bitmap.
			if(bitmap == null){
				bitmap = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
			}
			setImageBitmap(bitmap);
			matrix = new Matrix();
			// Moves the bitmap so its centre lies on the frame centre.
			int dx = metrics.getClipLeft() + metrics.getClipWidth() / 2 - bitmap.getWidth() /2;
			int dy = metrics.getClipTop() + metrics.getClipHeight() / 2 - bitmap.getHeight() /2;
			matrix.postTranslate(dx, dy);
			float zoom_x = (float)metrics.getClipWidth() / bitmap.getWidth();
			float zoom_y = (float)metrics.getClipHeight() / bitmap.getHeight();
			// The larger ratio makes the image cover the frame. Example: 750 x 500 into 640 x 512
			// gives max(0.853, 1.024) = 1.024, so the height fits and the width overflows.
			float zoom = Math.max(zoom_x, zoom_y);
			// The pivot is the view centre. Because the frame is centred in the view, the scaled
			// image stays centred on the frame.
			matrix.postScale(zoom, zoom, getMeasuredWidth() / 2, getMeasuredHeight() / 2);
			setImageMatrix(matrix);
			// The initial cover scale is the zoom-out limit, and twice that is the zoom-in limit.
			minScale = zoom;
			maxScale = zoom * 2;
			initGestures();
		}
		
		@SuppressWarnings("deprecation")
		private void initGestures(){
			gestureDetector = new GestureDetector(getContext(), gestureListener);
			scaleDetector = new ScaleGestureDetector(getContext(), scaleListener);
			setOnTouchListener(touchListener);
		}
		
		private GestureDetector.SimpleOnGestureListener gestureListener = new GestureDetector.SimpleOnGestureListener(){
			@Override
			public boolean onDoubleTap(MotionEvent e) {
				boolean result = false;
				float x = e.getX();
				float y = e.getY();
				if(x > metrics.getClipLeft() && x < metrics.getClipLeft() + metrics.getClipWidth()){
					if(y > metrics.getClipTop() && y < metrics.getClipTop() + metrics.getClipHeight()){
						matrix.getValues(matrixValues);
						// Double tap toggles between the limits. From an intermediate scale it
						// snaps to the nearer limit. Example with min 1.0 and max 2.0: scale 1.6
						// is at least 1.5, so it goes to 2.0; scale 1.3 goes to 1.0. The tap point
						// is the pivot.
						if(matrixValues[Matrix.MSCALE_X] == minScale){
							matrix.postScale(maxScale / matrixValues[Matrix.MSCALE_X], maxScale / matrixValues[Matrix.MSCALE_X], x, y);
						} else if(matrixValues[Matrix.MSCALE_X] == maxScale){
							matrix.postScale(minScale / matrixValues[Matrix.MSCALE_X], minScale / matrixValues[Matrix.MSCALE_X], x, y);
						} else if(matrixValues[Matrix.MSCALE_X] >= (maxScale + minScale) / 2){
							matrix.postScale(maxScale / matrixValues[Matrix.MSCALE_X], maxScale / matrixValues[Matrix.MSCALE_X], x, y);
						} else {
							matrix.postScale(minScale / matrixValues[Matrix.MSCALE_X], minScale / matrixValues[Matrix.MSCALE_X], x, y);
						}
						// Zooming around the tap point can open a gap inside the frame; this
						// shifts the image back.
						constrainTranslation();
						setImageMatrix(matrix);
						result = true;
					}
				}
				return result;
			}
		};
		
		private ScaleGestureDetector.OnScaleGestureListener scaleListener = new ScaleGestureDetector.OnScaleGestureListener() {

			@Override
			public boolean onScale(ScaleGestureDetector detector) {
				
				// matrixValues was refreshed at the start of onTouch, before this detector
				// received the event, so it holds the current scale.
				float scale = matrixValues[Matrix.MSCALE_X];
				float scaleFactor = detector.getScaleFactor();
				if((scale < maxScale && scaleFactor > 1) || (scale > minScale && scaleFactor < 1)){
					// Clamps the factor so the resulting scale stays within the limits. Example:
					// at scale 1.9 with max 2.0, a factor of 1.1 would give 2.09, so the factor
					// becomes 2.0 / 1.9.
					if(scaleFactor * scale < minScale){
						scaleFactor = minScale / scale;
					}
					if(scaleFactor * scale > maxScale){
						scaleFactor = maxScale / scale;
					}
					// No edge correction happens here; the ACTION_MOVE branch of the same touch
					// event applies constrainTranslation afterwards.
					matrix.postScale(scaleFactor, scaleFactor, detector.getFocusX(), detector.getFocusY());
					setImageMatrix(matrix);
				}
				
				return true;
			}

			@Override
			public boolean onScaleBegin(ScaleGestureDetector detector) {
				return true;
			}

			@Override
			public void onScaleEnd(ScaleGestureDetector detector) {
				
			}
		};
		
		private OnTouchListener touchListener = new OnTouchListener() {

			private float lastX;
			private float lastY;
			private int lastPointerCount = 0;
			
			@Override
			public boolean onTouch(View view, MotionEvent event) {
				matrix.getValues(matrixValues);
				// A consumed double tap skips pinch and drag handling for that event.
				if(!gestureDetector.onTouchEvent(event)){
					scaleDetector.onTouchEvent(event);
					
					float x = 0, y = 0;
					int pointerCount = event.getPointerCount();
					// Drags follow the centroid of all pointers, so a two-finger pinch also pans.
					for(int i = 0; i < pointerCount; i++){
						x += event.getX(i);
						y += event.getY(i);
					}
					x /= pointerCount;
					y /= pointerCount;
					// Re-anchors when fingers are added or lifted. Example: with one finger at
					// (100,100), a second lands at (300,100) and the centroid jumps to (200,100);
					// without the reset the image would jump 100 px.
					if(pointerCount != lastPointerCount){
						lastX = x;
						lastY = y;
					}
					lastPointerCount = pointerCount;
					switch(event.getAction()){
					case MotionEvent.ACTION_MOVE:
						float dx = x - lastX;
						float dy = y - lastY;
						RectF rectF = getImageRect();
						// Panning is locked on any axis where the image is no larger than the
						// frame.
						if(rectF.width() <= metrics.getClipWidth()){
							dx = 0;
						}
						if(rectF.height() <= metrics.getClipHeight()){
							dy = 0;
						}
						matrix.postTranslate(dx, dy);
						constrainTranslation();
						setImageMatrix(matrix);
						lastX = x;
						lastY = y;
						break;
					case MotionEvent.ACTION_UP:
						// Zeroing the count makes the next touch re-anchor lastX and lastY.
						lastPointerCount = 0;
						break;
					case MotionEvent.ACTION_CANCEL:
						lastPointerCount = 0;
						break;
					}
				}
				// Always consumes the event, so the view keeps receiving the rest of the gesture.
				return true;
			}
		};
		
		/**
		 * Returns the drawable's bounds mapped through the current matrix into view coordinates,
		 * or an empty rectangle when there is no drawable.
		 */
		private RectF getImageRect(){
			RectF rectF = new RectF();
			Drawable drawable = getDrawable();
			if(drawable != null){
				rectF.set(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
				matrix.mapRect(rectF);
			}
			return rectF;
		}
		
		//属性值的约束
		private void constrainTranslation(){
			RectF rectF = getImageRect();
			float dx = 0, dy = 0;
			int width = getWidth();
			int height = getHeight();
			int clipLeft = metrics.getClipLeft();
			int clipTop = metrics.getClipTop();
			// Applies only when the image spans the frame on that axis; the 0.01 absorbs float
			// rounding. Any gap between an image edge and the frame is then closed. Example:
			// rect.left = 60 with clipLeft = 40 gives dx = -20.
			if(rectF.width() + 0.01 >= width - 2 * clipLeft){
				if(rectF.left > clipLeft){
					dx = -rectF.left + clipLeft;
				}
				if(rectF.right < width - clipLeft){
					dx = width - clipLeft - rectF.right;
				}
			}
			// height - 2 * clipTop equals clipHeight, or clipHeight + 1 when the centring halved
			// an odd remainder.
			if(rectF.height() + 0.01 >= height - 2 * clipTop){
				if(rectF.top > clipTop){
					dy = -rectF.top + clipTop;
				}
				if(rectF.bottom < height - clipTop){
					dy = height - clipTop - rectF.bottom;
				}
			}
			matrix.postTranslate(dx, dy);
		}
		
		public Bitmap getClippedBitmap(){
			// Renders the view as currently displayed, including its matrix, into a view-sized
			// bitmap, then crops the frame from it. This needs a laid-out view, because a zero
			// width or height makes createBitmap throw.
			Bitmap zoomedImage = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(zoomedImage);
			draw(canvas);
			Matrix squareMatrix = new Matrix();
			// Example: a 640 x 512 frame with a 500 x 400 output scales by 0.78125 on both axes,
			// giving a 500 x 400 result.
			squareMatrix.postScale((float)metrics.getOutputWidth() / metrics.getClipWidth(), (float)metrics.getOutputHeight() / metrics.getClipHeight());
			return Bitmap.createBitmap(zoomedImage, metrics.getClipLeft(), metrics.getClipTop(), metrics.getClipWidth(), metrics.getClipHeight(), squareMatrix, true);
		}
	}
	
	private class ClipBorderView extends View{

		private Paint paint;
		private int strokeWidth = 1;
		private ClipMetrics metrics;
		
		public ClipBorderView(Context context, ClipMetrics metrics){
			super(context);
			this.metrics = metrics;
			// Converts the 1 dp stroke to pixels once, at construction.
			strokeWidth = (int) TypedValue.applyDimension(
					TypedValue.COMPLEX_UNIT_DIP, strokeWidth, getResources().getDisplayMetrics());
			paint = new Paint();
			paint.setAntiAlias(true);
		}
		
		@Override
		protected void onDraw(Canvas canvas) {
			super.onDraw(canvas);
			int clipTop = metrics.getClipTop();
			int clipLeft = metrics.getClipLeft();
			
			paint.setColor(Color.parseColor("#aa000000"));
			paint.setStyle(Paint.Style.FILL);
			// Four translucent strips cover everything outside the frame: the full-height left and
			// right margins, then the top and bottom bands between them.
			canvas.drawRect(0, 0, clipLeft, getHeight(), paint);
			canvas.drawRect(getWidth() - clipLeft, 0, getWidth(), getHeight(), paint);
			canvas.drawRect(clipLeft, 0, getWidth() - clipLeft, clipTop, paint);
			canvas.drawRect(clipLeft, getHeight() - clipTop, getWidth() - clipLeft, getHeight(), paint);
			
			paint.setColor(Color.parseColor("#FFFFFF"));
			paint.setStrokeWidth(strokeWidth);
			paint.setStyle(Paint.Style.STROKE);
			// The frame outline uses the same bounds that constrainTranslation enforces on the
			// image.
			canvas.drawRect(clipLeft, clipTop, getWidth() - clipLeft, getHeight() - clipTop, paint);
		}
	}
	
	/**
	 * Implemented by the Context that hosts the layout; it is read on every size change.
	 */
	public interface ClipHost{
		Uri getSourceUri();
		int getOutputWidth();
		int getOutputHeight();
	}
	
	private interface ClipMetrics{
		int getClipLeft();
		int getClipTop();
		int getOutputWidth();
		int getOutputHeight();
		int getClipWidth();
		int getClipHeight();
	}
	
	/**
	 * Call only after layout, for the reason given in getClippedBitmap.
	 */
	public Bitmap getBitmap(){
		return zoomView.getClippedBitmap();
	}
}
