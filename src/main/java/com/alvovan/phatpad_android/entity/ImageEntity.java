/*
 * Shows a decoded bitmap as a movable, resizable entity inside the ink view's absolute layout, and
 * records the bitmap's pixel size for resize limits. Position is held in bounds in unzoomed units.
 * move, applyScale, setBounds and resize each change bounds first, then multiply it by the zoom
 * factor, write the result into the AbsoluteLayout.LayoutParams and call layout so the view
 * matches at once. Hit tests compare a screen-space selection with the scaled bounds or the
 * laid-out view edges, and toPngBytes re-encodes the shown bitmap.
 */
package com.alvovan.phatpad_android.entity;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.alvovan.phatpad.sdk.ImageAttributes;
import com.alvovan.phatpad_android.tool3.CornerHandle;
import com.alvovan.phatpad_android.command.EntityVisibilityCommand;
import com.alvovan.phatpad_android.paper.ToolMode;
import com.alvovan.phatpad_android.util.InkGeometry;
import com.alvovan.phatpad_android.util.StorageUtils;
import com.alvovan.phatpad_android.widget.InkView;
import com.alvovan.phatpad_android.widget.common.AbsoluteLayout;
import com.alvovan.phatpad_android.widget.selector.PopupUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.List;

/**
 * The Class ImageEntity.
 */
public class ImageEntity extends ImageView implements CanvasEntity {

	/**
	 * Instantiates a new image entity.
	 * 
	 * @param inkView
	 *            the ink view
	 * 
	 */
	public ImageEntity(InkView inkView) {
		super(inkView.getContext());
		init(inkView);
		// Unlocked, so later setLayoutParams calls rebuild bounds from the zoomed params.
		layoutLocked = false;
	}

	/**
	 * Shared by the public constructors. FIT_XY stretches the bitmap to the layout rectangle, so
	 * resize can change its aspect ratio.
	 */
	private void init(InkView inkView) {
		view = inkView;
		bounds = new RectF();
		setScaleType(ScaleType.FIT_XY);
	}

	@Override
	public void setImageBitmap(Bitmap bitmap) {
		// The bitmap must be non-null, because its size is read right after. BitmapFactory returns
		// null for undecodable data, which then throws NullPointerException here.
		super.setImageBitmap(bitmap);
		imageHeight = bitmap.getHeight();
		imageWidth = bitmap.getWidth();
	}

	/**
	 * Sets the image file.
	 * 
	 * @param file
	 *            the image file
	 * @throws FileNotFoundException
	 *             the file not found exception
	 */
	public void setImageFile(File file) throws FileNotFoundException {
		Bitmap bitmap = decodeFile(file);
		setImageBitmap(bitmap);

		imageHeight = bitmap.getHeight();
		imageWidth = bitmap.getWidth();
	}

	/**
	 * Construct new image entity from image attributes.
	 * 
	 * @param view
	 *            the ink view
	 * @param imageProps
	 *            the image attributes
	 */
	public ImageEntity(InkView view, ImageAttributes imageProps) {
		super(view.getContext());
		// Locked, so setLayoutParams calls made after construction keep the bounds set from the
		// attributes instead of recomputing them from params.
		layoutLocked = true;
		init(view);
		// create bitmap
		try {
			setImage(imageProps.getData());
			mZOrder = imageProps.getZOrder();
			// Creating an image from attributes also switches the ink view to Marquee mode.
			view.setMode(ToolMode.Marquee);

			AbsoluteLayout.LayoutParams lp =
					new AbsoluteLayout.LayoutParams(imageProps.getWidth(),
							imageProps.getHeight(), imageProps.getLeft(),
							imageProps.getTop());
			bounds.set(imageProps.getLeft(), imageProps.getTop(),
					imageProps.getLeft() + imageProps.getWidth(),
					imageProps.getTop() + imageProps.getHeight());
			// Calls the superclass directly, so the override does not touch bounds. The params are
			// in attribute units, which are zoom 1, and the next step rescales them when the view
			// is zoomed.
			super.setLayoutParams(lp);
			if (view.getZoomFactor() != 1.0) {
				applyScale(view.getZoomFactor());
			}
		} catch (IOException e) {
			e.getMessage();
		}
	}

