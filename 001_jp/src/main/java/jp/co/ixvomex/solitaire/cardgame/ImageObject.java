/*
 * Holds one bitmap resource and paints it on a Canvas at the object's position and size, with
 * optional transparency. The constructor decodes the resource only when a view is already set, and
 * takes width and height from the decoded bitmap. draw then picks an alpha-blended drawable, a
 * stretched copy or a plain blit. After onUpdate frees the bitmap, both draw methods paint
 * nothing.
 */
package jp.co.ixvomex.solitaire.cardgame;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;

import jp.co.ixvomex.solitaire.util.MyHelpers;

public class ImageObject
  extends UIObject
{
  transient int resId;
  Bitmap bitmap;
  private boolean scaled;
  private BitmapDrawable drawable;
  public float alpha = 1.0F;
  
  public ImageObject(int resId)
  {
    this.resId = resId;
    if (this.view != null)
    {
      Context context = this.view.getContext();
      int i = this.resId;
      BitmapFactory.Options options = new BitmapFactory.Options();
      // RGB_565 uses two bytes per pixel and keeps no alpha channel, so see-through drawing relies
      // on the alpha field instead.
      options.inPreferredConfig = Bitmap.Config.RGB_565;
      options.inPurgeable = true;
      Bitmap decoded = BitmapFactory.decodeResource(context.getResources(), i, options);
      if (decoded != null)
      {
        this.width = decoded.getWidth();
        this.height = decoded.getHeight();
      }
      this.bitmap = decoded;
    }
  }
  
  @Override
  public final void draw(Canvas canvas, Paint paint)
  {
    if ((this.hidden) || (this.bitmap == null) || (this.bitmap.isRecycled())) {
      return;
    }
    if (this.alpha != 1.0F)
    {
      // The drawable is made once and reused; an alpha of 0.5 gives setAlpha(127).
      if (this.drawable == null) {
        this.drawable = new BitmapDrawable(this.bitmap);
      }
      this.drawable.setAlpha((int)(this.alpha * 255.0F));
      this.drawable.setBounds((int)this.posX, (int)this.posY, (int)(this.posX + this.width), (int)(this.posY + this.height));
      this.drawable.draw(canvas);
    }
    else if ((!this.scaled) && ((this.width != this.bitmap.getWidth()) || (this.height != this.bitmap.getHeight())))
    {
      Rect source = new Rect(0, 0, this.bitmap.getWidth(), this.bitmap.getHeight());
      RectF target = new RectF(this.posX, this.posY, this.posX + this.width, this.posY + this.height);
      canvas.drawBitmap(this.bitmap, source, target, paint);
    }
    else
    {
      canvas.drawBitmap(this.bitmap, this.posX, this.posY, paint);
    }
  }
  
  public final void drawScaled(Canvas canvas, Paint paint)
  {
    if ((this.hidden) || (this.bitmap == null) || (this.bitmap.isRecycled())) {
      return;
    }
    if ((this.width != this.bitmap.getWidth()) || (this.height != this.bitmap.getHeight()))
    {
      Rect source = new Rect(0, 0, this.bitmap.getWidth(), this.bitmap.getHeight());
      // Keep the aspect ratio for the current width.
      this.height = (this.width / this.bitmap.getWidth() * this.bitmap.getHeight());
      // The target starts at the left edge and 50 dp above the canvas top (-100 px at density 2),
      // ignoring posX and posY. A 300x200 bitmap with width 600 gets height 400.
      float top = -50.0F * MyHelpers.getDensity();
      RectF target = new RectF(0.0F, top, this.width, this.height);
      canvas.drawBitmap(this.bitmap, source, target, paint);
    }
    else
    {
      canvas.drawBitmap(this.bitmap, this.posX, this.posY, paint);
    }
  }
  
  @Override
  public final void onUpdate()
  {
    if (this.bitmap != null)
    {
      // Recycling frees the pixels at once, and the null makes both draw methods return early from
      // then on.
      this.bitmap.recycle();
      this.bitmap = null;
    }
  }
}
