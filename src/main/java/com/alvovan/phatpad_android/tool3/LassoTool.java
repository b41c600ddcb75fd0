/*
 * Erases whatever a hand-drawn loop touches. touchDown lays a full-view InkEntity with eraser
 * paint over the page, touchMove extends its path and draw paints it. touchUp hit-tests every
 * entity in the shared collection against the finished loop, hands the hits to deleteEntities and
 * then removes the temporary entity. Image and text entities are tested by their scaled bounds
 * against the polygon, while ink and shape entities are tested against rectangles that InkGeometry
 * builds along the curve.
 */
package com.alvovan.phatpad_android.tool3;

import android.graphics.Canvas;
import android.graphics.PointF;
import android.graphics.RectF;
import android.view.MotionEvent;

import com.alvovan.phatpad_android.PadState;
import com.alvovan.phatpad_android.entity.CanvasEntity;
import com.alvovan.phatpad_android.entity.InkEntity;
import com.alvovan.phatpad_android.entity.InkEntityBase;
import com.alvovan.phatpad_android.entity.ShapeEntity;
import com.alvovan.phatpad_android.util.InkGeometry;
import com.alvovan.phatpad_android.widget.InkView;
import com.alvovan.phatpad_android.widget.common.AbsoluteLayout;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;

/**
 * Lasso tool: draws a temporary loop and, on release, collects every entity the loop touches and
 * passes them to the view's deleteEntities.
 */
public final class LassoTool implements InkTool, Serializable
{
	private final InkView view;

	private InkEntityBase entity;

	private final Collection<CanvasEntity> entities;

	final long shapeCode = 0x40;

	public LassoTool( InkView _view, Collection<CanvasEntity> _entities )
	{

		view = _view;

		entities = _entities;
	}

	public void touchDown( float x, float y, int pointerCount )
	{

		int viewWidth = view.getWidth();
		int viewHeight = view.getHeight();

		// Before the view has a laid-out size no entity is made, and whatever the field held from
		// the previous gesture stays there for touchMove and touchUp.
		if( viewWidth <= 0 || viewHeight <= 0 )
		{
			return;
		}

		entity = new InkEntity( view );

		// The entity covers the whole view from the origin so any point of the loop can be drawn
		// into it.
		AbsoluteLayout.LayoutParams layout = new AbsoluteLayout.LayoutParams( viewWidth, viewHeight, 0, 0 );
		entity.setLayoutParams( layout );

		view.addView( entity );

		entity.clear();
		entity.setUpEraserPaint();
		entity.onTouchDown( x, y, view.getZoomFactor() );
	}

	public void touchUp( float x, float y, int pointerCount )
	{

		entity.onTouchUp( x, y, pointerCount );

		float zoom = view.getZoomFactor();

		Collection<CanvasEntity> selection = new ArrayList<CanvasEntity>();

		// did we get a lasso of sorts?
		PointF[] poly = entity.getPolygon();
		// Fewer than four points cannot enclose anything, so short taps skip the hit test and only
		// the cleanup below runs.
		if( poly != null && poly.length > 3 )
		{
			Collection<RectF> rects = InkGeometry.curveToRects( poly );

			for( CanvasEntity selectable : entities )
			{
				boolean selected = false;

				// Slot 0 holds the current curve rectangle and slot 1 the previous one, so
				// consecutive rectangles are tested joined as well as alone.
				RectF[] hitTestRects = new RectF[2];

				switch( selectable.getType() )
				{
					case Image:
					case Text:

						RectF scaledBasic = selectable.getScaledBounds( zoom );
						selected = selectable.intersectsPolygon( scaledBasic, Arrays.asList( entity.getPolygon() ) );

						break;

					case Ink:

						for( RectF rect : rects )
						{

							// On the first rectangle slot 0 is still null, so slot 1 stays null
							// and no test runs. From the second rectangle on, slot 1 is a copy of
							// the previous rectangle, joined with the current one before testing.
							hitTestRects[1] = hitTestRects[0] == null ? hitTestRects[0] : new RectF( hitTestRects[0] );
							hitTestRects[0] = new RectF( rect );

							if( hitTestRects[0] != null && hitTestRects[1] != null )
							{
								hitTestRects[1].union( hitTestRects[0] );
								// Both tests pass the current zoom so the entity compares against
								// its drawn size; the first hit ends the rectangle loop for this
								// entity.
								if( selectable.overlaps( hitTestRects[1], view.getZoomFactor() ) )
								{
									PointF origin = ( (InkEntity) selectable ).getOrigin();
									hitTestRects[1].offset( -origin.x, -origin.y );
									selected = true;
									break;
								}

								if( selectable.overlaps( hitTestRects[0], view.getZoomFactor() ) )
								{
									PointF origin = ( (InkEntity) selectable ).getOrigin();
									hitTestRects[0].offset( -origin.x, -origin.y );
									selected = true;
									break;
								}

							}
						}

						break;

					case Shape:
						for( RectF rect : rects )
						{

							hitTestRects[1] = hitTestRects[0] == null ? hitTestRects[0] : new RectF( hitTestRects[0] );
							hitTestRects[0] = new RectF( rect );

							if( hitTestRects[0] != null && hitTestRects[1] != null )
							{
								hitTestRects[1].union( hitTestRects[0] );
								if( selectable.overlaps( hitTestRects[1], view.getZoomFactor() ) )
								{
									PointF origin = ( (ShapeEntity) selectable ).getOrigin();
									hitTestRects[1].offset( -origin.x, -origin.y );
									selected = true;
									break;
								}

								if( selectable.overlaps( hitTestRects[0], view.getZoomFactor() ) )
								{
									PointF origin = ( (ShapeEntity) selectable ).getOrigin();
									hitTestRects[0].offset( -origin.x, -origin.y );
									selected = true;
									break;
								}

							}
						}
						break;

				}

				if( selected )
				{
					// Each hit marks the document as needing a save before deleteEntities runs.
					PadState.getInstance().sdkManager.markNeedToSave();
					selection.add( selectable );
				}

			}

			view.deleteEntities( selection.toArray( new CanvasEntity[selection.size()] ) );

		}

		// Removal and invalidation of the loop's rounded bounds run whether or not anything was
		// erased, so the loop disappears after every release.
		view.removeEntity( entity );

		view.invalidateChild( entity, entity.getRoundedRect( view.getZoomFactor() ) );
		entity.requestLayout();

		entity.clear();
	}

	public void touchMove( float x, float y, int pointerCount )
	{
		if( entity != null )
		{
			entity.onTouchMove( x, y, view.getZoomFactor() );
		}
	}

	public void draw( Canvas canvas )
	{
		if( entity != null && false == entity.isEmptyShape() )
		{
			entity.onDraw( canvas );
		}
	}

	@Override
	public void touchCancel( float x, float y, int pointerCount )
	{
	}

	@Override
	public void handleEvent( MotionEvent event, InkView view )
	{
	}

}
