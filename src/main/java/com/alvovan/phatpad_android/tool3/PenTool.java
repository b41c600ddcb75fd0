/*
 * Draws freehand strokes into one reusable full-view InkEntity and commits each finished stroke.
 * With the erase gesture on, a stroke recognized as a scratch-out deletes the entities it crosses.
 * Any other stroke goes to PhatPadSDKManager, is kept as ink or replaced by the recognized shape,
 * and is added to the entity collection and recorded as an EntityVisibilityCommand. prepareEntity
 * then readies a fresh entity. While a selection exists, or after a long press reported through
 * handleEvent, touches go to the SelectionController instead of drawing.
 */
package com.alvovan.phatpad_android.tool3;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.PointF;
import android.graphics.RectF;
import android.view.MotionEvent;

import com.alvovan.phatpad.sdk.PhatPadSDKManager;
import com.alvovan.phatpad.sdk.StrokeAttributes;
import com.alvovan.phatpad_android.command.EntityVisibilityCommand;
import com.alvovan.phatpad_android.entity.CanvasEntity;
import com.alvovan.phatpad_android.entity.InkEntity;
import com.alvovan.phatpad_android.entity.InkEntityBase;
import com.alvovan.phatpad_android.entity.ShapeEntity;
import com.alvovan.phatpad_android.preference.MainSettings;
import com.alvovan.phatpad_android.util.InkGeometry;
import com.alvovan.phatpad_android.widget.InkView;
import com.alvovan.phatpad_android.widget.common.AbsoluteLayout;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

/**
 * Class that draws animated pen ink and fills the ink entities.
 */

public final class PenTool implements InkTool, Serializable {

	private final InkView view;

	private InkEntityBase entity;
	private final Collection<CanvasEntity> entities;
	private final Context context;
	/**
	 * Position of the last long-press event, used as the centre of the 10-pixel dead zone in
	 * touchMove.
	 */
	private float lastX;
	private float lastY;

	private final SelectionController selectionController;

	/**
	 * These flags are static and public, so every PenTool and outside code share one value;
	 * handleEvent and touchCancel set them and touchUp resets them.
	 */
	public static boolean longPressed = false;
	public static boolean cancelled = false;
	
    final long scratchOutCode = 0x40;

	public PenTool( InkView _view, Collection<CanvasEntity> _entities, SelectionController _selectionController ) {
		view = _view;
		selectionController = _selectionController;
		context = view.getContext();
		entities = _entities;
	}
	
	public synchronized void prepareEntity() {
		final int viewWidth = view.getWidth();
		final int viewHeight = view.getHeight();

		if (viewWidth <= 0 || viewHeight <= 0)
			return;

		if (entity == null) {
			entity = new InkEntity(view);
			AbsoluteLayout.LayoutParams layout = new AbsoluteLayout.LayoutParams(viewWidth, viewHeight, 0, 0);
			entity.setLayoutParams(layout);

			view.addView(entity);
		}
		else {
			entity.clear();
			// A reused entity is cleared and kept as the view's last child, being re-added if it
			// was detached, so the new stroke is drawn above everything added since.
			int index = view.indexOfChild(entity);
			if (index < 0)
				view.addView(entity);
			else if( view.getChildCount() - 1 > index ) {
				// not the topmost child: add it again at the end so it is drawn last
				view.removeView(entity);
				view.addView(entity);
			}
		}
	}

	public void touchDown( float x, float y, int pointerCount ) {
		
		view.prepareInkEntity();
		
    	List<CanvasEntity> selected = view.getEntityManager().getSelectedEntities();
    	// Only the first selected entity decides. A touch inside its zoomed bounds or on a corner
    	// handle goes to the selection controller, and any other touch drops the selection and
    	// starts a stroke.
    	if (selected.size() > 0) {
            entity.clear();
            CanvasEntity selectable = selected.get(0);

    		float zoomFactor = view.getZoomFactor();
    		RectF scaledBasic = selectable.getScaledBounds(zoomFactor);

    		if (scaledBasic.contains(x, y) || 
    				selectionController.findCorner(scaledBasic, x, y) != CornerHandle.none) {
    			selectionController.touchDown(x, y, pointerCount);
    		}
    		else {
                startStroke(x, y);
    		}
    	}
    	else {
            startStroke(x, y);
    	}
	}
	
	private void startStroke(float x, float y) {
		selectionController.clearSelection();
        entity.clear();
        entity.setUpPaint(view.getPenColor(), view.getPenWidth());
        entity.onTouchDown(x, y, view.getZoomFactor());
	}

