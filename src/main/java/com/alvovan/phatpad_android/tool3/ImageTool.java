/*
 * Places a bitmap on the page as a new ImageEntity. addImage sizes it to half the shorter side of
 * the scroll view and centres it on the visible area, keeping it inside the view. It then adds it
 * to the shared entity collection, the view and the command list, switches to marquee mode and
 * outlines it with the selection box. Touch handling and drawing are empty, so the tool acts only
 * through addImage.
 */
package com.alvovan.phatpad_android.tool3;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PointF;
import android.os.Debug;
import android.util.Log;
import android.view.MotionEvent;

import com.alvovan.phatpad_android.command.EntityVisibilityCommand;
import com.alvovan.phatpad_android.entity.CanvasEntity;
import com.alvovan.phatpad_android.entity.ImageEntity;
import com.alvovan.phatpad_android.paper.ToolMode;
import com.alvovan.phatpad_android.widget.InkView;
import com.alvovan.phatpad_android.widget.TwoDScrollView;
import com.alvovan.phatpad_android.widget.common.AbsoluteLayout;

import java.io.Serializable;
import java.util.Collection;

public final class ImageTool implements InkTool, Serializable
{
	private final InkView view;
	private final Collection<CanvasEntity> entities;

	private ImageEntity imageEntity;

	private final SelectionController selectionController;

	public ImageTool( InkView _view, Collection<CanvasEntity> _entities, SelectionController _selectionController )
	{

		view = _view;

		entities = _entities;

		selectionController = _selectionController;

	}

	public void touchDown( float x, float y, int pointerCount )
	{

	}

	public void touchUp( float x, float y, int pointerCount )
	{

	}

	public void touchMove( float x, float y, int pointerCount )
	{

	}

	public void draw( Canvas canvas )
	{

	}

	@Override
	public void touchCancel( float x, float y, int pointerCount )
	{
	}

	@Override
	public void handleEvent( MotionEvent event, InkView view )
	{
	}

	public void addImage( Bitmap bm )
	{
		final int PAGE_BORDER_PIXELS = 4;
		final TwoDScrollView scrollView = view.getScrollView();
		final int scrollX = scrollView.getScrollX();
		final int scrollY = scrollView.getScrollY();

		Log.d( "PhatPad addEntity", "" + Debug.getNativeHeapAllocatedSize() );

		imageEntity = new ImageEntity( view );

		imageEntity.setImageBitmap( bm );

		// Height is fitted to half the shorter scroll-view side and width is scaled by the same
		// factor. For example, a 400x300 image at zoom 2 in an 800x600 scroll view gives 800x600
		// and shorter 600, so scale is 600/300 = 2 and the result is 400x300.
		int width = (int) ( imageEntity.getImageWidth() * view.getZoomFactor() );
		int height = (int) ( imageEntity.getImageHeight() * view.getZoomFactor() );
		int shorter = Math.min( scrollView.getHeight(), scrollView.getWidth() );
		float scale = (float) height / ( shorter / 2 );
		width = (int) ( width / scale );
		height = (int) ( height / scale );

		// The visible area is the smaller of scroll view and page on each axis, so a page smaller
		// than the screen is centred on the page.
		int scrollerWidth = scrollView.getWidth() > view.getWidth() ? view.getWidth() : scrollView.getWidth();
		int scrollerHeight = scrollView.getHeight() > view.getHeight() ? view.getHeight() : scrollView.getHeight();
		int x = ( scrollerWidth / 2 ) + scrollX - ( width / 2 );
		int y = ( scrollerHeight / 2 ) + scrollY - ( height / 2 );

		// The image is clamped inside the page with a 4-pixel margin; e.g. a 1000-wide view, width
		// 400 and x 700 gives x = 1000 - 400 - 4 = 596.
		if( x + width > view.getWidth() )
		{
			x = view.getWidth() - width - PAGE_BORDER_PIXELS;
		}
		else if( x < 0 )
		{
			x = PAGE_BORDER_PIXELS;
		}

		if( y + height > view.getHeight() )
		{
			y = view.getHeight() - height - PAGE_BORDER_PIXELS;
		}
		else if( y < 0 )
		{
			y = PAGE_BORDER_PIXELS;
		}

		entities.add( imageEntity );

		final AbsoluteLayout.LayoutParams layout = new AbsoluteLayout.LayoutParams( width, height, x, y );

		view.setMode( ToolMode.Marquee );

		imageEntity.setLayoutParams( layout );

		// The old selection is dropped and the box is set around the new image instead.
		selectionController.getSelection().clear();

		selectionController.getSelectionBox().setCorners( new PointF( x, y ), x + width, y + height );

		view.addView( imageEntity );

		view.addCommand( new EntityVisibilityCommand( view, imageEntity ) );

	}

}