	/**
	 * Set image bytes.
	 * 
	 * @param bytes
	 *            the image bytes
	 */
	public void setImage(byte[] bytes) throws IOException {
		Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
		setImageBitmap(bitmap);

		imageHeight = bitmap.getHeight();
		imageWidth = bitmap.getWidth();
	}

	/**
	 * Decodes an image file.
	 * 
	 * @param f
	 *            the image file
	 * @return the bitmap
	 * @throws FileNotFoundException
	 *             the file not found exception
	 */
	private static Bitmap


			decodeFile(File f) throws FileNotFoundException {
		FileInputStream is = null;
		try {
			is = new FileInputStream(f);
			// Returns null if the stream is not a decodable image. The finally block closes the
			// stream either way.
			return BitmapFactory.decodeStream(is);
		} finally {
			StorageUtils.closeQuietly(is);
		}
	}

	/**
	 * Gets the image height.
	 * 
	 * @return the image height
	 */
	public final int getImageHeight() {
		return imageHeight;
	}

	/**
	 * Gets the image width.
	 * 
	 * @return the image width
	 */
	public final int getImageWidth() {
		return imageWidth;
	}

	@Override
	public void setLayoutParams(ViewGroup.LayoutParams params) {
		super.setLayoutParams(params);
		// Converts zoomed layout pixels back to unzoomed bounds. For example, zoom 2 with x=100,
		// y=40, width=200 and height=100 gives bounds (50, 20, 150, 70).
		if (!layoutLocked && (params instanceof AbsoluteLayout.LayoutParams)) {
			AbsoluteLayout.LayoutParams lp =
					(AbsoluteLayout.LayoutParams) params;
			int l = lp.x;
			int t = lp.y;
			int r = lp.width + lp.x;
			int b = lp.height + lp.y;
			bounds.set(l / view.getZoomFactor(), t / view.getZoomFactor(), r
					/ view.getZoomFactor(), b / view.getZoomFactor());
		}
	}

	@Override
	public final void move(float w_offset, float h_offset, float scaleFactor) {
		AbsoluteLayout.LayoutParams lp =
				(AbsoluteLayout.LayoutParams) getLayoutParams();

		// The offsets are screen pixels, so they are divided by the zoom before being added to the
		// unzoomed bounds.
		bounds.offset(w_offset / scaleFactor, h_offset / scaleFactor);

		// Edges are truncated, not rounded. With bounds.left 10.6 and scale 1.5, 15.9 becomes 15,
		// and width is taken from the truncated edges.
		Rect roundedScaledBounds =
				new Rect((int) (bounds.left * scaleFactor), (int) (bounds.top *
						scaleFactor), (int) (bounds.right * scaleFactor),
						(int) (bounds.bottom * scaleFactor));

		lp.x = roundedScaledBounds.left;
		lp.y = roundedScaledBounds.top;
		lp.width = roundedScaledBounds.width();
		lp.height = roundedScaledBounds.height();

		int l = lp.x;
		int t = lp.y;
		int r = lp.x + lp.width;
		int b = lp.y + lp.height;
		layout(l, t, r, b);
	}

	@Override
	public final boolean intersectsRect(RectF selection, float scaleFactor) {
		// Tests against the view's laid-out edges, which are already in screen pixels.
		return selection.intersects(getLeft(), getTop(), getRight(), getBottom());
	}

	@Override
	public final RectF getScaledBounds(float scaleFactor) {
		// A new rectangle is built on each call, so callers may modify it freely.
		return new RectF(bounds.left * scaleFactor, bounds.top * scaleFactor, bounds.right *
				scaleFactor, bounds.bottom * scaleFactor);
	}

	@Override
	public final void setBounds(RectF value, float zoomFactor) {
		// value must be in unzoomed units. applyScale derives the layout from it.
		bounds.set(value);
		applyScale(zoomFactor);
	}

