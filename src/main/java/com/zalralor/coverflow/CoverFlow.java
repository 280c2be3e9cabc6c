package com.zalralor.coverflow;

import android.content.Context;
import android.graphics.Camera;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Transformation;
import android.widget.Gallery;

/**
 * A Gallery that draws its items as covers: the centred item faces the viewer, the others turn
 * away about the vertical axis and move back, the more the further they are from the centre.
 * Items use CoverFlow.LayoutParams (the Gallery's). setSkipLayout(true) keeps the current layout
 * when a layout pass is asked for without a size change (e.g. a title next to the covers changing
 * during a fling); setSkipLayout(false) lays out normally again.
 */
public class CoverFlow extends Gallery
{
	/** The largest turn of an item, in degrees. */
	private static final int MAX_ROTATION_ANGLE = 60;
	/** How far back (negative z) the turned items move at most. */
	private static final int MAX_ZOOM = -120;

	private final Camera camera = new Camera();
	private int coverflowCenter;
	private boolean skipLayout = false;

	public CoverFlow(Context context)
	{
		super(context);
		init();
	}

	public CoverFlow(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		init();
	}

	public CoverFlow(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		init();
	}

	private void init()
	{
		// Without this, getChildStaticTransformation is not called for the children.
		setStaticTransformationsEnabled(true);
	}

	public void setSkipLayout(boolean skipLayout)
	{
		this.skipLayout = skipLayout;
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b)
	{
		// The first layout and any size change always go through.
		if (skipLayout && !changed && getChildCount() > 0)
			return;
		super.onLayout(changed, l, t, r, b);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh)
	{
		// Cached here and reused for every child while drawing.
		coverflowCenter = getCenterOfCoverflow();
		super.onSizeChanged(w, h, oldw, oldh);
	}

	private int getCenterOfCoverflow()
	{
		// The middle of the area inside the padding: width 400 with padding 20 left and 40 right
		// gives (400 - 60) / 2 + 20 = 190.
		return (getWidth() - getPaddingLeft() - getPaddingRight()) / 2 + getPaddingLeft();
	}

	private static int getCenterOfView(View view)
	{
		return view.getLeft() + view.getWidth() / 2;
	}

	@Override
	protected boolean getChildStaticTransformation(View child, Transformation t)
	{
		final int childCenter = getCenterOfView(child);
		final int childWidth = child.getWidth();
		int rotationAngle = 0;

		t.clear();
		t.setTransformationType(Transformation.TYPE_MATRIX);

		// Still 0 before the first size change, so it is computed here on demand.
		if (coverflowCenter == 0)
			coverflowCenter = getCenterOfCoverflow();

		// childWidth > 0 avoids dividing by zero for a child not yet laid out.
		if (childCenter != coverflowCenter && childWidth > 0)
		{
			// One child width from the centre gives 60 degrees, half a width gives 30. Children
			// left of the centre get a positive angle. The result is clamped to ±60.
			rotationAngle = (int) (((float) (coverflowCenter - childCenter) / childWidth) * MAX_ROTATION_ANGLE);
			if (Math.abs(rotationAngle) > MAX_ROTATION_ANGLE)
				rotationAngle = rotationAngle < 0 ? -MAX_ROTATION_ANGLE : MAX_ROTATION_ANGLE;
		}
		transformImageBitmap(child, t, rotationAngle);

		// Newer platforms cache the drawing of children; the turn changes while scrolling.
		child.invalidate();
		return true;
	}

	private void transformImageBitmap(View child, Transformation t, int rotationAngle)
	{
		// The camera is shared by all children; save and restore start each child from the same
		// state.
		camera.save();
		final Matrix imageMatrix = t.getMatrix();
		// Uses the size from the layout params when one is set, else the laid-out size, for the
		// pivot.
		final int height = child.getLayoutParams() != null && child.getLayoutParams().height > 0
				? child.getLayoutParams().height : child.getHeight();
		final int width = child.getLayoutParams() != null && child.getLayoutParams().width > 0
				? child.getLayoutParams().width : child.getWidth();
		final int rotation = Math.abs(rotationAngle);

		// The further from the centre, the further back.
		camera.translate(0.0f, 0.0f, 100.0f);
		if (rotation < MAX_ROTATION_ANGLE)
		{
			// The net z is 100 + MAX_ZOOM + 1.5 × rotation: -20 at the centre and +40 at 40
			// degrees.
			float zoomAmount = (float) (MAX_ZOOM + (rotation * 1.5));
			camera.translate(0.0f, 0.0f, zoomAmount);
		}
		else
		{
			camera.translate(0.0f, 0.0f, MAX_ZOOM);
		}

		camera.rotateY(rotationAngle);
		camera.getMatrix(imageMatrix);
		// Turn about the item's own centre.
		imageMatrix.preTranslate(-(width / 2.0f), -(height / 2.0f));
		imageMatrix.postTranslate((width / 2.0f), (height / 2.0f));
		camera.restore();
	}
}