	public void touchUp( float x, float y, int pointerCount ) {
		// The early returns below come in this order: a long press, a stroke with no shape, then
		// an active selection. Each ends the gesture without committing ink.
		cancelled = false;
		
		if( longPressed ) {
			longPressed = false;
			entity.clear();
			if( selectionController.getSelection().size() > 0 ) {
				selectionController.touchUp( x, y, pointerCount );
			}
			return;
		}
		
		if( entity.isEmptyShape() ) {
			entity.clear();
			if (selectionController.getSelection().size() > 0) {
				selectionController.touchUp(x, y, pointerCount);
			}
			return;
		}
		
		if( selectionController.getSelection().size() > 0 ) {
			selectionController.touchUp( x, y, pointerCount );
			return;
		}
		
		float zoomFactor = view.getZoomFactor();
		entity.onTouchUp( x, y, zoomFactor );
		
		Collection<CanvasEntity> selected = new ArrayList<CanvasEntity>();
		PointF[] poly = entity.getPolygon();
		
		// did we get a scratch-out?
		if( MainSettings.isEraseGestureEnabled( context ) && scratchOutCode == PhatPadSDKManager.recognizeShape( poly, poly.length )  ) {
			
			// The polygon is unscaled; the entities are hit-tested where they are drawn at the zoom.
			for( PointF p : poly )
				p.set( p.x * zoomFactor, p.y * zoomFactor );
			Collection<RectF> rects = InkGeometry.curveToRects( poly );
			
			for( CanvasEntity selectable : entities )
			{
				RectF[] hitTestRects = new RectF[ 2 ];
				boolean hit = false;

				switch ( selectable.getType() )
				{
					case Ink: {
						for( RectF rect : rects ) {
							// Same pairing as a sliding window: slot 1 takes the previous
							// rectangle and is joined with the current one before both are tested.
							hitTestRects[1] = hitTestRects[0];
							hitTestRects[0] = new RectF( rect );
							if( hitTestRects[0] != null && hitTestRects[1] != null ) {
								hitTestRects[ 1 ].union( hitTestRects[ 0 ] );
								if( selectable.overlaps( hitTestRects[ 1 ], zoomFactor ) ) {
									PointF origin = ( (InkEntity) selectable).getOrigin();
									hitTestRects[ 1 ].offset( -origin.x,	-origin.y );
									hit = true;
									break;
								}

								if( selectable.overlaps( hitTestRects[ 0 ], zoomFactor ) ) {
									PointF origin = ( (InkEntity) selectable ).getOrigin();
									hitTestRects[ 0 ].offset( -origin.x, -origin.y );
									hit = true;
									break;
								}
							}
						}

						break;
					}
					case Shape: 
						RectF scaledBasic =	selectable.getScaledBounds(zoomFactor);
						List<PointF> polygon = Arrays.asList(poly);
						hit = ( (ShapeEntity) selectable ).intersectsPolygon(scaledBasic, polygon);
						break;
					// Image and text are tested against the bounding box of the scratch-out
					// stroke, not its polygon.
					case Image:
					case Text:
						scaledBasic = entity.getScaledBounds(zoomFactor);
						hit = selectable.intersectsRect(scaledBasic, zoomFactor);
						break;
				}
				
				if(hit) {
					selected.add( selectable );
				}
			}
			
			view.deleteEntities( selected.toArray( new CanvasEntity[ selected.size() ] ) );

			entity.clear();
		} else {
			// Only a stroke the SDK accepts is committed; otherwise the ink entity is left as it
			// is.
			if(PhatPadSDKManager.addStroke( poly, entity.getStrokeWidth(), entity.getColorAbgr(), entity.getZOrder(true) ) == true) {
				if(MainSettings.isDetectShapesEnabled(context)) {
					int count = PhatPadSDKManager.getStrokesCount();
					StrokeAttributes sa = PhatPadSDKManager.getStroke(count - 1);
					// check if PPSDK recognized shape and converted stroke to entity
					if (sa.getPoints().size() != entity.getDrawPoints( ).size()) {
						RectF enRect = entity.getBounds( );
						view.removeEntity(entity);
						// move the recognized stroke onto the centre of the drawn ink
						RectF srect = sa.getMaxRectF();
						// For example, drawn ink centred at (100, 100) and a recognized shape
						// centred at (90, 110) give dx 10 and dy -10, and both the stroke and each
						// of its points are moved.
						float dx = enRect.centerX( )- srect.centerX( );
						float dy = enRect.centerY( )- srect.centerY( );
						sa.offset(dx,dy);
						for (PointF p : sa.getPoints()) {
							p.offset(dx, dy);
						}
						entity = view.addStroke(sa);
					}
					else {    
						entities.add( entity );
					}
				} 
				else {
					PhatPadSDKManager.getStrokesCount();
					entities.add(entity);
				}
	
				// record the new entity as a command of the view
				EntityVisibilityCommand command = new EntityVisibilityCommand(view, entity);
				view.addCommand( command );
				// Clearing the field makes prepareEntity build a new InkEntity instead of reusing
				// the committed one.
				entity = null;
	
				// create a new entity for the stroke
				prepareEntity( );
			}
		}
	}

	public void touchMove( float x, float y, int pointerCount ) {
		// After a long press, movement within 10 pixels of the press on both axes only clears the
		// ink; e.g. a press at (100, 100) ignores (105, 108) but not (115, 100).
		if(longPressed && (StrictMath.abs(lastX - x) <= 10) && (StrictMath.abs(lastY - y) <= 10) ) {
			entity.clear();
			return;
		}
		
		boolean isSelected = selectionController.getSelection().size() > 0;
		
		// Beyond that zone, a long press without a selection keeps clearing and an active
		// selection is moved by the controller; only otherwise does the stroke grow.
		if( longPressed && isSelected == false ) {
			entity.clear();
		} else if( isSelected ) {
			selectionController.touchMove(x, y, pointerCount);			
		} else {
			if( entity != null ) {
				entity.onTouchMove( x, y, view.getZoomFactor() );
			}
		}
	}

	public void draw( Canvas canvas ) {
		if( entity != null && false == entity.isEmptyShape() ) {
			entity.onDraw( canvas );
		}
	}

	@Override
	public void touchCancel( float x, float y, int pointerCount ) {
		cancelled = true;
		entity.clear();
	}

	@Override
	public void handleEvent(MotionEvent event, InkView view) {
		lastX = event.getX();
		lastY = event.getY();
		// A long press discards the partial stroke and hands the event to the selection
		// controller.
		if( entity != null ) entity.clear();
		longPressed = true;
		selectionController.handleEvent(event, view);
	}

}