	@Override
	public final void applyScale(float factor) {
		AbsoluteLayout.LayoutParams lp =
				(AbsoluteLayout.LayoutParams) getLayoutParams();

		RectF roundedScaledBounds = getScaledBounds(factor);

		// Each edge is rounded, and the size is taken as the difference of rounded edges so both
		// edges land on whole pixels. For example, left 10.4 and right 20.4 at factor 1 give l=10,
		// r=20 and width 10.
		int l = Math.round(roundedScaledBounds.left);
		int t = Math.round(roundedScaledBounds.top);
		int r = Math.round(roundedScaledBounds.right);
		int b = Math.round(roundedScaledBounds.bottom);

		lp.x = l;
		lp.y = t;
		lp.width = r - l;
		lp.height = b - t;

		layout(l, t, r, b);
	}

	@Override
	public final boolean containsPoint(float w_offset, float h_offset,
			float scaleFactor) {
		RectF roundedScaledBounds = getScaledBounds(scaleFactor);
		// The point must be in the same zoomed coordinates as the scaled bounds.
		return roundedScaledBounds.contains(w_offset, h_offset);
	}

	@Override
	public final boolean overlaps(RectF pRect, float scaleFactor) {
		return RectF.intersects(getScaledBounds(scaleFactor), pRect);
	}

	@Override
	public final void resize(CornerHandle cornerHandle, float scaleFactor,
			float x, float y) {
		int w = 4;
		// The pointer is clamped against the ink view's size with margin w, then converted to
		// unzoomed units.
		float clampedX = FloatClamp.clampX(x, w, view.getWidth()) / scaleFactor;
		float clampedY = FloatClamp.clampY(y, w, view.getHeight()) / scaleFactor;
		RectF r = new RectF(bounds);

		// The two edges of the dragged corner follow the pointer while the opposite edges stay
		// fixed. Each axis is kept at least 30 units, or the image's own pixel size if that is
		// smaller. Example for rightBottom: left=100 and pointer x=110 give width 10, so with
		// imageWidth 200 right becomes 130, and with imageWidth 20 it becomes 120. Dragging past
		// the fixed edge makes the width negative, which also triggers this minimum.
		switch (cornerHandle) {
			case leftBottom:
				r.left = clampedX;
				r.bottom = clampedY;
				if (r.width() < 30) {
					if (imageWidth < 30) {
						r.left = r.right - imageWidth;
					} else {
						r.left = r.right - 30;
					}
				}
				if (r.height() < 30) {
					if (imageHeight < 30) {
						r.bottom = r.top + imageHeight;
					} else {
						r.bottom = r.top + 30;
					}
				}
				break;
			case leftTop:
				r.left = clampedX;
				r.top = clampedY;
				if (r.width() < 30) {
					if (imageWidth < 30) {
						r.left = r.right - imageWidth;
					} else {
						r.left = r.right - 30;
					}
				}

				if (r.height() < 30) {
					if (imageHeight < 30) {
						r.top = r.bottom - imageHeight;
					} else {
						r.top = r.bottom - 30;
					}
				}
				break;
			case rightBottom:
				r.right = clampedX;
				r.bottom = clampedY;
				if (r.width() < 30) {
					if (imageWidth < 30) {
						r.right = r.left + imageWidth;
					} else {
						r.right = r.left + 30;
					}
				}
				if (r.height() < 30) {
					if (imageHeight < 30) {
						r.bottom = r.top + imageHeight;
					} else {
						r.bottom = r.top + 30;
					}
				}
				break;

			case rightTop:
				r.right = clampedX;
				r.top = clampedY;
				if (r.width() < 30) {
					if (imageWidth < 30) {
						r.right = r.left + imageWidth;
					} else {
						r.right = r.left + 30;
					}
				}
				if (r.height() < 30) {
					if (imageHeight < 30) {
						r.top = r.bottom - imageHeight;
					} else {
						r.top = r.bottom - 30;
					}
				}
				break;

			// Any other handle leaves bounds unchanged, but the view is still laid out again.
			default:
				break;
		}

		AbsoluteLayout.LayoutParams lp =
				(AbsoluteLayout.LayoutParams) getLayoutParams();
		bounds.set(r);
		RectF roundedScaledBounds = getScaledBounds(scaleFactor);
		lp.x = Math.round(roundedScaledBounds.left);
		lp.y = Math.round(roundedScaledBounds.top);
		// Width and height are rounded as sizes, not as edge differences. For example, left 10.4
		// with width 10.2 gives x=10 and width 10, where applyScale would give 11.
		lp.width = Math.round(roundedScaledBounds.width());
		lp.height = Math.round(getScaledBounds(scaleFactor).height());

		int l = lp.x;
		int t = lp.y;
		int right = lp.x + lp.width;
		int bottom = lp.y + lp.height;
		layout(l, t, right, bottom);

	}

	@Override
	public final CanvasEntity copy(boolean recordUndo) {
		ImageEntity entity = new ImageEntity(view, this, recordUndo);
		return entity;
	}

	@Override
	public final ToolMode getType() {
		return ToolMode.Image;
	}

	@Override
	public final int getZOrder(boolean reload) {
		if (reload) {
			// Reload reads the current child index, so the value follows the actual stacking.
			// Otherwise the value from the attributes or from the last reload is returned.
			mZOrder = view.indexOfChild(this);
		}
		return mZOrder;
	}

	/**
	 * Instantiates a new image entity.
	 * 
	 * @param inkView
	 *            the ink view
	 * @param entity
	 *            the original entity
	 * @param recordUndo
	 *            true, if a visibility command should be added to the ink view, false otherwise
	 */
	private ImageEntity(InkView inkView, ImageEntity entity, boolean recordUndo) {
		super(entity.getContext());
		view = inkView;
		bounds = new RectF(entity.bounds);
		// Locked so that later param changes keep the bounds copied from the source.
		layoutLocked = true;
		setBackgroundColor(Color.TRANSPARENT);

		setScaleType(ScaleType.FIT_XY);
		AbsoluteLayout.LayoutParams source =
				(AbsoluteLayout.LayoutParams) entity.getLayoutParams();
		// Starts from a copy of the source's zoomed params so the new view is placed before
		// rescaling.
		AbsoluteLayout.LayoutParams lp =
				new AbsoluteLayout.LayoutParams(source);
		super.setLayoutParams(lp);

		Bitmap bm = ((BitmapDrawable) entity.getDrawable()).getBitmap();
		// A mutable ARGB_8888 copy, so the new entity draws its own pixel buffer rather than the
		// source's.
		bm = bm.copy(Bitmap.Config.ARGB_8888, true);
		setImageBitmap(bm);
		imageHeight = entity.imageHeight;
		imageWidth = entity.imageWidth;
		// Recomputes the params from the copied bounds at the view's current zoom.
		if (view.getZoomFactor() != 1.0) {
			applyScale(view.getZoomFactor());
		}
		if (recordUndo) {
			// Adds an EntityVisibilityCommand for this copy to the ink view.
			view.addCommand(new EntityVisibilityCommand(view, this));
		}
	}

	@Override
	public final boolean intersectsPolygon(RectF selectionBox,
			List<PointF> selection) {
		return InkGeometry.intersectsCurve(selectionBox, selection);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public final void select() {
		// Shows the shared entity action menu for this entity.
		PopupUtils.getInstance().getEntityActionMenu().show(this);
	}

	/** Image entity ink view. */
	private InkView view;

	/** Image height. */
	protected int imageHeight;

	/** Image width. */
	protected int imageWidth;

	/** Image boundaries rectangle. */
	protected RectF bounds;

	/** The layout locked flag. */
	private boolean layoutLocked = false;

	/** The z order. */
	private int mZOrder;

	/**
	 * Gets the PNG bytes.
	 * 
	 * @return PNG bytes
	 */
	public final byte[] toPngBytes() {
		ByteArrayOutputStream stream = new ByteArrayOutputStream();
		
		// get bitmap from this entity
		BitmapDrawable bdrawable =  (BitmapDrawable) getDrawable();
		// The drawable is a BitmapDrawable because images are set only through setImageBitmap.
		Bitmap bm = bdrawable.getBitmap();
		// PNG is lossless, so the quality argument 0 is ignored by the encoder.
		bm.compress(Bitmap.CompressFormat.PNG, 0, stream);
		byte[] result = stream.toByteArray();
		StorageUtils.closeQuietly(stream);

		return result;
	}

}
